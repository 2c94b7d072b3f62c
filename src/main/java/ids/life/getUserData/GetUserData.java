/*
 * Client for a JSON web API built on the Google API client library. A GetUserData instance, made
 * through Builder, holds the transport, JSON factory, root URL and service path. Each factory
 * method creates one request object for one endpoint, runs the client's request initializer on it
 * and returns it unexecuted. The caller may adjust the request with its chained setters and then
 * executes it. Each request class fixes its HTTP method, its path template under the service path
 * and the class its JSON reply is parsed into. Its @Key fields fill the path's {name} placeholders
 * or, if not named there, the query string.
 */
package ids.life.getUserData;

import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.Key;

import ids.life.getUserData.model.EmergencyContactsBean;
import ids.life.getUserData.model.GetAllDataBean;
import ids.life.getUserData.model.HealthInsuranceBean;
import ids.life.getUserData.model.IVRNumberBeanCollection;
import ids.life.getUserData.model.PhoneCarrierBean;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.UserDetailsBean;
import ids.life.getUserData.model.VehicleDataBean;

import java.io.IOException;

/**
 * Holds the configuration every request shares. Each nested request class is an inner, non-static
 * class, so it reaches this instance through GetUserData.this and passes it to its superclass,
 * which ties the request to this client's URLs, transport and initializers. The factory methods
 * are the way in from outside, since the request constructors are protected and the factories also
 * run initialize on each new request.
 */
public class GetUserData extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

    /**
     * Equals DEFAULT_ROOT_URL followed by DEFAULT_SERVICE_PATH. Builder composes the same base
     * from those two constants rather than reading this one, so all three must be changed together
     * if the endpoint moves.
     */
    public static final String DEFAULT_BASE_URL = "https://userdata-backend.example/_ah/api/getUserData/v1/";
    /**
     * Relative path for batched calls; Builder's constructor installs it, so a batch is sent to
     * the root URL plus this segment.
     */
    public static final String DEFAULT_BATCH_PATH = "batch";
    /**
     * Root of every call: a request URL is this root, then DEFAULT_SERVICE_PATH, then the
     * request's REST_PATH. For example, GetServerDate goes to root + getUserData/v1/ +
     * getServerDate.
     */
    public static final String DEFAULT_ROOT_URL = "https://userdata-backend.example/_ah/api/";
    /**
     * Segment between the root URL and each request's REST_PATH; its trailing slash lets every
     * REST_PATH start without one of its own.
     */
    public static final String DEFAULT_SERVICE_PATH = "getUserData/v1/";

    static {
        // Runs once when the class loads and requires the library to report major version 1 with a
        // minor version at least the one checked. Otherwise checkState throws
        // IllegalStateException with this message, class initialization fails, and any later use
        // of GetUserData in the same class loader fails as well.
        Preconditions.checkState(com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION.intValue() == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION.intValue() >= 15,
                "You are currently running with version %s of google-api-client. You need at least version 1.15 of google-api-client to run version 1.23.0 of the getUserData library.", new Object[]{com.google.api.client.googleapis.GoogleUtils.VERSION});
    }

    /**
     * Convenience constructor that keeps every other default. It wraps the transport, JSON factory
     * and HTTP initializer in a new Builder and hands it to the package-private constructor, so
     * the client has the default root URL, no application name and no request initializer.
     */
    public GetUserData(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
        this(new Builder(transport, jsonFactory, httpRequestInitializer));
    }

    /**
     * Takes every setting from the builder; kept package-private so outside code goes through
     * Builder.build() or the public constructor.
     */
    GetUserData(Builder builder) {
        super(builder);
    }

    /**
     * Returns a GET request whose reply is parsed into a UserDetailsBean. Like every factory here,
     * it first constructs the request, whose constructor throws NullPointerException for a null
     * email or phone. It then runs initialize, so a client-wide request initializer acts before
     * the caller's own setters, and returns the request without sending it.
     */
    public CheckEmail checkEmail(String email, String phone) throws IOException {
        CheckEmail result = new CheckEmail(email, phone);
        initialize(result);
        return result;
    }

    /**
     * Builds an unexecuted GET for checkReferralCode/{referralCode}/{country}; both arguments must
     * be non-null and the reply is parsed into a SuccessErrorObject.
     */
    public CheckReferralCode checkReferralCode(String referralCode, String country) throws IOException {
        CheckReferralCode result = new CheckReferralCode(referralCode, country);
        initialize(result);
        return result;
    }

    /**
     * Builds a GET, not a POST, for createReferralCode/{name}/{uid}; both arguments land in the
     * path and must be non-null.
     */
    public CreateReferralCode createReferralCode(String name, String uid) throws IOException {
        CreateReferralCode result = new CreateReferralCode(name, uid);
        initialize(result);
        return result;
    }

    /**
     * The only factory here whose request has neither a path parameter nor a query parameter: the
     * UserDetailsBean is passed as POST content to createuser, and content is not checked for
     * null.
     */
    public Createuser createuser(UserDetailsBean content) throws IOException {
        Createuser result = new Createuser(content);
        initialize(result);
        return result;
    }

    /**
     * Builds a GET for doFDR/{uid}/{sessionkey}; it is the only request here whose reply is parsed
     * into a GetAllDataBean.
     */
    public DoFDR doFDR(String uid, String sessionkey) throws IOException {
        DoFDR result = new DoFDR(uid, sessionkey);
        initialize(result);
        return result;
    }

    /**
     * Builds a GET to generateOTP. phone, setup and countrycode are all required, and since none
     * appears in the path, all of them travel in the query string, e.g. phone=p1, setup=true,
     * countrycode=c1.
     */
    public GenerateOTP generateOTP(String phone, Boolean setup, String countrycode) throws IOException {
        GenerateOTP result = new GenerateOTP(phone, setup, countrycode);
        initialize(result);
        return result;
    }

    /**
     * Same parameters and null checks as generateOTP, sent to the generateOTPRead path instead.
     */
    public GenerateOTPRead generateOTPRead(String phone, Boolean setup, String countrycode) throws IOException {
        GenerateOTPRead result = new GenerateOTPRead(phone, setup, countrycode);
        initialize(result);
        return result;
    }

    /**
     * Same parameters and null checks as generateOTP, sent to the generateOTPUS path.
     */
    public GenerateOTPUS generateOTPUS(String phone, Boolean setup, String countrycode) throws IOException {
        GenerateOTPUS result = new GenerateOTPUS(phone, setup, countrycode);
        initialize(result);
        return result;
    }

    /**
     * Builds a GET to generateOTPViaEmail with email as its single required query parameter.
     */
    public GenerateOTPViaEmail generateOTPViaEmail(String email) throws IOException {
        GenerateOTPViaEmail result = new GenerateOTPViaEmail(email);
        initialize(result);
        return result;
    }

    /**
     * Like generateOTPViaEmail but also requires countrycode; both values go in the query string
     * of generateOTPViaEmailUS.
     */
    public GenerateOTPViaEmailUS generateOTPViaEmailUS(String email, String countrycode) throws IOException {
        GenerateOTPViaEmailUS result = new GenerateOTPViaEmailUS(email, countrycode);
        initialize(result);
        return result;
    }

    /**
     * Builds a GET to generateOTPViaEmergencyContact with phone as its only required query
     * parameter.
     */
    public GenerateOTPViaEmergencyContact generateOTPViaEmergencyContact(String phone) throws IOException {
        GenerateOTPViaEmergencyContact result = new GenerateOTPViaEmergencyContact(phone);
        initialize(result);
        return result;
    }

    /**
     * Adds a required countrycode query parameter to the emergency-contact OTP call, which is sent
     * to generateOTPViaEmergencyContactUS.
     */
    public GenerateOTPViaEmergencyContactUS generateOTPViaEmergencyContactUS(String phone, String countrycode) throws IOException {
        GenerateOTPViaEmergencyContactUS result = new GenerateOTPViaEmergencyContactUS(phone, countrycode);
        initialize(result);
        return result;
    }

    /**
     * Takes no arguments, so no null check can fail; the request GETs ivrnumberbeancollection and
     * parses an IVRNumberBeanCollection.
     */
    public GetIVRnumbers getIVRnumbers() throws IOException {
        GetIVRnumbers result = new GetIVRnumbers();
        initialize(result);
        return result;
    }

    /**
     * Builds a GET to getServerDate with uid as a required query parameter.
     */
    public GetServerDate getServerDate(String uid) throws IOException {
        GetServerDate result = new GetServerDate(uid);
        initialize(result);
        return result;
    }

    /**
     * Takes no arguments; the request GETs the successerrorobject path, which UpdateUser's POST
     * path also begins with.
     */
    public GetTotalUsers getTotalUsers() throws IOException {
        GetTotalUsers result = new GetTotalUsers();
        initialize(result);
        return result;
    }

    /**
     * Every factory method calls this right after construction. It only delegates, and the
     * library's version runs the client's GoogleClientRequestInitializer, if one was set on the
     * Builder, against the new request. Because all factories pass through here, an override is
     * the one place to add defaults to every request.
     */
    protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }

    /**
     * Builds a POST whose body is the PhoneCarrierBean and whose sessionkey is the last segment of
     * setPhoneCarrier/{sessionkey}; only sessionkey is checked for null.
     */
    public SetPhoneCarrier setPhoneCarrier(String sessionkey, PhoneCarrierBean content) throws IOException {
        SetPhoneCarrier result = new SetPhoneCarrier(sessionkey, content);
        initialize(result);
        return result;
    }

    /**
     * Builds a GET that puts all four required values into path segments in the order email, uid,
     * phonenumber, source, matching the template in Trackappinstallsource.
     */
    public Trackappinstallsource trackappinstallsource(String email, String uid, String phonenumber, String source) throws IOException {
        Trackappinstallsource result = new Trackappinstallsource(email, uid, phonenumber, source);
        initialize(result);
        return result;
    }

    /**
     * Builds a POST to updateData with the UserDetailsBean as body and sessionkey in the query
     * string rather than the path.
     */
    public UpdateData updateData(String sessionkey, UserDetailsBean content) throws IOException {
        UpdateData result = new UpdateData(sessionkey, content);
        initialize(result);
        return result;
    }

    /**
     * Builds a POST to updateEmergenyContact with the EmergencyContactsBean as body and sessionkey
     * and mode as required query parameters; the method name is spelled the same way as the path
     * it sends to.
     */
    public UpdateEmergenyContact updateEmergenyContact(String sessionkey, String mode, EmergencyContactsBean content) throws IOException {
        UpdateEmergenyContact result = new UpdateEmergenyContact(sessionkey, mode, content);
        initialize(result);
        return result;
    }

    /**
     * Same shape as updateEmergenyContact, with a HealthInsuranceBean body, sent to
     * updateHealthInsuranceData.
     */
    public UpdateHealthInsuranceData updateHealthInsuranceData(String sessionkey, String mode, HealthInsuranceBean content) throws IOException {
        UpdateHealthInsuranceData result = new UpdateHealthInsuranceData(sessionkey, mode, content);
        initialize(result);
        return result;
    }

    /**
     * Sends a UserDetailsBean by POST to updateSafetyScore with sessionkey in the query.
     * createuser, updateData, updateUser and updateUserAsPaid send the same body type, so only the
     * path tells these calls apart.
     */
    public UpdateSafetyScore updateSafetyScore(String sessionkey, UserDetailsBean content) throws IOException {
        UpdateSafetyScore result = new UpdateSafetyScore(sessionkey, content);
        initialize(result);
        return result;
    }

    /**
     * Unlike updateData, this POST puts sessionkey into the path, successerrorobject/{sessionkey},
     * and sends the UserDetailsBean as body.
     */
    public UpdateUser updateUser(String sessionkey, UserDetailsBean content) throws IOException {
        UpdateUser result = new UpdateUser(sessionkey, content);
        initialize(result);
        return result;
    }

    /**
     * POSTs a UserDetailsBean to updateUserAsPaid with sessionkey as a required query parameter.
     */
    public UpdateUserAsPaid updateUserAsPaid(String sessionkey, UserDetailsBean content) throws IOException {
        UpdateUserAsPaid result = new UpdateUserAsPaid(sessionkey, content);
        initialize(result);
        return result;
    }

    /**
     * POSTs a VehicleDataBean to updateVehicleData with sessionkey and mode as required query
     * parameters.
     */
    public UpdateVehicleData updateVehicleData(String sessionkey, String mode, VehicleDataBean content) throws IOException {
        UpdateVehicleData result = new UpdateVehicleData(sessionkey, mode, content);
        initialize(result);
        return result;
    }

    /**
     * Builds a GET to verificationComplete with uid as a required query parameter.
     */
    public VerificationComplete verificationComplete(String uid) throws IOException {
        VerificationComplete result = new VerificationComplete(uid);
        initialize(result);
        return result;
    }

    /**
     * Builds a GET whose reply is parsed into a UserDetailsBean; email, password and iv are each
     * required and each fills one segment of verifyCredentials/{email}/{password}/{iv}.
     */
    public VerifyCredentials verifyCredentials(String email, String password, String iv) throws IOException {
        VerifyCredentials result = new VerifyCredentials(email, password, iv);
        initialize(result);
        return result;
    }

    /**
     * Builds a GET to verifyOTP with otp and uid as required query parameters.
     */
    public VerifyOTP verifyOTP(String otp, String uid) throws IOException {
        VerifyOTP result = new VerifyOTP(otp, uid);
        initialize(result);
        return result;
    }

    /**
     * Collects the transport, JSON factory, URLs, application name and initializers before
     * build(). Each setter forwards to the library builder and casts the result back, so calls
     * chain while keeping this type and its API-specific setter.
     */
    public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

        public Builder(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            // The final false tells the library not to expect replies wrapped in a data envelope;
            // the root URL and service path start at the defaults and can be replaced before
            // build().
            super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
            // Set in the constructor, so a builder that never calls setBatchPath still has the
            // batch path; a later setBatchPath call overwrites it.
            setBatchPath(DEFAULT_BATCH_PATH);
        }

        /**
         * Each call returns a new client that reads the builder's settings at that moment, so one
         * builder can produce several clients with different settings in between.
         */
        public GetUserData build() {
            return new GetUserData(this);
        }

        /**
         * The library adds the application name to the User-Agent header of outgoing requests.
         */
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }

        public Builder setBatchPath(String batchPath) {
            return (Builder) super.setBatchPath(batchPath);
        }

        /**
         * Takes the API-specific initializer type but stores it in the same slot as
         * setGoogleClientRequestInitializer, so whichever of the two is called last is the
         * initializer that initialize runs.
         */
        public Builder setGetUserDataRequestInitializer(GetUserDataRequestInitializer getuserdataRequestInitializer) {
            return (Builder) super.setGoogleClientRequestInitializer(getuserdataRequestInitializer);
        }

        /**
         * General form of the setter above; the initializer set here is applied, through
         * initialize, to every request the factory methods create.
         */
        public Builder setGoogleClientRequestInitializer(GoogleClientRequestInitializer googleClientRequestInitializer) {
            return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        }

        /**
         * Replaces the HTTP-level initializer given to the constructor. It acts on each HTTP
         * request the transport builds, a level below the request objects defined here.
         */
        public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
            return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
        }

        /**
         * Changes the host and prefix for every request; a full URL becomes this root, then the
         * service path, then the request's REST_PATH.
         */
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        /**
         * Changes the segment between the root URL and REST_PATH for every request, e.g. a service
         * path of other/ would send getServerDate to root + other/getServerDate.
         */
        public Builder setServicePath(String servicePath) {
            return (Builder) super.setServicePath(servicePath);
        }

        /**
         * Sets both suppression flags in the library builder. The request constructors here call
         * Preconditions.checkNotNull directly, so their null checks run whether or not this is
         * set.
         */
        public Builder setSuppressAllChecks(boolean suppressAllChecks) {
            return (Builder) super.setSuppressAllChecks(suppressAllChecks);
        }

        public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
            return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
        }

        public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
            return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
        }
    }

    public class CheckEmail extends GetUserDataRequest<UserDetailsBean> {

        private static final String REST_PATH = "checkEmail/{email}/{phone}";
        @Key
        private String email;
        @Key
        private String phone;

        /**
         * Protected, so callers go through the factory method. It passes GetUserData.this so the
         * request uses the enclosing client, null as content because a GET has no body, and
         * UserDetailsBean.class as the reply type. A null email or phone throws
         * NullPointerException with the given message.
         */
        protected CheckEmail(String email, String phone) {
            super(GetUserData.this, "GET", REST_PATH, null, UserDetailsBean.class);
            this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
            this.phone = Preconditions.checkNotNull(phone, "Required parameter phone must be specified.");
        }

        /**
         * Made public because the library allows HEAD only for GET requests; it builds the same
         * URL with method HEAD.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        /**
         * Sends the HEAD request and returns the raw HttpResponse, which gives the status without
         * parsing a UserDetailsBean.
         */
        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public CheckEmail set(String parameterName, Object value) {
            return (CheckEmail) super.set(parameterName, value);
        }

        /**
         * This and the other pass-through setters forward to GetUserDataRequest and cast the
         * result back, so chained calls stay typed as CheckEmail.
         */
        public CheckEmail setAlt(String alt) {
            return (CheckEmail) super.setAlt(alt);
        }

        /**
         * Unlike the constructor, this setter accepts null, so a path value can be cleared after
         * construction.
         */
        public CheckEmail setEmail(String email) {
            this.email = email;
            return this;
        }

        public CheckEmail setFields(String fields) {
            return (CheckEmail) super.setFields(fields);
        }

        public CheckEmail setKey(String key) {
            return (CheckEmail) super.setKey(key);
        }

        public CheckEmail setOauthToken(String oauthToken) {
            return (CheckEmail) super.setOauthToken(oauthToken);
        }

        public CheckEmail setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public CheckEmail setPrettyPrint(Boolean prettyPrint) {
            return (CheckEmail) super.setPrettyPrint(prettyPrint);
        }

        public CheckEmail setQuotaUser(String quotaUser) {
            return (CheckEmail) super.setQuotaUser(quotaUser);
        }

        public CheckEmail setUserIp(String userIp) {
            return (CheckEmail) super.setUserIp(userIp);
        }
    }

    /**
     * Request for checkReferralCode: a GET whose referralCode and country fill
     * checkReferralCode/{referralCode}/{country} in that order, e.g. r1 and c1 give
     * .../checkReferralCode/r1/c1. The reply is parsed into a SuccessErrorObject.
     */
    public class CheckReferralCode extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "checkReferralCode/{referralCode}/{country}";
        @Key
        private String referralCode;
        @Key
        private String country;

        /**
         * Both values are mandatory at construction; a null in either one throws
         * NullPointerException before the factory can return the request.
         */
        protected CheckReferralCode(String referralCode, String country) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.referralCode = Preconditions.checkNotNull(referralCode, "Required parameter referralCode must be specified.");
            this.country = Preconditions.checkNotNull(country, "Required parameter country must be specified.");
        }

        /**
         * Public HEAD variant of this GET; it sends the same URL and skips parsing the
         * SuccessErrorObject.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getCountry() {
            return country;
        }

        public String getReferralCode() {
            return referralCode;
        }

        /**
         * A parameter name of referralCode or country writes the matching field; any other name is
         * added as a query parameter.
         */
        public CheckReferralCode set(String parameterName, Object value) {
            return (CheckReferralCode) super.set(parameterName, value);
        }

        public CheckReferralCode setAlt(String alt) {
            return (CheckReferralCode) super.setAlt(alt);
        }

        /**
         * Accepts null without a check, unlike the constructor.
         */
        public CheckReferralCode setCountry(String country) {
            this.country = country;
            return this;
        }

        public CheckReferralCode setFields(String fields) {
            return (CheckReferralCode) super.setFields(fields);
        }

        public CheckReferralCode setKey(String key) {
            return (CheckReferralCode) super.setKey(key);
        }

        public CheckReferralCode setOauthToken(String oauthToken) {
            return (CheckReferralCode) super.setOauthToken(oauthToken);
        }

        public CheckReferralCode setPrettyPrint(Boolean prettyPrint) {
            return (CheckReferralCode) super.setPrettyPrint(prettyPrint);
        }

        public CheckReferralCode setQuotaUser(String quotaUser) {
            return (CheckReferralCode) super.setQuotaUser(quotaUser);
        }

        public CheckReferralCode setReferralCode(String referralCode) {
            this.referralCode = referralCode;
            return this;
        }

        public CheckReferralCode setUserIp(String userIp) {
            return (CheckReferralCode) super.setUserIp(userIp);
        }
    }

    /**
     * Request for the createReferralCode path: a GET with no body whose name and uid fill the two
     * path segments, e.g. n1 and u1 give .../createReferralCode/n1/u1. The reply is parsed into a
     * SuccessErrorObject.
     */
    public class CreateReferralCode extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "createReferralCode/{name}/{uid}";
        @Key
        private String name;
        @Key
        private String uid;

        /**
         * Rejects a null name or uid and passes null content, since a GET carries no body.
         */
        protected CreateReferralCode(String name, String uid) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
            this.uid = Preconditions.checkNotNull(uid, "Required parameter uid must be specified.");
        }

        /**
         * HEAD is available because this request uses GET.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getName() {
            return name;
        }

        public String getUid() {
            return uid;
        }

        /**
         * set("name", v) and set("uid", v) write the same fields as setName and setUid; other
         * names become query parameters.
         */
        public CreateReferralCode set(String parameterName, Object value) {
            return (CreateReferralCode) super.set(parameterName, value);
        }

        public CreateReferralCode setAlt(String alt) {
            return (CreateReferralCode) super.setAlt(alt);
        }

        public CreateReferralCode setFields(String fields) {
            return (CreateReferralCode) super.setFields(fields);
        }

        public CreateReferralCode setKey(String key) {
            return (CreateReferralCode) super.setKey(key);
        }

        public CreateReferralCode setName(String name) {
            this.name = name;
            return this;
        }

        public CreateReferralCode setOauthToken(String oauthToken) {
            return (CreateReferralCode) super.setOauthToken(oauthToken);
        }

        public CreateReferralCode setPrettyPrint(Boolean prettyPrint) {
            return (CreateReferralCode) super.setPrettyPrint(prettyPrint);
        }

        public CreateReferralCode setQuotaUser(String quotaUser) {
            return (CreateReferralCode) super.setQuotaUser(quotaUser);
        }

        public CreateReferralCode setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public CreateReferralCode setUserIp(String userIp) {
            return (CreateReferralCode) super.setUserIp(userIp);
        }
    }

    public class Createuser extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "createuser";

        /**
         * Hands content straight to the superclass as the request body; it is not checked for null
         * here.
         */
        protected Createuser(UserDetailsBean content) {
            super(GetUserData.this, "POST", REST_PATH, content, SuccessErrorObject.class);
        }

        public Createuser set(String parameterName, Object value) {
            return (Createuser) super.set(parameterName, value);
        }

        public Createuser setAlt(String alt) {
            return (Createuser) super.setAlt(alt);
        }

        public Createuser setFields(String fields) {
            return (Createuser) super.setFields(fields);
        }

        public Createuser setKey(String key) {
            return (Createuser) super.setKey(key);
        }

        public Createuser setOauthToken(String oauthToken) {
            return (Createuser) super.setOauthToken(oauthToken);
        }

        public Createuser setPrettyPrint(Boolean prettyPrint) {
            return (Createuser) super.setPrettyPrint(prettyPrint);
        }

        public Createuser setQuotaUser(String quotaUser) {
            return (Createuser) super.setQuotaUser(quotaUser);
        }

        public Createuser setUserIp(String userIp) {
            return (Createuser) super.setUserIp(userIp);
        }
    }

    /**
     * Request for doFDR: a GET whose uid and sessionkey fill doFDR/{uid}/{sessionkey}, e.g. u1 and
     * s1 give .../doFDR/u1/s1. The reply is parsed into a GetAllDataBean rather than a
     * SuccessErrorObject.
     */
    public class DoFDR extends GetUserDataRequest<GetAllDataBean> {

        private static final String REST_PATH = "doFDR/{uid}/{sessionkey}";
        @Key
        private String uid;
        @Key
        private String sessionkey;

        /**
         * Both path values are required; a null in either one throws before the factory returns.
         */
        protected DoFDR(String uid, String sessionkey) {
            super(GetUserData.this, "GET", REST_PATH, null, GetAllDataBean.class);
            this.uid = Preconditions.checkNotNull(uid, "Required parameter uid must be specified.");
            this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
        }

        /**
         * HEAD builds the same doFDR URL without parsing a GetAllDataBean.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getSessionkey() {
            return sessionkey;
        }

        public String getUid() {
            return uid;
        }

        /**
         * Names uid and sessionkey rewrite the path segments; any other name becomes a query
         * parameter.
         */
        public DoFDR set(String parameterName, Object value) {
            return (DoFDR) super.set(parameterName, value);
        }

        public DoFDR setAlt(String alt) {
            return (DoFDR) super.setAlt(alt);
        }

        public DoFDR setFields(String fields) {
            return (DoFDR) super.setFields(fields);
        }

        public DoFDR setKey(String key) {
            return (DoFDR) super.setKey(key);
        }

        public DoFDR setOauthToken(String oauthToken) {
            return (DoFDR) super.setOauthToken(oauthToken);
        }

        public DoFDR setPrettyPrint(Boolean prettyPrint) {
            return (DoFDR) super.setPrettyPrint(prettyPrint);
        }

        public DoFDR setQuotaUser(String quotaUser) {
            return (DoFDR) super.setQuotaUser(quotaUser);
        }

        /**
         * Changing sessionkey after construction changes the path segment that the next execution
         * sends; no null check is made.
         */
        public DoFDR setSessionkey(String sessionkey) {
            this.sessionkey = sessionkey;
            return this;
        }

        public DoFDR setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public DoFDR setUserIp(String userIp) {
            return (DoFDR) super.setUserIp(userIp);
        }
    }

    public class GenerateOTP extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "generateOTP";
        @Key
        private String phone;
        /**
         * Boxed Boolean: the constructor rejects null, and a set value is written into the query
         * as true or false.
         */
        @Key
        private Boolean setup;
        @Key
        private String countrycode;

        /**
         * All three parameters are required. A null Boolean for setup fails here, while a
         * primitive argument is autoboxed and always passes.
         */
        protected GenerateOTP(String phone, Boolean setup, String countrycode) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.phone = Preconditions.checkNotNull(phone, "Required parameter phone must be specified.");
            this.setup = Preconditions.checkNotNull(setup, "Required parameter setup must be specified.");
            this.countrycode = Preconditions.checkNotNull(countrycode, "Required parameter countrycode must be specified.");
        }

        /**
         * HEAD is offered because the method is GET; it carries the same query string.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getCountrycode() {
            return countrycode;
        }

        public String getPhone() {
            return phone;
        }

        public Boolean getSetup() {
            return setup;
        }

        /**
         * The names setup, phone and countrycode write the typed fields; any other name is added
         * beside them in the query string.
         */
        public GenerateOTP set(String parameterName, Object value) {
            return (GenerateOTP) super.set(parameterName, value);
        }

        public GenerateOTP setAlt(String alt) {
            return (GenerateOTP) super.setAlt(alt);
        }

        public GenerateOTP setCountrycode(String countrycode) {
            this.countrycode = countrycode;
            return this;
        }

        public GenerateOTP setFields(String fields) {
            return (GenerateOTP) super.setFields(fields);
        }

        public GenerateOTP setKey(String key) {
            return (GenerateOTP) super.setKey(key);
        }

        public GenerateOTP setOauthToken(String oauthToken) {
            return (GenerateOTP) super.setOauthToken(oauthToken);
        }

        public GenerateOTP setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public GenerateOTP setPrettyPrint(Boolean prettyPrint) {
            return (GenerateOTP) super.setPrettyPrint(prettyPrint);
        }

        public GenerateOTP setQuotaUser(String quotaUser) {
            return (GenerateOTP) super.setQuotaUser(quotaUser);
        }

        /**
         * Accepts null without a check, so the constructor's guarantee holds only until this is
         * called.
         */
        public GenerateOTP setSetup(Boolean setup) {
            this.setup = setup;
            return this;
        }

        public GenerateOTP setUserIp(String userIp) {
            return (GenerateOTP) super.setUserIp(userIp);
        }
    }

    /**
     * Same parameters, null checks and SuccessErrorObject reply as GenerateOTP, but the GET goes
     * to the generateOTPRead path, with phone, setup and countrycode all in the query string.
     */
    public class GenerateOTPRead extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "generateOTPRead";
        @Key
        private String phone;
        @Key
        private Boolean setup;
        @Key
        private String countrycode;

        /**
         * Rejects a null phone, setup or countrycode with NullPointerException, checking them in
         * that order.
         */
        protected GenerateOTPRead(String phone, Boolean setup, String countrycode) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.phone = Preconditions.checkNotNull(phone, "Required parameter phone must be specified.");
            this.setup = Preconditions.checkNotNull(setup, "Required parameter setup must be specified.");
            this.countrycode = Preconditions.checkNotNull(countrycode, "Required parameter countrycode must be specified.");
        }

        /**
         * HEAD variant of the same GET, with the same query parameters.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getCountrycode() {
            return countrycode;
        }

        public String getPhone() {
            return phone;
        }

        public Boolean getSetup() {
            return setup;
        }

        /**
         * Matching names write the typed fields; other names become query parameters.
         */
        public GenerateOTPRead set(String parameterName, Object value) {
            return (GenerateOTPRead) super.set(parameterName, value);
        }

        public GenerateOTPRead setAlt(String alt) {
            return (GenerateOTPRead) super.setAlt(alt);
        }

        public GenerateOTPRead setCountrycode(String countrycode) {
            this.countrycode = countrycode;
            return this;
        }

        public GenerateOTPRead setFields(String fields) {
            return (GenerateOTPRead) super.setFields(fields);
        }

        public GenerateOTPRead setKey(String key) {
            return (GenerateOTPRead) super.setKey(key);
        }

        public GenerateOTPRead setOauthToken(String oauthToken) {
            return (GenerateOTPRead) super.setOauthToken(oauthToken);
        }

        public GenerateOTPRead setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public GenerateOTPRead setPrettyPrint(Boolean prettyPrint) {
            return (GenerateOTPRead) super.setPrettyPrint(prettyPrint);
        }

        public GenerateOTPRead setQuotaUser(String quotaUser) {
            return (GenerateOTPRead) super.setQuotaUser(quotaUser);
        }

        /**
         * No null check here, unlike the constructor.
         */
        public GenerateOTPRead setSetup(Boolean setup) {
            this.setup = setup;
            return this;
        }

        public GenerateOTPRead setUserIp(String userIp) {
            return (GenerateOTPRead) super.setUserIp(userIp);
        }
    }

    /**
     * Same three query parameters, null checks and reply type as GenerateOTP, sent as a GET to the
     * generateOTPUS path.
     */
    public class GenerateOTPUS extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "generateOTPUS";
        @Key
        private String phone;
        @Key
        private Boolean setup;
        @Key
        private String countrycode;

        /**
         * All three values are mandatory at construction; a primitive boolean argument is
         * autoboxed and passes the setup check.
         */
        protected GenerateOTPUS(String phone, Boolean setup, String countrycode) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.phone = Preconditions.checkNotNull(phone, "Required parameter phone must be specified.");
            this.setup = Preconditions.checkNotNull(setup, "Required parameter setup must be specified.");
            this.countrycode = Preconditions.checkNotNull(countrycode, "Required parameter countrycode must be specified.");
        }

        /**
         * HEAD variant of this GET, carrying the same query string.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getCountrycode() {
            return countrycode;
        }

        public String getPhone() {
            return phone;
        }

        public Boolean getSetup() {
            return setup;
        }

        /**
         * Names phone, setup and countrycode write the typed fields; others are added to the
         * query.
         */
        public GenerateOTPUS set(String parameterName, Object value) {
            return (GenerateOTPUS) super.set(parameterName, value);
        }

        public GenerateOTPUS setAlt(String alt) {
            return (GenerateOTPUS) super.setAlt(alt);
        }

        public GenerateOTPUS setCountrycode(String countrycode) {
            this.countrycode = countrycode;
            return this;
        }

        public GenerateOTPUS setFields(String fields) {
            return (GenerateOTPUS) super.setFields(fields);
        }

        public GenerateOTPUS setKey(String key) {
            return (GenerateOTPUS) super.setKey(key);
        }

        public GenerateOTPUS setOauthToken(String oauthToken) {
            return (GenerateOTPUS) super.setOauthToken(oauthToken);
        }

        public GenerateOTPUS setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public GenerateOTPUS setPrettyPrint(Boolean prettyPrint) {
            return (GenerateOTPUS) super.setPrettyPrint(prettyPrint);
        }

        public GenerateOTPUS setQuotaUser(String quotaUser) {
            return (GenerateOTPUS) super.setQuotaUser(quotaUser);
        }

        /**
         * Accepts null, which the constructor would have rejected.
         */
        public GenerateOTPUS setSetup(Boolean setup) {
            this.setup = setup;
            return this;
        }

        public GenerateOTPUS setUserIp(String userIp) {
            return (GenerateOTPUS) super.setUserIp(userIp);
        }
    }

    public class GenerateOTPViaEmail extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "generateOTPViaEmail";
        @Key
        private String email;

        /**
         * A null email throws NullPointerException here, before initialize runs in the factory.
         */
        protected GenerateOTPViaEmail(String email) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
        }

        /**
         * HEAD variant, available because the method is GET.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getEmail() {
            return email;
        }

        /**
         * set("email", v) writes the email field; other names are added as further query
         * parameters.
         */
        public GenerateOTPViaEmail set(String parameterName, Object value) {
            return (GenerateOTPViaEmail) super.set(parameterName, value);
        }

        public GenerateOTPViaEmail setAlt(String alt) {
            return (GenerateOTPViaEmail) super.setAlt(alt);
        }

        /**
         * No null check, unlike the constructor.
         */
        public GenerateOTPViaEmail setEmail(String email) {
            this.email = email;
            return this;
        }

        public GenerateOTPViaEmail setFields(String fields) {
            return (GenerateOTPViaEmail) super.setFields(fields);
        }

        public GenerateOTPViaEmail setKey(String key) {
            return (GenerateOTPViaEmail) super.setKey(key);
        }

        public GenerateOTPViaEmail setOauthToken(String oauthToken) {
            return (GenerateOTPViaEmail) super.setOauthToken(oauthToken);
        }

        public GenerateOTPViaEmail setPrettyPrint(Boolean prettyPrint) {
            return (GenerateOTPViaEmail) super.setPrettyPrint(prettyPrint);
        }

        public GenerateOTPViaEmail setQuotaUser(String quotaUser) {
            return (GenerateOTPViaEmail) super.setQuotaUser(quotaUser);
        }

        public GenerateOTPViaEmail setUserIp(String userIp) {
            return (GenerateOTPViaEmail) super.setUserIp(userIp);
        }
    }

    /**
     * Adds a required countrycode to the email OTP request; email and countrycode both go in the
     * query string of a GET to generateOTPViaEmailUS.
     */
    public class GenerateOTPViaEmailUS extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "generateOTPViaEmailUS";
        @Key
        private String email;
        @Key
        private String countrycode;

        /**
         * Checks email first, then countrycode; the first null stops construction with its own
         * message.
         */
        protected GenerateOTPViaEmailUS(String email, String countrycode) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
            this.countrycode = Preconditions.checkNotNull(countrycode, "Required parameter countrycode must be specified.");
        }

        /**
         * HEAD variant of this GET.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getCountrycode() {
            return countrycode;
        }

        public String getEmail() {
            return email;
        }

        /**
         * Names email and countrycode write the typed fields; any other name becomes a query
         * parameter.
         */
        public GenerateOTPViaEmailUS set(String parameterName, Object value) {
            return (GenerateOTPViaEmailUS) super.set(parameterName, value);
        }

        public GenerateOTPViaEmailUS setAlt(String alt) {
            return (GenerateOTPViaEmailUS) super.setAlt(alt);
        }

        /**
         * Accepts null without a check.
         */
        public GenerateOTPViaEmailUS setCountrycode(String countrycode) {
            this.countrycode = countrycode;
            return this;
        }

        public GenerateOTPViaEmailUS setEmail(String email) {
            this.email = email;
            return this;
        }

        public GenerateOTPViaEmailUS setFields(String fields) {
            return (GenerateOTPViaEmailUS) super.setFields(fields);
        }

        public GenerateOTPViaEmailUS setKey(String key) {
            return (GenerateOTPViaEmailUS) super.setKey(key);
        }

        public GenerateOTPViaEmailUS setOauthToken(String oauthToken) {
            return (GenerateOTPViaEmailUS) super.setOauthToken(oauthToken);
        }

        public GenerateOTPViaEmailUS setPrettyPrint(Boolean prettyPrint) {
            return (GenerateOTPViaEmailUS) super.setPrettyPrint(prettyPrint);
        }

        public GenerateOTPViaEmailUS setQuotaUser(String quotaUser) {
            return (GenerateOTPViaEmailUS) super.setQuotaUser(quotaUser);
        }

        public GenerateOTPViaEmailUS setUserIp(String userIp) {
            return (GenerateOTPViaEmailUS) super.setUserIp(userIp);
        }
    }

    /**
     * A GET to generateOTPViaEmergencyContact whose single required phone value goes in the query
     * string; the reply is parsed into a SuccessErrorObject.
     */
    public class GenerateOTPViaEmergencyContact extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "generateOTPViaEmergencyContact";
        @Key
        private String phone;

        /**
         * A null phone throws NullPointerException with the given message.
         */
        protected GenerateOTPViaEmergencyContact(String phone) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.phone = Preconditions.checkNotNull(phone, "Required parameter phone must be specified.");
        }

        /**
         * HEAD variant, available because the method is GET.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getPhone() {
            return phone;
        }

        /**
         * set("phone", v) writes the phone field; other names become query parameters.
         */
        public GenerateOTPViaEmergencyContact set(String parameterName, Object value) {
            return (GenerateOTPViaEmergencyContact) super.set(parameterName, value);
        }

        public GenerateOTPViaEmergencyContact setAlt(String alt) {
            return (GenerateOTPViaEmergencyContact) super.setAlt(alt);
        }

        public GenerateOTPViaEmergencyContact setFields(String fields) {
            return (GenerateOTPViaEmergencyContact) super.setFields(fields);
        }

        public GenerateOTPViaEmergencyContact setKey(String key) {
            return (GenerateOTPViaEmergencyContact) super.setKey(key);
        }

        public GenerateOTPViaEmergencyContact setOauthToken(String oauthToken) {
            return (GenerateOTPViaEmergencyContact) super.setOauthToken(oauthToken);
        }

        /**
         * No null check, unlike the constructor.
         */
        public GenerateOTPViaEmergencyContact setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public GenerateOTPViaEmergencyContact setPrettyPrint(Boolean prettyPrint) {
            return (GenerateOTPViaEmergencyContact) super.setPrettyPrint(prettyPrint);
        }

        public GenerateOTPViaEmergencyContact setQuotaUser(String quotaUser) {
            return (GenerateOTPViaEmergencyContact) super.setQuotaUser(quotaUser);
        }

        public GenerateOTPViaEmergencyContact setUserIp(String userIp) {
            return (GenerateOTPViaEmergencyContact) super.setUserIp(userIp);
        }
    }

    /**
     * The emergency-contact OTP GET with an extra required countrycode; phone and countrycode are
     * both query parameters of generateOTPViaEmergencyContactUS.
     */
    public class GenerateOTPViaEmergencyContactUS extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "generateOTPViaEmergencyContactUS";
        @Key
        private String phone;
        @Key
        private String countrycode;

        /**
         * Checks phone first, then countrycode; either being null stops construction.
         */
        protected GenerateOTPViaEmergencyContactUS(String phone, String countrycode) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.phone = Preconditions.checkNotNull(phone, "Required parameter phone must be specified.");
            this.countrycode = Preconditions.checkNotNull(countrycode, "Required parameter countrycode must be specified.");
        }

        /**
         * HEAD variant of this GET.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getCountrycode() {
            return countrycode;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * Names phone and countrycode write the typed fields; others are added to the query.
         */
        public GenerateOTPViaEmergencyContactUS set(String parameterName, Object value) {
            return (GenerateOTPViaEmergencyContactUS) super.set(parameterName, value);
        }

        public GenerateOTPViaEmergencyContactUS setAlt(String alt) {
            return (GenerateOTPViaEmergencyContactUS) super.setAlt(alt);
        }

        /**
         * Accepts null without a check.
         */
        public GenerateOTPViaEmergencyContactUS setCountrycode(String countrycode) {
            this.countrycode = countrycode;
            return this;
        }

        public GenerateOTPViaEmergencyContactUS setFields(String fields) {
            return (GenerateOTPViaEmergencyContactUS) super.setFields(fields);
        }

        public GenerateOTPViaEmergencyContactUS setKey(String key) {
            return (GenerateOTPViaEmergencyContactUS) super.setKey(key);
        }

        public GenerateOTPViaEmergencyContactUS setOauthToken(String oauthToken) {
            return (GenerateOTPViaEmergencyContactUS) super.setOauthToken(oauthToken);
        }

        public GenerateOTPViaEmergencyContactUS setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public GenerateOTPViaEmergencyContactUS setPrettyPrint(Boolean prettyPrint) {
            return (GenerateOTPViaEmergencyContactUS) super.setPrettyPrint(prettyPrint);
        }

        public GenerateOTPViaEmergencyContactUS setQuotaUser(String quotaUser) {
            return (GenerateOTPViaEmergencyContactUS) super.setQuotaUser(quotaUser);
        }

        public GenerateOTPViaEmergencyContactUS setUserIp(String userIp) {
            return (GenerateOTPViaEmergencyContactUS) super.setUserIp(userIp);
        }
    }

    /**
     * Request with no parameters of its own: a GET to ivrnumberbeancollection whose reply is
     * parsed into an IVRNumberBeanCollection. The path segment is ivrnumberbeancollection, not the
     * factory method's name.
     */
    public class GetIVRnumbers extends GetUserDataRequest<IVRNumberBeanCollection> {

        private static final String REST_PATH = "ivrnumberbeancollection";

        /**
         * Has no arguments to check, so the constructor cannot throw a NullPointerException of its
         * own.
         */
        protected GetIVRnumbers() {
            super(GetUserData.this, "GET", REST_PATH, null, IVRNumberBeanCollection.class);
        }

        /**
         * HEAD variant of this parameterless GET.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public GetIVRnumbers set(String parameterName, Object value) {
            return (GetIVRnumbers) super.set(parameterName, value);
        }

        public GetIVRnumbers setAlt(String alt) {
            return (GetIVRnumbers) super.setAlt(alt);
        }

        public GetIVRnumbers setFields(String fields) {
            return (GetIVRnumbers) super.setFields(fields);
        }

        public GetIVRnumbers setKey(String key) {
            return (GetIVRnumbers) super.setKey(key);
        }

        public GetIVRnumbers setOauthToken(String oauthToken) {
            return (GetIVRnumbers) super.setOauthToken(oauthToken);
        }

        public GetIVRnumbers setPrettyPrint(Boolean prettyPrint) {
            return (GetIVRnumbers) super.setPrettyPrint(prettyPrint);
        }

        public GetIVRnumbers setQuotaUser(String quotaUser) {
            return (GetIVRnumbers) super.setQuotaUser(quotaUser);
        }

        public GetIVRnumbers setUserIp(String userIp) {
            return (GetIVRnumbers) super.setUserIp(userIp);
        }
    }

    /**
     * A GET to getServerDate with uid as its only required query parameter; the reply is parsed
     * into a SuccessErrorObject.
     */
    public class GetServerDate extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "getServerDate";
        @Key
        private String uid;

        /**
         * A null uid throws NullPointerException before the request exists.
         */
        protected GetServerDate(String uid) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.uid = Preconditions.checkNotNull(uid, "Required parameter uid must be specified.");
        }

        /**
         * HEAD variant of this GET, sending the same uid query parameter.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getUid() {
            return uid;
        }

        /**
         * set("uid", v) writes the uid field; other names become query parameters.
         */
        public GetServerDate set(String parameterName, Object value) {
            return (GetServerDate) super.set(parameterName, value);
        }

        public GetServerDate setAlt(String alt) {
            return (GetServerDate) super.setAlt(alt);
        }

        public GetServerDate setFields(String fields) {
            return (GetServerDate) super.setFields(fields);
        }

        public GetServerDate setKey(String key) {
            return (GetServerDate) super.setKey(key);
        }

        public GetServerDate setOauthToken(String oauthToken) {
            return (GetServerDate) super.setOauthToken(oauthToken);
        }

        public GetServerDate setPrettyPrint(Boolean prettyPrint) {
            return (GetServerDate) super.setPrettyPrint(prettyPrint);
        }

        public GetServerDate setQuotaUser(String quotaUser) {
            return (GetServerDate) super.setQuotaUser(quotaUser);
        }

        /**
         * Accepts null without a check.
         */
        public GetServerDate setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public GetServerDate setUserIp(String userIp) {
            return (GetServerDate) super.setUserIp(userIp);
        }
    }

    /**
     * A parameterless GET whose path is successerrorobject, the same text that begins UpdateUser's
     * path; the two differ by HTTP method and by UpdateUser's session segment.
     */
    public class GetTotalUsers extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "successerrorobject";

        /**
         * Has no arguments to check, so construction always succeeds here.
         */
        protected GetTotalUsers() {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
        }

        /**
         * HEAD variant of this parameterless GET.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public GetTotalUsers set(String parameterName, Object value) {
            return (GetTotalUsers) super.set(parameterName, value);
        }

        public GetTotalUsers setAlt(String alt) {
            return (GetTotalUsers) super.setAlt(alt);
        }

        public GetTotalUsers setFields(String fields) {
            return (GetTotalUsers) super.setFields(fields);
        }

        public GetTotalUsers setKey(String key) {
            return (GetTotalUsers) super.setKey(key);
        }

        public GetTotalUsers setOauthToken(String oauthToken) {
            return (GetTotalUsers) super.setOauthToken(oauthToken);
        }

        public GetTotalUsers setPrettyPrint(Boolean prettyPrint) {
            return (GetTotalUsers) super.setPrettyPrint(prettyPrint);
        }

        public GetTotalUsers setQuotaUser(String quotaUser) {
            return (GetTotalUsers) super.setQuotaUser(quotaUser);
        }

        public GetTotalUsers setUserIp(String userIp) {
            return (GetTotalUsers) super.setUserIp(userIp);
        }
    }

    /**
     * Request for setPhoneCarrier: a POST whose body is a PhoneCarrierBean and whose sessionkey
     * fills the last path segment, e.g. s1 gives .../setPhoneCarrier/s1. The reply is parsed into
     * a SuccessErrorObject. As a POST it has no HEAD methods.
     */
    public class SetPhoneCarrier extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "setPhoneCarrier/{sessionkey}";
        @Key
        private String sessionkey;

        /**
         * Only sessionkey is checked for null; content is passed through as the body.
         */
        protected SetPhoneCarrier(String sessionkey, PhoneCarrierBean content) {
            super(GetUserData.this, "POST", REST_PATH, content, SuccessErrorObject.class);
            this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
        }

        public String getSessionkey() {
            return sessionkey;
        }

        /**
         * set("sessionkey", v) rewrites the path segment; other names become query parameters on
         * the POST.
         */
        public SetPhoneCarrier set(String parameterName, Object value) {
            return (SetPhoneCarrier) super.set(parameterName, value);
        }

        public SetPhoneCarrier setAlt(String alt) {
            return (SetPhoneCarrier) super.setAlt(alt);
        }

        public SetPhoneCarrier setFields(String fields) {
            return (SetPhoneCarrier) super.setFields(fields);
        }

        public SetPhoneCarrier setKey(String key) {
            return (SetPhoneCarrier) super.setKey(key);
        }

        public SetPhoneCarrier setOauthToken(String oauthToken) {
            return (SetPhoneCarrier) super.setOauthToken(oauthToken);
        }

        public SetPhoneCarrier setPrettyPrint(Boolean prettyPrint) {
            return (SetPhoneCarrier) super.setPrettyPrint(prettyPrint);
        }

        public SetPhoneCarrier setQuotaUser(String quotaUser) {
            return (SetPhoneCarrier) super.setQuotaUser(quotaUser);
        }

        /**
         * Accepts null without a check, unlike the constructor.
         */
        public SetPhoneCarrier setSessionkey(String sessionkey) {
            this.sessionkey = sessionkey;
            return this;
        }

        public SetPhoneCarrier setUserIp(String userIp) {
            return (SetPhoneCarrier) super.setUserIp(userIp);
        }
    }

    /**
     * A GET whose four required values fill
     * trackappinstallsource/{email}/{uid}/{phonenumber}/{source}, e.g. e1, u1, p1 and s1 give
     * .../trackappinstallsource/e1/u1/p1/s1. No body is sent, and the reply is a
     * SuccessErrorObject.
     */
    public class Trackappinstallsource extends GetUserDataRequest<SuccessErrorObject> {

        /**
         * The placeholder order here and the constructor's argument order match, so swapping
         * arguments at a call site swaps the path segments without any error.
         */
        private static final String REST_PATH = "trackappinstallsource/{email}/{uid}/{phonenumber}/{source}";
        @Key
        private String email;
        @Key
        private String uid;
        @Key
        private String phonenumber;
        @Key
        private String source;

        /**
         * Checks the four values in turn; the first null stops construction with its own message.
         */
        protected Trackappinstallsource(String email, String uid, String phonenumber, String source) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
            this.uid = Preconditions.checkNotNull(uid, "Required parameter uid must be specified.");
            this.phonenumber = Preconditions.checkNotNull(phonenumber, "Required parameter phonenumber must be specified.");
            this.source = Preconditions.checkNotNull(source, "Required parameter source must be specified.");
        }

        /**
         * HEAD variant, sending the same four path segments.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getEmail() {
            return email;
        }

        public String getPhonenumber() {
            return phonenumber;
        }

        public String getSource() {
            return source;
        }

        public String getUid() {
            return uid;
        }

        /**
         * Names email, uid, phonenumber and source rewrite path segments; any other name becomes a
         * query parameter.
         */
        public Trackappinstallsource set(String parameterName, Object value) {
            return (Trackappinstallsource) super.set(parameterName, value);
        }

        public Trackappinstallsource setAlt(String alt) {
            return (Trackappinstallsource) super.setAlt(alt);
        }

        /**
         * This setter and the other three path setters accept null, which the constructor would
         * reject.
         */
        public Trackappinstallsource setEmail(String email) {
            this.email = email;
            return this;
        }

        public Trackappinstallsource setFields(String fields) {
            return (Trackappinstallsource) super.setFields(fields);
        }

        public Trackappinstallsource setKey(String key) {
            return (Trackappinstallsource) super.setKey(key);
        }

        public Trackappinstallsource setOauthToken(String oauthToken) {
            return (Trackappinstallsource) super.setOauthToken(oauthToken);
        }

        public Trackappinstallsource setPhonenumber(String phonenumber) {
            this.phonenumber = phonenumber;
            return this;
        }

        public Trackappinstallsource setPrettyPrint(Boolean prettyPrint) {
            return (Trackappinstallsource) super.setPrettyPrint(prettyPrint);
        }

        public Trackappinstallsource setQuotaUser(String quotaUser) {
            return (Trackappinstallsource) super.setQuotaUser(quotaUser);
        }

        public Trackappinstallsource setSource(String source) {
            this.source = source;
            return this;
        }

        public Trackappinstallsource setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Trackappinstallsource setUserIp(String userIp) {
            return (Trackappinstallsource) super.setUserIp(userIp);
        }
    }

    public class UpdateData extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "updateData";
        @Key
        private String sessionkey;

        /**
         * Only sessionkey is checked for null; content is passed through as the body.
         */
        protected UpdateData(String sessionkey, UserDetailsBean content) {
            super(GetUserData.this, "POST", REST_PATH, content, SuccessErrorObject.class);
            this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
        }

        public String getSessionkey() {
            return sessionkey;
        }

        /**
         * set("sessionkey", v) writes the query value; other names add query parameters.
         */
        public UpdateData set(String parameterName, Object value) {
            return (UpdateData) super.set(parameterName, value);
        }

        public UpdateData setAlt(String alt) {
            return (UpdateData) super.setAlt(alt);
        }

        public UpdateData setFields(String fields) {
            return (UpdateData) super.setFields(fields);
        }

        public UpdateData setKey(String key) {
            return (UpdateData) super.setKey(key);
        }

        public UpdateData setOauthToken(String oauthToken) {
            return (UpdateData) super.setOauthToken(oauthToken);
        }

        public UpdateData setPrettyPrint(Boolean prettyPrint) {
            return (UpdateData) super.setPrettyPrint(prettyPrint);
        }

        public UpdateData setQuotaUser(String quotaUser) {
            return (UpdateData) super.setQuotaUser(quotaUser);
        }

        /**
         * Accepts null without a check.
         */
        public UpdateData setSessionkey(String sessionkey) {
            this.sessionkey = sessionkey;
            return this;
        }

        public UpdateData setUserIp(String userIp) {
            return (UpdateData) super.setUserIp(userIp);
        }
    }

    /**
     * A POST to updateEmergenyContact with an EmergencyContactsBean body and two required query
     * parameters, sessionkey and mode. The reply is a SuccessErrorObject. mode is sent as given,
     * with no check on its value.
     */
    public class UpdateEmergenyContact extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "updateEmergenyContact";
        @Key
        private String sessionkey;
        @Key
        private String mode;

        /**
         * sessionkey is checked before mode; content is not checked for null.
         */
        protected UpdateEmergenyContact(String sessionkey, String mode, EmergencyContactsBean content) {
            super(GetUserData.this, "POST", REST_PATH, content, SuccessErrorObject.class);
            this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
            this.mode = Preconditions.checkNotNull(mode, "Required parameter mode must be specified.");
        }

        public String getMode() {
            return mode;
        }

        public String getSessionkey() {
            return sessionkey;
        }

        /**
         * Names sessionkey and mode write the typed fields; other names become query parameters.
         */
        public UpdateEmergenyContact set(String parameterName, Object value) {
            return (UpdateEmergenyContact) super.set(parameterName, value);
        }

        public UpdateEmergenyContact setAlt(String alt) {
            return (UpdateEmergenyContact) super.setAlt(alt);
        }

        public UpdateEmergenyContact setFields(String fields) {
            return (UpdateEmergenyContact) super.setFields(fields);
        }

        public UpdateEmergenyContact setKey(String key) {
            return (UpdateEmergenyContact) super.setKey(key);
        }

        /**
         * Accepts null, which the constructor would reject.
         */
        public UpdateEmergenyContact setMode(String mode) {
            this.mode = mode;
            return this;
        }

        public UpdateEmergenyContact setOauthToken(String oauthToken) {
            return (UpdateEmergenyContact) super.setOauthToken(oauthToken);
        }

        public UpdateEmergenyContact setPrettyPrint(Boolean prettyPrint) {
            return (UpdateEmergenyContact) super.setPrettyPrint(prettyPrint);
        }

        public UpdateEmergenyContact setQuotaUser(String quotaUser) {
            return (UpdateEmergenyContact) super.setQuotaUser(quotaUser);
        }

        public UpdateEmergenyContact setSessionkey(String sessionkey) {
            this.sessionkey = sessionkey;
            return this;
        }

        public UpdateEmergenyContact setUserIp(String userIp) {
            return (UpdateEmergenyContact) super.setUserIp(userIp);
        }
    }

    /**
     * A POST to updateHealthInsuranceData with a HealthInsuranceBean body and sessionkey and mode
     * as required query parameters; the reply is a SuccessErrorObject.
     */
    public class UpdateHealthInsuranceData extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "updateHealthInsuranceData";
        @Key
        private String sessionkey;
        @Key
        private String mode;

        /**
         * sessionkey is checked, then mode; content passes through as the body without a check.
         */
        protected UpdateHealthInsuranceData(String sessionkey, String mode, HealthInsuranceBean content) {
            super(GetUserData.this, "POST", REST_PATH, content, SuccessErrorObject.class);
            this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
            this.mode = Preconditions.checkNotNull(mode, "Required parameter mode must be specified.");
        }

        public String getMode() {
            return mode;
        }

        public String getSessionkey() {
            return sessionkey;
        }

        /**
         * Names sessionkey and mode write the typed fields; other names become query parameters.
         */
        public UpdateHealthInsuranceData set(String parameterName, Object value) {
            return (UpdateHealthInsuranceData) super.set(parameterName, value);
        }

        public UpdateHealthInsuranceData setAlt(String alt) {
            return (UpdateHealthInsuranceData) super.setAlt(alt);
        }

        public UpdateHealthInsuranceData setFields(String fields) {
            return (UpdateHealthInsuranceData) super.setFields(fields);
        }

        public UpdateHealthInsuranceData setKey(String key) {
            return (UpdateHealthInsuranceData) super.setKey(key);
        }

        /**
         * Accepts null without a check.
         */
        public UpdateHealthInsuranceData setMode(String mode) {
            this.mode = mode;
            return this;
        }

        public UpdateHealthInsuranceData setOauthToken(String oauthToken) {
            return (UpdateHealthInsuranceData) super.setOauthToken(oauthToken);
        }

        public UpdateHealthInsuranceData setPrettyPrint(Boolean prettyPrint) {
            return (UpdateHealthInsuranceData) super.setPrettyPrint(prettyPrint);
        }

        public UpdateHealthInsuranceData setQuotaUser(String quotaUser) {
            return (UpdateHealthInsuranceData) super.setQuotaUser(quotaUser);
        }

        public UpdateHealthInsuranceData setSessionkey(String sessionkey) {
            this.sessionkey = sessionkey;
            return this;
        }

        public UpdateHealthInsuranceData setUserIp(String userIp) {
            return (UpdateHealthInsuranceData) super.setUserIp(userIp);
        }
    }

    /**
     * A POST to updateSafetyScore with a UserDetailsBean body and sessionkey as a required query
     * parameter; the reply is a SuccessErrorObject.
     */
    public class UpdateSafetyScore extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "updateSafetyScore";
        @Key
        private String sessionkey;

        /**
         * Only sessionkey is checked; the body is passed through as given.
         */
        protected UpdateSafetyScore(String sessionkey, UserDetailsBean content) {
            super(GetUserData.this, "POST", REST_PATH, content, SuccessErrorObject.class);
            this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
        }

        public String getSessionkey() {
            return sessionkey;
        }

        /**
         * set("sessionkey", v) writes the query value; other names add query parameters.
         */
        public UpdateSafetyScore set(String parameterName, Object value) {
            return (UpdateSafetyScore) super.set(parameterName, value);
        }

        public UpdateSafetyScore setAlt(String alt) {
            return (UpdateSafetyScore) super.setAlt(alt);
        }

        public UpdateSafetyScore setFields(String fields) {
            return (UpdateSafetyScore) super.setFields(fields);
        }

        public UpdateSafetyScore setKey(String key) {
            return (UpdateSafetyScore) super.setKey(key);
        }

        public UpdateSafetyScore setOauthToken(String oauthToken) {
            return (UpdateSafetyScore) super.setOauthToken(oauthToken);
        }

        public UpdateSafetyScore setPrettyPrint(Boolean prettyPrint) {
            return (UpdateSafetyScore) super.setPrettyPrint(prettyPrint);
        }

        public UpdateSafetyScore setQuotaUser(String quotaUser) {
            return (UpdateSafetyScore) super.setQuotaUser(quotaUser);
        }

        /**
         * Accepts null without a check.
         */
        public UpdateSafetyScore setSessionkey(String sessionkey) {
            this.sessionkey = sessionkey;
            return this;
        }

        public UpdateSafetyScore setUserIp(String userIp) {
            return (UpdateSafetyScore) super.setUserIp(userIp);
        }
    }

    /**
     * A POST whose path is successerrorobject/{sessionkey}, so sessionkey s1 gives
     * .../successerrorobject/s1, with the UserDetailsBean as body. Unlike UpdateData, the session
     * value is a path segment, not a query parameter.
     */
    public class UpdateUser extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "successerrorobject/{sessionkey}";
        @Key
        private String sessionkey;

        /**
         * Only sessionkey, the path value, is checked for null; content is passed as the body.
         */
        protected UpdateUser(String sessionkey, UserDetailsBean content) {
            super(GetUserData.this, "POST", REST_PATH, content, SuccessErrorObject.class);
            this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
        }

        public String getSessionkey() {
            return sessionkey;
        }

        /**
         * set("sessionkey", v) rewrites the path segment; other names become query parameters.
         */
        public UpdateUser set(String parameterName, Object value) {
            return (UpdateUser) super.set(parameterName, value);
        }

        public UpdateUser setAlt(String alt) {
            return (UpdateUser) super.setAlt(alt);
        }

        public UpdateUser setFields(String fields) {
            return (UpdateUser) super.setFields(fields);
        }

        public UpdateUser setKey(String key) {
            return (UpdateUser) super.setKey(key);
        }

        public UpdateUser setOauthToken(String oauthToken) {
            return (UpdateUser) super.setOauthToken(oauthToken);
        }

        public UpdateUser setPrettyPrint(Boolean prettyPrint) {
            return (UpdateUser) super.setPrettyPrint(prettyPrint);
        }

        public UpdateUser setQuotaUser(String quotaUser) {
            return (UpdateUser) super.setQuotaUser(quotaUser);
        }

        /**
         * Accepts null, which would leave the path placeholder without the value the constructor
         * required.
         */
        public UpdateUser setSessionkey(String sessionkey) {
            this.sessionkey = sessionkey;
            return this;
        }

        public UpdateUser setUserIp(String userIp) {
            return (UpdateUser) super.setUserIp(userIp);
        }
    }

    /**
     * A POST to updateUserAsPaid with a UserDetailsBean body and sessionkey as a required query
     * parameter; the reply is a SuccessErrorObject.
     */
    public class UpdateUserAsPaid extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "updateUserAsPaid";
        @Key
        private String sessionkey;

        /**
         * Only sessionkey is checked; content passes through as the body.
         */
        protected UpdateUserAsPaid(String sessionkey, UserDetailsBean content) {
            super(GetUserData.this, "POST", REST_PATH, content, SuccessErrorObject.class);
            this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
        }

        public String getSessionkey() {
            return sessionkey;
        }

        /**
         * set("sessionkey", v) writes the query value; other names add query parameters.
         */
        public UpdateUserAsPaid set(String parameterName, Object value) {
            return (UpdateUserAsPaid) super.set(parameterName, value);
        }

        public UpdateUserAsPaid setAlt(String alt) {
            return (UpdateUserAsPaid) super.setAlt(alt);
        }

        public UpdateUserAsPaid setFields(String fields) {
            return (UpdateUserAsPaid) super.setFields(fields);
        }

        public UpdateUserAsPaid setKey(String key) {
            return (UpdateUserAsPaid) super.setKey(key);
        }

        public UpdateUserAsPaid setOauthToken(String oauthToken) {
            return (UpdateUserAsPaid) super.setOauthToken(oauthToken);
        }

        public UpdateUserAsPaid setPrettyPrint(Boolean prettyPrint) {
            return (UpdateUserAsPaid) super.setPrettyPrint(prettyPrint);
        }

        public UpdateUserAsPaid setQuotaUser(String quotaUser) {
            return (UpdateUserAsPaid) super.setQuotaUser(quotaUser);
        }

        /**
         * Accepts null without a check.
         */
        public UpdateUserAsPaid setSessionkey(String sessionkey) {
            this.sessionkey = sessionkey;
            return this;
        }

        public UpdateUserAsPaid setUserIp(String userIp) {
            return (UpdateUserAsPaid) super.setUserIp(userIp);
        }
    }

    /**
     * A POST to updateVehicleData with a VehicleDataBean body and sessionkey and mode as required
     * query parameters; the reply is a SuccessErrorObject.
     */
    public class UpdateVehicleData extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "updateVehicleData";
        @Key
        private String sessionkey;
        @Key
        private String mode;

        /**
         * sessionkey is checked before mode; content is not checked.
         */
        protected UpdateVehicleData(String sessionkey, String mode, VehicleDataBean content) {
            super(GetUserData.this, "POST", REST_PATH, content, SuccessErrorObject.class);
            this.sessionkey = Preconditions.checkNotNull(sessionkey, "Required parameter sessionkey must be specified.");
            this.mode = Preconditions.checkNotNull(mode, "Required parameter mode must be specified.");
        }

        public String getMode() {
            return mode;
        }

        public String getSessionkey() {
            return sessionkey;
        }

        /**
         * Names sessionkey and mode write the typed fields; others become query parameters.
         */
        public UpdateVehicleData set(String parameterName, Object value) {
            return (UpdateVehicleData) super.set(parameterName, value);
        }

        public UpdateVehicleData setAlt(String alt) {
            return (UpdateVehicleData) super.setAlt(alt);
        }

        public UpdateVehicleData setFields(String fields) {
            return (UpdateVehicleData) super.setFields(fields);
        }

        public UpdateVehicleData setKey(String key) {
            return (UpdateVehicleData) super.setKey(key);
        }

        /**
         * Accepts null without a check.
         */
        public UpdateVehicleData setMode(String mode) {
            this.mode = mode;
            return this;
        }

        public UpdateVehicleData setOauthToken(String oauthToken) {
            return (UpdateVehicleData) super.setOauthToken(oauthToken);
        }

        public UpdateVehicleData setPrettyPrint(Boolean prettyPrint) {
            return (UpdateVehicleData) super.setPrettyPrint(prettyPrint);
        }

        public UpdateVehicleData setQuotaUser(String quotaUser) {
            return (UpdateVehicleData) super.setQuotaUser(quotaUser);
        }

        public UpdateVehicleData setSessionkey(String sessionkey) {
            this.sessionkey = sessionkey;
            return this;
        }

        public UpdateVehicleData setUserIp(String userIp) {
            return (UpdateVehicleData) super.setUserIp(userIp);
        }
    }

    /**
     * A GET to verificationComplete with uid as its only required query parameter; the reply is a
     * SuccessErrorObject.
     */
    public class VerificationComplete extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "verificationComplete";
        @Key
        private String uid;

        /**
         * A null uid throws NullPointerException before the factory can return.
         */
        protected VerificationComplete(String uid) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.uid = Preconditions.checkNotNull(uid, "Required parameter uid must be specified.");
        }

        /**
         * HEAD variant of this GET.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getUid() {
            return uid;
        }

        /**
         * set("uid", v) writes the uid field; other names become query parameters.
         */
        public VerificationComplete set(String parameterName, Object value) {
            return (VerificationComplete) super.set(parameterName, value);
        }

        public VerificationComplete setAlt(String alt) {
            return (VerificationComplete) super.setAlt(alt);
        }

        public VerificationComplete setFields(String fields) {
            return (VerificationComplete) super.setFields(fields);
        }

        public VerificationComplete setKey(String key) {
            return (VerificationComplete) super.setKey(key);
        }

        public VerificationComplete setOauthToken(String oauthToken) {
            return (VerificationComplete) super.setOauthToken(oauthToken);
        }

        public VerificationComplete setPrettyPrint(Boolean prettyPrint) {
            return (VerificationComplete) super.setPrettyPrint(prettyPrint);
        }

        public VerificationComplete setQuotaUser(String quotaUser) {
            return (VerificationComplete) super.setQuotaUser(quotaUser);
        }

        /**
         * Accepts null without a check.
         */
        public VerificationComplete setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public VerificationComplete setUserIp(String userIp) {
            return (VerificationComplete) super.setUserIp(userIp);
        }
    }

    /**
     * A GET whose email, password and iv fill verifyCredentials/{email}/{password}/{iv}, e.g. e1,
     * pw1 and i1 give .../verifyCredentials/e1/pw1/i1. The reply is parsed into a UserDetailsBean,
     * as with CheckEmail.
     */
    public class VerifyCredentials extends GetUserDataRequest<UserDetailsBean> {

        private static final String REST_PATH = "verifyCredentials/{email}/{password}/{iv}";
        @Key
        private String email;
        @Key
        private String password;
        @Key
        private String iv;

        /**
         * Checks email, password and iv in that order; the first null stops construction with its
         * own message.
         */
        protected VerifyCredentials(String email, String password, String iv) {
            super(GetUserData.this, "GET", REST_PATH, null, UserDetailsBean.class);
            this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
            this.password = Preconditions.checkNotNull(password, "Required parameter password must be specified.");
            this.iv = Preconditions.checkNotNull(iv, "Required parameter iv must be specified.");
        }

        /**
         * HEAD variant, built from the same three path segments.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getEmail() {
            return email;
        }

        public String getIv() {
            return iv;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Names email, password and iv rewrite the path segments; any other name becomes a query
         * parameter.
         */
        public VerifyCredentials set(String parameterName, Object value) {
            return (VerifyCredentials) super.set(parameterName, value);
        }

        public VerifyCredentials setAlt(String alt) {
            return (VerifyCredentials) super.setAlt(alt);
        }

        /**
         * This setter and the other path setters accept null, unlike the constructor.
         */
        public VerifyCredentials setEmail(String email) {
            this.email = email;
            return this;
        }

        public VerifyCredentials setFields(String fields) {
            return (VerifyCredentials) super.setFields(fields);
        }

        public VerifyCredentials setIv(String iv) {
            this.iv = iv;
            return this;
        }

        public VerifyCredentials setKey(String key) {
            return (VerifyCredentials) super.setKey(key);
        }

        public VerifyCredentials setOauthToken(String oauthToken) {
            return (VerifyCredentials) super.setOauthToken(oauthToken);
        }

        public VerifyCredentials setPassword(String password) {
            this.password = password;
            return this;
        }

        public VerifyCredentials setPrettyPrint(Boolean prettyPrint) {
            return (VerifyCredentials) super.setPrettyPrint(prettyPrint);
        }

        public VerifyCredentials setQuotaUser(String quotaUser) {
            return (VerifyCredentials) super.setQuotaUser(quotaUser);
        }

        public VerifyCredentials setUserIp(String userIp) {
            return (VerifyCredentials) super.setUserIp(userIp);
        }
    }

    /**
     * A GET to verifyOTP with otp and uid as required query parameters, e.g. otp=o1 and uid=u1;
     * the reply is a SuccessErrorObject.
     */
    public class VerifyOTP extends GetUserDataRequest<SuccessErrorObject> {

        private static final String REST_PATH = "verifyOTP";
        @Key
        private String otp;
        @Key
        private String uid;

        /**
         * Checks otp first, then uid; either being null stops construction.
         */
        protected VerifyOTP(String otp, String uid) {
            super(GetUserData.this, "GET", REST_PATH, null, SuccessErrorObject.class);
            this.otp = Preconditions.checkNotNull(otp, "Required parameter otp must be specified.");
            this.uid = Preconditions.checkNotNull(uid, "Required parameter uid must be specified.");
        }

        /**
         * HEAD variant of this GET.
         */
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        public String getOtp() {
            return otp;
        }

        public String getUid() {
            return uid;
        }

        /**
         * Names otp and uid write the typed fields; others are added to the query.
         */
        public VerifyOTP set(String parameterName, Object value) {
            return (VerifyOTP) super.set(parameterName, value);
        }

        public VerifyOTP setAlt(String alt) {
            return (VerifyOTP) super.setAlt(alt);
        }

        public VerifyOTP setFields(String fields) {
            return (VerifyOTP) super.setFields(fields);
        }

        public VerifyOTP setKey(String key) {
            return (VerifyOTP) super.setKey(key);
        }

        public VerifyOTP setOauthToken(String oauthToken) {
            return (VerifyOTP) super.setOauthToken(oauthToken);
        }

        /**
         * Accepts null without a check, unlike the constructor.
         */
        public VerifyOTP setOtp(String otp) {
            this.otp = otp;
            return this;
        }

        public VerifyOTP setPrettyPrint(Boolean prettyPrint) {
            return (VerifyOTP) super.setPrettyPrint(prettyPrint);
        }

        public VerifyOTP setQuotaUser(String quotaUser) {
            return (VerifyOTP) super.setQuotaUser(quotaUser);
        }

        public VerifyOTP setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public VerifyOTP setUserIp(String userIp) {
            return (VerifyOTP) super.setUserIp(userIp);
        }
    }
}
