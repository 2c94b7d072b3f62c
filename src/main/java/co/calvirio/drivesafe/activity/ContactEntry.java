/*
 * Holds one contact's phone number, photo URI, display name and favourite flag through plain
 * getters and setters.
 */
package co.calvirio.drivesafe.activity;

public class ContactEntry {

    String phoneNumber;
    String photoUri;
    String displayName;
    /**
     * A Boolean object, so it is null until setFavorite runs; unboxing getFavorite() into a
     * boolean before then throws NullPointerException.
     */
    Boolean favorite;

    public String getDisplayName() {
        return displayName;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Boolean getFavorite() {
        return favorite;
    }

}
