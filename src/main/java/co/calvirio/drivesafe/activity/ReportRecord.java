package co.calvirio.drivesafe.activity;

/**
 * The phone carrier record. The columns travel in these fields: uid as title, carrier by SIM as
 * subtitle, carrier by network as date, network type as location, locale as status, country ISO
 * as reference.
 */
public class ReportRecord {


    String title;
    String subtitle;
    String date;
    String location;
    String status;
    String reference;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }


}
