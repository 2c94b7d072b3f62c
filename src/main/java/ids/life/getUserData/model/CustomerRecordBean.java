package ids.life.getUserData.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for CustomerRecordBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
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
    this.address = address;
    // Returning this lets setters chain, as in new CustomerRecordBean().setBrand(b).setLast4(l).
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
    // cancelledAT is a boxed Long, so an unset value comes back as null, and unboxing that null
    // into a primitive long throws NullPointerException.
    return cancelledAT;
  }

  /**
   * @param cancelledAT cancelledAT or {@code null} for none
   */
  public CustomerRecordBean setCancelledAT(Long cancelledAT) {
    // Any Long is stored as given, including null or a negative number; nothing here checks the
    // range.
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
    // error and success are set independently, and nothing here keeps them consistent.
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
    // expM comes back exactly as setExpM stored it, with no range limit; unboxing a null result
    // into an int throws NullPointerException.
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
    // Same rules as expM: stored unchanged and null when unset.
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
    // Kept as a String, so a value such as "0042" keeps its leading zeros, which an Integer field
    // would drop.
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
    // Three states: true, false, or null when unset. Writing if (getSuccess()) throws
    // NullPointerException in the null case, while Boolean.TRUE.equals(getSuccess()) treats it as
    // false.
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
    // Two Long values compared with == are compared by reference. Use equals, or unbox after a
    // null check, to compare the numbers.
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
   * Overridden only to narrow the return type, so a chain that starts with a by-name set keeps
   * this class's setters in reach. The cast throws ClassCastException if the superclass returns
   * another type.
   */
  @Override
  public CustomerRecordBean set(String fieldName, Object value) {
    return (CustomerRecordBean) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers get a CustomerRecordBean without a cast of their own.
   */
  @Override
  public CustomerRecordBean clone() {
    return (CustomerRecordBean) super.clone();
  }

}
