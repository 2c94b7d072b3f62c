package ids.life.getUserData.model;

import com.google.api.client.util.Key;

/**
 * Model definition for IVRNumberBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
 * </p>
 *
 */
public final class IVRNumberBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String gender;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String number;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean type;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String zone;

  /**
   * @return value or {@code null} for none
   */
  public String getGender() {
    return gender;
  }

  /**
   * @param gender gender or {@code null} for none
   */
  public IVRNumberBean setGender(String gender) {
    this.gender = gender;
    // Returning this lets setters chain on one instance.
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNumber() {
    // Kept as a String, so leading zeros and any separators survive unchanged.
    return number;
  }

  /**
   * @param number number or {@code null} for none
   */
  public IVRNumberBean setNumber(String number) {
    this.number = number;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getType() {
    // Despite its name, type is a Boolean, so it holds only true, false, or null when unset.
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public IVRNumberBean setType(Boolean type) {
    this.type = type;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getZone() {
    return zone;
  }

  /**
   * @param zone zone or {@code null} for none
   */
  public IVRNumberBean setZone(String zone) {
    this.zone = zone;
    return this;
  }

  /**
   * Narrows the return type to IVRNumberBean for chaining; the cast throws ClassCastException if
   * the superclass returns another type.
   */
  @Override
  public IVRNumberBean set(String fieldName, Object value) {
    return (IVRNumberBean) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public IVRNumberBean clone() {
    return (IVRNumberBean) super.clone();
  }

}
