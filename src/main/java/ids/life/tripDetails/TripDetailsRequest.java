package ids.life.tripDetails;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * TripDetailsRequest for TripDetails
 *
 * <p>
 * This class implements common GoogleClientRequest fields.
 * </p>
 *
 * @param <T> type of response data
 */
public abstract class TripDetailsRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public TripDetailsRequest(TripDetails client, String method, String uriTemplate,
      Object content, 
             Class<T> responseClass) {
    // The client is typed TripDetails, which is what lets getAbstractGoogleClient cast without a
    // check.
    super(client, method, uriTemplate, content, responseClass);
  }

  @Key
  private java.lang.String alt;

  /**
   * All of these parameters start as null and stay null until their setter is called.
   */
  public java.lang.String getAlt() {
    return alt;
  }

  /**
   * Returns this as TripDetailsRequest. Subclasses override each setter to return their own type
   * so chains stay typed.
   */
  public TripDetailsRequest<T> setAlt(java.lang.String alt) {
    this.alt = alt;
    return this;
  }

  @Key
  private java.lang.String fields;

  public java.lang.String getFields() {
    return fields;
  }

  public TripDetailsRequest<T> setFields(java.lang.String fields) {
    this.fields = fields;
    return this;
  }

  @Key
  private java.lang.String key;

  public java.lang.String getKey() {
    return key;
  }

  public TripDetailsRequest<T> setKey(java.lang.String key) {
    this.key = key;
    return this;
  }

  /** Sent as the "oauth_token" parameter. */
  @Key("oauth_token")
  private java.lang.String oauthToken;

  public java.lang.String getOauthToken() {
    return oauthToken;
  }

  public TripDetailsRequest<T> setOauthToken(java.lang.String oauthToken) {
    this.oauthToken = oauthToken;
    return this;
  }

  @Key
  private java.lang.Boolean prettyPrint;

  public java.lang.Boolean getPrettyPrint() {
    return prettyPrint;
  }

  public TripDetailsRequest<T> setPrettyPrint(java.lang.Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  @Key
  private java.lang.String quotaUser;

  public java.lang.String getQuotaUser() {
    return quotaUser;
  }

  public TripDetailsRequest<T> setQuotaUser(java.lang.String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  @Key
  private java.lang.String userIp;

  public java.lang.String getUserIp() {
    return userIp;
  }

  public TripDetailsRequest<T> setUserIp(java.lang.String userIp) {
    this.userIp = userIp;
    return this;
  }

  @Override
  public final TripDetails getAbstractGoogleClient() {
    // Cannot fail, because the only constructor accepts nothing but a TripDetails client.
    return (TripDetails) super.getAbstractGoogleClient();
  }

  @Override
  public TripDetailsRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (TripDetailsRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public TripDetailsRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (TripDetailsRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public TripDetailsRequest<T> set(String parameterName, Object value) {
    // Narrows the return type of the generic parameter setter for chaining.
    return (TripDetailsRequest<T>) super.set(parameterName, value);
  }
}
