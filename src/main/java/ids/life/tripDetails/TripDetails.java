/*
 * Builds a JSON REST client for the trip service on top of google-api-client, with two calls: one
 * posts trip details and returns a success/error object, the other fetches a collection of a
 * user's trips. A Builder fixes the root URL, service path and batch path. The client is built
 * from it, and each factory method creates a request object, runs it through initialize and
 * returns it. The caller may then set more parameters and execute it. Each request's path variable
 * is taken from its @Key field of the same name.
 */
package ids.life.tripDetails;

import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.Key;

import ids.life.tripDetails.model.SuccessErrorObject;
import ids.life.tripDetails.model.TripDetailBean;
import ids.life.tripDetails.model.TripDetailBeanCollection;

import java.io.IOException;

/**
 * Service definition for TripDetails (v1).
 *
 * <p>
 * This service uses {@link TripDetailsRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
public class TripDetails extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  // Checks the version of the client library in use.
  static {
    // Runs once when the class loads; if the library is not major version 1 with minor version 15
    // or higher, checkState throws and class initialization fails. For example 1.14 and 2.0 both
    // fail, while 1.23 passes.
    Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION.intValue() == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION.intValue() >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.23.0 of the tripDetails library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://trips-backend.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "tripDetails/v1/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer
   */
  public TripDetails(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
    // Every setting comes from the Builder defaults, so requests go to DEFAULT_ROOT_URL plus
    // DEFAULT_SERVICE_PATH (DEFAULT_BASE_URL), with batch calls under "batch".
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  TripDetails(Builder builder) {
    // The superclass copies the transport, JSON factory, URLs, initializers and check flags from
    // the builder.
    super(builder);
  }

  /**
   * Only delegates, so any request initializer set on the Builder is applied here to every request
   * the factory methods create.
   */
  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Creates an initialized request that posts the given trip details.
   *
   * @param sessionkey
   * @param content the {@link TripDetailBean}
   * @return the request
   */
  public InsertTripDetails insertTripDetails(String sessionkey, TripDetailBean content) throws IOException {
    // The constructor rejects a null sessionkey with a NullPointerException, so no request object
    // exists for that case.
    InsertTripDetails result = new InsertTripDetails(sessionkey, content);
    // Must run before returning so client-wide settings such as a key or user IP are applied; a
    // request built without it would lack them.
    initialize(result);
    return result;
  }

  public class InsertTripDetails extends TripDetailsRequest<SuccessErrorObject> {

    /**
     * The {sessionkey} placeholder is filled from the sessionkey field; for sessionkey "abc" the
     * path becomes tripDetails/v1/successerrorobject/abc under the root URL.
     */
    private static final String REST_PATH = "successerrorobject/{sessionkey}";

    /**
     * @param sessionkey
     * @param content the {@link ids.life.tripDetails.model.TripDetailBean}
     */
    protected InsertTripDetails(String sessionkey, TripDetailBean content) {
      // Sends POST with the TripDetailBean serialized as the JSON body and parses the reply into
      // SuccessErrorObject.
      super(TripDetails.this, "POST", REST_PATH, content, SuccessErrorObject.class);
      // This null check runs even when the Builder suppresses required-parameter checks, and
      // setSessionkey does not repeat it.
      this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InsertTripDetails setAlt(String alt) {
      // Each setter override only narrows the return type so chained calls keep InsertTripDetails
      // methods available.
      return (InsertTripDetails) super.setAlt(alt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InsertTripDetails setFields(String fields) {
      return (InsertTripDetails) super.setFields(fields);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InsertTripDetails setKey(String key) {
      return (InsertTripDetails) super.setKey(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InsertTripDetails setOauthToken(String oauthToken) {
      return (InsertTripDetails) super.setOauthToken(oauthToken);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InsertTripDetails setPrettyPrint(Boolean prettyPrint) {
      return (InsertTripDetails) super.setPrettyPrint(prettyPrint);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InsertTripDetails setQuotaUser(String quotaUser) {
      return (InsertTripDetails) super.setQuotaUser(quotaUser);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InsertTripDetails setUserIp(String userIp) {
      return (InsertTripDetails) super.setUserIp(userIp);
    }

    /**
     * Read by the library when it expands the URI template, so a later setSessionkey changes the
     * path of the request built afterwards.
     */
    @Key
    private String sessionkey;

    public String getSessionkey() {
      return sessionkey;
    }

    public InsertTripDetails setSessionkey(String sessionkey) {
      this.sessionkey = sessionkey;
      return this;
    }

    @Override
    public InsertTripDetails set(String parameterName, Object value) {
      // Stores a parameter by name through the generic map and narrows the return type for
      // chaining.
      return (InsertTripDetails) super.set(parameterName, value);
    }
  }

  /**
   * Creates an initialized request that fetches the trips of the given user.
   *
   * @param userId
   * @return the request
   */
  public GetTrips getTrips(String userId) throws IOException {
    // The constructor rejects a null userId before initialize runs.
    GetTrips result = new GetTrips(userId);
    initialize(result);
    return result;
  }

  public class GetTrips extends TripDetailsRequest<TripDetailBeanCollection> {

    /**
     * For userId "u1" the request path is tripDetails/v1/tripdetailbeancollection/u1.
     */
    private static final String REST_PATH = "tripdetailbeancollection/{userId}";

    /**
     * @param userId
     */
    protected GetTrips(String userId) {
      // Content is null because GET sends no body; the response is parsed into
      // TripDetailBeanCollection, whose items list may be null.
      super(TripDetails.this, "GET", REST_PATH, null, TripDetailBeanCollection.class);
      // Like sessionkey above, this check is unaffected by the Builder's suppress flags, and
      // setUserId accepts any value afterwards.
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
    }

    /**
     * Overridden as public so callers can build a HEAD request against the same URL as the GET.
     */
    @Override
    public HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    /**
     * Executes that HEAD request and returns the raw HttpResponse; no body is parsed into a model
     * object.
     */
    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GetTrips setAlt(String alt) {
      return (GetTrips) super.setAlt(alt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GetTrips setFields(String fields) {
      return (GetTrips) super.setFields(fields);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GetTrips setKey(String key) {
      return (GetTrips) super.setKey(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GetTrips setOauthToken(String oauthToken) {
      return (GetTrips) super.setOauthToken(oauthToken);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GetTrips setPrettyPrint(Boolean prettyPrint) {
      return (GetTrips) super.setPrettyPrint(prettyPrint);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GetTrips setQuotaUser(String quotaUser) {
      return (GetTrips) super.setQuotaUser(quotaUser);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GetTrips setUserIp(String userIp) {
      return (GetTrips) super.setUserIp(userIp);
    }

    @Key
    private String userId;

    public String getUserId() {
      return userId;
    }

    /**
     * Changing userId after construction changes the expanded path of the next request built.
     */
    public GetTrips setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    @Override
    public GetTrips set(String parameterName, Object value) {
      return (GetTrips) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link TripDetails}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer
     */
    public Builder(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // Passes the default root URL and service path; false turns off the legacy data wrapper, so
      // JSON bodies are read and written without an enclosing data object.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // Sets the batch path at construction so a builder used without further setters still has
      // one.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link TripDetails}. */
    @Override
    public TripDetails build() {
      // Hands this builder to the package-private constructor, which is the only path from a
      // configured Builder to a client.
      return new TripDetails(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // These overrides only narrow the return type so Builder calls can be chained.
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
      // Sets both the pattern checks and the required-parameter checks in one call.
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link TripDetailsRequestInitializer}.
     */
    public Builder setTripDetailsRequestInitializer(
        TripDetailsRequestInitializer tripdetailsRequestInitializer) {
      // Writes the same initializer slot as setGoogleClientRequestInitializer, so whichever is
      // called last is the one applied by initialize.
      return (Builder) super.setGoogleClientRequestInitializer(tripdetailsRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
