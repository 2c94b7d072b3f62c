package ids.life.pushCallData;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * PushCallData request.
 *
 * @param <T> type of response object
 */
public abstract class PushCallDataRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public PushCallDataRequest(PushCallData client, String method, String uriTemplate,
      Object content, Class<T> responseClass) {
    // Only the client type is narrowed here; method, path, content and response class pass through
    // unchanged.
    super(client, method, uriTemplate, content, responseClass);



  }

  /**
   * Final and narrowed so callers get PushCallData without a cast. The cast holds because the
   * constructor accepts only a PushCallData client.
   */
  @Override
  public final PushCallData getAbstractGoogleClient() {
    return (PushCallData) super.getAbstractGoogleClient();
  }


  /**
   * Returns this request typed as PushCallDataRequest so it can be chained with the parameter
   * setters below.
   */
  @Override
  public PushCallDataRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (PushCallDataRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public PushCallDataRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (PushCallDataRequest<T>) super.setRequestHeaders(headers);
  }






  @Key
  private String alt;

  /** Data format for the response. */
  public String getAlt() {
    return alt;
  }

  /** Data format for the response. */
  public PushCallDataRequest<T> setAlt(String alt) {
    // Setters store the argument as given, with no checks. Passing null stores null.
    this.alt = alt;
    return this;
  }

  @Key
  private String fields;

  /** Selector specifying which fields to include in a partial response. */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public PushCallDataRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  @Key
  private String key;

  /** API key. */
  public String getKey() {
    return key;
  }

  /** API key. */
  public PushCallDataRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  @Key("oauth_token")
  private String oauthToken;

  /** OAuth 2.0 token for the current user. */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public PushCallDataRequest<T> setOauthToken(String oauthToken) {
    this.oauthToken = oauthToken;
    return this;
  }

  /**
   * Boolean rather than boolean, so null ("not set") stays distinct from false. Unboxing the
   * getter's result without a null check can throw NullPointerException.
   */
  @Key
  private Boolean prettyPrint;

  /** Returns response with indentations and line breaks. */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public PushCallDataRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  @Key
  private String quotaUser;

  /** Available to use for quota purposes for server-side applications. */
  public String getQuotaUser() {
    return quotaUser;
  }

  /** Available to use for quota purposes for server-side applications. */
  public PushCallDataRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  @Key
  private String userIp;

  /** IP address of the site where the request originates. */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. */
  public PushCallDataRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * Accepts any parameter name, including names with no typed setter here; only the return type is
   * narrowed.
   */
  @Override
  public PushCallDataRequest<T> set(String parameterName, Object value) {
    return (PushCallDataRequest<T>) super.set(parameterName, value);
  }
}
