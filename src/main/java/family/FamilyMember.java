/*
 * Holds one family member's name, position and relationship, which is kept three ways: as JSON
 * text, as an id and as a label. Gson writes the fields under their @SerializedName keys. Each
 * getter and setter has an alias that reads or writes the same field.
 */
package family;

import com.google.gson.annotations.SerializedName;

/**
 * A family member of a profile or an obituary; the list goes to the server as Gson JSON. The
 * relationship is the relationship's JSON object text (labels keyed by language).
 */
public class FamilyMember {
    @SerializedName("fullname") private String name;
    /**
     * Written to JSON as family_position; there is no getter, only setOrder and setPosition.
     */
    @SerializedName("family_position") private int order;
    @SerializedName("relationship") private String relationship;
    @SerializedName("relationship_id") private String relationshipId;
    @SerializedName("relationship_label") private String relationshipLabel;

    /**
     * Parameters map one to one onto the fields in declaration order.
     */
    public FamilyMember(String name, int order, String relationship, String relationshipId, String relationshipLabel) {
        this.name = name;
        this.order = order;
        this.relationship = relationship;
        this.relationshipId = relationshipId;
        this.relationshipLabel = relationshipLabel;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Same field as getName: setFullname(x) makes getName() return x.
     */
    public String getFullname() { return name; }
    public void setFullname(String name) { this.name = name; }
    public void setOrder(int order) { this.order = order; }
    /**
     * Same as setOrder.
     */
    public void setPosition(int order) { this.order = order; }
    public String getRelationshipJson() { return relationship; }
    public void setRelationshipJson(String relationship) { this.relationship = relationship; }
    /**
     * Returns the JSON text, the same value as getRelationshipJson.
     */
    public String getRelationship() { return relationship; }
    public void setRelationship(String relationship) { this.relationship = relationship; }
    /**
     * The key and id accessors share the same relationship_id field.
     */
    public String getRelationshipKey() { return relationshipId; }
    public void setRelationshipKey(String relationshipId) { this.relationshipId = relationshipId; }
    public String getRelationshipId() { return relationshipId; }
    public void setRelationshipId(String relationshipId) { this.relationshipId = relationshipId; }
    /**
     * The text and label accessors share the same relationship_label field.
     */
    public String getRelationshipText() { return relationshipLabel; }
    public void setRelationshipText(String relationshipLabel) { this.relationshipLabel = relationshipLabel; }
    public String getRelationshipLabel() { return relationshipLabel; }
    public void setRelationshipLabel(String relationshipLabel) { this.relationshipLabel = relationshipLabel; }
}
