package co.calvirio.drivesafe.activity;

/**
 * One chat row shown in a summary list: sender name as name, message as email, app package as
 * phone.
 */
public class UserDetails {


    String name;
    String email;
    String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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


}
