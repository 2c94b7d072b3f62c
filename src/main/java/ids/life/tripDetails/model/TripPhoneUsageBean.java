package ids.life.tripDetails.model;

import com.google.api.client.util.Key;

/**
 * Model definition for TripPhoneUsageBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 */
public final class TripPhoneUsageBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String appUsed;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Float speed;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String tripId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String useTime;

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getAppUsed() {
    // Fields are boxed and may be null. useTime is a String, so any time arithmetic needs the
    // caller to parse it first.
    return appUsed;
  }

  /**
   * @param appUsed appUsed or {@code null} for none
   */
  public TripPhoneUsageBean setAppUsed(java.lang.String appUsed) {
    this.appUsed = appUsed;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Float getSpeed() {
    // float s = bean.getSpeed() throws NullPointerException when speed is null, so check before
    // unboxing.
    return speed;
  }

  /**
   * @param speed speed or {@code null} for none
   */
  public TripPhoneUsageBean setSpeed(java.lang.Float speed) {
    this.speed = speed;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getTripId() {
    return tripId;
  }

  /**
   * @param tripId tripId or {@code null} for none
   */
  public TripPhoneUsageBean setTripId(java.lang.String tripId) {
    this.tripId = tripId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getUseTime() {
    return useTime;
  }

  /**
   * @param useTime useTime or {@code null} for none
   */
  public TripPhoneUsageBean setUseTime(java.lang.String useTime) {
    this.useTime = useTime;
    return this;
  }

  @Override
  public TripPhoneUsageBean set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep the TripPhoneUsageBean type.
    return (TripPhoneUsageBean) super.set(fieldName, value);
  }

  @Override
  public TripPhoneUsageBean clone() {
    return (TripPhoneUsageBean) super.clone();
  }

}
