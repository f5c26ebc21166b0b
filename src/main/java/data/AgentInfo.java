/*
 * Read-only holder of a listing agent's id, names, phone numbers, WhatsApp flag and claiming-user
 * JSON, all final fields set once by the constructor.
 */
package data;

import org.json.JSONObject;

/** The agency (agent) of a property listing. */
public class AgentInfo {
    private final String id, username, name, phoneNumber, phoneNumber2, officePhoneNumber, isWa;
    private final JSONObject user;

    /**
     * The agency-prefixed parameters become id, username and name. The caller's JSONObject
     * reference is stored as is, so later changes to it show through getUser.
     */
    public AgentInfo(String agencyId, String agencyUsername, String agencyName, String avatar, String phoneNumber,
                     String phoneNumber2, String phoneNumberOffice, String memberSince, String isWa,
                     String isVerified, JSONObject user) {
        this.id = agencyId;
        this.username = agencyUsername;
        this.name = agencyName;
        this.phoneNumber = phoneNumber;
        this.phoneNumber2 = phoneNumber2;
        this.officePhoneNumber = phoneNumberOffice;
        this.isWa = isWa;
        this.user = user;
    }

    public String getId() { return id; }
    public String getUsername() { return username; }
    public String getName() { return name; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getPhoneNumber2() { return phoneNumber2; }
    public String getOfficePhoneNumber() { return officePhoneNumber; }
    /** The claiming user, or null while the agency is unclaimed. */
    public JSONObject getUser() { return user; }
    /**
     * Exact, case-sensitive match: only "Y" gives true, while null, "y" or "N" give false.
     */
    public boolean isWhatsApp() { return "Y".equals(isWa); }
}
