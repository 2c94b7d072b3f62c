package ids.life.paymentAPI.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for CustomerRecordBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Payment API.
 * </p>
 *
 */
public final class CustomerRecordBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String address;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String brand;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long cancelledAT;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String cardId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String customerIdStripe;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String error;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer expM;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer expY;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String last4;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String plan;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String subId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean success;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String userId;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long validTill;

  /**
   * @return value or {@code null} for none
   */
  public String getAddress() {
    return address;
  }

  /**
   * @param address address or {@code null} for none
   */
  public CustomerRecordBean setAddress(String address) {
    // No check is made here, so any value, including null, is stored exactly as given, and the
    // same holds for every setter in this class.
    this.address = address;
    // Returning this lets calls be chained, for example new
    // CustomerRecordBean().setId(a).setPlan(b).
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getBrand() {
    return brand;
  }

  /**
   * @param brand brand or {@code null} for none
   */
  public CustomerRecordBean setBrand(String brand) {
    this.brand = brand;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getCancelledAT() {
    // cancelledAT is a boxed Long that may be null, and unboxing a null into a long throws
    // NullPointerException.
    return cancelledAT;
  }

  /**
   * @param cancelledAT cancelledAT or {@code null} for none
   */
  public CustomerRecordBean setCancelledAT(Long cancelledAT) {
    this.cancelledAT = cancelledAT;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCardId() {
    return cardId;
  }

  /**
   * @param cardId cardId or {@code null} for none
   */
  public CustomerRecordBean setCardId(String cardId) {
    this.cardId = cardId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCustomerIdStripe() {
    return customerIdStripe;
  }

  /**
   * @param customerIdStripe customerIdStripe or {@code null} for none
   */
  public CustomerRecordBean setCustomerIdStripe(String customerIdStripe) {
    this.customerIdStripe = customerIdStripe;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getError() {
    return error;
  }

  /**
   * @param error error or {@code null} for none
   */
  public CustomerRecordBean setError(String error) {
    this.error = error;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getExpM() {
    // expM and expY are boxed Integers, so check them for null before doing any arithmetic or int
    // comparison.
    return expM;
  }

  /**
   * @param expM expM or {@code null} for none
   */
  public CustomerRecordBean setExpM(Integer expM) {
    this.expM = expM;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getExpY() {
    return expY;
  }

  /**
   * @param expY expY or {@code null} for none
   */
  public CustomerRecordBean setExpY(Integer expY) {
    this.expY = expY;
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
  public CustomerRecordBean setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLast4() {
    return last4;
  }

  /**
   * @param last4 last4 or {@code null} for none
   */
  public CustomerRecordBean setLast4(String last4) {
    this.last4 = last4;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPlan() {
    return plan;
  }

  /**
   * @param plan plan or {@code null} for none
   */
  public CustomerRecordBean setPlan(String plan) {
    this.plan = plan;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSubId() {
    return subId;
  }

  /**
   * @param subId subId or {@code null} for none
   */
  public CustomerRecordBean setSubId(String subId) {
    this.subId = subId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getSuccess() {
    // Null is distinct from false here, and using this result directly in an if throws
    // NullPointerException when the value was never set.
    return success;
  }

  /**
   * @param success success or {@code null} for none
   */
  public CustomerRecordBean setSuccess(Boolean success) {
    this.success = success;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUserId() {
    return userId;
  }

  /**
   * @param userId userId or {@code null} for none
   */
  public CustomerRecordBean setUserId(String userId) {
    this.userId = userId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getValidTill() {
    // validTill is a Long in this class, while PaymentHistoryBean and UserDetailsBean hold
    // validTill as a String, so values cannot be copied across without conversion.
    return validTill;
  }

  /**
   * @param validTill validTill or {@code null} for none
   */
  public CustomerRecordBean setValidTill(Long validTill) {
    this.validTill = validTill;
    return this;
  }

  /**
   * The cast narrows the inherited return type so chained calls keep this class, and it throws
   * ClassCastException if the superclass ever returns another type.
   */
  @Override
  public CustomerRecordBean set(String fieldName, Object value) {
    return (CustomerRecordBean) super.set(fieldName, value);
  }

  /**
   * Narrowing the result gives callers a CustomerRecordBean without a cast of their own.
   */
  @Override
  public CustomerRecordBean clone() {
    return (CustomerRecordBean) super.clone();
  }

}
