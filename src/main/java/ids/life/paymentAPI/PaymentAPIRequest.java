package ids.life.paymentAPI;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Base request for the PaymentAPI service.
 *
 * @param <T> type of response object
 */
public abstract class PaymentAPIRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client PaymentAPI client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public PaymentAPIRequest(PaymentAPI client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    // Subclasses pass "POST", their own REST_PATH and a response class, and responseClass fixes T.
    // content may be null for a request that has no body.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Response format. */
  @Key
  private String alt;

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private String fields;

  /** API key. */
  @Key
  private String key;

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private String oauthToken;

  /** Returns response with indentations and line breaks. */
  @Key
  private Boolean prettyPrint;

  /** Available to use for quota purposes. */
  @Key
  private String quotaUser;

  /** IP address of the site where the request originates. */
  @Key
  private String userIp;

  /** Response format. */
  public String getAlt() {
    return alt;
  }

  /** Response format. */
  public PaymentAPIRequest<T> setAlt(String alt) {
    // Setters return this so subclass overrides can cast the result back to their own type for
    // chaining.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response. */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public PaymentAPIRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key. */
  public String getKey() {
    return key;
  }

  /** API key. */
  public PaymentAPIRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user. */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public PaymentAPIRequest<T> setOauthToken(String oauthToken) {
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks. */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

	/** Returns response with indentations and line breaks. */
	public PaymentAPIRequest<T> setPrettyPrint(Boolean prettyPrint) {
		this.prettyPrint = prettyPrint;
		return this;
	}

  /** Available to use for quota purposes. */
  public String getQuotaUser() {
    return quotaUser;
  }

	/** Available to use for quota purposes. */
	public PaymentAPIRequest<T> setQuotaUser(String quotaUser) {
		this.quotaUser = quotaUser;
		return this;
	}

  /** IP address of the site where the request originates. */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. */
  public PaymentAPIRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  @Override
  public final PaymentAPI getAbstractGoogleClient() {
    // This cast cannot fail because the only constructor accepts a PaymentAPI as the client. The
    // method is final so subclasses keep this return type.
    return (PaymentAPI) super.getAbstractGoogleClient();
  }

  @Override
  public PaymentAPIRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (PaymentAPIRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public PaymentAPIRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (PaymentAPIRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public PaymentAPIRequest<T> set(String parameterName, Object value) {
    // This is narrowed for chaining, and each request subclass narrows it again to its own type.
    return (PaymentAPIRequest<T>) super.set(parameterName, value);
  }
}
