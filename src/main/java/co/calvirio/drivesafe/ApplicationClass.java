package co.calvirio.drivesafe;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

import ids.life.getAppId.GetAppId;
import ids.life.getUserData.GetUserData;
import ids.life.paymentAPI.PaymentAPI;
import ids.life.pushCallData.PushCallData;
import ids.life.registration.Registration;
import ids.life.tripDetails.TripDetails;

/**
 * Builds, once per process, the server's API clients and the analytics tracker, and keeps the app
 * id fetched during sign-up. The server's root comes from the string resource server_root_url.
 */
public class ApplicationClass extends Application {

    private static Context appContext;
    private static String serverRoot;

    public static GetAppId appIdApi;
    private static GetUserData userDataApi;
    private static PaymentAPI paymentApi;
    private static PushCallData pushCallApi;
    private static TripDetails tripDetailsApi;
    private static Registration registrationApi;

    /**
     * The app id that AppIdFetchTask fetched; the sign-up screens build the user's app id from it.
     * Read as a field: a static getUserId() would clash with Context.getUserId().
     */
    public static Long userId;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        serverRoot = serverRootUrl();
        buildClients(serverRoot);
        // The project holds no analytics property id; the tracker sends nothing either way.
        tracker = GoogleAnalytics.getInstance(this).newTracker("");
    }

    /**
     * The server's root, ending in "/": the string resource server_root_url.
     */
    protected String serverRootUrl() {
        return getString(R.string.server_root_url);
    }

    public static String getServerRoot() {
        return serverRoot;
    }

    /**
     * Points every client at rootUrl (ending in "/"); the Endpoints services sit under _ah/api/.
     */
    private static void buildClients(String rootUrl) {
        HttpTransport transport = new NetHttpTransport();
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        String apiRoot = rootUrl + "_ah/api/";
        appIdApi = new GetAppId.Builder(transport, jsonFactory, null).setRootUrl(apiRoot).build();
        userDataApi = new GetUserData.Builder(transport, jsonFactory, null).setRootUrl(apiRoot).build();
        paymentApi = new PaymentAPI.Builder(transport, jsonFactory, null).setRootUrl(apiRoot).build();
        pushCallApi = new PushCallData.Builder(transport, jsonFactory, null).setRootUrl(apiRoot).build();
        tripDetailsApi = new TripDetails.Builder(transport, jsonFactory, null).setRootUrl(apiRoot).build();
        registrationApi = new Registration.Builder(transport, jsonFactory, null).setRootUrl(apiRoot).build();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static GetUserData getUserDataApi() {
        return userDataApi;
    }

    public static PaymentAPI getPaymentApi() {
        return paymentApi;
    }

    public static PushCallData getPushCallApi() {
        return pushCallApi;
    }

    public static TripDetails getTripDetailsApi() {
        return tripDetailsApi;
    }

    public static Registration getRegistrationApi() {
        return registrationApi;
    }

    public static void setUserId(Long id) {
        userId = id;
    }

    public Tracker getTracker() {
        return tracker;
    }
}
