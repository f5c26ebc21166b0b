/*
 * Holds an obituary's text fields as given, while family members and events stay as raw JSON array
 * text. getFamily and getEvents parse that text on each call through toArray. Bad or missing text
 * comes back as null rather than an exception, so callers must check for null.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One obituary, from a get_obituaries item; passed between screens as Gson JSON. Family members
 * and events stay JSON text until read.
 */
public class ObituaryData {
    /**
     * Every field keeps the constructor argument unchanged; none is trimmed or parsed.
     */
    private String id, fullname, nickname, birthdate, deathDate, deathTz, age, restingPlace, address, city, photo,
            familyMembers, events;

    /**
     * Only the arguments copied below are kept on the object.
     */
    public ObituaryData(String id, String encryptedId, String fullname, String nickname, String birthdate,
                        String deathDate, String deathTz, String age, String restingPlace, String address,
                        String city, String photo, String familyMembers, String events, String status,
                        org.json.JSONObject user) {
        this.id = id;
        this.fullname = fullname;
        this.nickname = nickname;
        this.birthdate = birthdate;
        this.deathDate = deathDate;
        this.deathTz = deathTz;
        this.age = age;
        this.restingPlace = restingPlace;
        this.address = address;
        this.city = city;
        this.photo = photo;
        this.familyMembers = familyMembers;
        this.events = events;
    }

    /**
     * Null or zero-length text gives null without parsing. Text that is not a JSON array, such as
     * "{}", also gives null because the JSONException is caught.
     */
    private static JSONArray toArray(String json) {
        try {
            // The length check keeps empty text from reaching the parser.
            return json != null && json.length() > 0 ? new JSONArray(json) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getId() { return id; }
    /**
     * Both getName and getFullName return fullname.
     */
    public String getName() { return fullname; }
    public String getFullName() { return fullname; }
    public String getNickname() { return nickname; }
    /**
     * Both getAvatarUrl and getPhotoUrl return photo.
     */
    public String getAvatarUrl() { return photo; }
    public String getPhotoUrl() { return photo; }
    public String getAge() { return age; }
    public String getBirthDate() { return birthdate; }
    public String getDeathDate() { return deathDate; }
    /** The time zone of the death time (death_tz). */
    public String getDeathTime() { return deathTz; }
    /** The resting place. */
    public String getPlace() { return restingPlace; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    /**
     * Parses on every call, so each call returns a new JSONArray, and changes to it do not reach
     * the stored text.
     */
    public JSONArray getFamily() { return toArray(familyMembers); }
    public JSONArray getEvents() { return toArray(events); }
}
