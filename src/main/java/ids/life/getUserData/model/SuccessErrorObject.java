package ids.life.getUserData.model;

import com.google.api.client.util.Key;

/**
 * Model definition for SuccessErrorObject.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
 * </p>
 *
 */
public final class SuccessErrorObject extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String error;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String otp;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String referalCode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String sessionKey;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean success;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String tempid;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer validity;

  /**
   * @return value or {@code null} for none
   */
  public String getError() {
    // error is stored independently of success, so both may be set at once.
    return error;
  }

  /**
   * @param error error or {@code null} for none
   */
  public SuccessErrorObject setError(String error) {
    this.error = error;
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
  public SuccessErrorObject setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOtp() {
    return otp;
  }

  /**
   * @param otp otp or {@code null} for none
   */
  public SuccessErrorObject setOtp(String otp) {
    this.otp = otp;
    // Returning this lets setters chain on one instance.
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getReferalCode() {
    return referalCode;
  }

  /**
   * @param referalCode referalCode or {@code null} for none
   */
  public SuccessErrorObject setReferalCode(String referalCode) {
    this.referalCode = referalCode;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSessionKey() {
    return sessionKey;
  }

  /**
   * @param sessionKey sessionKey or {@code null} for none
   */
  public SuccessErrorObject setSessionKey(String sessionKey) {
    this.sessionKey = sessionKey;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getSuccess() {
    // Three states: true, false, or null. Boolean.TRUE.equals(getSuccess()) treats null as false
    // without throwing.
    return success;
  }

  /**
   * @param success success or {@code null} for none
   */
  public SuccessErrorObject setSuccess(Boolean success) {
    this.success = success;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTempid() {
    // tempid and id are separate fields; setting one never changes the other.
    return tempid;
  }

  /**
   * @param tempid tempid or {@code null} for none
   */
  public SuccessErrorObject setTempid(String tempid) {
    this.tempid = tempid;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getValidity() {
    // validity is a boxed Integer, null when unset, and unboxing that null into an int throws
    // NullPointerException. No range is enforced, so zero or negative values are stored as given.
    return validity;
  }

  /**
   * @param validity validity or {@code null} for none
   */
  public SuccessErrorObject setValidity(Integer validity) {
    this.validity = validity;
    return this;
  }

  /**
   * Narrows the return type to SuccessErrorObject for chaining; the cast throws ClassCastException
   * if the superclass returns another type.
   */
  @Override
  public SuccessErrorObject set(String fieldName, Object value) {
    return (SuccessErrorObject) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public SuccessErrorObject clone() {
    return (SuccessErrorObject) super.clone();
  }

}
