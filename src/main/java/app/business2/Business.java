/*
 * Holds one business record as strings, with Gson mapping the server's snake_case keys onto the
 * fields and a constructor that sets every field. Some fields hold JSON text: contacts and
 * additional_info are JSON objects turned into ordered maps on demand, and tags is a JSON array.
 * Several getters normalise the value as they read it: getMainPhone and getUserId write their
 * cleaned value back into the field, and the trimming getters and isClaimed need their field to be
 * non-null. Each parse that fails returns null instead of throwing.
 */
package app.business2;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class Business {
    @SerializedName("id") private String id;

    @SerializedName("encrypted_id") private String encryptedId;

    @SerializedName("business_status") private String businessStatus;

    @SerializedName("business_name") private String businessName;

    @SerializedName("address_line1") private String addressLine1;

    @SerializedName("address_line2") private String addressLine2;

    @SerializedName("village_id") private String villageId;

    @SerializedName("province") private String province;

    @SerializedName("district") private String district;

    @SerializedName("subdistrict") private String subdistrict;

    @SerializedName("village") private String village;

    @SerializedName("zipcode") private String zipcode;

    @SerializedName("country") private String country;

    @SerializedName("main_phone") private String mainPhone;

    /**
     * JSON object text of contact entries, read through parseContacts.
     */
    @SerializedName("contacts") private String contacts;

    @SerializedName("photos") private String photos;

    @SerializedName("main_category_id") private String mainCategoryId;

    @SerializedName("main_category") private String mainCategory;

    @SerializedName("main_category_permalink") private String mainCategoryPermalink;

    @SerializedName("category_id") private String categoryId;

    @SerializedName("category") private String category;

    @SerializedName("category_permalink") private String categoryPermalink;

    /**
     * JSON array text, read through getTagsArray.
     */
    @SerializedName("tags") private String tags;

    @SerializedName("lon") private String lon;

    @SerializedName("lat") private String lat;

    @SerializedName("distance") private String distance;

    @SerializedName("description") private String description;

    /**
     * JSON object text, read through parseAdditionalInfo.
     */
    @SerializedName("additional_info") private String additionalInfo;

    @SerializedName("data_added") private String dataAdded;

    @SerializedName("data_modified") private String dataModified;

    @SerializedName("is_verified") private String isVerified;

    /**
     * Flag string; isClaimed treats only "Y" as true.
     */
    @SerializedName("is_claimed") private String isClaimed;

    @SerializedName("date_claimed") private String dateClaimed;

    @SerializedName("user_id") private String userId;

    @SerializedName("display_name") private String displayName;

    @SerializedName("user_nicename") private String userNicename;

    @SerializedName("avatar") private String avatar;

    @SerializedName("user_village") private String userVillage;

    public Business(String id, String encryptedId, String businessStatus, String businessName,
                    String addressLine1, String addressLine2, String villageId, String province,
                    String district, String subdistrict, String village, String zipcode,
                    String country, String mainPhone, String contacts, String photos,
                    String mainCategoryId, String mainCategory, String mainCategoryPermalink,
                    String categoryId, String category, String categoryPermalink, String tags,
                    String lon, String lat, String distance, String description,
                    String additionalInfo, String dataAdded, String dataModified, String isVerified,
                    String isClaimed, String dateClaimed, String userId, String displayName,
                    String userNicename, String avatar, String userVillage) {
        this.id = id;
        this.encryptedId = encryptedId;
        this.businessStatus = businessStatus;
        this.businessName = businessName;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.villageId = villageId;
        this.province = province;
        this.district = district;
        this.subdistrict = subdistrict;
        this.village = village;
        this.zipcode = zipcode;
        this.country = country;
        this.mainPhone = mainPhone;
        this.contacts = contacts;
        this.photos = photos;
        this.mainCategoryId = mainCategoryId;
        this.mainCategory = mainCategory;
        this.mainCategoryPermalink = mainCategoryPermalink;
        this.categoryId = categoryId;
        this.category = category;
        this.categoryPermalink = categoryPermalink;
        this.tags = tags;
        this.lon = lon;
        this.lat = lat;
        this.distance = distance;
        this.description = description;
        this.additionalInfo = additionalInfo;
        this.dataAdded = dataAdded;
        this.dataModified = dataModified;
        this.isVerified = isVerified;
        this.isClaimed = isClaimed;
        this.dateClaimed = dateClaimed;
        this.userId = userId;
        this.displayName = displayName;
        this.userNicename = userNicename;
        this.avatar = avatar;
        this.userVillage = userVillage;
    }

    /**
     * Turns additional_info into a map, keeping the order that keys() gives. Values keep their
     * parsed types: a nested object stays a JSONObject, a number stays a number, and a JSON null
     * becomes JSONObject.NULL. Returns null when the field is null or is not a JSON object; an
     * empty object {} gives an empty map.
     */
    public LinkedHashMap<String, Object> parseAdditionalInfo() {
        if (additionalInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(additionalInfo);
                LinkedHashMap<String, Object> additionalInfoMap = new LinkedHashMap<>();
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.get(key);
                    additionalInfoMap.put(key, value);
                }
                return additionalInfoMap;
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Works like parseAdditionalInfo, but each value goes through getString, which turns a
     * non-string value into its text. For example, {"a":"x","b":2} gives a to x and b to 2.
     * Returns null when the field is null or is not valid JSON.
     */
    public LinkedHashMap<String, String> parseContacts() {
        LinkedHashMap<String, String> contactsMap;
        if (this.contacts != null) {
            try {
                JSONObject contactsObj = new JSONObject(this.contacts);
                contactsMap = new LinkedHashMap<>();
                Iterator<String> keys = contactsObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    contactsMap.put(key, contactsObj.getString(key));
                }
            } catch (JSONException e) {
                return null;
            }
            return contactsMap;
        }
        return null;
    }

    /** Keeps only the first number when several are separated by commas. */
    public String getMainPhone() {
        // Example: "111, 222" becomes "111". The cut value is stored back into the field, so later
        // calls see only the first number. A value without a comma is returned as it is, without
        // trimming.
        if (!TextUtils.isEmpty(this.mainPhone)) {
            if (this.mainPhone.contains(",")) {
                this.mainPhone = this.mainPhone.split(",")[0].trim();
            }
        }
        return this.mainPhone;
    }

    public JSONArray getTagsArray() {
        // Null or empty means no tags, and text that is not a JSON array also yields null; text
        // such as ["a","b"] gives a two-element array.
        if (TextUtils.isEmpty(this.tags)) {
            return null;
        }

        JSONArray tagsArr = null;
        try {
            tagsArr = new JSONArray(tags);
        } catch (JSONException ignored) { }
        return tagsArr;
    }

    public String getUserId() {
        // Both null and "0" mean no owning user. The field is overwritten with the empty string,
        // so later calls return it directly.
        if (userId == null || userId.equals("0")) {
            userId = "";
        }
        return userId;
    }

    public String getVillage() {
        return village;
    }

    public String getVillageId() {
        return villageId;
    }

    public String getZipcode() {
        return zipcode;
    }

    public boolean isClaimed() {
        // Needs a non-null flag; any value other than exactly "Y", including "y", is false.
        return isClaimed.equals("Y");
    }

    public String getAddressLine1() {
        // These trimming getters need a non-null field. They return the value without surrounding
        // whitespace and leave the field unchanged.
        return addressLine1.trim();
    }

    public String getAddressLine2() {
        return addressLine2.trim();
    }

    public String getBusinessName() {
        return businessName.trim();
    }

    public String getBusinessStatus() {
        return businessStatus;
    }

    public String getMainCategory() {
        return mainCategory;
    }

    public String getMainCategoryId() {
        return mainCategoryId;
    }

    public String getMainCategoryPermalink() {
        return mainCategoryPermalink;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistrict() {
        return district;
    }

    public String getEncryptedId() {
        return encryptedId;
    }

    public String getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getPhotos() {
        return photos;
    }

    public String getProvince() {
        return province;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryPermalink() {
        return categoryPermalink;
    }

    public String getSubdistrict() {
        return subdistrict;
    }
}
