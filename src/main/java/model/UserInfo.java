/*
 * Profile of one account, decoded by Gson from snake_case JSON keys. It extends the reply
 * envelope, so status, msg and data are read too when present. Every field declared here is a
 * string except three Object fields, and the string getters never return null. Each substitutes a
 * default: usually "", "N" for the verification, visibility, two-factor and full_address fields,
 * "1" for status and "date_created" for feed sort. Setters store values unchanged, null included,
 * and the getter defaults apply again on the next read.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class UserInfo extends ApiResponse {
    /**
     * The id has no setter, and neither do user_registered, user_status and user_type, so these
     * four keep whatever deserialization supplied.
     */
    @SerializedName("ID")
    private String id;
    @SerializedName("user_nicename")
    private String userNicename;
    @SerializedName("user_email")
    private String userEmail;
    @SerializedName("user_phone")
    private String userPhone;
    /**
     * Two address lines and a zipcode are kept apart from full_address, and no code here joins
     * them or derives one from the others.
     */
    @SerializedName("user_address")
    private String userAddress;
    @SerializedName("user_address2")
    private String userAddress2;
    @SerializedName("user_zipcode")
    private String userZipcode;
    @SerializedName("user_registered")
    private String userRegistered;
    @SerializedName("user_status")
    private String userStatus;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("email_verified")
    private String emailVerified;
    @SerializedName("phone_verified")
    private String phoneVerified;
    @SerializedName("user_verified")
    private String userVerified;
    @SerializedName("twofa_enabled")
    private String twofaEnabled;
    @SerializedName("user_type")
    private String userType;
    @SerializedName("business_id")
    private String businessId;
    @SerializedName("business_village")
    private String businessVillage;
    @SerializedName("business_village_id")
    private String businessVillageId;
    /**
     * The password is read and written like any other string, and reads as "" when absent.
     */
    @SerializedName("user_pass")
    private String userPass;
    @SerializedName("full_address")
    private String fullAddress;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("sort_newsfeed")
    private String sortNewsfeed;
    @SerializedName("anyone_see_profile")
    private String anyoneSeeProfile;
    @SerializedName("anyone_see_recommendations")
    private String anyoneSeeRecommendations;
    /**
     * These are typed Object so that any JSON shape decodes: Gson yields maps for objects, lists
     * for arrays, Double for numbers and String for text.
     */
    @SerializedName("hidden_posts")
    private Object hiddenPosts;
    @SerializedName("blocked_users")
    private Object blockedUsers;
    @SerializedName("muted_users")
    private Object mutedUsers;
    @SerializedName("bg_photo")
    private String bgPhoto;
    /**
     * Province, district, subdistrict and village are separate strings. None is checked against
     * another, and each reads as "" when missing.
     */
    @SerializedName("province")
    private String province;
    @SerializedName("district")
    private String district;
    @SerializedName("subdistrict")
    private String subdistrict;
    @SerializedName("village")
    private String village;
    @SerializedName("village_id")
    private String villageId;
    /**
     * Coordinates stay as text. A caller converting them with Double.parseDouble must first rule
     * out the "" the getters return when they are missing, since parsing "" throws
     * NumberFormatException.
     */
    @SerializedName("lat")
    private String lat;
    @SerializedName("lon")
    private String lon;

    public String getAnyoneSeeProfile() {
        // A missing key leaves the field null after deserialization, and this getter reports that
        // as "N". An empty string from the server is returned as "", not as "N".
        return anyoneSeeProfile == null ? "N" : anyoneSeeProfile;
    }

    public String getAnyoneSeeRecommendations() {
        return anyoneSeeRecommendations == null ? "N" : anyoneSeeRecommendations;
    }

    public String getBgPhoto() {
        return bgPhoto == null ? "" : bgPhoto;
    }

    /**
     * Unlike the string getters, the three Object getters have no default and return null when the
     * key was absent or null.
     */
    public Object getBlockedUsers() {
        return blockedUsers == null ? null : blockedUsers;
    }

    public String getBusinessId() {
        return businessId == null ? "" : businessId;
    }

    public String getBusinessVillage() {
        return businessVillage == null ? "" : businessVillage;
    }

    public String getBusinessVillageId() {
        return businessVillageId == null ? "" : businessVillageId;
    }

    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public String getDistrict() {
        return district == null ? "" : district;
    }

    public String getEmailVerified() {
        // Like the other flag getters, this returns "N" when the value is missing and otherwise
        // the server text unchanged, with no case folding.
        return emailVerified == null ? "N" : emailVerified;
    }

    public Object getHiddenPosts() {
        return hiddenPosts == null ? null : hiddenPosts;
    }

    public String getFullAddress() {
        return fullAddress == null ? "N" : fullAddress;
    }

    public String getLat() {
        return lat == null ? "" : lat;
    }

    public String getLon() {
        return lon == null ? "" : lon;
    }

    public Object getMutedUsers() {
        return mutedUsers == null ? null : mutedUsers;
    }

    public String getUserPass() {
        return userPass == null ? "" : userPass;
    }

    public String getPhoneVerified() {
        return phoneVerified == null ? "N" : phoneVerified;
    }

    public String getProvince() {
        return province == null ? "" : province;
    }

    public String getSortNewsfeed() {
        // A missing sort_newsfeed key yields "date_created", so callers always get a sort key to
        // use.
        return sortNewsfeed == null ? "date_created" : sortNewsfeed;
    }

    public String getSubdistrict() {
        return subdistrict == null ? "" : subdistrict;
    }

    public String getTwofaEnabled() {
        return twofaEnabled == null ? "N" : twofaEnabled;
    }

    public String getUserAddress() {
        return userAddress == null ? "" : userAddress;
    }

    public String getUserAddress2() {
        return userAddress2 == null ? "" : userAddress2;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public String getUserEmail() {
        return userEmail == null ? "" : userEmail;
    }

    /**
     * A missing ID reads as "", so a check for an absent user should test for emptiness rather
     * than null.
     */
    public String getId() {
        return id == null ? "" : id;
    }

    public String getUserNicename() {
        return userNicename == null ? "" : userNicename;
    }

    public String getUserPhone() {
        return userPhone == null ? "" : userPhone;
    }

    public String getUserRegistered() {
        return userRegistered == null ? "" : userRegistered;
    }

    public String getUserStatus() {
        // This defaults to "1" rather than "", so a missing user_status reads the same as a server
        // value of "1".
        return userStatus == null ? "1" : userStatus;
    }

    public String getUserType() {
        return userType == null ? "" : userType;
    }

    public String getUserVerified() {
        return userVerified == null ? "N" : userVerified;
    }

    public String getUserZipcode() {
        return userZipcode == null ? "" : userZipcode;
    }

    public String getVillage() {
        return village == null ? "" : village;
    }

    public String getVillageId() {
        return villageId == null ? "" : villageId;
    }


    /**
     * Setters accept null and the getters then substitute defaults. For example,
     * setAnyoneSeeProfile(null) followed by getAnyoneSeeProfile() yields "N".
     */
    public void setAnyoneSeeProfile(String anyoneSeeProfile) {
        this.anyoneSeeProfile = anyoneSeeProfile;
    }

    public void setAnyoneSeeRecommendations(String anyoneSeeRecommendations) {
        this.anyoneSeeRecommendations = anyoneSeeRecommendations;
    }

    public void setBgPhoto(String bgPhoto) {
        this.bgPhoto = bgPhoto;
    }

    /**
     * This stores any object, including types Gson would not produce, and getBlockedUsers then
     * returns it as given.
     */
    public void setBlockedUsers(Object blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setBusinessVillage(String businessVillage) {
        this.businessVillage = businessVillage;
    }

    public void setBusinessVillageId(String businessVillageId) {
        this.businessVillageId = businessVillageId;
    }

    /**
     * display_name and user_nicename are stored independently, so setting one does not change the
     * other.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setHiddenPosts(Object hiddenPosts) {
        this.hiddenPosts = hiddenPosts;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setMutedUsers(Object mutedUsers) {
        this.mutedUsers = mutedUsers;
    }

    /**
     * Replaces the stored password string; null here makes getUserPass return "".
     */
    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public void setPhoneVerified(String phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSortNewsfeed(String sortNewsfeed) {
        this.sortNewsfeed = sortNewsfeed;
    }

    public void setSubdistrict(String subdistrict) {
        this.subdistrict = subdistrict;
    }

    public void setTwofaEnabled(String twofaEnabled) {
        this.twofaEnabled = twofaEnabled;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public void setUserAddress2(String userAddress2) {
        this.userAddress2 = userAddress2;
    }

    /**
     * avatar and bg_photo hold whatever strings the server sends, and their getters give "" when
     * absent.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserNicename(String userNicename) {
        this.userNicename = userNicename;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserVerified(String userVerified) {
        this.userVerified = userVerified;
    }

    public void setUserZipcode(String userZipcode) {
        this.userZipcode = userZipcode;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    /**
     * village and village_id are set separately, so nothing here keeps the name and its id in
     * step.
     */
    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }
}
