/*
 * Holds one feed post as plain values read by the screens. The likers' JSON array becomes a
 * List<String>, and the price string becomes a Double. Several getters return the same field under
 * different names. The only setters are for the comment count, the like count and the likes list,
 * so these can be changed in place.
 */
package app.entity;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One feed post, built from a get_user_posts item and passed between screens as Gson JSON.
 * The group and business objects are kept as their names; prices "" become null.
 */
public class Post {
    /**
     * commentClosed and productSold are flags, read as true only when they equal "Y".
     */
    private String id, encryptedId, village, postTitle, postType, mainCategory, mainCategoryPermalink, category,
            postDescription, files, userId, displayName, userNicename, avatar, commentClosed, productSold,
            eventStartDate, eventEndDate, groupName, businessName;
    /**
     * postTimestamp is kept as an int; the timestamp getters widen it to long.
     */
    private int villageId, groupId, businessId, mainCategoryId, categoryId, postTimestamp, userStatus, comments, likes;
    /**
     * A Double rather than a double, so that null can mean no usable price.
     */
    private Double price;
    private List<String> userLikes;

    public Post(String id, String encryptedId, int villageId, String village, int groupId, int businessId,
                String postStatus, String postTitle, String postType, int mainCategoryId, String mainCategory,
                String mainCategoryPermalink, int categoryId, String category, String postDescription, String files,
                String postDate, int postTimestamp, int expiredTimestamp, int lastTimestamp, String userId,
                String displayName, String userNicename, String avatar, int userStatus, String userVillage,
                int comments, String commentClosed, int likes, JSONArray userLikes, String price, String productSold,
                String eventStartDate, String eventEndDate, String additionalInfo, JSONObject group,
                JSONObject business, String isEdit) {
        this.id = id;
        this.encryptedId = encryptedId;
        this.villageId = villageId;
        this.village = village;
        this.groupId = groupId;
        this.businessId = businessId;
        this.postTitle = postTitle;
        this.postType = postType;
        this.mainCategoryId = mainCategoryId;
        this.mainCategory = mainCategory;
        this.mainCategoryPermalink = mainCategoryPermalink;
        this.categoryId = categoryId;
        this.category = category;
        this.postDescription = postDescription;
        this.files = files;
        this.postTimestamp = postTimestamp;
        this.userId = userId;
        this.displayName = displayName;
        this.userNicename = userNicename;
        this.avatar = avatar;
        this.userStatus = userStatus;
        this.comments = comments;
        this.commentClosed = commentClosed;
        this.likes = likes;
        this.userLikes = AppUtils.toStringList(userLikes);
        // Examples: "12500" gives 12500.0 and "abc" gives null. A null string makes Double.valueOf
        // throw NullPointerException, which also ends in null.
        try {
            this.price = Double.valueOf(price);
        } catch (NumberFormatException | NullPointerException e) {
            this.price = null;
        }
        this.productSold = productSold;
        this.eventStartDate = eventStartDate;
        this.eventEndDate = eventEndDate;
        // A null object gives an empty name, and optString gives an empty string for a missing
        // key, so neither name is ever null.
        this.groupName = group != null ? group.optString("group_name") : "";
        this.businessName = business != null ? business.optString("business_name") : "";
    }

    public String getId() { return id; }
    public String getPostId() { return id; }
    public String getSlug() { return encryptedId; }
    public String getPublicId() { return encryptedId; }
    /** The post's type: its main category permalink (news, for-sale ...), else the server's post_type (commodity, real-estate). */
    public String getType() { return mainCategoryPermalink == null || mainCategoryPermalink.isEmpty() ? postType : mainCategoryPermalink; }
    /**
     * Unlike getType this does not fall back to postType, so it can return null or an empty
     * string.
     */
    public String getPostType() { return mainCategoryPermalink; }
    public String getCategoryPermalink() { return mainCategoryPermalink; }
    /** The server's post_type, which routes rows without a category (commodity, real-estate). */
    public String getContentType() { return postType; }
    public String getVillage() { return village; }
    public String getAreaName() { return village; }
    public int getVillageId() { return villageId; }
    public int getAreaId() { return villageId; }
    public int getVisibleTo() { return villageId; }
    public int getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public int getBusinessId() { return businessId; }
    public String getBusinessName() { return businessName; }
    public String getTitle() { return postTitle; }
    public String getDescription() { return postDescription; }
    public String getContent() { return postDescription; }
    public String getImages() { return files; }
    public String getPhotos() { return files; }
    /** Main category name, a JSON object keyed by language. */
    public String getLabel() { return mainCategory; }
    public String getCategoryName() { return mainCategory; }
    public String getCategoryNames() { return mainCategory; }
    /** Sub-category (for-sale type) name, a JSON object keyed by language. */
    public String getCategory() { return category; }
    public String getSalesCategory() { return category; }
    /**
     * Returns the main category's id, while getTypeId returns the sub-category's id.
     */
    public int getCategoryId() { return mainCategoryId; }
    public int getTypeId() { return categoryId; }
    /**
     * The stored int timestamp, widened to long.
     */
    public long getCreatedAt() { return postTimestamp; }
    public long getTimestamp() { return postTimestamp; }
    public String getUserId() { return userId; }
    public String getDisplayName() { return displayName; }
    public String getUserNicename() { return userNicename; }
    public String getAvatar() { return avatar; }
    /**
     * The author's raw status number, not a boolean; getAccountDisabled returns the same value.
     */
    public int getDisabled() { return userStatus; }
    public int getAccountDisabled() { return userStatus; }
    public int getCommentCount() { return comments; }
    /**
     * This count is not tied to the comments themselves; callers must keep it up to date.
     */
    public void setCommentCount(int comments) { this.comments = comments; }
    /**
     * Only an exact "Y" counts: "y", "N" or null all give false, and null cannot throw because the
     * literal is the receiver.
     */
    public boolean isCommentDisabled() { return "Y".equals(commentClosed); }
    public boolean isCommentsDisabled() { return isCommentDisabled(); }
    public int getLikeCount() { return likes; }
    /**
     * Changing the count does not change the likes list, and setLikes does not change the count.
     */
    public void setLikeCount(int likes) { this.likes = likes; }
    /**
     * Returns the list the post holds, not a copy, so the caller's changes show up in the post.
     */
    public List<String> getLikes() { return userLikes; }
    public void setLikes(List<String> likes) { this.userLikes = likes; }
    public Double getPrice() { return price; }
    /**
     * Uses the same exact-"Y" rule as the comment flag; isSold returns the same answer.
     */
    public boolean isOutOfStock() { return "Y".equals(productSold); }
    public boolean isSold() { return isOutOfStock(); }
    public String getStartDate() { return eventStartDate; }
    public String getEndDate() { return eventEndDate; }
}
