package ids.life.getUserData.model;

import com.google.api.client.util.Key;

/**
 * Model definition for TripCallsbean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
 * </p>
 *
 */
public final class TripCallsbean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer duration;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean important;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean incominngOfOutgoing;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String phoneNumber;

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
   * @return value or {@code null} for none
   */
  public Integer getDuration() {
    // duration is a boxed Integer, null when unset, with no range check on the stored value.
    return duration;
  }

  /**
   * @param duration duration or {@code null} for none
   */
  public TripCallsbean setDuration(Integer duration) {
    this.duration = duration;
    // Returning this lets setters chain on one instance.
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getImportant() {
    return important;
  }

  /**
   * @param important important or {@code null} for none
   */
  public TripCallsbean setImportant(Boolean important) {
    this.important = important;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getIncominngOfOutgoing() {
    // incominngOfOutgoing is a Boolean, so it holds only true, false, or null when unset; unboxing
    // null throws NullPointerException.
    return incominngOfOutgoing;
  }

  /**
   * @param incominngOfOutgoing incominngOfOutgoing or {@code null} for none
   */
  public TripCallsbean setIncominngOfOutgoing(Boolean incominngOfOutgoing) {
    this.incominngOfOutgoing = incominngOfOutgoing;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPhoneNumber() {
    return phoneNumber;
  }

  /**
   * @param phoneNumber phoneNumber or {@code null} for none
   */
  public TripCallsbean setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Float getSpeed() {
    // Two Float values compared with == are compared by reference. Use equals, or unbox after a
    // null check.
    return speed;
  }

  /**
   * @param speed speed or {@code null} for none
   */
  public TripCallsbean setSpeed(Float speed) {
    this.speed = speed;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTripId() {
    // tripId is a plain String, and nothing here checks it against any TripDetailBean.
    return tripId;
  }

  /**
   * @param tripId tripId or {@code null} for none
   */
  public TripCallsbean setTripId(String tripId) {
    this.tripId = tripId;
    return this;
  }

  /**
   * Narrows the return type to TripCallsbean for chaining; a superclass result of another type
   * makes the cast throw ClassCastException.
   */
  @Override
  public TripCallsbean set(String fieldName, Object value) {
    return (TripCallsbean) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public TripCallsbean clone() {
    return (TripCallsbean) super.clone();
  }

}
