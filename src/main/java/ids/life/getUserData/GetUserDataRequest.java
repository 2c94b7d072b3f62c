package ids.life.getUserData;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * GetUserData request.
 *
 * @param <T> type of response data
 */
@SuppressWarnings("javadoc")
public abstract class GetUserDataRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * Create a request for the given parameters.
   *
   * @param client google client
   * @param requestMethod HTTP Request method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public GetUserDataRequest(GetUserData client, String requestMethod, String uriTemplate,
      Object content, Class<T> responseClass) {
    // The client must be a GetUserData; getAbstractGoogleClient relies on this to cast back
    // without checking.
    super(client, requestMethod, uriTemplate, content, responseClass);
  }

  /** Data format for response. */
  @Key
  private java.lang.String alt;

  /** Data format for response. */
  public java.lang.String getAlt() {
    return alt;
  }

  /** Data format for response. */
  public GetUserDataRequest<T> setAlt(java.lang.String alt) {
    // These setters return this so subclasses can narrow the return type; passing null clears the
    // stored value.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private java.lang.String fields;

  /** Selector specifying which fields to include in a partial response. */
  public java.lang.String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public GetUserDataRequest<T> setFields(java.lang.String fields) {
    this.fields = fields;
    return this;
  }

  /** API key. */
  @Key
  private java.lang.String key;

  /** API key. */
  public java.lang.String getKey() {
    return key;
  }

  /** API key. */
  public GetUserDataRequest<T> setKey(java.lang.String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private java.lang.String oauthToken;

  /** OAuth 2.0 token for the current user. */
  public java.lang.String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public GetUserDataRequest<T> setOauthToken(java.lang.String oauthToken) {
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks. */
  @Key
  private java.lang.Boolean prettyPrint;

  /** Returns response with indentations and line breaks. */
  public java.lang.Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public GetUserDataRequest<T> setPrettyPrint(java.lang.Boolean prettyPrint) {
    // Boxed Boolean: null means no value was set, which is distinct from false.
    this.prettyPrint = prettyPrint;
    return this;
  }

  /**
   * An opaque string that represents a user for quota purposes.
   */
  @Key
  private java.lang.String quotaUser;

  /**
   * An opaque string that represents a user for quota purposes.
   */
  public java.lang.String getQuotaUser() {
    return quotaUser;
  }

  /**
   * An opaque string that represents a user for quota purposes.
   */
  public GetUserDataRequest<T> setQuotaUser(java.lang.String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the end user for whom the API call is being made. */
  @Key
  private java.lang.String userIp;

  /** IP address of the end user for whom the API call is being made. */
  public java.lang.String getUserIp() {
    return userIp;
  }

  /** IP address of the end user for whom the API call is being made. */
  public GetUserDataRequest<T> setUserIp(java.lang.String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * This and the next override only narrow the return type to GetUserDataRequest<T> for chaining.
   */
  @Override
  public GetUserDataRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (GetUserDataRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public GetUserDataRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (GetUserDataRequest<T>) super.setRequestHeaders(headers);
  }

  /**
   * Final, so subclasses cannot change the client type; the cast holds because the constructor
   * accepts only a GetUserData.
   */
  @Override
  public final GetUserData getAbstractGoogleClient() {
    return (GetUserData) super.getAbstractGoogleClient();
  }

  /**
   * Returns the same request narrowed for chaining.
   */
  @Override
  public GetUserDataRequest<T> set(String parameterName, Object value) {
    return (GetUserDataRequest<T>) super.set(parameterName, value);
  }
}
