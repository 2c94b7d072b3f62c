package ids.life.paymentAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for PaymentHistoryBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Payment API.
 * </p>
 *
 */
public final class PaymentHistoryBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Float amount;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String paymentDate;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String paymentId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String plan;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String txnId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uid;

  /**
   * The value may be {@code null}.
   */
  @Key
  private UserDetailsBean userDetailsBean;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String validTill;

  /**
   * @return value or {@code null} for none
   */
  public Float getAmount() {
    // amount is a Float and keeps only about seven significant digits; for example 1234567.89f is
    // stored as 1234567.875, so exact sums need care.
    return amount;
  }

  /**
   * @param amount amount or {@code null} for none
   */
  public PaymentHistoryBean setAmount(Float amount) {
    this.amount = amount;
    // Returning this lets setters be chained, and no setter validates its argument, so null is
    // kept as given.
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
  public PaymentHistoryBean setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPaymentDate() {
    return paymentDate;
  }

  /**
   * @param paymentDate paymentDate or {@code null} for none
   */
  public PaymentHistoryBean setPaymentDate(String paymentDate) {
    this.paymentDate = paymentDate;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPaymentId() {
    return paymentId;
  }

  /**
   * @param paymentId paymentId or {@code null} for none
   */
  public PaymentHistoryBean setPaymentId(String paymentId) {
    this.paymentId = paymentId;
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
  public PaymentHistoryBean setPlan(String plan) {
    this.plan = plan;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getToken() {
    return token;
  }

  /**
   * @param token token or {@code null} for none
   */
  public PaymentHistoryBean setToken(String token) {
    this.token = token;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTxnId() {
    return txnId;
  }

  /**
   * @param txnId txnId or {@code null} for none
   */
  public PaymentHistoryBean setTxnId(String txnId) {
    this.txnId = txnId;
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
  public PaymentHistoryBean setUid(String uid) {
    this.uid = uid;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public UserDetailsBean getUserDetailsBean() {
    // The held reference is returned as is, so changes made through the returned object are
    // visible in this bean as well.
    return userDetailsBean;
  }

  /**
   * @param userDetailsBean userDetailsBean or {@code null} for none
   */
  public PaymentHistoryBean setUserDetailsBean(UserDetailsBean userDetailsBean) {
    this.userDetailsBean = userDetailsBean;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getValidTill() {
    // validTill is text here but a Long in CustomerRecordBean, so any comparison between the two
    // needs an explicit conversion.
    return validTill;
  }

  /**
   * @param validTill validTill or {@code null} for none
   */
  public PaymentHistoryBean setValidTill(String validTill) {
    this.validTill = validTill;
    return this;
  }

  /**
   * The cast narrows the inherited return type so chained calls stay typed as PaymentHistoryBean,
   * and a ClassCastException would surface here if the superclass returned another type.
   */
  @Override
  public PaymentHistoryBean set(String fieldName, Object value) {
    return (PaymentHistoryBean) super.set(fieldName, value);
  }

  /**
   * Narrowing the result lets callers use the copy as a PaymentHistoryBean without casting.
   */
  @Override
  public PaymentHistoryBean clone() {
    return (PaymentHistoryBean) super.clone();
  }

}
