/*
 * Holds one agency's profile as strings plus a list total, set once by the constructor and read
 * through getters. Nothing is parsed or validated, and some getters return the same field under
 * different names.
 */
package app.users;

/** A public agency (a user account), from a get_agencies item; passed to PublicAgencyActivity as Gson JSON. */
public class Agency {
    private String id, avatar, bgPhoto, address, address2, name, village, zipcode, phone, email, lat, lon;
    private Integer total;

    /**
     * Parameters are mapped by position, so callers must pass them in this exact order;
     * displayName becomes the name and userAddress the first address line.
     */
    public Agency(String id, String avatar, String bgPhoto, String userNicename, String userAddress,
                  String userAddress2, String userRegistered, String displayName, String village, String userZipcode,
                  String userPhone, String userEmail, String lat, String lon, int total) {
        this.id = id;
        this.avatar = avatar;
        this.bgPhoto = bgPhoto;
        this.address = userAddress;
        this.address2 = userAddress2;
        this.name = displayName;
        this.village = village;
        this.zipcode = userZipcode;
        this.phone = userPhone;
        this.email = userEmail;
        this.lat = lat;
        this.lon = lon;
        // The int is boxed here, so an Agency built through this constructor never has a null
        // total.
        this.total = total;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    /**
     * Coordinates stay strings, so callers must parse them before using them as numbers.
     */
    public String getLatitude() { return lat; }
    public String getLongitude() { return lon; }
    public String getAddress() { return address; }
    /**
     * Same field as getAddress.
     */
    public String getStreet() { return address; }
    /** Second address line (district). */
    public String getDistrict() { return address2; }
    public String getAvatar() { return avatar; }
    /**
     * Same value as getAvatar; there is no separate image field.
     */
    public String getImageUrl() { return avatar; }
    public String getBannerUrl() { return bgPhoto; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public String getPostalCode() { return zipcode; }
    /** The agency's village, shown before its address. */
    public String getType() { return village; }
    /** The list's total, on every row. */
    public Integer getLastIndex() { return total; }
}
