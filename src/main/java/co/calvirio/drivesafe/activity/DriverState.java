package co.calvirio.drivesafe.activity;

/**
 * One emergency contact. The columns travel in these fields: name as driver name, number as
 * driver email, relation as driver phone, uid as driver address, emergency id as token, primary
 * flag as notified, deleted flag as active, synced flag as licensed.
 */
public class DriverState {


    String driverName;
    String driverEmail;
    String driverPhone;
    String driverAddress;
    String token;
    /**
     * Boxed, because the server's primary flag may be absent.
     */
    Boolean notified;
    boolean active;
    boolean licensed;

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverEmail() {
        return driverEmail;
    }

    public void setDriverEmail(String driverEmail) {
        this.driverEmail = driverEmail;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverAddress() {
        return driverAddress;
    }

    public void setDriverAddress(String driverAddress) {
        this.driverAddress = driverAddress;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean isNotified() {
        return notified;
    }

    public void setNotified(Boolean notified) {
        this.notified = notified;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isLicensed() {
        return licensed;
    }


}
