/*
 * Holds one pet's name, list position, type and photo; the type is kept as JSON text, an id and a
 * label. Gson writes each field under its @SerializedName key.
 */
package family;

import com.google.gson.annotations.SerializedName;

/** A pet of the profile; the list goes to the server as Gson JSON. The type is its JSON object text. */
public class Pet {
    @SerializedName("pet_name") private String name;
    /**
     * Written as pet_position; only setPosition exists, with no getter.
     */
    @SerializedName("pet_position") private int position;
    @SerializedName("pet_type") private String petType;
    @SerializedName("pet_type_id") private String petTypeId;
    @SerializedName("pet_type_label") private String petTypeLabel;
    @SerializedName("photo") private String photo;

    /**
     * Parameters are assigned in field order without checks, and nulls are stored as given.
     */
    public Pet(String name, int position, String petType, String petTypeId, String petTypeLabel, String photo) {
        this.name = name;
        this.position = position;
        this.petType = petType;
        this.petTypeId = petTypeId;
        this.petTypeLabel = petTypeLabel;
        this.photo = photo;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setPosition(int position) { this.position = position; }
    public String getPetType() { return petType; }
    /**
     * Takes the pet type's JSON object text, not a label; the id and label have their own setters.
     */
    public void setPetType(String petType) { this.petType = petType; }
    public String getPetTypeId() { return petTypeId; }
    public void setPetTypeId(String petTypeId) { this.petTypeId = petTypeId; }
    public String getPetTypeLabel() { return petTypeLabel; }
    public void setPetTypeLabel(String petTypeLabel) { this.petTypeLabel = petTypeLabel; }
    public String getPhoto() { return photo; }
    /**
     * The photo string is stored as given, with no conversion here.
     */
    public void setPhoto(String photo) { this.photo = photo; }
}
