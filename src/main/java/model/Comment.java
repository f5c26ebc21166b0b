/*
 * Holds one comment's text, status, photos, edit flag, parent id, time and author details. Some
 * getters are aliases for the same field, such as getId and getCommentId, or getComments and
 * getContent. Setters for text, status, photos and the edit flag let a shown comment be updated in
 * place.
 */
package model;

/** One comment of a post, from a get_user_post_comments item. */
public class Comment {
    /**
     * Every field holds the string exactly as passed, and may be null.
     */
    private String id, comments, status, parentId, photos, isEdit, userId, displayName, avatar, village;
    /**
     * Stored as int and widened to long by getTimestamp.
     */
    private int timestamp;

    public Comment(String id, String comments, String commentStatus, int likes, String parentId, String photos,
                   int timestamp, String isEdit, String userId, String displayName, String userNicename,
                   String avatar, String userVillage) {
        this.id = id;
        this.comments = comments;
        this.status = commentStatus;
        this.parentId = parentId;
        this.photos = photos;
        this.timestamp = timestamp;
        this.isEdit = isEdit;
        this.userId = userId;
        this.displayName = displayName;
        this.avatar = avatar;
        this.village = userVillage;
    }

    public String getId() { return id; }
    public String getCommentId() { return id; }
    /** "0" for a top-level comment. */
    public String getParentId() { return parentId; }
    public String getPhotos() { return photos; }
    /**
     * Text, status, photos and the edit flag can change after construction; the id, author and
     * time fields cannot.
     */
    public void setPhotos(String photos) { this.photos = photos; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setIsEdit(String isEdit) { this.isEdit = isEdit; }
    /**
     * True only for exactly "Y", which is case-sensitive. Null or any other value gives false.
     */
    public boolean isEdited() { return "Y".equals(isEdit); }
    public String getComments() { return comments; }
    public String getContent() { return comments; }
    public void setComments(String comments) { this.comments = comments; }
    public String getDisplayName() { return displayName; }
    /**
     * The same value as getDisplayName.
     */
    public String getAuthor() { return displayName; }
    public String getAuthorId() { return userId; }
    public String getAvatarUrl() { return avatar; }
    public String getVillage() { return village; }
    /**
     * The int is widened to long; the value itself does not change.
     */
    public long getTimestamp() { return timestamp; }
}
