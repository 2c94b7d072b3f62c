package ids.life.paymentAPI.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for UserDetailsBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Payment API.
 * </p>
 *
 */
public final class UserDetailsBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String appIdPrimary;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean available;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String bloodgrp;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String dlNumber;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String dob;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String drivingExpRange;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String email;

  /**
   * The value may be {@code null}.
   */
  @Key
  private EmergencyContactsBean emergencyContactsBean;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String firstName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String gender;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String iv;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String lastName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String loginMode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String medicalCondition;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String password;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String phonePrimary;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean primaryPaid;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String referralCode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String safetyScore;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String successfull;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uid;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String usedReferralCode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String validTill;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long validTillDate;

  /**
   * @return value or {@code null} for none
   */
  public String getAppIdPrimary() {
    return appIdPrimary;
  }

  /**
   * @param appIdPrimary appIdPrimary or {@code null} for none
   */
  public UserDetailsBean setAppIdPrimary(String appIdPrimary) {
    this.appIdPrimary = appIdPrimary;
    // Returning this lets setters be chained, and no setter in this class checks its argument, so
    // null or empty text is stored as given.
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getAvailable() {
    // available is a boxed Boolean where null means unset rather than false, and unboxing a null
    // throws NullPointerException.
    return available;
  }

  /**
   * @param available available or {@code null} for none
   */
  public UserDetailsBean setAvailable(Boolean available) {
    this.available = available;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getBloodgrp() {
    return bloodgrp;
  }

  /**
   * @param bloodgrp bloodgrp or {@code null} for none
   */
  public UserDetailsBean setBloodgrp(String bloodgrp) {
    this.bloodgrp = bloodgrp;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDlNumber() {
    return dlNumber;
  }

  /**
   * @param dlNumber dlNumber or {@code null} for none
   */
  public UserDetailsBean setDlNumber(String dlNumber) {
    this.dlNumber = dlNumber;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDob() {
    return dob;
  }

  /**
   * @param dob dob or {@code null} for none
   */
  public UserDetailsBean setDob(String dob) {
    this.dob = dob;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDrivingExpRange() {
    return drivingExpRange;
  }

  /**
   * @param drivingExpRange drivingExpRange or {@code null} for none
   */
  public UserDetailsBean setDrivingExpRange(String drivingExpRange) {
    this.drivingExpRange = drivingExpRange;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    return email;
  }

  /**
   * @param email email or {@code null} for none
   */
  public UserDetailsBean setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public EmergencyContactsBean getEmergencyContactsBean() {
    // The held nested bean is returned by reference, so edits made through it change this object
    // too, and the result may be null.
    return emergencyContactsBean;
  }

  /**
   * @param emergencyContactsBean emergencyContactsBean or {@code null} for none
   */
  public UserDetailsBean setEmergencyContactsBean(EmergencyContactsBean emergencyContactsBean) {
    this.emergencyContactsBean = emergencyContactsBean;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getFirstName() {
    return firstName;
  }

  /**
   * @param firstName firstName or {@code null} for none
   */
  public UserDetailsBean setFirstName(String firstName) {
    this.firstName = firstName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getGender() {
    return gender;
  }

  /**
   * @param gender gender or {@code null} for none
   */
  public UserDetailsBean setGender(String gender) {
    this.gender = gender;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getIv() {
    // iv is held as text and returned unchanged, and it is a separate field from password, so
    // setting one never updates the other.
    return iv;
  }

  /**
   * @param iv iv or {@code null} for none
   */
  public UserDetailsBean setIv(String iv) {
    this.iv = iv;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLastName() {
    return lastName;
  }

  /**
   * @param lastName lastName or {@code null} for none
   */
  public UserDetailsBean setLastName(String lastName) {
    this.lastName = lastName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLoginMode() {
    return loginMode;
  }

  /**
   * @param loginMode loginMode or {@code null} for none
   */
  public UserDetailsBean setLoginMode(String loginMode) {
    this.loginMode = loginMode;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMedicalCondition() {
    return medicalCondition;
  }

  /**
   * @param medicalCondition medicalCondition or {@code null} for none
   */
  public UserDetailsBean setMedicalCondition(String medicalCondition) {
    this.medicalCondition = medicalCondition;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPassword() {
    // The value is returned exactly as it was stored, because neither this getter nor its setter
    // transforms it.
    return password;
  }

  /**
   * @param password password or {@code null} for none
   */
  public UserDetailsBean setPassword(String password) {
    this.password = password;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPhonePrimary() {
    return phonePrimary;
  }

  /**
   * @param phonePrimary phonePrimary or {@code null} for none
   */
  public UserDetailsBean setPhonePrimary(String phonePrimary) {
    this.phonePrimary = phonePrimary;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getPrimaryPaid() {
    // primaryPaid is also a boxed Boolean, so test it for null before using it in a condition.
    return primaryPaid;
  }

  /**
   * @param primaryPaid primaryPaid or {@code null} for none
   */
  public UserDetailsBean setPrimaryPaid(Boolean primaryPaid) {
    this.primaryPaid = primaryPaid;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getReferralCode() {
    // referralCode and usedReferralCode are separate fields, and setting one leaves the other
    // untouched.
    return referralCode;
  }

  /**
   * @param referralCode referralCode or {@code null} for none
   */
  public UserDetailsBean setReferralCode(String referralCode) {
    this.referralCode = referralCode;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSafetyScore() {
    // safetyScore is text, so any numeric use needs parsing by the caller, and parsing a null or
    // non-numeric value will fail.
    return safetyScore;
  }

  /**
   * @param safetyScore safetyScore or {@code null} for none
   */
  public UserDetailsBean setSafetyScore(String safetyScore) {
    this.safetyScore = safetyScore;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSuccessfull() {
    // successfull is a String here, unlike the Boolean success in the other models, so it must be
    // checked by string comparison rather than unboxing.
    return successfull;
  }

  /**
   * @param successfull successfull or {@code null} for none
   */
  public UserDetailsBean setSuccessfull(String successfull) {
    this.successfull = successfull;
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
  public UserDetailsBean setUid(String uid) {
    this.uid = uid;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUsedReferralCode() {
    return usedReferralCode;
  }

  /**
   * @param usedReferralCode usedReferralCode or {@code null} for none
   */
  public UserDetailsBean setUsedReferralCode(String usedReferralCode) {
    this.usedReferralCode = usedReferralCode;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getValidTill() {
    // validTill is text, while validTillDate below is a Long, and the two are independent, so
    // updating one does not change the other.
    return validTill;
  }

  /**
   * @param validTill validTill or {@code null} for none
   */
  public UserDetailsBean setValidTill(String validTill) {
    this.validTill = validTill;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getValidTillDate() {
    // validTillDate is a boxed Long that may be null, and unboxing a null into a long throws
    // NullPointerException.
    return validTillDate;
  }

  /**
   * @param validTillDate validTillDate or {@code null} for none
   */
  public UserDetailsBean setValidTillDate(Long validTillDate) {
    this.validTillDate = validTillDate;
    return this;
  }

  /**
   * The cast narrows the inherited return type so chained calls stay typed as UserDetailsBean, and
   * it throws ClassCastException if another type comes back.
   */
  @Override
  public UserDetailsBean set(String fieldName, Object value) {
    return (UserDetailsBean) super.set(fieldName, value);
  }

  /**
   * Narrowing the result lets callers use the copy as a UserDetailsBean without casting.
   */
  @Override
  public UserDetailsBean clone() {
    return (UserDetailsBean) super.clone();
  }

}
