package ids.life.pushCallData;

import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Preconditions;

import ids.life.pushCallData.model.IVRCallDetailsBean;
import ids.life.pushCallData.model.SuccessErrorObject;

/**
 * Service definition for PushCallData (v1).
 *
 * <p>
 * This service uses {@link PushCallDataRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
public class PushCallData extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  // Requires google-api-client 1.x with a minor version of at least 15.
  static {
    // The major and minor parts are tested separately. So 1.15 and 1.23 pass, 1.14 fails, and 2.0
    // also fails because the major part must be exactly 1. This runs once, when the class is first
    // loaded, before any client can be built.
    Preconditions.checkState(com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.23.0 of the pushCallData library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://api-backend.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "pushCallData/v1/";

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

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
  public PushCallData(
      HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
    // Delegates to the Builder so both construction paths get the default root URL, service path
    // and batch path that the Builder sets.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  PushCallData(Builder builder) {
    super(builder);
  }

  /**
   * Override point for per-request setup; for now it adds nothing beyond the superclass call.
   */
  @Override
  protected void initialize(
      com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Create a request for the method "insertCallDetails".
   *
   * The returned request is already initialized. After setting any optional parameters, call
   * {@link InsertCallDetails#execute()} to invoke the remote operation.
   *
   * @param content the {@link IVRCallDetailsBean}
   * @return the request
   */
  public InsertCallDetails insertCallDetails(IVRCallDetailsBean content) throws java.io.IOException {
    // Each call returns a fresh request, so requests are not shared between calls.
    InsertCallDetails result = new InsertCallDetails(content);
    // The request constructor requires this call right after construction, before the caller sets
    // optional parameters or executes.
    initialize(result);
    return result;
  }

  /**
   * Request for insertCallDetails: it POSTs an IVRCallDetailsBean and parses the reply into
   * SuccessErrorObject. It is an inner class, so every instance is bound to the client that
   * created it.
   */
  public class InsertCallDetails extends PushCallDataRequest<SuccessErrorObject> {

    /**
     * Relative to the client's base URL. With the defaults, the request goes to
     * pushCallData/v1/successerrorobject under the root URL.
     */
    private static final String REST_PATH = "successerrorobject";

    /**
     * Create a request for the method "insertCallDetails".
     *
     * {@link PushCallData#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)} must be called to initialize
     * this instance immediately after invoking the constructor.
     *
     * @param content the {@link IVRCallDetailsBean}
     */
    protected InsertCallDetails(IVRCallDetailsBean content) {
      // Passing PushCallData.this makes the request use the root URL and service path of the
      // client it was created from, not the defaults.
      super(PushCallData.this, "POST", REST_PATH, content, SuccessErrorObject.class);
    }

    /**
     * These overrides only narrow the return type so chained calls keep InsertCallDetails. Each
     * cast holds because the superclass setters return this same object.
     */
    @Override
    public InsertCallDetails setAlt(String 
alt) {
      return (InsertCallDetails) super.setAlt(alt);
    }

    @Override
    public InsertCallDetails setFields(String 
fields) {
      return (InsertCallDetails) super.setFields(fields);
    }

    @Override
    public InsertCallDetails setKey(String 
key) {
      return (InsertCallDetails) super.setKey(key);
    }

    @Override
    public InsertCallDetails setOauthToken(String 
oauthToken) {
      return (InsertCallDetails) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertCallDetails setPrettyPrint(Boolean prettyPrint) {
      return (InsertCallDetails) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertCallDetails setQuotaUser(String 
quotaUser) {
      return (InsertCallDetails) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertCallDetails setUserIp(String 
userIp) {
      return (InsertCallDetails) super.setUserIp(userIp);
    }

    @Override
    public InsertCallDetails set(String parameterName, Object value) {
      return (InsertCallDetails) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link PushCallData}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory, HttpRequestInitializer
        httpRequestInitializer) {
      // The root URL and service path start at the defaults. Call setRootUrl or setServicePath
      // before build to target another backend.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // Set after super so a default batch path is always present; a later setBatchPath on the
      // builder replaces it.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link PushCallData}. */
    @Override
    public PushCallData build() {
      // Each build makes a new client from the builder's current settings. Clients built earlier
      // keep the settings they were built with.
      return new PushCallData(this);
    }

    /**
     * Like the request setters, the builder overrides exist only to return Builder for chaining.
     */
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
     * Set the {@link PushCallDataRequestInitializer}.
     */
    public Builder setPushCallDataRequestInitializer(
        PushCallDataRequestInitializer pushcalldataRequestInitializer) {
      // This and setGoogleClientRequestInitializer call the same superclass setter, so calling
      // both is not additive.
      return (Builder) super.setGoogleClientRequestInitializer(pushcalldataRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
