package ids.life.getUserData.model;

import com.google.api.client.util.Key;

/**
 * Model definition for TripPhoneUsageBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
 * </p>
 *
 */
public final class TripPhoneUsageBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String appUsed;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Float speed;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String tripId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String useTime;

  /**
   * @return value or {@code null} for none
   */
  public String getAppUsed() {
    return appUsed;
  }

  /**
   * @param appUsed appUsed or {@code null} for none
   */
  public TripPhoneUsageBean setAppUsed(String appUsed) {
    this.appUsed = appUsed;
    // Returning this lets setters chain on one instance.
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Float getSpeed() {
    // Two Float values compared with == are compared by reference, so use equals, or unbox after a
    // null check.
    return speed;
  }

  /**
   * @param speed speed or {@code null} for none
   */
  public TripPhoneUsageBean setSpeed(Float speed) {
    this.speed = speed;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTripId() {
    // tripId is a plain String and is not checked against any trip here.
    return tripId;
  }

  /**
   * @param tripId tripId or {@code null} for none
   */
  public TripPhoneUsageBean setTripId(String tripId) {
    this.tripId = tripId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUseTime() {
    // useTime is kept as text; no time format is parsed or checked here.
    return useTime;
  }

  /**
   * @param useTime useTime or {@code null} for none
   */
  public TripPhoneUsageBean setUseTime(String useTime) {
    this.useTime = useTime;
    return this;
  }

  /**
   * Narrows the return type to TripPhoneUsageBean for chaining; a superclass result of another
   * type makes the cast throw ClassCastException.
   */
  @Override
  public TripPhoneUsageBean set(String fieldName, Object value) {
    return (TripPhoneUsageBean) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public TripPhoneUsageBean clone() {
    return (TripPhoneUsageBean) super.clone();
  }

}
