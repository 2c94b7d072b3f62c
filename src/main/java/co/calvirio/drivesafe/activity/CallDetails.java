/*
 * Plain mutable record describing one call: caller name and number, label, type, location,
 * carrier, photo and ringtone strings, plus rank, time, duration and an active flag. All fields
 * are private, and each has exactly one getter and one setter that store or return the value
 * unchanged, with no validation or conversion.
 */
package co.calvirio.drivesafe.activity;

public class CallDetails {

    private String name;
    /**
     * 0 until set; no ordering or range is enforced here.
     */
    private int rank;
    private String label;
    private String number;
    private String callType;
    private String location;
    private String carrier;
    private String photoUri;
    private String ringtone;
    /**
     * Kept exactly as given; the class imposes no unit or epoch, so callers must agree on one.
     */
    private long timestamp;
    /**
     * Whole seconds in an int; 0 until set, and negative values are not rejected.
     */
    private int durationSeconds;
    /**
     * false until setActive(true) is called.
     */
    private boolean active;

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getNumber() {
        return number;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getCallType() {
        return callType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }

    public String getLocation() {
        return location;
    }

    public String getPhotoUri() {
        return photoUri;
    }
}
