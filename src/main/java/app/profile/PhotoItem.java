package app.profile;

/** One photo of a profile's photo grid (get_user_photos item): its id, permalink and upload time. */
public class PhotoItem {
    private final String id, permalink;
    private final int timestamp;

    public PhotoItem(String id, String permalink, int timestamp) {
        this.id = id;
        this.permalink = permalink;
        this.timestamp = timestamp;
    }

    public String getId() { return id; }
    public String getPermalink() { return permalink; }
    public long getTimestamp() { return timestamp; }
}
