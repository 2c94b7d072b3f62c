package ids.life.pushCallData.model;

import com.google.api.client.util.Key;

/**
 * Model definition for SuccessErrorObject.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the PushCallData.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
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
    // insertCallDetails parses its reply into this class, so the getters read the server's
    // response. Any field the server omits stays null.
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
    // Boolean, so a reply without this field reads as null, not false. Writing if (getSuccess())
    // throws NullPointerException in that case; test for null first.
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
    // Integer, null when absent, so unboxing to int without a null check throws
    // NullPointerException. No unit is applied here; the value is kept exactly as received.
    return validity;
  }

  /**
   * @param validity validity or {@code null} for none
   */
  public SuccessErrorObject setValidity(Integer validity) {
    // Setters store values as given, with no checks; null clears the field's value.
    this.validity = validity;
    return this;
  }

  @Override
  public SuccessErrorObject set(String fieldName, Object value) {
    // Generic setter by field name; only the return type is narrowed for chaining.
    return (SuccessErrorObject) super.set(fieldName, value);
  }

  @Override
  public SuccessErrorObject clone() {
    // The cast relies on the superclass clone returning an object of this same runtime class.
    return (SuccessErrorObject) super.clone();
  }

}
