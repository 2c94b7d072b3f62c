/*
 * Builds typed HTTP POST requests for a JSON payment service on top of the Google API client
 * library. A PaymentAPI client holds the transport, JSON factory, root URL and service path, and
 * is created through its Builder or the three-argument constructor. Each factory method creates
 * the matching inner request class and passes it through initialize, so a configured request
 * initializer can preset query parameters, then returns it for the caller to adjust and execute.
 * Each request constructor fixes the relative path, an optional JSON body and the response type,
 * and null-checks its string arguments, which the library then writes into the URL as @Key fields.
 * Shared query options such as key, fields and prettyPrint live in PaymentAPIRequest; the
 * overrides here only narrow the return type for chaining.
 */
package ids.life.paymentAPI;

import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.Key;

import ids.life.paymentAPI.model.CustomerRecordBean;
import ids.life.paymentAPI.model.PaymentHistoryBean;
import ids.life.paymentAPI.model.SuccessErrorObject;

/**
 * Service definition for PaymentAPI (v1).
 *
 * <p>
 * This service uses {@link PaymentAPIRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
public class PaymentAPI extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  // Fails fast when the bundled google-api-client is older than 1.15.
  static {
    // The check runs once, when the class is loaded. A failure surfaces as an
    // IllegalStateException wrapped in an ExceptionInInitializerError, and later uses of the class
    // fail too. Both parts must hold: 1.14 fails on the minor part, 1.22 passes, and 2.0 fails
    // because the major must be exactly 1.
    Preconditions.checkState(com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION.intValue() == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION.intValue() >= 15,
        "You are currently running with version %s of google-api-client. " +
            "You need at least version 1.15 of google-api-client to run version " +
            "1.23.0 of the paymentAPI library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://api-server.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "paymentAPI/v1/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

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
  public PaymentAPI(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory, HttpRequestInitializer
      httpRequestInitializer) {
    // Shorthand for a Builder with the default root URL, service path and batch path. There is no
    // hook here to change them, so callers who need another root URL or an application name must
    // use the Builder directly.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  PaymentAPI(Builder builder) {
    // Package-private, so outside code reaches it only through Builder.build or the public
    // constructor. The base class copies transport, factory, URLs and initializers from the
    // builder here, so changing the builder afterwards does not alter this client.
    super(builder);
  }

  /**
   * Every factory method below routes its new request through here before returning it. The base
   * implementation runs the configured GoogleClientRequestInitializer, if any. Code placed after
   * the super call would run for all nine request types, after that initializer.
   */
  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Creates an initialized request for the method "acknowledgeGCM".
   *
   * @return the request
   */
  public AcknowledgeGCM acknowledgeGCM(String eventID) throws java.io.IOException {
    // Construction comes first, then initialize. The initializer may fill key or userIp; because
    // it runs before the request is returned, a caller's later setKey or setUserIp overwrites it.
    // Nothing is sent until the caller executes the returned request.
    AcknowledgeGCM result = new AcknowledgeGCM(eventID);
    initialize(result);
    return result;
  }

  /**
   * POST request with no body whose only input is the eventID query parameter; the JSON response
   * is parsed into SuccessErrorObject.
   */
  public class AcknowledgeGCM extends PaymentAPIRequest<SuccessErrorObject> {

    /**
     * Resolved against the client's base URL, so the request goes to the base URL followed by
     * acknowledgeGCM.
     */
    private static final String REST_PATH = "acknowledgeGCM";

    @Key
    private String eventID;

    /**
     * Create a request for the method "acknowledgeGCM".
     *
     * @param eventID
     */
    protected AcknowledgeGCM(String eventID) {
      // The null content argument means the POST carries no body. PaymentAPI.this ties the request
      // to the client that created it, which supplies the base URL and transport at execution.
      super(PaymentAPI.this, "POST", REST_PATH, null, SuccessErrorObject.class);
      // A null eventID throws NullPointerException with this message here, before any network
      // call.
      this.eventID = Preconditions.checkNotNull(eventID, "Required parameter eventID must be specified.");   
    }

    /**
     * Each override below calls the shared setter in PaymentAPIRequest and casts the result back
     * to this class. This lets chains such as acknowledgeGCM(id).setFields(f).setKey(k) keep this
     * type and still reach setEventID.
     */
    @Override
    public PaymentAPI.AcknowledgeGCM setAlt(java.lang.String alt) {
      return (PaymentAPI.AcknowledgeGCM) super.setAlt(alt);
    }

    @Override
    public PaymentAPI.AcknowledgeGCM setFields(java.lang.String fields) {
      return (PaymentAPI.AcknowledgeGCM) super.setFields(fields);
    }

    @Override
    public PaymentAPI.AcknowledgeGCM setKey(java.lang.String key) {
      return (PaymentAPI.AcknowledgeGCM) super.setKey(key);
    }

    @Override
    public PaymentAPI.AcknowledgeGCM setOauthToken(java.lang.String oauthToken) {
      return (PaymentAPI.AcknowledgeGCM) super.setOauthToken(oauthToken);
    }

    @Override
    public PaymentAPI.AcknowledgeGCM setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (PaymentAPI.AcknowledgeGCM) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public PaymentAPI.AcknowledgeGCM setQuotaUser(java.lang.String quotaUser) {
      return (PaymentAPI.AcknowledgeGCM) super.setQuotaUser(quotaUser);
    }

    @Override
    public PaymentAPI.AcknowledgeGCM setUserIp(java.lang.String userIp) {
      return (PaymentAPI.AcknowledgeGCM) super.setUserIp(userIp);
    }

    public java.lang.String getEventID() {
      return eventID;
    }

    public PaymentAPI.AcknowledgeGCM setEventID(java.lang.String eventID) {
      // Unlike the constructor, this assigns directly without going through Preconditions.checkNotNull, so a value set
      // here skips that call. The same holds for every parameter setter in the request classes
      // below.
      this.eventID = eventID;
      return this;
    }

    @Override
    public PaymentAPI.AcknowledgeGCM set(String parameterName, Object value) {
      // Sets a query parameter by name. A name matching a @Key field, such as eventID, writes that
      // field; any other name is kept as an extra entry and is also appended to the query string.
      return (PaymentAPI.AcknowledgeGCM) super.set(parameterName, value);
    }
  }

  /**
   * Creates an initialized request for the method "cancelSubsription".
   *
   * @return the request
   */
  public CancelSubsription cancelSubsription(String sessionkey, String uid) throws java.io.IOException {
    // Both sessionkey and uid are null-checked inside the constructor, so a NullPointerException
    // from this factory happens before initialize runs.
    CancelSubsription result = new CancelSubsription(sessionkey, uid);
    initialize(result);
    return result;
  }

  /**
   * POST with no body; sessionkey and uid travel as query parameters, and the response is parsed
   * into CustomerRecordBean.
   */
  public class CancelSubsription extends PaymentAPIRequest<CustomerRecordBean> {

    /**
     * This exact text becomes the last path segment of the URL, so editing it changes which server
     * route the request reaches.
     */
    private static final String REST_PATH = "cancelSubsription";

    /**
     * Query parameter sessionkey, carried by name by every request class here except
     * AcknowledgeGCM.
     */
    @Key
    private String sessionkey;
    
    /**
     * Query parameter uid; only this class and UpdateSubsription send it.
     */
    @Key
    private String uid;
    

    /**
     * Create a request for the method "cancelSubsription".
     *
     * @param sessionkey
     * @param uid
     */
    protected CancelSubsription(String sessionkey, String uid) {
      super(PaymentAPI.this, "POST", REST_PATH, null, CustomerRecordBean.class);
      // The sessionkey check comes first, so when both arguments are null the message names
      // sessionkey.
      this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
      this.uid = Preconditions.checkNotNull(uid, "Required parameter uid must be specified.");
    }

    @Override
    public PaymentAPI.CancelSubsription setAlt(java.lang.String alt) {
      return (PaymentAPI.CancelSubsription) super.setAlt(alt);
    }

    @Override
    public PaymentAPI.CancelSubsription setFields(java.lang.String fields) {
      return (PaymentAPI.CancelSubsription) super.setFields(fields);
    }

    @Override
    public PaymentAPI.CancelSubsription setKey(java.lang.String key) {
      return (PaymentAPI.CancelSubsription) super.setKey(key);
    }

    @Override
    public PaymentAPI.CancelSubsription setOauthToken(java.lang.String oauthToken) {
      return (PaymentAPI.CancelSubsription) super.setOauthToken(oauthToken);
    }

    @Override
    public PaymentAPI.CancelSubsription setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (PaymentAPI.CancelSubsription) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public PaymentAPI.CancelSubsription setQuotaUser(java.lang.String quotaUser) {
      return (PaymentAPI.CancelSubsription) super.setQuotaUser(quotaUser);
    }

    @Override
    public PaymentAPI.CancelSubsription setUserIp(java.lang.String userIp) {
      return (PaymentAPI.CancelSubsription) super.setUserIp(userIp);
    }

    public java.lang.String getSessionkey() {
      return sessionkey;
    }

    /**
     * Changing the value after the factory returns does not rerun the initializer; only this field
     * changes, and the new value is what execution sends.
     */
    public PaymentAPI.CancelSubsription setSessionkey(java.lang.String sessionkey) {
      this.sessionkey = sessionkey;
      return this;
    }    

    public java.lang.String getUid() {
      return uid;
    }

    public PaymentAPI.CancelSubsription setUid(java.lang.String uid) {
      this.uid = uid;
      return this;
    }
    
    @Override
    public PaymentAPI.CancelSubsription set(String parameterName, Object value) {
      return (PaymentAPI.CancelSubsription) super.set(parameterName, value);
    }
  }
  
  
  /**
   * The body is paymentHistoryBean and the response is a CustomerRecordBean. Only sessionkey goes
   * through Preconditions.checkNotNull, so a null bean is passed on as "no content".
   */
  public ChargeAndRefund chargeAndRefund(String sessionkey, PaymentHistoryBean paymentHistoryBean) throws java.io.IOException {
    // The body is attached in the constructor, before initialize runs, so an initializer sees the
    // request with its content already set.
    ChargeAndRefund result = new ChargeAndRefund(sessionkey, paymentHistoryBean);
    initialize(result);
    return result;
  }  

  /**
   * POST whose JSON body is a PaymentHistoryBean and whose response is a CustomerRecordBean.
   * ProcessPaymentStripe, ReactivateSubscription and UpdateCard share this shape and differ only
   * in REST_PATH.
   */
  public class ChargeAndRefund extends PaymentAPIRequest<CustomerRecordBean> {

    private static final String REST_PATH = "chargeAndRefund";

    /**
     * Sent as a query parameter, not inside the JSON body.
     */
    @Key
    private String sessionkey;    

    /**
     * Create a request for the method "chargeAndRefund".
     *
     * @param sessionkey
     * @param paymentHistoryBean
     */
    protected ChargeAndRefund(String sessionkey, PaymentHistoryBean paymentHistoryBean) {
      // The base class wraps the bean as JSON content using the client's factory. Serialization
      // happens when the request is written at execution, so the bean's state at that moment is
      // what gets sent.
      super(PaymentAPI.this, "POST", REST_PATH, paymentHistoryBean, CustomerRecordBean.class);
      this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
    }

    @Override
    public PaymentAPI.ChargeAndRefund setAlt(java.lang.String alt) {
      return (PaymentAPI.ChargeAndRefund) super.setAlt(alt);
    }

    @Override
    public PaymentAPI.ChargeAndRefund setFields(java.lang.String fields) {
      return (PaymentAPI.ChargeAndRefund) super.setFields(fields);
    }

    @Override
    public PaymentAPI.ChargeAndRefund setKey(java.lang.String key) {
      return (PaymentAPI.ChargeAndRefund) super.setKey(key);
    }

    @Override
    public PaymentAPI.ChargeAndRefund setOauthToken(java.lang.String oauthToken) {
      return (PaymentAPI.ChargeAndRefund) super.setOauthToken(oauthToken);
    }

    @Override
    public PaymentAPI.ChargeAndRefund setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (PaymentAPI.ChargeAndRefund) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public PaymentAPI.ChargeAndRefund setQuotaUser(java.lang.String quotaUser) {
      return (PaymentAPI.ChargeAndRefund) super.setQuotaUser(quotaUser);
    }

    @Override
    public PaymentAPI.ChargeAndRefund setUserIp(java.lang.String userIp) {
      return (PaymentAPI.ChargeAndRefund) super.setUserIp(userIp);
    }

    public java.lang.String getSessionkey() {
      return sessionkey;
    }

    public PaymentAPI.ChargeAndRefund setSessionkey(java.lang.String sessionkey) {
      this.sessionkey = sessionkey;
      return this;
    }    
    
    @Override
    public PaymentAPI.ChargeAndRefund set(String parameterName, Object value) {
      return (PaymentAPI.ChargeAndRefund) super.set(parameterName, value);
    }
  }
  
  
  /**
   * Creates an initialized request for the method "insertPaymentRecord".
   *
   * @return the request
   */
  public InsertPaymentRecord insertPaymentRecord(String sessionkey, PaymentHistoryBean paymentBean) throws java.io.IOException {
    InsertPaymentRecord result = new InsertPaymentRecord(sessionkey, paymentBean);
    initialize(result);
    return result;
  }

  /**
   * POST with a PaymentHistoryBean body and a SuccessErrorObject response; unlike the other
   * request classes, its session key is part of the path.
   */
  public class InsertPaymentRecord extends PaymentAPIRequest<SuccessErrorObject> {

    private static final String REST_PATH = "successerrorobject/{sessionkey}";

    /**
     * The field name must stay sessionkey to match the placeholder in REST_PATH; renaming either
     * one breaks the expansion.
     */
    @com.google.api.client.util.Key
    private String sessionkey;

    /**
     * Create a request for the method "insertPaymentRecord".
     *
     * @param sessionkey
     * @param paymentBean
     */
    protected InsertPaymentRecord(String sessionkey, PaymentHistoryBean paymentBean) {
      super(PaymentAPI.this, "POST", REST_PATH, paymentBean, SuccessErrorObject.class);
      this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
    }

    @Override
    public PaymentAPI.InsertPaymentRecord setAlt(java.lang.String alt) {
      return (PaymentAPI.InsertPaymentRecord) super.setAlt(alt);
    }

    @Override
    public PaymentAPI.InsertPaymentRecord setFields(java.lang.String fields) {
      return (PaymentAPI.InsertPaymentRecord) super.setFields(fields);
    }

    @Override
    public PaymentAPI.InsertPaymentRecord setKey(java.lang.String key) {
      return (PaymentAPI.InsertPaymentRecord) super.setKey(key);
    }

    @Override
    public PaymentAPI.InsertPaymentRecord setOauthToken(java.lang.String oauthToken) {
      return (PaymentAPI.InsertPaymentRecord) super.setOauthToken(oauthToken);
    }

    @Override
    public PaymentAPI.InsertPaymentRecord setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (PaymentAPI.InsertPaymentRecord) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public PaymentAPI.InsertPaymentRecord setQuotaUser(java.lang.String quotaUser) {
      return (PaymentAPI.InsertPaymentRecord) super.setQuotaUser(quotaUser);
    }

    @Override
    public PaymentAPI.InsertPaymentRecord setUserIp(java.lang.String userIp) {
      return (PaymentAPI.InsertPaymentRecord) super.setUserIp(userIp);
    }

    public java.lang.String getSessionkey() {
      return sessionkey;
    }

    /**
     * Because this value lands in the path, a new key changes the request URL itself, not just its
     * query string.
     */
    public PaymentAPI.InsertPaymentRecord setSessionkey(java.lang.String sessionkey) {
      this.sessionkey = sessionkey;
      return this;
    }    
    
    @Override
    public PaymentAPI.InsertPaymentRecord set(String parameterName, Object value) {
      return (PaymentAPI.InsertPaymentRecord) super.set(parameterName, value);
    }
  }

  /**
   * Creates an initialized request for the method "processPaymentStripe".
   *
   * @return the request
   */
  public ProcessPaymentStripe processPaymentStripe(String sessionkey, PaymentHistoryBean paymentBean) throws java.io.IOException {
    ProcessPaymentStripe result = new ProcessPaymentStripe(sessionkey, paymentBean);
    initialize(result);
    return result;
  }

  /**
   * Same request shape as ChargeAndRefund, sent to its own REST_PATH and parsed into
   * CustomerRecordBean.
   */
  public class ProcessPaymentStripe extends PaymentAPIRequest<CustomerRecordBean> {

    private static final String REST_PATH = "processPaymentStripe";

    @com.google.api.client.util.Key
    private String sessionkey;

    /**
     * Create a request for the method "processPaymentStripe".
     *
     * @param sessionkey
     * @param paymentBean
     */
    protected ProcessPaymentStripe(String sessionkey, PaymentHistoryBean paymentBean) {
      // A null paymentBean is not rejected; it is passed on as no content, so the POST goes out
      // without a body while the sessionkey null check still applies.
      super(PaymentAPI.this, "POST", REST_PATH, paymentBean, CustomerRecordBean.class);
      this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
    }

    @Override
    public PaymentAPI.ProcessPaymentStripe setAlt(java.lang.String alt) {
      return (PaymentAPI.ProcessPaymentStripe) super.setAlt(alt);
    }

    @Override
    public PaymentAPI.ProcessPaymentStripe setFields(java.lang.String fields) {
      return (PaymentAPI.ProcessPaymentStripe) super.setFields(fields);
    }

    @Override
    public PaymentAPI.ProcessPaymentStripe setKey(java.lang.String key) {
      return (PaymentAPI.ProcessPaymentStripe) super.setKey(key);
    }

    @Override
    public PaymentAPI.ProcessPaymentStripe setOauthToken(java.lang.String oauthToken) {
      return (PaymentAPI.ProcessPaymentStripe) super.setOauthToken(oauthToken);
    }

    @Override
    public PaymentAPI.ProcessPaymentStripe setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (PaymentAPI.ProcessPaymentStripe) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public PaymentAPI.ProcessPaymentStripe setQuotaUser(java.lang.String quotaUser) {
      return (PaymentAPI.ProcessPaymentStripe) super.setQuotaUser(quotaUser);
    }

    @Override
    public PaymentAPI.ProcessPaymentStripe setUserIp(java.lang.String userIp) {
      return (PaymentAPI.ProcessPaymentStripe) super.setUserIp(userIp);
    }

    public java.lang.String getSessionkey() {
      return sessionkey;
    }

    public PaymentAPI.ProcessPaymentStripe setSessionkey(java.lang.String sessionkey) {
      this.sessionkey = sessionkey;
      return this;
    }    
    
    @Override
    public PaymentAPI.ProcessPaymentStripe set(String parameterName, Object value) {
      return (PaymentAPI.ProcessPaymentStripe) super.set(parameterName, value);
    }
  }
  
  
  /**
   * Creates an initialized request for the method "reactivateSubscription".
   *
   * @return the request
   */
  public ReactivateSubscription reactivateSubscription(String sessionkey, PaymentHistoryBean paymentBean) throws java.io.IOException {
    ReactivateSubscription result = new ReactivateSubscription(sessionkey, paymentBean);
    initialize(result);
    return result;
  }

  /**
   * Same shape as ChargeAndRefund: JSON body from the bean, sessionkey as query parameter,
   * CustomerRecordBean response.
   */
  public class ReactivateSubscription extends PaymentAPIRequest<CustomerRecordBean> {

    private static final String REST_PATH = "reactivateSubscription";

    @com.google.api.client.util.Key
    private String sessionkey;

    /**
     * Create a request for the method "reactivateSubscription".
     *
     * @param sessionkey
     * @param paymentBean
     */
    protected ReactivateSubscription(String sessionkey, PaymentHistoryBean paymentBean) {
      // Java requires super(...) to come first, so the sessionkey check runs only after the base
      // request is built; a null key still throws before the factory returns.
      super(PaymentAPI.this, "POST", REST_PATH, paymentBean, CustomerRecordBean.class);
      this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
    }

    @Override
    public PaymentAPI.ReactivateSubscription setAlt(java.lang.String alt) {
      return (PaymentAPI.ReactivateSubscription) super.setAlt(alt);
    }

    @Override
    public PaymentAPI.ReactivateSubscription setFields(java.lang.String fields) {
      return (PaymentAPI.ReactivateSubscription) super.setFields(fields);
    }

    @Override
    public PaymentAPI.ReactivateSubscription setKey(java.lang.String key) {
      return (PaymentAPI.ReactivateSubscription) super.setKey(key);
    }

    @Override
    public PaymentAPI.ReactivateSubscription setOauthToken(java.lang.String oauthToken) {
      return (PaymentAPI.ReactivateSubscription) super.setOauthToken(oauthToken);
    }

    @Override
    public PaymentAPI.ReactivateSubscription setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (PaymentAPI.ReactivateSubscription) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public PaymentAPI.ReactivateSubscription setQuotaUser(java.lang.String quotaUser) {
      return (PaymentAPI.ReactivateSubscription) super.setQuotaUser(quotaUser);
    }

    @Override
    public PaymentAPI.ReactivateSubscription setUserIp(java.lang.String userIp) {
      return (PaymentAPI.ReactivateSubscription) super.setUserIp(userIp);
    }

    public java.lang.String getSessionkey() {
      return sessionkey;
    }

    public PaymentAPI.ReactivateSubscription setSessionkey(java.lang.String sessionkey) {
      this.sessionkey = sessionkey;
      return this;
    }    
    
    @Override
    public PaymentAPI.ReactivateSubscription set(String parameterName, Object value) {
      return (PaymentAPI.ReactivateSubscription) super.set(parameterName, value);
    }
  }
  
  
  
  /**
   * Builds and initializes an updateCard request; the caller executes it to receive a
   * CustomerRecordBean.
   */
  public UpdateCard updateCard(String sessionkey, PaymentHistoryBean paymentBean) throws java.io.IOException {
    UpdateCard result = new UpdateCard(sessionkey, paymentBean);
    initialize(result);
    return result;
  }

  /**
   * Same shape as ChargeAndRefund, aimed at the updateCard path.
   */
  public class UpdateCard extends PaymentAPIRequest<CustomerRecordBean> {

    private static final String REST_PATH = "updateCard";

    @com.google.api.client.util.Key
    private String sessionkey;

    /**
     * Create a request for the method "updateCard".
     *
     * @param sessionkey
     * @param paymentBean
     */
    protected UpdateCard(String sessionkey, PaymentHistoryBean paymentBean) {
      super(PaymentAPI.this, "POST", REST_PATH, paymentBean, CustomerRecordBean.class);
      this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
    }

    @Override
    public PaymentAPI.UpdateCard setAlt(java.lang.String alt) {
      return (PaymentAPI.UpdateCard) super.setAlt(alt);
    }

    @Override
    public PaymentAPI.UpdateCard setFields(java.lang.String fields) {
      return (PaymentAPI.UpdateCard) super.setFields(fields);
    }

    @Override
    public PaymentAPI.UpdateCard setKey(java.lang.String key) {
      return (PaymentAPI.UpdateCard) super.setKey(key);
    }

    @Override
    public PaymentAPI.UpdateCard setOauthToken(java.lang.String oauthToken) {
      return (PaymentAPI.UpdateCard) super.setOauthToken(oauthToken);
    }

    @Override
    public PaymentAPI.UpdateCard setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (PaymentAPI.UpdateCard) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public PaymentAPI.UpdateCard setQuotaUser(java.lang.String quotaUser) {
      return (PaymentAPI.UpdateCard) super.setQuotaUser(quotaUser);
    }

    @Override
    public PaymentAPI.UpdateCard setUserIp(java.lang.String userIp) {
      return (PaymentAPI.UpdateCard) super.setUserIp(userIp);
    }

    public java.lang.String getSessionkey() {
      return sessionkey;
    }

    public PaymentAPI.UpdateCard setSessionkey(java.lang.String sessionkey) {
      this.sessionkey = sessionkey;
      return this;
    }    
    
    @Override
    public PaymentAPI.UpdateCard set(String parameterName, Object value) {
      return (PaymentAPI.UpdateCard) super.set(parameterName, value);
    }
  }
  
  /**
   * Like updateCard, but the response is parsed into SuccessErrorObject instead of
   * CustomerRecordBean.
   */
  public UpdateDaysLeft updateDaysLeft(String sessionkey, PaymentHistoryBean paymentBean) throws java.io.IOException {
    UpdateDaysLeft result = new UpdateDaysLeft(sessionkey, paymentBean);
    initialize(result);
    return result;
  }

  /**
   * POST with a PaymentHistoryBean body; sessionkey is the only query parameter.
   */
  public class UpdateDaysLeft extends PaymentAPIRequest<SuccessErrorObject> {

    private static final String REST_PATH = "updateDaysLeft";

    @com.google.api.client.util.Key
    private String sessionkey;

    /**
     * Create a request for the method "updateDaysLeft".
     *
     * @param sessionkey
     * @param paymentBean
     */
    protected UpdateDaysLeft(String sessionkey, PaymentHistoryBean paymentBean) {
      super(PaymentAPI.this, "POST", REST_PATH, paymentBean, SuccessErrorObject.class);
      this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
    }

    @Override
    public PaymentAPI.UpdateDaysLeft setAlt(java.lang.String alt) {
      return (PaymentAPI.UpdateDaysLeft) super.setAlt(alt);
    }

    @Override
    public PaymentAPI.UpdateDaysLeft setFields(java.lang.String fields) {
      return (PaymentAPI.UpdateDaysLeft) super.setFields(fields);
    }

    @Override
    public PaymentAPI.UpdateDaysLeft setKey(java.lang.String key) {
      return (PaymentAPI.UpdateDaysLeft) super.setKey(key);
    }

    @Override
    public PaymentAPI.UpdateDaysLeft setOauthToken(java.lang.String oauthToken) {
      return (PaymentAPI.UpdateDaysLeft) super.setOauthToken(oauthToken);
    }

    @Override
    public PaymentAPI.UpdateDaysLeft setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (PaymentAPI.UpdateDaysLeft) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public PaymentAPI.UpdateDaysLeft setQuotaUser(java.lang.String quotaUser) {
      return (PaymentAPI.UpdateDaysLeft) super.setQuotaUser(quotaUser);
    }

    @Override
    public PaymentAPI.UpdateDaysLeft setUserIp(java.lang.String userIp) {
      return (PaymentAPI.UpdateDaysLeft) super.setUserIp(userIp);
    }

    public java.lang.String getSessionkey() {
      return sessionkey;
    }

    public PaymentAPI.UpdateDaysLeft setSessionkey(java.lang.String sessionkey) {
      this.sessionkey = sessionkey;
      return this;
    }    
    
    @Override
    public PaymentAPI.UpdateDaysLeft set(String parameterName, Object value) {
      return (PaymentAPI.UpdateDaysLeft) super.set(parameterName, value);
    }
  }
  /**
   * Creates an initialized request for the method "updateSubsription".
   *
   * @return the request
   */
  public UpdateSubsription updateSubsription(String sessionkey, String uid, String validity) throws java.io.IOException {
    // All three arguments are required. validity is a String here, so whatever text the caller
    // passes is sent as given, URL-encoded, in the query string.
    UpdateSubsription result = new UpdateSubsription(sessionkey, uid, validity);
    initialize(result);
    return result;
  }

  /**
   * POST with no body; all of its input travels as three query parameters, and the response is a
   * CustomerRecordBean.
   */
  public class UpdateSubsription extends PaymentAPIRequest<CustomerRecordBean> {

    private static final String REST_PATH = "updateSubsription";

    @com.google.api.client.util.Key
    private String sessionkey;

    @Key
    private String uid;
    
    @Key
    private String validity;
    
    /**
     * Create a request for the method "updateSubsription".
     *
     * @param sessionkey
     * @param uid
     * @param validity
     */
    protected UpdateSubsription(String sessionkey, String uid, String validity) {
      // No body is sent, so sessionkey, uid and validity below are the request's entire payload.
      super(PaymentAPI.this, "POST", REST_PATH, null, CustomerRecordBean.class);
      this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
      this.uid = Preconditions.checkNotNull(uid, "Required parameter uid must be specified.");
      // Checks run in argument order: with sessionkey valid and both uid and validity null, the
      // message names uid.
      this.validity = Preconditions.checkNotNull(validity, "Required parameter validity must be specified.");
    }

    @Override
    public PaymentAPI.UpdateSubsription setAlt(java.lang.String alt) {
      return (PaymentAPI.UpdateSubsription) super.setAlt(alt);
    }

    @Override
    public PaymentAPI.UpdateSubsription setFields(java.lang.String fields) {
      return (PaymentAPI.UpdateSubsription) super.setFields(fields);
    }

    @Override
    public PaymentAPI.UpdateSubsription setKey(java.lang.String key) {
      return (PaymentAPI.UpdateSubsription) super.setKey(key);
    }

    @Override
    public PaymentAPI.UpdateSubsription setOauthToken(java.lang.String oauthToken) {
      return (PaymentAPI.UpdateSubsription) super.setOauthToken(oauthToken);
    }

    @Override
    public PaymentAPI.UpdateSubsription setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (PaymentAPI.UpdateSubsription) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public PaymentAPI.UpdateSubsription setQuotaUser(java.lang.String quotaUser) {
      return (PaymentAPI.UpdateSubsription) super.setQuotaUser(quotaUser);
    }

    @Override
    public PaymentAPI.UpdateSubsription setUserIp(java.lang.String userIp) {
      return (PaymentAPI.UpdateSubsription) super.setUserIp(userIp);
    }

    public java.lang.String getSessionkey() {
      return sessionkey;
    }

    public PaymentAPI.UpdateSubsription setSessionkey(java.lang.String sessionkey) {
      this.sessionkey = sessionkey;
      return this;
    }
    
    public java.lang.String getUid() {
      return uid;
    }

    public PaymentAPI.UpdateSubsription setUid(java.lang.String uid) {
      this.uid = uid;
      return this;
    }
    
    public java.lang.String getValidity() {
      return validity;
    }

    /**
     * Like the other setters, this can clear the value to null after construction, in which case
     * validity is left out of the query string.
     */
    public PaymentAPI.UpdateSubsription setValidity(java.lang.String validity) {
      this.validity = validity;
      return this;
    }
    
    @Override
    public PaymentAPI.UpdateSubsription set(String parameterName, Object value) {
      return (PaymentAPI.UpdateSubsription) super.set(parameterName, value);
    }
  }
  

  /**
   * Builder for {@link PaymentAPI}.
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
      // The final false turns off the legacy data wrapper, so request bodies and responses are
      // plain JSON objects without an enclosing data member.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // Batch requests go to the root URL followed by this path, not to the service path.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link PaymentAPI}. */
    @Override
    public PaymentAPI build() {
      // Each call makes a new client from the builder's current settings, so one builder can
      // produce several clients.
      return new PaymentAPI(this);
    }

    /**
     * The library appends a trailing slash when one is missing, so a root URL without one still
     * joins correctly with the service path.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    /**
     * The library adds a missing trailing slash and removes a leading one, so paymentAPI/v1 and
     * /paymentAPI/v1/ give the same service path.
     */
    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }

    /**
     * May be null. When set, it runs on each HttpRequest the client's request factory creates,
     * below the level of the typed requests here.
     */
    @Override
    public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    /**
     * The library adds this name to the User-Agent header of each request.
     */
    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    /**
     * The constructors here call Preconditions.checkNotNull directly, so this flag does not switch
     * off their null checks on required parameters.
     */
    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    /**
     * Sets pattern and required-parameter suppression together; the constructors' null checks
     * still run for the same reason as above.
     */
    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link PaymentAPIRequestInitializer}.
     */
    public Builder setPaymentAPIRequestInitializer(
        PaymentAPIRequestInitializer paymentAPIRequestInitializer) {
      // This setter and setGoogleClientRequestInitializer reach the same base setter, so whichever
      // is called last takes effect. Only a PaymentAPIRequestInitializer has the
      // initializePaymentAPIRequest hook. Any other GoogleClientRequestInitializer set through the overload below will not
      // run that hook.
      return (Builder) super.setGoogleClientRequestInitializer(paymentAPIRequestInitializer);
    }

    /**
     * Accepts any initializer; passing a PaymentAPIRequestInitializer here behaves the same as
     * using the typed setter above.
     */
    @Override
    public Builder setGoogleClientRequestInitializer(GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
