/*
 * Read-only holder of one join request's group id, requester user id, request date, nicename,
 * avatar and display name, set once by the constructor.
 */
package items;

/** One pending request to join a group. */
public class RequestItem {
    private final String groupId, userId, dateRequested, userNicename, avatar, displayName;

    /**
     * Parameters are positional, with groupId first and userId second, so swapping them mixes up
     * group and user without any error.
     */
    public RequestItem(String groupId, String userId, String dateRequested, String status, String userNicename,
                       String avatar, String displayName, String userEmail, String encryptedUserId) {
        this.groupId = groupId;
        this.userId = userId;
        this.dateRequested = dateRequested;
        this.userNicename = userNicename;
        this.avatar = avatar;
        this.displayName = displayName;
    }

    public String getGroupId() { return groupId; }
    public String getUserId() { return userId; }
    public String getRequestDate() { return dateRequested; }
    public String getUserNicename() { return userNicename; }
    /**
     * Returns the avatar string as given; no URL is built here.
     */
    public String getAvatarUrl() { return avatar; }
    public String getDisplayName() { return displayName; }
}
