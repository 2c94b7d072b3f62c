package co.calvirio.drivesafe.activity;

/**
 * One payment-history row, also the request of a payment task. The columns travel in these
 * fields: pay id as first name, date as last name, amount as nickname, plan as gender, transaction
 * id as occupation, plan validity as birthday, failure reason as referral, success flag as
 * verified. The payment task also reads the valid-till or days left from the avatar URL and the
 * card token from the bio.
 */
public class UserProfile {


    String firstName;
    String lastName;
    String nickname;
    String gender;
    String occupation;
    String birthday;
    String referral;
    boolean verified;
    String avatarUrl;
    String bio;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getReferral() {
        return referral;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }


}
