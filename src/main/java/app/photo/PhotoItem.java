package app.photo;

/**
 * One image of a photo slider, by its URL.
 */
public class PhotoItem {
    private final String url;

    public PhotoItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
