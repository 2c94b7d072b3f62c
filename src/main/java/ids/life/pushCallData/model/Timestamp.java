package ids.life.pushCallData.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for Timestamp.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the PushCallData.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Timestamp extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer date;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer day;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer hours;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer minutes;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer month;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer nanos;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer seconds;

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long time;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer timezoneOffset;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer year;

  /**
   * @return value or {@code null} for none
   */
  public Integer getDate() {
    // Each component is a separate nullable field. Nothing here keeps them consistent with each
    // other or with time, so setting one leaves the others unchanged.
    return date;
  }

  /**
   * @param date date or {@code null} for none
   */
  public Timestamp setDate(Integer date) {
    // No range checks: date, month, hours and the other components accept any Integer, negatives
    // and out-of-range values included.
    this.date = date;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getDay() {
    return day;
  }

  /**
   * @param day day or {@code null} for none
   */
  public Timestamp setDay(Integer day) {
    this.day = day;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getHours() {
    return hours;
  }

  /**
   * @param hours hours or {@code null} for none
   */
  public Timestamp setHours(Integer hours) {
    this.hours = hours;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getMinutes() {
    return minutes;
  }

  /**
   * @param minutes minutes or {@code null} for none
   */
  public Timestamp setMinutes(Integer minutes) {
    this.minutes = minutes;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getMonth() {
    return month;
  }

  /**
   * @param month month or {@code null} for none
   */
  public Timestamp setMonth(Integer month) {
    this.month = month;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getNanos() {
    return nanos;
  }

  /**
   * @param nanos nanos or {@code null} for none
   */
  public Timestamp setNanos(Integer nanos) {
    // Stored as an Integer, like the other components, and never combined with seconds or time in
    // this class.
    this.nanos = nanos;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getSeconds() {
    return seconds;
  }

  /**
   * @param seconds seconds or {@code null} for none
   */
  public Timestamp setSeconds(Integer seconds) {
    this.seconds = seconds;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getTime() {
    // Long rather than Integer, so values outside the int range fit. For example, 3000000000
    // overflows an Integer but fits here.
    return time;
  }

  /**
   * @param time time or {@code null} for none
   */
  public Timestamp setTime(Long time) {
    this.time = time;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getTimezoneOffset() {
    return timezoneOffset;
  }

  /**
   * @param timezoneOffset timezoneOffset or {@code null} for none
   */
  public Timestamp setTimezoneOffset(Integer timezoneOffset) {
    // Stored as given; no unit or sign convention is applied by this class.
    this.timezoneOffset = timezoneOffset;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getYear() {
    return year;
  }

  /**
   * @param year year or {@code null} for none
   */
  public Timestamp setYear(Integer year) {
    this.year = year;
    return this;
  }

  @Override
  public Timestamp set(String fieldName, Object value) {
    // Generic setter by field name; only the return type is narrowed for chaining.
    return (Timestamp) super.set(fieldName, value);
  }

  @Override
  public Timestamp clone() {
    // The cast relies on the superclass clone returning an object of this same runtime class.
    return (Timestamp) super.clone();
  }

}
