package ids.life.pushCallData.model;

import com.google.api.client.util.Key;

/**
 * Model definition for IVRCallDetailsBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the PushCallData.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class IVRCallDetailsBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Timestamp callTime;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String fromNumber;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String toNumber;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String tripId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uid;

  /**
   * @return value or {@code null} for none
   */
  public Timestamp getCallTime() {
    // Every field starts as null and stays null until set.
    return callTime;
  }

  /**
   * @param callTime callTime or {@code null} for none
   */
  public IVRCallDetailsBean setCallTime(Timestamp callTime) {
    // callTime holds a nested Timestamp object, not a string, so it is serialized as a nested JSON
    // object of its own fields.
    this.callTime = callTime;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getFromNumber() {
    return fromNumber;
  }

  /**
   * @param fromNumber fromNumber or {@code null} for none
   */
  public IVRCallDetailsBean setFromNumber(String fromNumber) {
    // No format checks on phone numbers or ids; any string, empty or null, is stored as given.
    this.fromNumber = fromNumber;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public IVRCallDetailsBean setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getToNumber() {
    return toNumber;
  }

  /**
   * @param toNumber toNumber or {@code null} for none
   */
  public IVRCallDetailsBean setToNumber(String toNumber) {
    this.toNumber = toNumber;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTripId() {
    return tripId;
  }

  /**
   * @param tripId tripId or {@code null} for none
   */
  public IVRCallDetailsBean setTripId(String tripId) {
    this.tripId = tripId;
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
  public IVRCallDetailsBean setUid(String uid) {
    this.uid = uid;
    return this;
  }

  /**
   * Generic setter by field name, typed for chaining like the named setters.
   */
  @Override
  public IVRCallDetailsBean set(String fieldName, Object value) {
    return (IVRCallDetailsBean) super.set(fieldName, value);
  }

  /**
   * The cast relies on the superclass clone returning an object of this same runtime class.
   */
  @Override
  public IVRCallDetailsBean clone() {
    return (IVRCallDetailsBean) super.clone();
  }

}
