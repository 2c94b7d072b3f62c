// Stand-in for the app's server: a small in-memory replacement of the backend the app calls, for tests and local runs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Serves, on loopback:
 * <ul>
 * <li>the Cloud Endpoints paths {@code /_ah/api/<service>/v1/<method>[/<path params>]} of the getAppId, getUserData,
 * paymentAPI, pushCallData and tripDetails methods the app calls, plus
 * {@code POST /_ah/api/registration/v1/registerDevice?regId=..&userId=..} (GCM token registration, answers 204);</li>
 * <li>an object store: {@code PUT} and {@code GET /storage/<bucket>/<object>} (both names percent-encoded);</li>
 * <li>{@code GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng}: a straight-line route.</li>
 * </ul>
 * Request bodies may be gzip-compressed. int64 fields go out as JSON strings, Integer and Float fields as numbers.
 * Everything is kept in memory; OTPs, ids and session keys are random. No payment is ever taken: the payment methods
 * answer unpaid, and a user's {@code primaryPaid} stays false whatever a client sends.
 */
public class BackendServer {
    private static final String API = "/_ah/api/";
    private static final Set<String> MODES = Set.of("insert", "update", "delete");
    /** Fields of a user that the server owns: no payment is ever taken, so primaryPaid stays false. */
    private static final Set<String> SERVER_OWNED = Set.of("uid", "referralCode", "primaryPaid", "available",
            "emergencyContactsBean");
    private static final String DECLINED = "Your card was declined.";
    /** Directions assume this average speed, as the straight line has no road data. */
    private static final double KMH = 40.0;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Set<Long> appIds = new HashSet<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();                    // uid -> UserDetailsBean
    private final Map<String, String> sessions = new HashMap<>();                            // session key -> uid
    private final Map<String, String> referralCodes = new HashMap<>();                       // code -> uid
    private final Set<String> verified = new HashSet<>();                                    // uids
    private final Map<String, Map<String, JsonObject>> contacts = new HashMap<>();           // uid -> id -> bean
    private final Map<String, Map<String, JsonObject>> vehicles = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> insurance = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> trips = new HashMap<>();
    private final Map<String, JsonObject> carriers = new HashMap<>();                        // uid -> PhoneCarrierBean
    private final List<JsonObject> installSources = new ArrayList<>();
    private final List<JsonObject> ivrNumbers = new ArrayList<>();
    private final List<JsonObject> calls = new ArrayList<>();
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();                  // paymentId -> bean
    private final Set<String> acknowledgedEvents = new HashSet<>();
    private final Map<String, String> devices = new HashMap<>();                             // GCM token -> userId
    private final Map<String, byte[]> objects = new HashMap<>();                             // bucket/object -> bytes
    private final Map<String, String> objectTypes = new HashMap<>();

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(http);
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The clients' root is this plus "_ah/api/". */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a number that getIVRnumbers and doFDR hand out. */
    public synchronized void addIvrNumber(String number, String zone, boolean type, String gender) {
        ivrNumbers.add(obj("number", number, "zone", zone, "type", type, "gender", gender));
    }

    /** The carrier report a user's phone last sent (setPhoneCarrier), or null. */
    public synchronized JsonObject carrier(String uid) {
        return carriers.get(uid);
    }

    /** Usage: BackendServer [port [number,zone,type,gender ...]]; port defaults to 8080. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (int i = 1; i < args.length; i++) {
            String[] f = (args[i] + ",,,").split(",", -1);
            backend.addIvrNumber(f[0], f[1], Boolean.parseBoolean(f[2]), f[3]);
        }
        System.out.println("Backend at " + backend.rootUrl() + " (Endpoints root " + backend.rootUrl() + "_ah/api/)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readBody(ex);
            if (path.startsWith("/storage/")) {
                storage(ex, method, path.substring("/storage/".length()), body);
            } else if (path.equals("/maps/api/directions/json") && method.equals("GET")) {
                send(ex, 200, directions(q.get("origin"), q.get("destination")));
            } else if (path.startsWith(API)) {
                String[] seg = path.substring(API.length()).split("/", -1);
                List<String> a = new ArrayList<>();
                for (int i = 3; i < seg.length; i++) {
                    a.add(dec(seg[i]));
                }
                JsonObject in = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                String key = seg.length < 3 || !seg[1].equals("v1") ? ""
                        : method + " " + seg[0] + "/" + seg[2] + "/" + a.size();
                JsonObject out;
                synchronized (this) {
                    out = call(key, a, q, in);
                }
                // registerDevice answers 204 No Content, as a void Endpoints method does.
                send(ex, out == null ? 404 : key.startsWith("POST registration/") ? 204 : 200,
                        out == null ? error(404, "No method at " + method + " " + path) : out.size() == 0 ? null : out);
            } else {
                send(ex, 404, error(404, "Not found: " + path));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(400, String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    /** One Endpoints method; key is "HTTP service/method/number of path params". Null when none matches. */
    private JsonObject call(String key, List<String> a, Map<String, String> q, JsonObject in) {
        switch (key) {
            case "GET getAppId/getappidbean/0": {
                long id;
                do {
                    id = 1_000_000_000L + (random.nextLong() & Long.MAX_VALUE) % 9_000_000_000L;
                } while (!appIds.add(id));
                return obj("data", String.valueOf(id));
            }
            case "GET getUserData/checkEmail/2":
                return obj("available", byEmail(a.get(0)) != null || byPhone(a.get(1)) != null);
            case "GET getUserData/verifyCredentials/3": {
                JsonObject user = byEmail(a.get(0));
                return obj("available", user != null && a.get(1).equals(str(user, "password")));
            }
            case "GET getUserData/checkReferralCode/2": {
                String code = a.get(0).toUpperCase(Locale.ROOT);
                return !referralCodes.containsKey(code) ? fail("Invalid referral code")
                        : obj("success", true, "referalCode", code, "validity", 120, "error", "Referral");
            }
            case "GET getUserData/createReferralCode/2": {
                JsonObject user = users.get(a.get(1));
                if (user == null) {
                    return fail("No such user");
                }
                if (str(user, "referralCode") == null) {
                    user.addProperty("referralCode", newReferralCode(a.get(0), a.get(1)));
                }
                return obj("success", true, "id", a.get(1), "referalCode", str(user, "referralCode"));
            }
            case "POST getUserData/createuser/0": {
                String phone = str(in, "phonePrimary");
                if (phone == null || phone.isEmpty() || byPhone(phone) != null) {
                    return fail(phone == null || phone.isEmpty() ? "Phone number is required" : "User already registered");
                }
                String uid = newId();
                JsonObject user = new JsonObject();
                users.put(uid, user);
                merge(user, in);
                user.addProperty("uid", uid);
                user.addProperty("primaryPaid", false);
                user.addProperty("referralCode", newReferralCode(str(in, "firstName"), uid));
                String contactId = null;
                if (in.has("emergencyContactsBean") && in.get("emergencyContactsBean").isJsonObject()) {
                    JsonObject contact = in.getAsJsonObject("emergencyContactsBean").deepCopy();
                    contact.addProperty("primary", true);
                    contactId = str(upsert(contacts, uid, "insert", contact), "id");
                }
                // The app keeps the first contact's server id from the error field.
                return obj("success", true, "id", uid, "sessionKey", newSession(uid),
                        "referalCode", str(user, "referralCode"), "error", contactId);
            }
            case "GET getUserData/doFDR/2": {
                String uid = a.get(0);
                if (!uid.equals(sessions.get(a.get(1))) || !users.containsKey(uid)) {
                    return fail("Invalid session key");
                }
                JsonObject user = users.get(uid).deepCopy();
                user.remove("password");
                user.remove("iv");
                // No customerRecordBean: no card is ever taken here.
                return obj("success", true, "userDetailsBean", user, "emergencyArray", list(contacts, uid),
                        "vehicleArray", list(vehicles, uid), "healthArray", list(insurance, uid),
                        "tripArray", list(trips, uid), "ivrNumberArray", array(ivrNumbers));
            }
            case "GET getUserData/generateOTP/0": {
                String phone = need(q, "phone");
                // setup=true is a sign-up or a number change: the number need not be registered yet.
                return "true".equals(q.get("setup")) ? obj("success", true, "otp", newOtp())
                        : login(byPhone(phone), "No account is registered with this number");
            }
            case "GET getUserData/generateOTPViaEmail/0":
                return login(byEmail(need(q, "email")), "No account is registered with this email");
            case "GET getUserData/generateOTPViaEmailUS/0":
                return login(byEmail(notCountryCode(need(q, "email"), need(q, "countrycode"))),
                        "No account is registered with this email");
            case "GET getUserData/generateOTPViaEmergencyContact/0":
                return emergencyLogin(need(q, "phone"));
            case "GET getUserData/generateOTPViaEmergencyContactUS/0":
                return emergencyLogin(notCountryCode(need(q, "phone"), need(q, "countrycode")));
            case "GET getUserData/ivrnumberbeancollection/0":
                return obj("items", array(ivrNumbers));
            case "GET getUserData/verificationComplete/0": {
                String uid = need(q, "uid");
                if (!users.containsKey(uid)) {
                    return fail("No such user");
                }
                verified.add(uid);
                return ok(uid);
            }
            case "GET getUserData/trackappinstallsource/4":
                installSources.add(obj("email", a.get(0), "uid", a.get(1), "phonenumber", a.get(2), "source", a.get(3)));
                return ok(a.get(1));
            case "POST getUserData/setPhoneCarrier/1": {
                String uid = sessions.get(a.get(0));
                if (uid == null) {
                    return fail("Invalid session key");
                }
                JsonObject carrier = in.deepCopy();
                carrier.addProperty("uid", uid);
                carriers.put(uid, carrier);
                return ok(uid);
            }
            case "POST getUserData/successerrorobject/1":      // updateUser
                return updateUser(a.get(0), in);
            case "POST getUserData/updateData/0":
            case "POST getUserData/updateSafetyScore/0":
            case "POST getUserData/updateUserAsPaid/0":
                return updateUser(need(q, "sessionkey"), in);
            case "POST getUserData/updateEmergenyContact/0":
                return update(contacts, q, in);
            case "POST getUserData/updateVehicleData/0":
                return update(vehicles, q, in);
            case "POST getUserData/updateHealthInsuranceData/0":
                return update(insurance, q, in);
            case "POST paymentAPI/acknowledgeGCM/0":
                acknowledgedEvents.add(need(q, "eventID"));
                return ok(q.get("eventID"));
            case "POST paymentAPI/successerrorobject/1":       // insertPaymentRecord
            case "POST paymentAPI/updateDaysLeft/0": {
                String uid = sessions.get(a.isEmpty() ? need(q, "sessionkey") : a.get(0));
                if (uid == null) {
                    return fail("Invalid session key");
                }
                String id = str(in, "paymentId") != null ? str(in, "paymentId") : newId();
                JsonObject payment = payments.computeIfAbsent(id, k -> new JsonObject());
                merge(payment, in);
                payment.addProperty("paymentId", id);
                payment.addProperty("uid", uid);
                return ok(id);
            }
            case "POST paymentAPI/processPaymentStripe/0":
            case "POST paymentAPI/chargeAndRefund/0":
            case "POST paymentAPI/updateCard/0":
            case "POST paymentAPI/reactivateSubscription/0":
            case "POST paymentAPI/cancelSubsription/0": {
                // Unpaid: no card is charged and no subscription exists.
                String uid = sessions.get(need(q, "sessionkey"));
                String error = uid == null ? "Invalid session key"
                        : key.contains("Subs") || key.contains("reactivate") ? "No active subscription" : DECLINED;
                return obj("success", false, "error", error, "userId", uid, "plan", str(in, "plan"),
                        "expM", 0, "expY", 0, "validTill", "0");
            }
            case "POST pushCallData/successerrorobject/0": {
                if (str(in, "fromNumber") == null || str(in, "toNumber") == null) {
                    return fail("fromNumber and toNumber are required");
                }
                JsonObject callBean = in.deepCopy();
                callBean.addProperty("id", newId());
                calls.add(callBean);
                return ok(str(callBean, "id"));
            }
            case "POST tripDetails/successerrorobject/1": {
                String uid = sessions.get(a.get(0));
                if (uid == null) {
                    return fail("Invalid session key");
                }
                JsonObject trip = in.deepCopy();
                if (str(trip, "idTripDetails") == null) {
                    trip.addProperty("idTripDetails", newId());
                }
                trip.addProperty("uid", uid);
                trips.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(str(trip, "idTripDetails"), trip);
                return ok(str(trip, "idTripDetails"));
            }
            case "POST registration/registerDevice/0":
                devices.put(need(q, "regId"), q.getOrDefault("userId", ""));
                return new JsonObject();
            default:
                return null;
        }
    }

    /** OTP login of a known user: a fresh session key comes with the OTP. */
    private JsonObject login(JsonObject user, String notFound) {
        return user == null ? fail(notFound) : obj("success", true, "id", str(user, "uid"), "otp", newOtp(),
                "sessionKey", newSession(str(user, "uid")));
    }

    /** The OTP goes to the user's emergency contact (the primary one first); the error field names the contact. */
    private JsonObject emergencyLogin(String phone) {
        JsonObject user = byPhone(phone);
        JsonObject contact = null;
        for (JsonObject c : user == null ? List.<JsonObject>of() : contacts.getOrDefault(str(user, "uid"), Map.of()).values()) {
            if (contact == null || (c.has("primary") && c.get("primary").getAsBoolean())) {
                contact = c;
            }
        }
        if (contact == null) {
            return fail(user == null ? "No account is registered with this number"
                    : "No emergency contact is registered for this number");
        }
        JsonObject out = login(user, null);
        put(out, "error", str(contact, "contactName"));
        return out;
    }

    /** updateUser, updateData, updateSafetyScore and updateUserAsPaid keep the fields they are given. */
    private JsonObject updateUser(String sessionKey, JsonObject in) {
        String uid = sessions.get(sessionKey);
        if (uid == null || !users.containsKey(uid)) {
            return fail("Invalid session key");
        }
        merge(users.get(uid), in);
        return ok(uid);
    }

    /** Contacts, vehicles and insurance: "insert"/"update" keep the bean, "delete" drops it. */
    private JsonObject update(Map<String, Map<String, JsonObject>> store, Map<String, String> q, JsonObject in) {
        String mode = need(q, "mode").toLowerCase(Locale.ROOT);
        String sessionKey = need(q, "sessionkey");
        // The app passes the two in each other's place; the mode is the one that is a mode word.
        if (MODES.contains(sessionKey.toLowerCase(Locale.ROOT)) && !MODES.contains(mode)) {
            mode = sessionKey.toLowerCase(Locale.ROOT);
            sessionKey = q.get("mode");
        }
        String uid = sessions.get(sessionKey);
        if (uid == null || !MODES.contains(mode)) {
            return fail(uid == null ? "Invalid session key" : "Unknown mode " + mode);
        }
        String tempId = str(in, "id");
        JsonObject out = ok(str(upsert(store, uid, mode, in.deepCopy()), "id"));
        put(out, "tempid", tempId);
        out.addProperty("error", mode);
        return out;
    }

    /** Keeps (or for "delete" drops) the bean under its id, which is new unless the user already holds it. */
    private JsonObject upsert(Map<String, Map<String, JsonObject>> store, String uid, String mode, JsonObject bean) {
        Map<String, JsonObject> beans = store.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        String id = str(bean, "id");
        if (mode.equals("delete")) {
            beans.remove(id);
            return bean;
        }
        if (id == null || !beans.containsKey(id)) {
            bean.addProperty("id", id = newId());
        }
        bean.addProperty("uid", uid);
        beans.put(id, bean);
        return bean;
    }

    private void storage(HttpExchange ex, String method, String rawName, byte[] body) throws IOException {
        int slash = rawName.indexOf('/');
        if (slash <= 0 || slash == rawName.length() - 1) {
            send(ex, 400, error(400, "Use /storage/<bucket>/<object>"));
            return;
        }
        String name = dec(rawName.substring(0, slash)) + "/" + dec(rawName.substring(slash + 1));
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] data;
        synchronized (this) {
            if (method.equals("PUT") || method.equals("POST")) {
                objects.put(name, body);
                objectTypes.put(name, type != null ? type : "application/octet-stream");
            }
            data = objects.get(name);
            type = objectTypes.get(name);
        }
        if (method.equals("PUT") || method.equals("POST")) {
            send(ex, 200, obj("name", name, "size", body.length));
        } else if (data == null) {
            send(ex, 404, error(404, "No object " + name));
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    /** A Directions-API-shaped answer: one route, one leg, one step, the straight line as an encoded polyline. */
    static JsonObject directions(String origin, String destination) {
        // Only literal lat,lng pairs are read from origin and destination, and no key, mode,
        // waypoints or alternatives parameter is looked at. The Directions API also geocodes
        // addresses and place ids, answers REQUEST_DENIED without a valid key and follows the
        // requested travel mode. This stub instead answers INVALID_REQUEST for anything but a
        // coordinate pair and always reports DRIVING.
        double[] from = latLng(origin);
        double[] to = latLng(destination);
        if (from == null || to == null) {
            return obj("routes", new JsonArray(), "status", "INVALID_REQUEST");
        }
        double r = Math.toRadians(to[0] - from[0]) / 2, s = Math.toRadians(to[1] - from[1]) / 2;
        double h = Math.sin(r) * Math.sin(r)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.sin(s) * Math.sin(s);
        long meters = Math.round(2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(h))));
        long seconds = Math.round(meters / (KMH / 3.6));
        JsonObject distance = obj("text", String.format(Locale.ROOT, "%.1f km", meters / 1000.0), "value", meters);
        JsonObject duration = obj("text", Math.max(1, Math.round(seconds / 60.0)) + " mins", "value", seconds);
        JsonObject start = obj("lat", from[0], "lng", from[1]), end = obj("lat", to[0], "lng", to[1]);
        JsonObject line = obj("points", encodePolyline(from, to));
        JsonObject step = obj("distance", distance, "duration", duration, "start_location", start,
                "end_location", end, "polyline", line, "travel_mode", "DRIVING");
        JsonObject leg = obj("distance", distance, "duration", duration, "start_location", start,
                "end_location", end, "steps", array(List.of(step)));
        JsonObject route = obj("legs", array(List.of(leg)), "overview_polyline", line, "summary", "");
        return obj("routes", array(List.of(route)), "status", "OK");
    }

    /** Google's encoded polyline format: each coordinate times 1e5, zig-zag, 5-bit chunks plus 63. */
    static String encodePolyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static double[] latLng(String s) {
        try {
            String[] f = s.split(",");
            double lat = Double.parseDouble(f[0].trim()), lng = Double.parseDouble(f[1].trim());
            return f.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject byPhone(String phone) {
        return find("phonePrimary", phone);
    }

    private JsonObject byEmail(String email) {
        return find("email", email);
    }

    /** The user whose field holds value (an email in any case); "NA" and "" stand for "not given". */
    private JsonObject find(String field, String value) {
        for (JsonObject u : value.isEmpty() || value.equals("NA") ? List.<JsonObject>of() : users.values()) {
            if (field.equals("email") ? value.equalsIgnoreCase(str(u, field)) : value.equals(str(u, field))) {
                return u;
            }
        }
        return null;
    }

    /** Copies the given fields, except those the server owns. */
    private static void merge(JsonObject target, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!SERVER_OWNED.contains(e.getKey()) && !e.getValue().isJsonNull()) {
                target.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    private String newReferralCode(String name, String uid) {
        String prefix = name == null ? "" : name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
        prefix = (prefix + "USER").substring(0, 4);
        String code;
        do {
            code = prefix + String.format(Locale.ROOT, "%04d", random.nextInt(10_000));
        } while (referralCodes.putIfAbsent(code, uid) != null);
        return code;
    }

    private String newSession(String uid) {
        String key = hex(16);
        sessions.put(key, uid);
        return key;
    }

    private String newOtp() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
    }

    private String newId() {
        return hex(8);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format(Locale.ROOT, "%0" + 2 * bytes + "x", new BigInteger(1, b));
    }

    /** The "US" variants get the country code and the address in each other's place; a country code is 1-3 digits. */
    private static String notCountryCode(String value, String countryCode) {
        return value.matches("\\d{1,3}") ? countryCode : value;
    }

    private static JsonObject ok(String id) {
        return obj("success", true, "id", id);
    }

    private static JsonObject fail(String error) {
        return obj("success", false, "error", error);
    }

    /** A JSON object from name/value pairs; null values are left out, as the client's beans omit them. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) pairs[i], v.toString());
            }
        }
        return o;
    }

    private static JsonArray list(Map<String, Map<String, JsonObject>> store, String uid) {
        return array(store.getOrDefault(uid, Map.of()).values());
    }

    private static JsonArray array(Iterable<JsonObject> beans) {
        JsonArray a = new JsonArray();
        for (JsonObject b : beans) {
            a.add(b.deepCopy());
        }
        return a;
    }

    private static void put(JsonObject o, String key, String value) {
        if (value != null) {
            o.addProperty(key, value);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null) {
            throw new IllegalArgumentException("Required parameter " + name + " is missing");
        }
        return v;
    }

    private static JsonObject error(int code, String message) {
        return obj("error", obj("code", code, "message", message));
    }

    private static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        if (raw.length > 0 && "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                return in.readAllBytes();
            }
        }
        return raw;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
