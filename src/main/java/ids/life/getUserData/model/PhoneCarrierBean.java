package ids.life.getUserData.model;

import com.google.api.client.util.Key;

/**
 * Model definition for PhoneCarrierBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
 * </p>
 *
 */
public final class PhoneCarrierBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String carrierNetwork;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String carrierSim;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String countryISO;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String locale;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String networkType;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uid;

  /**
   * @return value or {@code null} for none
   */
  public String getCarrierNetwork() {
    return carrierNetwork;
  }

  /**
   * @param carrierNetwork carrierNetwork or {@code null} for none
   */
  public PhoneCarrierBean setCarrierNetwork(String carrierNetwork) {
    this.carrierNetwork = carrierNetwork;
    // Returning this lets setters chain on one instance.
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCarrierSim() {
    // carrierSim and carrierNetwork are independent fields, and nothing here requires them to
    // match.
    return carrierSim;
  }

  /**
   * @param carrierSim carrierSim or {@code null} for none
   */
  public PhoneCarrierBean setCarrierSim(String carrierSim) {
    this.carrierSim = carrierSim;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCountryISO() {
    // Returned exactly as stored; no case or format normalization happens here.
    return countryISO;
  }

  /**
   * @param countryISO countryISO or {@code null} for none
   */
  public PhoneCarrierBean setCountryISO(String countryISO) {
    this.countryISO = countryISO;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLocale() {
    return locale;
  }

  /**
   * @param locale locale or {@code null} for none
   */
  public PhoneCarrierBean setLocale(String locale) {
    this.locale = locale;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNetworkType() {
    return networkType;
  }

  /**
   * @param networkType networkType or {@code null} for none
   */
  public PhoneCarrierBean setNetworkType(String networkType) {
    this.networkType = networkType;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUid() {
    // uid is stored as given and is not checked against any other field.
    return uid;
  }

  /**
   * @param uid uid or {@code null} for none
   */
  public PhoneCarrierBean setUid(String uid) {
    this.uid = uid;
    return this;
  }

  /**
   * Narrows the return type to PhoneCarrierBean for chaining; a superclass result of another type
   * makes the cast throw ClassCastException.
   */
  @Override
  public PhoneCarrierBean set(String fieldName, Object value) {
    return (PhoneCarrierBean) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public PhoneCarrierBean clone() {
    return (PhoneCarrierBean) super.clone();
  }

}
