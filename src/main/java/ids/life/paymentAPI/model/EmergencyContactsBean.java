package ids.life.paymentAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for EmergencyContactsBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Payment API.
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
    // Returning this lets setters be chained, and no setter here checks or alters its argument, so
    // null is stored as given.
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getContactNumber() {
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
    // primary is a boxed Boolean, so null means unset rather than false, and unboxing a null
    // throws NullPointerException.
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
   * The cast narrows the inherited return type so chained calls stay typed as
   * EmergencyContactsBean, and it fails with ClassCastException if another type comes back.
   */
  @Override
  public EmergencyContactsBean set(String fieldName, Object value) {
    return (EmergencyContactsBean) super.set(fieldName, value);
  }

  /**
   * Narrowing the result spares callers a cast.
   */
  @Override
  public EmergencyContactsBean clone() {
    return (EmergencyContactsBean) super.clone();
  }

}
