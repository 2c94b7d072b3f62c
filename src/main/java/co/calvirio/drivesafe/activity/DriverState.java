/*
 * A mutable holder for one emergency contact: every field starts null or false and is filled
 * through setters, while deleted and synced are plain flags read through isDeleted and isSynced.
 * Nothing here checks a number, relation or uid.
 */
package co.calvirio.drivesafe.activity;

/**
 * One emergency contact. The emergency id travels as token.
 */
public class DriverState {


    String name;
    String number;
    String relation;
    String uid;
    String token;
    /**
     * Boxed, because the server's primary flag may be absent.
     */
    Boolean primary;
    boolean deleted;
    boolean synced;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the boxed value as it is, so it may be null; a caller that unboxes it into a boolean
     * must test for null first.
     */
    public Boolean isPrimary() {
        return primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isSynced() {
        return synced;
    }


}
