package ids.life.tripDetails.model;

import com.google.api.client.util.Key;

/**
 * Model definition for SuccessErrorObject.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 */
public final class SuccessErrorObject extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String error;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String otp;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String referalCode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String sessionKey;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Boolean success;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String tempid;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Integer validity;

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getError() {
    // All fields are boxed, so a value missing from the response stays null rather than becoming 0
    // or false.
    return error;
  }

  /**
   * @param error error or {@code null} for none
   */
  public SuccessErrorObject setError(java.lang.String error) {
    this.error = error;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getId() {
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public SuccessErrorObject setId(java.lang.String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getOtp() {
    return otp;
  }

  /**
   * @param otp otp or {@code null} for none
   */
  public SuccessErrorObject setOtp(java.lang.String otp) {
    this.otp = otp;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getReferalCode() {
    return referalCode;
  }

  /**
   * @param referalCode referalCode or {@code null} for none
   */
  public SuccessErrorObject setReferalCode(java.lang.String referalCode) {
    this.referalCode = referalCode;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getSessionKey() {
    return sessionKey;
  }

  /**
   * @param sessionKey sessionKey or {@code null} for none
   */
  public SuccessErrorObject setSessionKey(java.lang.String sessionKey) {
    this.sessionKey = sessionKey;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getSuccess() {
    // May be null. if (obj.getSuccess()) then throws NullPointerException on unboxing, while
    // Boolean.TRUE.equals(obj.getSuccess()) treats null as false.
    return success;
  }

  /**
   * @param success success or {@code null} for none
   */
  public SuccessErrorObject setSuccess(java.lang.Boolean success) {
    this.success = success;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getTempid() {
    return tempid;
  }

  /**
   * @param tempid tempid or {@code null} for none
   */
  public SuccessErrorObject setTempid(java.lang.String tempid) {
    this.tempid = tempid;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Integer getValidity() {
    // Same for validity: int v = obj.getValidity() throws NullPointerException when it is absent.
    return validity;
  }

  /**
   * @param validity validity or {@code null} for none
   */
  public SuccessErrorObject setValidity(java.lang.Integer validity) {
    this.validity = validity;
    return this;
  }

  /**
   * Narrows the return type so chained calls keep the SuccessErrorObject type.
   */
  @Override
  public SuccessErrorObject set(String fieldName, Object value) {
    return (SuccessErrorObject) super.set(fieldName, value);
  }

  @Override
  public SuccessErrorObject clone() {
    return (SuccessErrorObject) super.clone();
  }

}
