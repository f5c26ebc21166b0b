/*
 * Read-only holder of one group member's user id, join date, nicename, avatar and display name,
 * all set once by the constructor.
 */
package entity;

/** One member of a group, from a get_group_members item. */
public class GroupMember {
    private final String userId, dateJoined, userNicename, avatar, displayName;

    /**
     * Parameters are taken by position; the second one, userId, is what getId returns.
     */
    public GroupMember(String groupId, String userId, String dateJoined, String isDeleted, String userNicename,
                       String avatar, String displayName, String userEmail, String encryptedUserId) {
        this.userId = userId;
        this.dateJoined = dateJoined;
        this.userNicename = userNicename;
        this.avatar = avatar;
        this.displayName = displayName;
    }

    /** The member's user id. */
    public String getId() { return userId; }
    public String getDateJoined() { return dateJoined; }
    public String getUserNicename() { return userNicename; }
    public String getAvatar() { return avatar; }
    public String getDisplayName() { return displayName; }
}
