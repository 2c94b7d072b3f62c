package ids.life.paymentAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for SuccessErrorObject.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Payment API.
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
    return error;
  }

  /**
   * @param error error or {@code null} for none
   */
  public SuccessErrorObject setError(String error) {
    this.error = error;
    // Returning this lets setters be chained, and every setter stores its argument unchecked, null
    // included.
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
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getReferalCode() {
    // This name is spelled referalCode, while UserDetailsBean uses referralCode, so copying
    // between the two must map them by hand.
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
    // Null is distinct from false, and using this result directly in an if throws
    // NullPointerException when the value is absent.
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
    // validity is a boxed Integer and may be null, so unboxing it into an int without a check
    // throws NullPointerException.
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
   * The cast narrows the inherited return type so chained calls stay typed as SuccessErrorObject,
   * and it throws ClassCastException if another type is returned.
   */
  @Override
  public SuccessErrorObject set(String fieldName, Object value) {
    return (SuccessErrorObject) super.set(fieldName, value);
  }

  /**
   * Narrowing the result spares callers a cast.
   */
  @Override
  public SuccessErrorObject clone() {
    return (SuccessErrorObject) super.clone();
  }

}
