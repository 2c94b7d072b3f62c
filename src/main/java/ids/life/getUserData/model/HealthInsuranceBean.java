package ids.life.getUserData.model;

import com.google.api.client.util.Key;

/**
 * Model definition for HealthInsuranceBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
 * </p>
 *
 */
public final class HealthInsuranceBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String insuranceProvider;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String policyDate;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String policyNumber;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String type;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uid;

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
  public HealthInsuranceBean setId(String id) {
    this.id = id;
    // Returning this lets setters chain on one instance.
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getInsuranceProvider() {
    return insuranceProvider;
  }

  /**
   * @param insuranceProvider insuranceProvider or {@code null} for none
   */
  public HealthInsuranceBean setInsuranceProvider(String insuranceProvider) {
    this.insuranceProvider = insuranceProvider;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPolicyDate() {
    // Kept as plain text; no date format is parsed or checked here, so any string is returned as
    // stored.
    return policyDate;
  }

  /**
   * @param policyDate policyDate or {@code null} for none
   */
  public HealthInsuranceBean setPolicyDate(String policyDate) {
    // Accepts any String, including null or an empty string.
    this.policyDate = policyDate;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPolicyNumber() {
    return policyNumber;
  }

  /**
   * @param policyNumber policyNumber or {@code null} for none
   */
  public HealthInsuranceBean setPolicyNumber(String policyNumber) {
    this.policyNumber = policyNumber;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getType() {
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public HealthInsuranceBean setType(String type) {
    this.type = type;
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
  public HealthInsuranceBean setUid(String uid) {
    this.uid = uid;
    return this;
  }

  /**
   * Narrows the return type to HealthInsuranceBean for chaining; a superclass result of another
   * type makes the cast throw ClassCastException.
   */
  @Override
  public HealthInsuranceBean set(String fieldName, Object value) {
    return (HealthInsuranceBean) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public HealthInsuranceBean clone() {
    return (HealthInsuranceBean) super.clone();
  }

}
