package ids.life.getAppId;

import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Preconditions;

import ids.life.getAppId.model.GetAppIdBean;

import java.io.IOException;

/**
 * Service definition for GetAppId (v1).
 *
 * <p>
 * This service uses {@link GetAppIdRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
@SuppressWarnings("javadoc")
public class GetAppId extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  // Fails early when the bundled google-api-client is older than 1.15.
  static {
    // Runs once when the class is initialized, so a version mismatch surfaces before any client or
    // request is created.
    Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.23.0 of the getAppId library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://service-backend.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "getAppId/v1/";

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL =
      DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public GetAppId(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
    // Delegates to Builder so the default root URL, service path and batch path are applied
    // exactly as when a caller uses the Builder directly.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  GetAppId(Builder builder) {
    // Package-private: instances come from Builder.build() or the public constructor above.
    super(builder);
  }

  /**
   * Returns a new request on every call, already passed through initialize, so per-client setup
   * happens before the caller sets its own parameters.
   */
  public GetId getId() throws IOException {
    GetId result = new GetId();
    initialize(result);
    return result;
  }

  /**
   * Only forwards to the superclass; every request built by this client passes through here.
   */
  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> request) throws IOException {
    super.initialize(request);
  }

  /**
   * Non-static inner class, so each GetId is bound to the enclosing GetAppId, which it hands to
   * GetAppIdRequest as its client.
   */
  public class GetId extends GetAppIdRequest<GetAppIdBean> {

    private static final String REST_PATH = "getappidbean";

    /**
     * Creates a GET request for the app id. {@link GetAppId#getId()} creates and initializes it.
     */
    protected GetId() {
      // GET with null content, so no request body is sent; the response is parsed into
      // GetAppIdBean.
      super(GetAppId.this, "GET", REST_PATH, null, GetAppIdBean.class);
    }

    @Override
    public HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    /**
     * This and the setters below only narrow the return type to GetId so calls can be chained
     * without casts.
     */
    @Override
    public GetId set(String parameterName, Object value) {
      return (GetId) super.set(parameterName, value);
    }

    @Override
    public GetId setAlt(java.lang.String alt) {
      return (GetId) super.setAlt(alt);
    }

    @Override
    public GetId setFields(java.lang.String fields) {
      return (GetId) super.setFields(fields);
    }

    @Override
    public GetId setKey(java.lang.String key) {
      return (GetId) super.setKey(key);
    }

    @Override
    public GetId setOauthToken(java.lang.String oauthToken) {
      return (GetId) super.setOauthToken(oauthToken);
    }

    @Override
    public GetId setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (GetId) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetId setQuotaUser(java.lang.String quotaUser) {
      return (GetId) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetId setUserIp(java.lang.String userIp) {
      return (GetId) super.setUserIp(userIp);
    }
  }

  /**
   * Builder for {@link GetAppId}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    public Builder(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // The superclass constructor takes no batch path, so it is set separately right after.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link GetAppId}. */
    @Override
    public GetAppId build() {
      // Each call builds a new client from the builder's current settings.
      return new GetAppId(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }

    @Override
    public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link GetAppIdRequestInitializer}.
     */
    public Builder setGetAppIdRequestInitializer(
        GetAppIdRequestInitializer getAppIdRequestInitializer) {
      // Goes through the same superclass setter as setGoogleClientRequestInitializer below, but
      // accepts only the API-specific initializer type.
      return (Builder) super.setGoogleClientRequestInitializer(getAppIdRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      // Narrows the return type only, so this call can be chained with the other Builder setters.
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
