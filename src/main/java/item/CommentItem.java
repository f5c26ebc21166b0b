package item;

/** One row of a profile's comment list: the commented post's id, title and permalink, and the comment's time. */
public class CommentItem extends PostItem {
    public CommentItem(String id, String title, String permalink, int timestamp) {
        super(id, title, permalink, timestamp);
    }
}
