package ids.life.getAppId.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Response model of the GetAppId API.
 */
@SuppressWarnings("javadoc")
public final class GetAppIdBean extends com.google.api.client.json.GenericJson {

  /**
   * Boxed Long, so an absent value stays null rather than 0; callers must check for null before
   * unboxing.
   */
  @JsonString
  @Key
  private java.lang.Long data;

  /**
   * The value returned may be {@code null}.
   */
  public java.lang.Long getData() {
    return data;
  }

  /**
   * @param data data or {@code null} for none
   */
  public GetAppIdBean setData(java.lang.Long data) {
    // Returns this so setters can be chained.
    this.data = data;
    return this;
  }

  @Override
  public GetAppIdBean set(String fieldName, Object value) {
    return (GetAppIdBean) super.set(fieldName, value);
  }

  @Override
  public GetAppIdBean clone() {
    return (GetAppIdBean) super.clone();
  }

}
