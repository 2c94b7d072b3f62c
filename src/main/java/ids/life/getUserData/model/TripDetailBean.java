package ids.life.getUserData.model;

import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for TripDetailBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
 * </p>
 *
 */
public final class TripDetailBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<TripCallsbean> arrayCalls;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<TripPhoneUsageBean> arrayPhoneUsage;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String averageSpeed;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean copessanger;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String endLocation;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String endTime;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String idTripDetails;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String safetyScore;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String startLocation;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String startTime;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Float totalDistance;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Float totalTime;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uid;

  static {
    // reference the element class of the phone usage list
    Data.nullOf(TripPhoneUsageBean.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public List<TripCallsbean> getArrayCalls() {
    // Returns the stored list itself, or null when unset; callers iterating must check for null
    // first.
    return arrayCalls;
  }

  /**
   * @param arrayCalls arrayCalls or {@code null} for none
   */
  public TripDetailBean setArrayCalls(List<TripCallsbean> arrayCalls) {
    // The list is stored by reference, not copied, so later changes to the caller's list show
    // through this bean.
    this.arrayCalls = arrayCalls;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<TripPhoneUsageBean> getArrayPhoneUsage() {
    return arrayPhoneUsage;
  }

  /**
   * @param arrayPhoneUsage arrayPhoneUsage or {@code null} for none
   */
  public TripDetailBean setArrayPhoneUsage(List<TripPhoneUsageBean> arrayPhoneUsage) {
    this.arrayPhoneUsage = arrayPhoneUsage;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getAverageSpeed() {
    // averageSpeed is a String, unlike the Float speed fields, so arithmetic needs a parse first.
    // Float.parseFloat("42.5") gives 42.5, non-numeric text throws NumberFormatException, and null
    // throws NullPointerException.
    return averageSpeed;
  }

  /**
   * @param averageSpeed averageSpeed or {@code null} for none
   */
  public TripDetailBean setAverageSpeed(String averageSpeed) {
    this.averageSpeed = averageSpeed;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getCopessanger() {
    // Three states: true, false, or null when unset; unboxing null into a boolean throws
    // NullPointerException.
    return copessanger;
  }

  /**
   * @param copessanger copessanger or {@code null} for none
   */
  public TripDetailBean setCopessanger(Boolean copessanger) {
    this.copessanger = copessanger;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEndLocation() {
    return endLocation;
  }

  /**
   * @param endLocation endLocation or {@code null} for none
   */
  public TripDetailBean setEndLocation(String endLocation) {
    this.endLocation = endLocation;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEndTime() {
    return endTime;
  }

  /**
   * @param endTime endTime or {@code null} for none
   */
  public TripDetailBean setEndTime(String endTime) {
    this.endTime = endTime;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getIdTripDetails() {
    // idTripDetails and uid are separate fields; setting one never changes the other.
    return idTripDetails;
  }

  /**
   * @param idTripDetails idTripDetails or {@code null} for none
   */
  public TripDetailBean setIdTripDetails(String idTripDetails) {
    this.idTripDetails = idTripDetails;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSafetyScore() {
    // safetyScore is a String as well, so the same parse rules apply before any comparison by
    // value.
    return safetyScore;
  }

  /**
   * @param safetyScore safetyScore or {@code null} for none
   */
  public TripDetailBean setSafetyScore(String safetyScore) {
    this.safetyScore = safetyScore;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getStartLocation() {
    return startLocation;
  }

  /**
   * @param startLocation startLocation or {@code null} for none
   */
  public TripDetailBean setStartLocation(String startLocation) {
    this.startLocation = startLocation;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getStartTime() {
    // Kept as text, so no time format is parsed, and nothing here checks that endTime follows
    // startTime.
    return startTime;
  }

  /**
   * @param startTime startTime or {@code null} for none
   */
  public TripDetailBean setStartTime(String startTime) {
    this.startTime = startTime;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Float getTotalDistance() {
    // A Float keeps about seven significant digits. For example, 16777217 cannot be held exactly
    // and reads back as 16777216.
    return totalDistance;
  }

  /**
   * @param totalDistance totalDistance or {@code null} for none
   */
  public TripDetailBean setTotalDistance(Float totalDistance) {
    this.totalDistance = totalDistance;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Float getTotalTime() {
    return totalTime;
  }

  /**
   * @param totalTime totalTime or {@code null} for none
   */
  public TripDetailBean setTotalTime(Float totalTime) {
    this.totalTime = totalTime;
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
  public TripDetailBean setUid(String uid) {
    this.uid = uid;
    return this;
  }

  /**
   * Narrows the return type to TripDetailBean for chaining; the cast throws ClassCastException if
   * the superclass returns another type.
   */
  @Override
  public TripDetailBean set(String fieldName, Object value) {
    return (TripDetailBean) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public TripDetailBean clone() {
    return (TripDetailBean) super.clone();
  }

}
