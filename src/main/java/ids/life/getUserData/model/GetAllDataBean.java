package ids.life.getUserData.model;

import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for GetAllDataBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
 * </p>
 *
 */
public final class GetAllDataBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private CustomerRecordBean customerRecordBean;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<EmergencyContactsBean> emergencyArray;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String error;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<HealthInsuranceBean> healthArray;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<IVRNumberBean> ivrNumberArray;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean success;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<TripDetailBean> tripArray;

  /**
   * The value may be {@code null}.
   */
  @Key
  private UserDetailsBean userDetailsBean;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<VehicleDataBean> vehicleArray;

  static {
    // reference element classes of the list fields
    Data.nullOf(EmergencyContactsBean.class);
    // Like the call above, these run once, during class initialization and before the first
    // instance of this class exists.
    Data.nullOf(IVRNumberBean.class);
    Data.nullOf(TripDetailBean.class);
    Data.nullOf(VehicleDataBean.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public CustomerRecordBean getCustomerRecordBean() {
    return customerRecordBean;
  }

  /**
   * @param customerRecordBean customerRecordBean or {@code null} for none
   */
  public GetAllDataBean setCustomerRecordBean(CustomerRecordBean customerRecordBean) {
    // The nested bean is stored by reference, so later setter calls on it are visible here.
    this.customerRecordBean = customerRecordBean;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<EmergencyContactsBean> getEmergencyArray() {
    // Returns the stored list itself, or null when unset. Adding to it changes this bean, and
    // callers iterating must check for null first.
    return emergencyArray;
  }

  /**
   * @param emergencyArray emergencyArray or {@code null} for none
   */
  public GetAllDataBean setEmergencyArray(List<EmergencyContactsBean> emergencyArray) {
    // The list reference itself is stored, not a copy, so later changes to the caller's list show
    // through this bean.
    this.emergencyArray = emergencyArray;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getError() {
    // error and success are stored independently, so one bean may carry both success true and an
    // error string.
    return error;
  }

  /**
   * @param error error or {@code null} for none
   */
  public GetAllDataBean setError(String error) {
    this.error = error;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<HealthInsuranceBean> getHealthArray() {
    return healthArray;
  }

  /**
   * @param healthArray healthArray or {@code null} for none
   */
  public GetAllDataBean setHealthArray(List<HealthInsuranceBean> healthArray) {
    // Stored by reference like the other list setters; an empty list and null are kept distinct.
    this.healthArray = healthArray;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<IVRNumberBean> getIvrNumberArray() {
    return ivrNumberArray;
  }

  /**
   * @param ivrNumberArray ivrNumberArray or {@code null} for none
   */
  public GetAllDataBean setIvrNumberArray(List<IVRNumberBean> ivrNumberArray) {
    this.ivrNumberArray = ivrNumberArray;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getSuccess() {
    // Null when unset; unboxing it into a boolean throws NullPointerException.
    return success;
  }

  /**
   * @param success success or {@code null} for none
   */
  public GetAllDataBean setSuccess(Boolean success) {
    this.success = success;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<TripDetailBean> getTripArray() {
    return tripArray;
  }

  /**
   * @param tripArray tripArray or {@code null} for none
   */
  public GetAllDataBean setTripArray(List<TripDetailBean> tripArray) {
    this.tripArray = tripArray;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public UserDetailsBean getUserDetailsBean() {
    return userDetailsBean;
  }

  /**
   * @param userDetailsBean userDetailsBean or {@code null} for none
   */
  public GetAllDataBean setUserDetailsBean(UserDetailsBean userDetailsBean) {
    this.userDetailsBean = userDetailsBean;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<VehicleDataBean> getVehicleArray() {
    return vehicleArray;
  }

  /**
   * @param vehicleArray vehicleArray or {@code null} for none
   */
  public GetAllDataBean setVehicleArray(List<VehicleDataBean> vehicleArray) {
    this.vehicleArray = vehicleArray;
    return this;
  }

  /**
   * Narrows the return type to GetAllDataBean for chaining; the cast throws ClassCastException if
   * the superclass returns another type.
   */
  @Override
  public GetAllDataBean set(String fieldName, Object value) {
    return (GetAllDataBean) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public GetAllDataBean clone() {
    return (GetAllDataBean) super.clone();
  }

}
