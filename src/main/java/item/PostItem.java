package item;

/** One row of a profile's post list: the post's id, title, category permalink and time. */
public class PostItem {
    private final String id, title, permalink;
    private final int timestamp;

    public PostItem(String id, String title, String permalink, int timestamp) {
        this.id = id;
        this.title = title;
        this.permalink = permalink;
        this.timestamp = timestamp;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    /** The main category permalink, the post's type in its URL. */
    public String getPermalink() { return permalink; }
    public long getTimestamp() { return timestamp; }
}
