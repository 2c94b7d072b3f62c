package ids.life.getAppId;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * GetAppId request.
 *
 * @param <T> type of response data
 */
@SuppressWarnings("javadoc")
public abstract class GetAppIdRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * Create a request for the given parameters.
   *
   * @param client google client
   * @param requestMethod HTTP Request method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public GetAppIdRequest(GetAppId client, String requestMethod, String uriTemplate,
      Object content, Class<T> responseClass) {
    // The client must be a GetAppId; getAbstractGoogleClient relies on this to cast back without
    // checking.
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
  public GetAppIdRequest<T> setAlt(java.lang.String alt) {
    // These setters return this so subclasses such as GetId can narrow the return type; passing
    // null clears the stored value.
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
  public GetAppIdRequest<T> setFields(java.lang.String fields) {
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
  public GetAppIdRequest<T> setKey(java.lang.String key) {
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
  public GetAppIdRequest<T> setOauthToken(java.lang.String oauthToken) {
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
  public GetAppIdRequest<T> setPrettyPrint(java.lang.Boolean prettyPrint) {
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
  public GetAppIdRequest<T> setQuotaUser(java.lang.String quotaUser) {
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
  public GetAppIdRequest<T> setUserIp(java.lang.String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * This and the next override only narrow the return type to GetAppIdRequest<T> for chaining.
   */
  @Override
  public GetAppIdRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (GetAppIdRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public GetAppIdRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (GetAppIdRequest<T>) super.setRequestHeaders(headers);
  }

  /**
   * Final, so subclasses cannot change the client type; the cast holds because the constructor
   * accepts only a GetAppId.
   */
  @Override
  public final GetAppId getAbstractGoogleClient() {
    return (GetAppId) super.getAbstractGoogleClient();
  }

  /**
   * Returns the same request narrowed for chaining; GetId narrows it further to GetId.
   */
  @Override
  public GetAppIdRequest<T> set(String parameterName, Object value) {
    return (GetAppIdRequest<T>) super.set(parameterName, value);
  }
}
