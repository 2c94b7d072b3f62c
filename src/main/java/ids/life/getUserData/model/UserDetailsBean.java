package ids.life.getUserData.model;

/**
 * Model definition for UserDetailsBean.
 */
public final class UserDetailsBean extends com.google.api.client.json.GenericJson {

  /**
   * Every field is a boxed type or a reference, so null means the value was never set. No field
   * has a default, and nothing in this class checks that any field is present.
   */
  @com.google.api.client.util.Key
  private String appIdPrimary;

  /**
   * Boolean rather than boolean, so unboxing getAvailable() in a condition throws
   * NullPointerException when the flag was never set.
   */
  @com.google.api.client.util.Key
  private Boolean available;

  @com.google.api.client.util.Key
  private String bloodgrp;

  @com.google.api.client.util.Key
  private String dlNumber;

  @com.google.api.client.util.Key
  private String dob;

  @com.google.api.client.util.Key
  private String drivingExpRange;

  @com.google.api.client.util.Key
  private String email;

  @com.google.api.client.util.Key
  private EmergencyContactsBean emergencyContactsBean;

  @com.google.api.client.util.Key
  private String firstName;

  @com.google.api.client.util.Key
  private String gender;

  @com.google.api.client.util.Key
  private String iv;

  @com.google.api.client.util.Key
  private String lastName;

  @com.google.api.client.util.Key
  private String loginMode;

  @com.google.api.client.util.Key
  private String medicalCondition;

  @com.google.api.client.util.Key
  private String password;

  @com.google.api.client.util.Key
  private String phonePrimary;

  /**
   * The same rule applies as for available: test primaryPaid against null before unboxing it.
   */
  @com.google.api.client.util.Key
  private Boolean primaryPaid;

  @com.google.api.client.util.Key
  private String referralCode;

  /**
   * The score is held as text, so ordering or arithmetic on it needs parsing first. A non-numeric
   * value fails at that parse, not here.
   */
  @com.google.api.client.util.Key
  private String safetyScore;

  @com.google.api.client.util.Key
  private String successfull;

  @com.google.api.client.util.Key
  private String uid;

  @com.google.api.client.util.Key
  private String usedReferralCode;

  /**
   * validTill and validTillDate are separate fields, and setting one never updates the other.
   * Callers must choose which one to read.
   */
  @com.google.api.client.util.Key
  private String validTill;

  /**
   * Long rather than long, so a missing value stays null instead of reading as zero.
   */
  @com.google.api.client.util.Key
  @com.google.api.client.json.JsonString
  private Long validTillDate;

  /**
   * The cast works only if the superclass copy has this class as its runtime type. The override
   * lets callers get a UserDetailsBean without casting.
   */
  @Override
  public UserDetailsBean clone() {
    return (UserDetailsBean) super.clone();
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getAppIdPrimary() {
    return appIdPrimary;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getAvailable() {
    return available;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getBloodgrp() {
    return bloodgrp;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getDlNumber() {
    return dlNumber;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getDob() {
    return dob;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getDrivingExpRange() {
    return drivingExpRange;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getEmail() {
    return email;
  }

  /**
   * @return value or {@code null} for none
   */
  public EmergencyContactsBean getEmergencyContactsBean() {
    // This returns the stored object itself, so changes made through it show up in this bean.
    return emergencyContactsBean;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getFirstName() {
    return firstName;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getGender() {
    return gender;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getIv() {
    return iv;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getLastName() {
    return lastName;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getLoginMode() {
    return loginMode;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getMedicalCondition() {
    return medicalCondition;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getPassword() {
    return password;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getPhonePrimary() {
    return phonePrimary;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getPrimaryPaid() {
    return primaryPaid;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getReferralCode() {
    return referralCode;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getSafetyScore() {
    return safetyScore;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getSuccessfull() {
    return successfull;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getUid() {
    return uid;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getUsedReferralCode() {
    return usedReferralCode;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getValidTill() {
    return validTill;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getValidTillDate() {
    return validTillDate;
  }

  /**
   * The return type is narrowed so a write by field name can sit in the same call chain as the
   * typed setters.
   */
  @Override
  public UserDetailsBean set(String fieldName, Object value) {
    return (UserDetailsBean) super.set(fieldName, value);
  }

  /**
   * @param appIdPrimary appIdPrimary or {@code null} for none
   */
  public UserDetailsBean setAppIdPrimary(java.lang.String appIdPrimary) {
    // Each setter assigns its field without checks and returns this, so calls chain, e.g. new
    // UserDetailsBean().setUid(u).setEmail(e).
    this.appIdPrimary = appIdPrimary;
    return this;
  }

  /**
   * @param available available or {@code null} for none
   */
  public UserDetailsBean setAvailable(java.lang.Boolean available) {
    this.available = available;
    return this;
  }

  /**
   * @param bloodgrp bloodgrp or {@code null} for none
   */
  public UserDetailsBean setBloodgrp(java.lang.String bloodgrp) {
    this.bloodgrp = bloodgrp;
    return this;
  }

  /**
   * @param dlNumber dlNumber or {@code null} for none
   */
  public UserDetailsBean setDlNumber(java.lang.String dlNumber) {
    this.dlNumber = dlNumber;
    return this;
  }

  /**
   * @param dob dob or {@code null} for none
   */
  public UserDetailsBean setDob(java.lang.String dob) {
    this.dob = dob;
    return this;
  }

  /**
   * @param drivingExpRange drivingExpRange or {@code null} for none
   */
  public UserDetailsBean setDrivingExpRange(java.lang.String drivingExpRange) {
    this.drivingExpRange = drivingExpRange;
    return this;
  }

  /**
   * @param email email or {@code null} for none
   */
  public UserDetailsBean setEmail(java.lang.String email) {
    this.email = email;
    return this;
  }

  /**
   * @param emergencyContactsBean emergencyContactsBean or {@code null} for none
   */
  public UserDetailsBean setEmergencyContactsBean(EmergencyContactsBean emergencyContactsBean) {
    // The contacts object is kept by reference, not copied, so later edits to the passed object
    // are visible through this bean.
    this.emergencyContactsBean = emergencyContactsBean;
    return this;
  }

  /**
   * @param firstName firstName or {@code null} for none
   */
  public UserDetailsBean setFirstName(java.lang.String firstName) {
    this.firstName = firstName;
    return this;
  }

  /**
   * @param gender gender or {@code null} for none
   */
  public UserDetailsBean setGender(java.lang.String gender) {
    this.gender = gender;
    return this;
  }

  /**
   * @param iv iv or {@code null} for none
   */
  public UserDetailsBean setIv(java.lang.String iv) {
    this.iv = iv;
    return this;
  }

  /**
   * @param lastName lastName or {@code null} for none
   */
  public UserDetailsBean setLastName(java.lang.String lastName) {
    this.lastName = lastName;
    return this;
  }

  /**
   * @param loginMode loginMode or {@code null} for none
   */
  public UserDetailsBean setLoginMode(java.lang.String loginMode) {
    this.loginMode = loginMode;
    return this;
  }

  /**
   * @param medicalCondition medicalCondition or {@code null} for none
   */
  public UserDetailsBean setMedicalCondition(java.lang.String medicalCondition) {
    this.medicalCondition = medicalCondition;
    return this;
  }

  /**
   * @param password password or {@code null} for none
   */
  public UserDetailsBean setPassword(java.lang.String password) {
    this.password = password;
    return this;
  }

  /**
   * @param phonePrimary phonePrimary or {@code null} for none
   */
  public UserDetailsBean setPhonePrimary(java.lang.String phonePrimary) {
    this.phonePrimary = phonePrimary;
    return this;
  }

  /**
   * @param primaryPaid primaryPaid or {@code null} for none
   */
  public UserDetailsBean setPrimaryPaid(java.lang.Boolean primaryPaid) {
    this.primaryPaid = primaryPaid;
    return this;
  }

  /**
   * @param referralCode referralCode or {@code null} for none
   */
  public UserDetailsBean setReferralCode(java.lang.String referralCode) {
    this.referralCode = referralCode;
    return this;
  }

  /**
   * @param safetyScore safetyScore or {@code null} for none
   */
  public UserDetailsBean setSafetyScore(java.lang.String safetyScore) {
    this.safetyScore = safetyScore;
    return this;
  }

  /**
   * @param successfull successfull or {@code null} for none
   */
  public UserDetailsBean setSuccessfull(java.lang.String successfull) {
    this.successfull = successfull;
    return this;
  }

  /**
   * @param uid uid or {@code null} for none
   */
  public UserDetailsBean setUid(java.lang.String uid) {
    this.uid = uid;
    return this;
  }

  /**
   * @param usedReferralCode usedReferralCode or {@code null} for none
   */
  public UserDetailsBean setUsedReferralCode(java.lang.String usedReferralCode) {
    this.usedReferralCode = usedReferralCode;
    return this;
  }

  /**
   * @param validTill validTill or {@code null} for none
   */
  public UserDetailsBean setValidTill(java.lang.String validTill) {
    this.validTill = validTill;
    return this;
  }

  /**
   * @param validTillDate validTillDate or {@code null} for none
   */
  public UserDetailsBean setValidTillDate(Long validTillDate) {
    this.validTillDate = validTillDate;
    return this;
  }

}
