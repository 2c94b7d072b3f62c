package ids.life.getUserData.model;

/**
 * Model definition for VehicleDataBean.
 */
public final class VehicleDataBean extends com.google.api.client.json.GenericJson {

  /**
   * Every field is a String, dates included, so null means unset. Any date parsing or format
   * checking happens outside this class.
   */
  @com.google.api.client.util.Key
  private String district;

  @com.google.api.client.util.Key
  private String id;

  @com.google.api.client.util.Key
  private String insuranceDate;

  @com.google.api.client.util.Key
  private String insuranceProvider;

  @com.google.api.client.util.Key
  private String model;

  @com.google.api.client.util.Key
  private String number;

  @com.google.api.client.util.Key
  private String policyNo;

  @com.google.api.client.util.Key
  private String registrationDate;

  @com.google.api.client.util.Key
  private String state;

  @com.google.api.client.util.Key
  private String type;

  /**
   * id and uid are kept exactly as given, and nothing here relates one to the other.
   */
  @com.google.api.client.util.Key
  private String uid;

  /**
   * The cast works only if the superclass copy has this class as its runtime type. The class is
   * final, so no subclass instance can reach it. The override lets callers get a VehicleDataBean
   * without casting.
   */
  @Override
  public VehicleDataBean clone() {
    return (VehicleDataBean) super.clone();
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getDistrict() {
    return district;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getId() {
    return id;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getInsuranceDate() {
    return insuranceDate;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getInsuranceProvider() {
    return insuranceProvider;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getModel() {
    return model;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getNumber() {
    return number;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getPolicyNo() {
    return policyNo;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getRegistrationDate() {
    return registrationDate;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getState() {
    return state;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getType() {
    return type;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getUid() {
    return uid;
  }

  /**
   * The return type is narrowed so a write by field name can be chained with the typed setters
   * below.
   */
  @Override
  public VehicleDataBean set(String fieldName, Object value) {
    return (VehicleDataBean) super.set(fieldName, value);
  }

  /**
   * @param district district or {@code null} for none
   */
  public VehicleDataBean setDistrict(java.lang.String district) {
    // Each setter assigns its field without checks and returns this, so calls chain, e.g. new
    // VehicleDataBean().setNumber(n).setState(s).
    this.district = district;
    return this;
  }

  /**
   * @param id id or {@code null} for none
   */
  public VehicleDataBean setId(java.lang.String id) {
    this.id = id;
    return this;
  }

  /**
   * @param insuranceDate insuranceDate or {@code null} for none
   */
  public VehicleDataBean setInsuranceDate(java.lang.String insuranceDate) {
    this.insuranceDate = insuranceDate;
    return this;
  }

  /**
   * @param insuranceProvider insuranceProvider or {@code null} for none
   */
  public VehicleDataBean setInsuranceProvider(java.lang.String insuranceProvider) {
    this.insuranceProvider = insuranceProvider;
    return this;
  }

  /**
   * @param model model or {@code null} for none
   */
  public VehicleDataBean setModel(java.lang.String model) {
    this.model = model;
    return this;
  }

  /**
   * @param number number or {@code null} for none
   */
  public VehicleDataBean setNumber(java.lang.String number) {
    this.number = number;
    return this;
  }

  /**
   * @param policyNo policyNo or {@code null} for none
   */
  public VehicleDataBean setPolicyNo(java.lang.String policyNo) {
    this.policyNo = policyNo;
    return this;
  }

  /**
   * @param registrationDate registrationDate or {@code null} for none
   */
  public VehicleDataBean setRegistrationDate(java.lang.String registrationDate) {
    this.registrationDate = registrationDate;
    return this;
  }

  /**
   * @param state state or {@code null} for none
   */
  public VehicleDataBean setState(java.lang.String state) {
    this.state = state;
    return this;
  }

  /**
   * @param type type or {@code null} for none
   */
  public VehicleDataBean setType(java.lang.String type) {
    this.type = type;
    return this;
  }

  /**
   * @param uid uid or {@code null} for none
   */
  public VehicleDataBean setUid(java.lang.String uid) {
    this.uid = uid;
    return this;
  }

}
