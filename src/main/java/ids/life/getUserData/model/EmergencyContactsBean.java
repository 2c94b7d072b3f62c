package ids.life.getUserData.model;

import com.google.api.client.util.Key;

/**
 * Model definition for EmergencyContactsBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
 * </p>
 *
 */
public final class EmergencyContactsBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String contactName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String contactNumber;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean primary;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String relationship;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uid;

  /**
   * @return value or {@code null} for none
   */
  public String getContactName() {
    return contactName;
  }

  /**
   * @param contactName contactName or {@code null} for none
   */
  public EmergencyContactsBean setContactName(String contactName) {
    this.contactName = contactName;
    // Returning this lets setters chain on one instance.
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getContactNumber() {
    // Stored as text exactly as given, so any spacing or prefix in the number is kept.
    return contactNumber;
  }

  /**
   * @param contactNumber contactNumber or {@code null} for none
   */
  public EmergencyContactsBean setContactNumber(String contactNumber) {
    this.contactNumber = contactNumber;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    // id and uid are separate fields; setting one never changes the other.
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public EmergencyContactsBean setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getPrimary() {
    // Three states: true, false, or null when unset. Boolean.TRUE.equals(getPrimary()) treats null
    // as false without throwing.
    return primary;
  }

  /**
   * @param primary primary or {@code null} for none
   */
  public EmergencyContactsBean setPrimary(Boolean primary) {
    this.primary = primary;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRelationship() {
    return relationship;
  }

  /**
   * @param relationship relationship or {@code null} for none
   */
  public EmergencyContactsBean setRelationship(String relationship) {
    this.relationship = relationship;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUid() {
    return uid;
  }

  /**
   * @param uid uid or {@code null} for none
   */
  public EmergencyContactsBean setUid(String uid) {
    this.uid = uid;
    return this;
  }

  /**
   * Narrows the return type to EmergencyContactsBean so by-name sets can be chained with the typed
   * setters. A superclass result of another type makes the cast throw ClassCastException.
   */
  @Override
  public EmergencyContactsBean set(String fieldName, Object value) {
    return (EmergencyContactsBean) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public EmergencyContactsBean clone() {
    return (EmergencyContactsBean) super.clone();
  }

}
