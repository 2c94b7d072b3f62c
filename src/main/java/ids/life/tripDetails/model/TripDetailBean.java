package ids.life.tripDetails.model;

import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

/**
 * Model definition for TripDetailBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 */
public final class TripDetailBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<TripCallsbean> arrayCalls;
  static {
    // Reference the element type of the list above.
    Data.nullOf(TripCallsbean.class);
  }

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<TripPhoneUsageBean> arrayPhoneUsage;
  static {
    // Reference the element type of the list above.
    Data.nullOf(TripPhoneUsageBean.class);
  }

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String averageSpeed;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Boolean copessanger;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String endLocation;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String endTime;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String idTripDetails;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String safetyScore;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String startLocation;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String startTime;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Float totalDistance;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Float totalTime;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String uid;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<TripCallsbean> getArrayCalls() {
    // Returns the stored list itself, not a copy, so changes made through it change this bean. It
    // may be null, so check before iterating.
    return arrayCalls;
  }

  /**
   * @param arrayCalls arrayCalls or {@code null} for none
   */
  public TripDetailBean setArrayCalls(java.util.List<TripCallsbean> arrayCalls) {
    // Keeps the caller's list reference, so later edits to that list show up in this bean.
    this.arrayCalls = arrayCalls;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<TripPhoneUsageBean> getArrayPhoneUsage() {
    return arrayPhoneUsage;
  }

  /**
   * @param arrayPhoneUsage arrayPhoneUsage or {@code null} for none
   */
  public TripDetailBean setArrayPhoneUsage(java.util.List<TripPhoneUsageBean> arrayPhoneUsage) {
    this.arrayPhoneUsage = arrayPhoneUsage;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getAverageSpeed() {
    // averageSpeed and safetyScore are Strings while totalDistance and totalTime are Floats.
    // Numeric use of the first two needs parsing: Float.parseFloat("42.5") gives 42.5f, and
    // Float.parseFloat(null) throws NullPointerException.
    return averageSpeed;
  }

  /**
   * @param averageSpeed averageSpeed or {@code null} for none
   */
  public TripDetailBean setAverageSpeed(java.lang.String averageSpeed) {
    this.averageSpeed = averageSpeed;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getCopessanger() {
    // Three states: true, false, or null when the value was not sent.
    return copessanger;
  }

  /**
   * @param copessanger copessanger or {@code null} for none
   */
  public TripDetailBean setCopessanger(java.lang.Boolean copessanger) {
    this.copessanger = copessanger;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getEndLocation() {
    return endLocation;
  }

  /**
   * @param endLocation endLocation or {@code null} for none
   */
  public TripDetailBean setEndLocation(java.lang.String endLocation) {
    this.endLocation = endLocation;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getEndTime() {
    return endTime;
  }

  /**
   * @param endTime endTime or {@code null} for none
   */
  public TripDetailBean setEndTime(java.lang.String endTime) {
    this.endTime = endTime;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getIdTripDetails() {
    return idTripDetails;
  }

  /**
   * @param idTripDetails idTripDetails or {@code null} for none
   */
  public TripDetailBean setIdTripDetails(java.lang.String idTripDetails) {
    this.idTripDetails = idTripDetails;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getSafetyScore() {
    return safetyScore;
  }

  /**
   * @param safetyScore safetyScore or {@code null} for none
   */
  public TripDetailBean setSafetyScore(java.lang.String safetyScore) {
    this.safetyScore = safetyScore;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getStartLocation() {
    return startLocation;
  }

  /**
   * @param startLocation startLocation or {@code null} for none
   */
  public TripDetailBean setStartLocation(java.lang.String startLocation) {
    this.startLocation = startLocation;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getStartTime() {
    return startTime;
  }

  /**
   * @param startTime startTime or {@code null} for none
   */
  public TripDetailBean setStartTime(java.lang.String startTime) {
    this.startTime = startTime;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Float getTotalDistance() {
    // float d = bean.getTotalDistance() throws NullPointerException when the field is null. The
    // same applies to getTotalTime.
    return totalDistance;
  }

  /**
   * @param totalDistance totalDistance or {@code null} for none
   */
  public TripDetailBean setTotalDistance(java.lang.Float totalDistance) {
    this.totalDistance = totalDistance;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Float getTotalTime() {
    return totalTime;
  }

  /**
   * @param totalTime totalTime or {@code null} for none
   */
  public TripDetailBean setTotalTime(java.lang.Float totalTime) {
    this.totalTime = totalTime;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getUid() {
    return uid;
  }

  /**
   * @param uid uid or {@code null} for none
   */
  public TripDetailBean setUid(java.lang.String uid) {
    this.uid = uid;
    return this;
  }

  @Override
  public TripDetailBean set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep the TripDetailBean type.
    return (TripDetailBean) super.set(fieldName, value);
  }

  @Override
  public TripDetailBean clone() {
    // The copy is made by the superclass and cast back to this final type.
    return (TripDetailBean) super.clone();
  }

}
