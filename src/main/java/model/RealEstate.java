/*
 * Holds a property listing's fields as strings. The exception is price, which the constructor
 * parses into a Double. Room facilities, facilities and environment stay as JSON array text and
 * are parsed on each getter call. The overview stays as JSON object text and becomes an ordered
 * map in getOverview. Any parse failure turns into null, so callers must handle null for price and
 * every JSON-backed getter.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One property listing, from a get_real_estates item or get_real_estate; passed to
 * RealEstateActivity as Gson JSON. Facility lists and the overview stay JSON text until read.
 */
public class RealEstate {
    private String id, encryptedId, agencyId, status, propertyType, address, district, subdistrict, province,
            subtitle, description, roomFacilities, facilities, environment, lon, lat, bedrooms, bathrooms,
            buildingSqm, landSqm, overview, kostType, photos;
    /**
     * Null when the price string was null or not a number.
     */
    private Double price;

    public RealEstate(String id, String encryptedId, String agencyId, String status, String propertyType, String price,
                      String address, String villageId, String district, String subdistrict, String province,
                      String subtitle, String description, String roomFacilities, String facilities,
                      String environment, String lon, String lat, String parks, String bedrooms, String bathrooms,
                      String floors, String buildingSqm, String landSqm, String overview, String kostType,
                      String photos, String dateAdded) {
        this.id = id;
        this.encryptedId = encryptedId;
        this.agencyId = agencyId;
        this.status = status;
        this.propertyType = propertyType;
        // Double.valueOf throws NullPointerException for null and NumberFormatException for text
        // such as "abc", and both leave price null. For example, "1500000" becomes 1500000.0.
        try {
            this.price = Double.valueOf(price);
        } catch (NumberFormatException | NullPointerException e) {
            this.price = null;
        }
        this.address = address;
        this.district = district;
        this.subdistrict = subdistrict;
        this.province = province;
        this.subtitle = subtitle;
        this.description = description;
        this.roomFacilities = roomFacilities;
        this.facilities = facilities;
        this.environment = environment;
        this.lon = lon;
        this.lat = lat;
        this.bedrooms = bedrooms;
        this.bathrooms = bathrooms;
        this.buildingSqm = buildingSqm;
        this.landSqm = landSqm;
        this.overview = overview;
        this.kostType = kostType;
        this.photos = photos;
    }

    /**
     * Null stays null. Any text that does not parse as a JSON array, including empty text, is
     * turned into null by the catch.
     */
    private static JSONArray toArray(String json) {
        try {
            return json != null ? new JSONArray(json) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getId() { return id; }
    public String getEncryptedId() { return encryptedId; }
    public String getAgencyId() { return agencyId; }
    /** "publish" while on sale. */
    public String getStatus() { return status; }
    public String getPropertyType() { return propertyType; }
    public Double getPrice() { return price; }
    public String getAddress() { return address; }
    public String getDistrict() { return district; }
    public String getSubdistrict() { return subdistrict; }
    /**
     * Returns subdistrict, the same value as getSubdistrict.
     */
    public String getCity() { return subdistrict; }
    public String getProvince() { return province; }
    public String getSubtitle() { return subtitle; }
    /**
     * The same value as getSubtitle.
     */
    public String getTitle() { return subtitle; }
    public String getDescription() { return description; }
    /**
     * Each call parses the stored text again and returns a new array.
     */
    public JSONArray getRoomFacilities() { return toArray(roomFacilities); }
    public JSONArray getFacilities() { return toArray(facilities); }
    public JSONArray getEnvironment() { return toArray(environment); }

    /** The overview object's entries in order, or null when there is none. */
    public Map<String, String> getOverview() {
        // A single JSONException, whether from the outer parse or from any one key, discards the
        // whole map and returns null.
        try {
            if (overview == null) {
                return null;
            }
            // For example, {"Certificate":"SHM","Floors":"2"} gives a two-entry map in that order.
            JSONObject o = new JSONObject(overview);
            // LinkedHashMap keeps the order in which keys are put, so the map follows the order of
            // o.keys().
            Map<String, String> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, o.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getPhotos() { return photos; }
    /**
     * Both coordinates stay as strings; no number check is made.
     */
    public String getLatitude() { return lat; }
    public String getLongitude() { return lon; }
    public String getKostType() { return kostType; }
    public String getBedrooms() { return bedrooms; }
    public String getBathrooms() { return bathrooms; }
    public String getBuildingSqm() { return buildingSqm; }
    /**
     * getBuildingArea and getLandArea are aliases of the sqm getters.
     */
    public String getBuildingArea() { return buildingSqm; }
    public String getLandSqm() { return landSqm; }
    public String getLandArea() { return landSqm; }
}
