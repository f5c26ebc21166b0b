/*
 * Holds one group's fields, set by the constructor and read through getters, several of which are
 * aliases for the same field. The admin user object is stored as its JSON text and rebuilt as a
 * JSONObject on each getAdmin or getOwner call. The member count is the one field that can be
 * changed afterwards.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/** One group, from a get_groups item or get_group; passed between screens as Gson JSON. */
public class GroupItem {
    /**
     * user holds JSON text, not a JSONObject, so the object keeps only strings and an Integer.
     */
    private String id, name, description, photo, adminUserId, privacy, dateCreated, dateJoined, totalRequests,
            visibleVillageId, village, user;
    private Integer totalMembers;

    public GroupItem(String id, String encryptedId, String groupName, String groupDescription, String photo,
                     String adminUserId, String isPublished, String privacy, String dateCreated, String dateJoined,
                     int totalMember, String totalRequests, String villageId, String visibleVillageId,
                     String village, JSONObject user) {
        this.id = id;
        this.name = groupName;
        this.description = groupDescription;
        this.photo = photo;
        this.adminUserId = adminUserId;
        this.privacy = privacy;
        this.dateCreated = dateCreated;
        this.dateJoined = dateJoined;
        this.totalMembers = totalMember;
        this.totalRequests = totalRequests;
        this.visibleVillageId = visibleVillageId;
        this.village = village;
        // A null user stays null; otherwise its toString() text is stored.
        this.user = user != null ? user.toString() : null;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getPhoto() { return photo; }
    /**
     * getAvatar and getCoverPhoto return the same photo as getPhoto.
     */
    public String getAvatar() { return photo; }
    public String getCoverPhoto() { return photo; }
    /** "private" or "public". */
    public String getPrivacy() { return privacy; }
    /**
     * Same value as getPrivacy.
     */
    public String getType() { return privacy; }

    /** The admin's user object (display_name, user_nicename ...), or null. */
    public JSONObject getAdmin() {
        try {
            // Each call parses a new JSONObject, so edits to the returned object never change the
            // stored text.
            return user != null ? new JSONObject(user) : null;
        } catch (JSONException e) {
            // Unparseable text is treated the same as having no admin.
            return null;
        }
    }

    public JSONObject getOwner() { return getAdmin(); }
    public String getAdminUserId() { return adminUserId; }
    /**
     * getCreatorId and getUserId both return the admin's user id.
     */
    public String getCreatorId() { return adminUserId; }
    public String getUserId() { return adminUserId; }
    public Integer getTotalMembers() { return totalMembers; }
    /**
     * Replaces the count stored from the constructor's totalMember.
     */
    public void setTotalMembers(int totalMembers) { this.totalMembers = totalMembers; }
    public String getTotalRequests() { return totalRequests; }
    public String getDateCreated() { return dateCreated; }
    public String getDateJoined() { return dateJoined; }
    public String getLocation() { return village; }
    /** The village the group's posts are visible to ("0" = anyone). */
    public String getVisibleTo() { return visibleVillageId; }
    /**
     * Same visible-village id as getVisibleTo.
     */
    public String getVillageId() { return visibleVillageId; }
}
