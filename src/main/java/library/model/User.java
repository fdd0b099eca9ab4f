/*
 * Holds the rider's profile fields. ApiClient.saveUser reads them from a sign-in, registration or
 * profile reply and hands them to DeviceInfo to keep.
 */
package library.model;

/**
 * The signed-in rider as the server describes them.
 */
public class User {

    /**
     * When saveUser fills these, each is the reply's text for its key, or "" when the key is
     * absent.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * The reply's "picture" text, stored as given.
     */
    private String picture;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
