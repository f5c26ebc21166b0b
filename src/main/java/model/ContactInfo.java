/*
 * Mutable holder for one contact's names, phone, email, avatar, nickname and address, all kept as
 * strings with no validation, each with a plain getter and setter.
 */
package model;

public class ContactInfo {
    private String address;
    private String avatar;
    private String email;
    private String firstName;
    private String lastName;
    private String nickname;
    private String phone;

    /**
     * The argument order is first name, last name, phone, email, avatar, nickname, address, which
     * differs from the field order, so positional callers must follow it; nulls are stored as
     * given.
     */
    public ContactInfo(String firstName,String lastName, String phone, String email, String avatar, String nickname, String address) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.avatar = avatar;
        this.nickname = nickname;
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Setters overwrite without checks, so any field can be reset to null after construction.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
