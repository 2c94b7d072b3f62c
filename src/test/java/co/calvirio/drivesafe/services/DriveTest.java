/*
 * Robolectric tests that run drive detection and the trip engine through fake activity-recognition
 * results, simulated GPS fixes, system broadcasts and call-state callbacks. They then check the
 * engine's published state, the local store, notifications and what the in-process backend
 * received. Before each test, setUp signs in a fresh user and prepares the IVR number, battery and
 * location. Engine tests call startEngine first. It binds the sensor service, starts the detector
 * and builds MotionDetectionService from the start intent the detector issued. The helpers share
 * lat and fixTime so that successive fixes continue one northward track, and idle pumps the main
 * looper and the engine's handler thread after every input.
 */
package co.calvirio.drivesafe.services;

import android.app.NotificationManager;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.android.internal.telephony.ITelephony;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import backend.BackendServer;
import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.TestApplication;
import co.calvirio.drivesafe.StreetGeocoder;
import co.calvirio.drivesafe.Waits;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.overlay.OverlayActivity;
import co.calvirio.drivesafe.setup.SplashScreen;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.UserDetailsBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drive detection and the trip engine, fed as the device feeds them: activity-recognition results handed to the
 * services their PendingIntents name, GPS fixes through LocationManager, system broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    /**
     * Static counter that gives each signIn a distinct phone number (555090, 555091, ...) for as
     * long as the class stays loaded, so users never collide on the backend.
     */
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SensorDataCollectionService> sensors;
    private String uid;
    /**
     * Clock of the simulated fixes. Each fix adds 2000 ms, so fix times keep increasing across
     * calls within a test.
     */
    private long fixTime = System.currentTimeMillis();
    /**
     * Latitude of the last simulated fix. fixes adds to it, so each call continues the track where
     * the previous one stopped.
     */
    private double lat = 12.90;

    /** A signed-in user, as the signup flow leaves the server and the store; returns the uid. */
    static String signIn(Application app) throws Exception {
        String phone = "55509" + (users++);
        SuccessErrorObject created = ApplicationClass.getUserDataApi().createuser(new UserDetailsBean()
                .setEmail(phone + "@example.org").setFirstName("Ann").setPhonePrimary(phone)).execute();
        SummaryEntry entry = new SummaryEntry(phone + "@example.org");
        entry.setContactName(phone);
        // The session key and user id that createuser returns are kept in the description and
        // ringtone fields of the saved entry.
        entry.setDescription(created.getSessionKey());
        entry.setRingtone(created.getId());
        entry.setName("Ann");
        entry.setPhone("1000000001");
        DatabaseHandler.getInstance(app).saveUser(entry);
        // Returns the server-assigned id. The backend maps that backendTrip and the tests read are
        // keyed by it.
        return created.getId();
    }

    @Before
    public void setUp() throws Exception {
        uid = signIn(app);
        // The IVR number that detectorStartsTheTripEngineUnderItsConditions expects in the started
        // activity's IVR_NUMBER extra.
        prefs("Settings").edit().putString("ivrNumber", "+15551000").commit();
        // The shadow battery service reports 80 as the capacity to any code that reads it during
        // the test.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // Both location permissions are granted so the services can register location listeners
        // without being refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Gives LocationManager a network-provider location before any GPS fix is simulated.
        shadowOf(locations()).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
    }

    private DatabaseHandler db() {
        return DatabaseHandler.getInstance(app);
    }

    private android.content.SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One activity-recognition result (90 % sure), handed to the service that the PendingIntent names. */
    private void activity(boolean inTrip, int type) {
        Intent result = new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_TYPE, type)
                .putExtra(ActivityRecognitionResult.EXTRA_CONFIDENCE, 90);
        // inTrip selects SpeedService, which handles results during a trip, or
        // SpeedServiceForBackground, which serves the detector. onHandleIntent is called directly,
        // so the work runs on the test thread and no PendingIntent is sent.
        if (inTrip) {
            Robolectric.buildService(SpeedService.class, result).create().get().onHandleIntent(result);
        } else {
            Robolectric.buildService(SpeedServiceForBackground.class, result).create().get().onHandleIntent(result);
        }
    }

    /**
     * Each result is followed by idle, so the engine handles the results one at a time and in
     * order.
     */
    private void results(MotionDetectionService mds, int type, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            activity(true, type);
            idle(mds);
        }
    }

    /** GPS fixes 2 s apart, moving north at the given speed. */
    private void fixes(MotionDetectionService mds, float metresPerSecond, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // One degree of latitude is taken as 111000 m. At 20 m/s a fix moves 40 m, which adds
            // 40 / 111000 ≈ 0.00036 degrees.
            lat += metresPerSecond * 2 / 111000.0;
            fixTime += 2000;
            location.setLatitude(lat);
            location.setLongitude(77.6);
            location.setAccuracy(5);
            location.setSpeed(metresPerSecond);
            location.setTime(fixTime);
            // The elapsed-realtime nanoseconds come from the same clock, so both time bases
            // advance 2 s per fix.
            location.setElapsedRealtimeNanos(fixTime * 1000000L);
            // The shadow hands the fix to registered listeners, and the idle that follows lets the
            // engine act on it before the next fix.
            shadowOf(locations()).simulateLocation(location);
            idle(mds);
        }
    }

    /** Runs the main looper and the trip engine's receiver thread until both are idle. */
    private static void idle(MotionDetectionService mds) throws InterruptedException {
        // Three rounds are run because work drained on one looper can post to the other. Each
        // round drains the main looper first, then the engine's.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // With a null mds (detector-only steps), only the main looper is pumped.
            Looper engine = mds == null ? null : mds.handlerThread.getLooper();
            try {
                if (engine != null) {
                    shadowOf(engine).idle();
                }
            } catch (IllegalStateException quit) {     // the trip ended and its thread is finishing
                // Idling a looper that has quit throws. The join waits up to 5 s for the thread to
                // end, after which getLooper returns null and later rounds pump only the main
                // looper.
                mds.handlerThread.join(5000);
            }
        }
    }

    private Intent nextStart(Class<?> service) {
        // getNextStartedService consumes intents. Non-matching starts before the match are dropped
        // for later calls, and null means that none matched.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The last broadcast sent with this action, or null. */
    private Intent last(String action) {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts are listed in send order, so keeping each match leaves the latest one.
            last = action.equals(i.getAction()) ? i : last;
        }
        return last;
    }

    /** The drive state the engine last published. */
    private String state() {
        // Needs at least one RECEIVE_CURRENTSTATE broadcast. With none, last returns null and this
        // call throws.
        return last("RECEIVE_CURRENTSTATE").getStringExtra("currentState");
    }

    /** The detector started as HomeActivity starts it, and the trip engine it starts on an in-vehicle result. */
    private MotionDetectionService startEngine() throws Exception {
        // Kept in a field so the drive test can later deliver startCommand to this same instance.
        sensors = Robolectric.buildService(SensorDataCollectionService.class).create();
        // Any bind to SensorDataCollectionService receives this instance's binder, so the engine
        // talks to the service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SensorDataCollectionService.class), sensors.get().onBind(null));
        // Starts the detector with flags 0 and startId 1, the way HomeActivity would start it.
        Robolectric.buildService(DetectDrivingService.class).create().startCommand(0, 1);
        activity(false, DetectedActivity.IN_VEHICLE);
        idle(null);
        // The start intent carries the detector's extras, such as cabServiceState, into the
        // engine.
        Intent start = nextStart(MotionDetectionService.class);
        // Returns the engine after onCreate and onStartCommand, before it has seen any in-trip
        // result.
        return Robolectric.buildService(MotionDetectionService.class, start).create().startCommand(0, 1).get();
    }

    /** In-vehicle results until the engine decides it is a drive, then fixes at 72 km/h. */
    private void drive(MotionDetectionService mds) throws Exception {
        // Eight in-vehicle results, then six fixes at 20 m/s, which is 72 km/h.
        results(mds, DetectedActivity.IN_VEHICLE, 8);
        fixes(mds, 20, 6);
    }

    @SuppressWarnings("unchecked")
    static <T> T held(String field) {
        try {
            java.lang.reflect.Field f = BackendServer.class.getDeclaredField(field);
            f.setAccessible(true);
            synchronized (TestApplication.BACKEND) {
                return (T) f.get(TestApplication.BACKEND);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether what the backend holds under this field mentions the text. */
    static boolean holds(String field, String text) {
        synchronized (TestApplication.BACKEND) {
            // The cast selects valueOf(Object), so the map or list is rendered by toString and a
            // null field becomes "null".
            return String.valueOf((Object) held(field)).contains(text);
        }
    }

    private JsonObject backendTrip(String tripId) {
        // Nested map of uid to trip id to the uploaded JSON. The result is null while the user has
        // no trips.
        Map<String, Map<String, JsonObject>> trips = held("trips");
        synchronized (TestApplication.BACKEND) {
            return trips.containsKey(uid) ? trips.get(uid).get(tripId) : null;
        }
    }

    @Test
    public void detectorStartsTheTripEngineUnderItsConditions() throws Exception {
        Robolectric.buildService(DetectDrivingService.class).create().startCommand(0, 1);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Starting the detector schedules exactly two alarms. Sending each alarm's operation posts
        // its reminder notification.
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            alarm.operation.send();                        // rate reminder (3) and chatbot reminder (4)
        }
        idle(null);
        assertTrue(notifications().getNotification(3) != null && notifications().getNotification(4) != null);
        // With airplane mode on, an in-vehicle result must not start the engine.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        activity(false, DetectedActivity.IN_VEHICLE);
        idle(null);
        assertNull(nextStart(MotionDetectionService.class));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        // A taxi-app notification broadcast received before the next result makes the engine's
        // start intent carry cabServiceState true.
        app.sendBroadcast(new Intent("TaxiNotification").putExtra("package", "com.ubercab").putExtra("title", "Uber")
                .putExtra("text", "Your driver is arriving now"));
        activity(false, DetectedActivity.IN_VEHICLE);
        idle(null);
        assertTrue(nextStart(MotionDetectionService.class).getBooleanExtra("cabServiceState", false));

        // A completed trip that had forwarding activated, followed by screen off, makes the
        // detector start an activity with KILL "Disable" and the stored IVR number.
        app.sendBroadcast(new Intent("TRIP_COMPLETED_BROADCAST").putExtra("forwardingDeactivatedForThisTrip", false)
                .putExtra("forwardingActivatedForThisTrip", true).putExtra("trip_id", "_trip_1"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(null);
        Intent dummy = shadowOf(app).getNextStartedActivity();
        assertEquals("Disable", dummy.getStringExtra("KILL"));
        assertEquals("+15551000", dummy.getStringExtra("IVR_NUMBER"));
    }

    @Test
    public void detectorCountsDownThePaidDaysAndLogsWifi() throws Exception {
        // Premium set with CURRENT_DATE two days back. On a STILL result the detector counts the
        // paid days down to zero and records a payment for this uid on the backend.
        db().updateUserPremium(uid, 1);
        prefs("UserInfo").edit()
                .putLong("CURRENT_DATE", System.currentTimeMillis() - 2 * 86400000L).commit();
        Robolectric.buildService(DetectDrivingService.class).create().startCommand(0, 1);
        activity(false, DetectedActivity.STILL);
        // Waits because the backend call completes off the test thread.
        Waits.until(() -> !db().checkPrimaryPaid() && holds("payments", "\"uid\":\"" + uid));
        assertEquals(0, db().getPremiumDaysLeft());
        assertEquals("Your premium validity expired today, Click here to renew.", shadowOf(shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5)).getContentText());

        // A connected broadcast followed by a disconnected one forms one Wi-Fi session, whose
        // summed duration is expected to be 1.
        for (NetworkInfo.State wifi : new NetworkInfo.State[] {NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED}) {
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi)));
            idle(null);
        }
        Cursor summary = db().getWifiDurationSummary();
        assertTrue(summary.moveToFirst());
        assertEquals(1, summary.getInt(summary.getColumnIndex("sumDuration")));
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void driveIsDetectedSavedScoredAndUploaded() throws Exception {
        // With StreetGeocoder as the geocoder shadow, the trip's start place is expected to be "MG
        // Road".
        MotionDetectionService mds = startEngine();
        assertEquals("Calvirio is checking if you are driving.",
                shadowOf(shadowOf(mds).getLastForegroundNotification()).getContentText());
        drive(mds);
        assertEquals("Driving", state());
        String tripId = mds.tripId;
        assertEquals(tripId, prefs("Settings").getString("current_trip_id", ""));
        // Once driving, the engine asks SensorDataCollectionService to start, and the test
        // delivers that start to the bound instance.
        assertTrue(nextStart(SensorDataCollectionService.class) != null);
        sensors.startCommand(0, 1);
        File csv = new File(app.getExternalFilesDir(null), "Sensor_Data_0.csv");
        Waits.until(() -> csv.length() > 0);                   // the first sample comes 5 s after the start
        // Six zero-speed fixes give Intermediate Stop. Five on-foot results then give Final Stop
        // and post notification 2, which opens OverlayActivity for this trip.
        fixes(mds, 0, 6);
        assertEquals("Intermediate Stop", state());
        Date stopped = mds.intermediateStopDate;
        results(mds, DetectedActivity.ON_FOOT, 5);
        assertEquals("Final Stop", state());
        Intent summary = shadowOf(notifications().getNotification(2).contentIntent).getSavedIntent();
        assertEquals(OverlayActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(tripId, summary.getStringExtra("TRIP_ID"));
        // Backdating finalStopDate makes the next fix find the car parked long enough for the
        // engine to close the trip.
        mds.finalStopDate = new Date(System.currentTimeMillis() - 12 * 60000);   // 12 minutes parked
        fixes(mds, 0, 1);

        Cursor trip = db().getTripById(tripId);
        assertTrue(trip.moveToFirst());
        long start = trip.getLong(trip.getColumnIndex(DatabaseHandler.TRIP_START_TIME));     // the trip's own times
        // The trip id is "_trip_" followed by the trip's start time in milliseconds.
        assertEquals(tripId, "_trip_" + start);
        assertEquals(stopped.getTime(), trip.getLong(trip.getColumnIndex(DatabaseHandler.TRIP_END_TIME)));   // when the car stopped
        assertEquals(tripId, prefs("UserInfo").getString("LAST_TRIP_ID", ""));
        assertTrue(db().hasParkingForTrip(tripId));
        Cursor places = db().getSpeedLocationsForTrip(tripId);                      // start and end, geocoded
        assertEquals(2, places.getCount());
        assertTrue(places.moveToFirst());
        assertEquals("MG Road", places.getString(places.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME)));
        // The engine stops itself after closing the trip. The completion broadcast and the upload
        // are checked only after that.
        Waits.until(() -> shadowOf(mds).isStoppedBySelf());
        assertTrue(last("TRIP_COMPLETED_BROADCAST") != null);
        trip = db().getTripById(tripId);
        assertTrue(trip.moveToFirst());
        JsonObject uploaded = backendTrip(tripId);
        // The uploaded trip carries the same safety score the store holds, and the account carries
        // the store's overall score.
        assertEquals(trip.getString(trip.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE)), uploaded.get("safetyScore").getAsString());
        assertFalse(uploaded.get("copessanger").getAsBoolean());
        Map<String, JsonObject> accounts = held("users");
        assertEquals(db().getSafetyScore(), accounts.get(uid).get("safetyScore").getAsString());
        Map<String, byte[]> objects = held("objects");
        // The sensor log is uploaded as a zip under a sensor_logs/ key that contains the trip id.
        // Its first entry is the CSV, whose rows are tagged Driving.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(objects.entrySet().stream()
                .filter(o -> o.getKey().startsWith("sensor_logs/") && o.getKey().contains(tripId)).findFirst().get().getValue()));
        assertEquals("Sensor_Data_0.csv", zip.getNextEntry().getName());
        assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains(",Driving"));
    }

    @Test
    public void falseStartStopThatResumesAndPassengerTrip() throws Exception {
        MotionDetectionService mds = startEngine();
        // One in-vehicle result leaves the engine at Determining. Four STILL results then end it
        // with no trip saved.
        results(mds, DetectedActivity.IN_VEHICLE, 1);
        assertEquals("Determining", state());
        results(mds, DetectedActivity.STILL, 4);
        assertTrue(shadowOf(mds).isStoppedBySelf());
        assertTrue(last("TRIP_COMPLETED_BROADCAST") != null);
        assertFalse(db().getAllTrips().moveToFirst());

        // The detector starts a fresh engine from its next in-vehicle result.
        activity(false, DetectedActivity.IN_VEHICLE);     // the detector looks for the next drive
        idle(null);
        mds = Robolectric.buildService(MotionDetectionService.class, nextStart(MotionDetectionService.class))
                .create().startCommand(0, 1).get();
        drive(mds);
        fixes(mds, 0, 6);
        assertEquals("Intermediate Stop", state());
        // A single moving fix after an intermediate stop returns the engine to Driving.
        fixes(mds, 20, 1);
        assertEquals("Driving", state());
        fixes(mds, 0, 6);
        app.sendBroadcast(new Intent("STOP_FORWARDING"));     // "I am a passenger"
        // After STOP_FORWARDING marks the driver as a passenger, the stop dates are backdated (4
        // and 12 minutes) and the start is set 25 h 5 min before the intermediate stop.
        mds.intermediateStopDate = new Date(System.currentTimeMillis() - 4 * 60000);
        fixes(mds, 0, 1);
        mds.finalStopDate = new Date(System.currentTimeMillis() - 12 * 60000);
        mds.tripStartTime = new Date(mds.intermediateStopDate.getTime() - (25 * 60 + 5) * 60000L);   // a day-long trip
        fixes(mds, 0, 1);
        String tripId = mds.tripId;
        Cursor trip = db().getTripById(tripId);
        assertTrue(trip.moveToFirst());
        // 1505 minutes separate the backdated start from the intermediate stop, and the engine
        // stores 1506 as this trip's duration.
        assertEquals("1506", trip.getString(trip.getColumnIndex(DatabaseHandler.TRIP_DURATION)));
        Waits.until(() -> backendTrip(tripId) != null);
        assertTrue(backendTrip(tripId).get("copessanger").getAsBoolean());
        // The passenger trip is uploaded with copessanger true and a safety score of 95.
        assertEquals("95", backendTrip(tripId).get("safetyScore").getAsString());
    }

    @Test
    public void manualStartAfterDetectionKeepsOneGpsListener() throws Exception {
        MotionDetectionService mds = startEngine();
        results(mds, DetectedActivity.IN_VEHICLE, 1);
        assertEquals("Determining", state());
        app.sendBroadcast(new Intent("START_STOP"));           // the user starts the drive by hand
        idle(mds);
        // A manual START_STOP during Determining must leave exactly one GPS listener, not add a
        // second one.
        assertEquals(1, shadowOf(locations()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    /** The device reports the caller's number with each call state (Robolectric's own shadow only with RINGING). */
    private static void call(MotionDetectionService mds, int state) throws Exception {
        ((android.telephony.PhoneStateListener) mds.phoneStateListener).onCallStateChanged(state, "+919876543210");
        // Pumps both loopers so the engine's reaction to this call state lands before the next
        // state is sent.
        idle(mds);
    }

    @Test
    public void callsWhileDrivingAreScreened() throws Exception {
        prefs("Settings").edit().putBoolean(SplashScreen.callHandlingKey, true).commit();
        // Enables caching of the telephony binder, so TelephonyManager uses the ITelephony
        // installed on the next line.
        TelephonyManager.enableServiceHandleCaching();
        TelephonyManager.setupITelephonyForTest(new ITelephony.Default());   // today's telephony service: no endCall
        MotionDetectionService mds = startEngine();
        drive(mds);
        // The shadow reports a ringing call from this number. The IDLE callback that follows ends
        // it as a first call from an unknown caller.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "+919876543210");
        call(mds, TelephonyManager.CALL_STATE_IDLE);
        Cursor calls = db().getCallsForTrip(mds.tripId);
        assertTrue(calls.moveToFirst());
        // The stored number replaces the +91 prefix with 0, and a first call is stored as not
        // important.
        assertEquals("09876543210", calls.getString(calls.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER)));
        assertEquals(0, calls.getInt(calls.getColumnIndex(DatabaseHandler.IS_IMPORTANT)));
        Waits.until(() -> holds("calls", "\"fromNumber\":\"09876543210\",\"toNumber\":\"55509"));   // to the driver's own number

        call(mds, TelephonyManager.CALL_STATE_RINGING);        // calls again: important now, it rings
        // Ringing followed by idle, with no OFFHOOK, is stored as a missed call. Ringing, OFFHOOK,
        // then idle is stored as answered.
        call(mds, TelephonyManager.CALL_STATE_IDLE);
        calls = db().getImportantCallsForTrip(mds.tripId);
        assertTrue(calls.moveToFirst());
        assertEquals(1, calls.getInt(calls.getColumnIndex(DatabaseHandler.KEY_IS_CALL_MISSED)));
        call(mds, TelephonyManager.CALL_STATE_RINGING);
        call(mds, TelephonyManager.CALL_STATE_OFFHOOK);
        call(mds, TelephonyManager.CALL_STATE_IDLE);
        calls = db().getImportantCallsForTrip(mds.tripId);
        assertTrue(calls.moveToFirst());
        assertEquals(0, calls.getInt(calls.getColumnIndex(DatabaseHandler.KEY_IS_CALL_MISSED)));
        List<JsonObject> pushed = held("calls");
        // Iterates the backend's list under its lock, because server threads append to it.
        synchronized (TestApplication.BACKEND) {
            assertEquals(1, pushed.stream().filter(c -> c.toString().contains(mds.tripId)).count());   // only unknown callers
        }
    }

    @Test
    public void phoneUseSmsAndRingerDuringATrip() throws Exception {
        prefs("Settings").edit().putBoolean(SplashScreen.callHandlingKey, true).commit();
        // Do not disturb is reported as off (zen_mode 0) before the trip changes the ringer.
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        MotionDetectionService mds = startEngine();
        results(mds, DetectedActivity.IN_VEHICLE, 1);
        fixes(mds, 20, 6);                                      // GPS speed, not activity, starts this drive
        assertEquals("Driving", state());
        // Driving switches the ringer to vibrate, and the end of the trip restores normal mode.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Screen on while driving starts OverlayActivity in drive mode.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(mds);
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), overlay.getComponent().getClassName());
        assertTrue(overlay.getBooleanExtra("SHOW_DRIVEMODE", false));
        // An unlock followed by screen off records three phone-use rows, in the order the
        // assertion lists them.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(mds);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(mds);
        Cursor usage = db().getPhoneUsageForTrip(mds.tripId);
        StringBuilder uses = new StringBuilder();
        while (usage.moveToNext()) {
            uses.append(usage.getString(usage.getColumnIndex(DatabaseHandler.APP_USED))).append(' ');
        }
        assertEquals("PHONE_UNLOCKED_AT_DRIVING PHONE_USED_AT_DRIVE PHONE_USED_AT_DRIVE_FROM_START ", uses.toString());
        assertEquals("Kill", shadowOf(app).getNextStartedActivity().getStringExtra("KILL"));   // calls forwarded
        byte[] pdu = new java.math.BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
        // The PDU goes in as the single entry of the pdus extra with the 3gpp format, which is how
        // the platform delivers SMS_RECEIVED.
        app.sendBroadcast(new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        idle(mds);
        Cursor sms = db().getMessagesForTrip(mds.tripId);
        assertTrue(sms.moveToFirst());
        assertEquals("+31641600986", sms.getString(sms.getColumnIndex(DatabaseHandler.KEY_MESSAGE_SENDER)));
        assertEquals("How are you?", sms.getString(sms.getColumnIndex(DatabaseHandler.KEY_MESSAGE_MESSAGE)));
        // Six stopped fixes and five on-foot results end the trip, so the ringer check runs after
        // the trip has finished.
        fixes(mds, 0, 6);
        results(mds, DetectedActivity.ON_FOOT, 5);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
