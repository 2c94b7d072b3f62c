package ids.life.tripDetails.model;

import com.google.api.client.util.Key;

/**
 * Model definition for TripCallsbean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 */
public final class TripCallsbean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Integer duration;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Boolean important;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Boolean incominngOfOutgoing;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String phoneNumber;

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
   * @return value or {@code null} for none
   */
  public java.lang.Integer getDuration() {
    // All fields are boxed, so a value absent from the JSON is null, not 0 or false. Check before
    // unboxing duration, important, incominngOfOutgoing or speed.
    return duration;
  }

  /**
   * @param duration duration or {@code null} for none
   */
  public TripCallsbean setDuration(java.lang.Integer duration) {
    this.duration = duration;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getImportant() {
    return important;
  }

  /**
   * @param important important or {@code null} for none
   */
  public TripCallsbean setImportant(java.lang.Boolean important) {
    this.important = important;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getIncominngOfOutgoing() {
    // Three states, not two: true, false, or null when the value was not sent.
    return incominngOfOutgoing;
  }

  /**
   * @param incominngOfOutgoing incominngOfOutgoing or {@code null} for none
   */
  public TripCallsbean setIncominngOfOutgoing(java.lang.Boolean incominngOfOutgoing) {
    this.incominngOfOutgoing = incominngOfOutgoing;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getPhoneNumber() {
    return phoneNumber;
  }

  /**
   * @param phoneNumber phoneNumber or {@code null} for none
   */
  public TripCallsbean setPhoneNumber(java.lang.String phoneNumber) {
    this.phoneNumber = phoneNumber;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Float getSpeed() {
    // float s = bean.getSpeed() throws NullPointerException when speed is null.
    return speed;
  }

  /**
   * @param speed speed or {@code null} for none
   */
  public TripCallsbean setSpeed(java.lang.Float speed) {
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
  public TripCallsbean setTripId(java.lang.String tripId) {
    this.tripId = tripId;
    return this;
  }

  @Override
  public TripCallsbean set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep the TripCallsbean type.
    return (TripCallsbean) super.set(fieldName, value);
  }

  @Override
  public TripCallsbean clone() {
    return (TripCallsbean) super.clone();
  }

}
