/*
 * Runs the push-message listener, the token listener, the relay service, the registration service,
 * the referrer receiver and the sync service under Robolectric, then checks the database,
 * preferences, notifications and the backend records read through DriveTest's held and holds.
 * Every test signs in through DriveTest.signIn first and keeps the returned uid for payload fields
 * and expected keys. Work that finishes off the calling thread is polled with Waits.until rather
 * than asserted at once.
 */
package co.calvirio.drivesafe.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import co.calvirio.drivesafe.Waits;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.DriverState;
import co.calvirio.drivesafe.activity.MessageDetails;
import co.calvirio.drivesafe.activity.TripSummary;
import co.calvirio.drivesafe.activity.UserProfile;
import co.calvirio.drivesafe.utils.CloudStorageHelper;
import co.calvirio.drivesafe.utils.SyncDataService;

import static co.calvirio.drivesafe.services.DriveTest.held;
import static co.calvirio.drivesafe.services.DriveTest.holds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, token registration, the start-through-foreground relay, the install referrer and the nightly sync. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;

    @Before
    public void signIn() throws Exception {
        // The uid is used for the payment userId extra and as the key of uploaded records.
        uid = DriveTest.signIn(app);
    }

    private DatabaseHandler db() {
        // Fetched on each call rather than cached, so the instance is always the one current for
        // the app.
        return DatabaseHandler.getInstance(app);
    }

    private SharedPreferences userInfo() {
        return app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /** One push message, as the GCM stand-in hands it to the listener service. */
    private void push(String type, String message, String appid, String... more) {
        // Every push carries a sender, a message and an appid; a null type leaves the type extra
        // out, which the listener treats as a general message.
        Intent intent = new Intent().putExtra("from", "sender").putExtra("message", message).putExtra("appid", appid);
        if (type != null) {
            intent.putExtra("type", type);
        }
        // Extra extras come as key-value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2) {
            intent.putExtra(more[i], more[i + 1]);
        }
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        // Idling the main looper runs work the service posted there before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown() {
        // Reads notification id 0, where these pushes post; with none posted this throws
        // NullPointerException.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return shadowOf(n).getContentText().toString();
    }

    @Test
    public void pushMessagesOfEachType() throws Exception {
        // The last argument is true and the call is not marked important until the MarkImp push
        // arrives for the same number and trip.
        db().saveCallDetails(new TripSummary(0, "Incoming", false, "09876543210", 0, "_trip_7", true));
        push("MarkImp", "09876543210", "_trip_7");
        assertTrue(db().getImportantCallsForTrip("_trip_7").moveToFirst());
        push("EMERGENCY", "09876543210", "_trip_7");
        // The emergency push sends a broadcast carrying the caller's number; it is the first
        // broadcast of this test.
        assertEquals("09876543210", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("number"));

        // A free subscription adds 30 premium days and shows the message as a notification.
        push("FreeSubscription", "A month on us", null);
        assertEquals(30, db().getPremiumDaysLeft());
        assertEquals("A month on us", shown());
        push(null, "Drive safe this weekend", null);
        assertEquals("Drive safe this weekend", shown());

        File recording = File.createTempFile("voicemail", ".mp3");
        Files.write(recording.toPath(), new byte[] {1, 2, 3});
        // The recording is uploaded under "<trip>-<number>.mp3", the name the VoiceMail push
        // derives from its appid and message.
        CloudStorageHelper.uploadFile(app, "voicemail-store.example", recording.getPath(), "_trip_7-09876543210.mp3");
        push("VoiceMail", "09876543210", "_trip_7");
        assertTrue(db().getVoicemailsForTrip("_trip_7").moveToFirst());
        File saved = new File(app.getExternalFilesDir(null), "calvirio/_trip_7-09876543210.mp3");
        // The download runs in the background, so the test waits until all 3 bytes are saved.
        Waits.until(() -> saved.length() == 3);

        // A successful payment with an eventID shows the renewal text and is acknowledged to the
        // backend.
        push("Payment", "Success", null, "eventID", "ev1", "validTill", "1900000000", "userId", uid);
        assertEquals("Congratulations \nyour subscription has been renewed.", shown());
        Waits.until(() -> holds("acknowledgedEvents", "ev1"));
        push("Payment", "Failed", null);
        assertTrue(shown().startsWith("Payment attempt for yous subscription failed"));
        // Cancelling records CANCELLED locally and acknowledges its own event.
        push("cancelSub", null, null, "eventID", "ev2");
        assertTrue(userInfo().getBoolean("CANCELLED", false));
        Waits.until(() -> holds("acknowledgedEvents", "ev2"));

        push("CheckServices", null, null);                      // not signed in on this device: nothing starts
        assertEquals(null, shadowOf(app).getNextStartedService());
        userInfo().edit().putString("Email", "ann@example.org").commit();
        // With an Email stored, CheckServices starts the relay with the detection service named in
        // serviceToStart.
        push("CheckServices", null, null);
        assertEquals("DetectDrivingService", shadowOf(app).getNextStartedService().getStringExtra("serviceToStart"));

        push("DEREG", null, "1000000001");                      // this device: ignored
        assertFalse(userInfo().getBoolean("deregistred", false));
        // A different appid marks this install as deregistered.
        push("DEREG", null, "2000000002");
        assertTrue(userInfo().getBoolean("deregistred", false));
    }

    @Test
    public void tokenRefreshRegistersThroughTheRelay() {
        userInfo().edit().putString("uid", uid).commit();          // as the signup flow leaves it
        // A token refresh does not register directly; it starts the relay naming
        // RegistrationIntentService.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent()).create().startCommand(0, 1);
        Intent relay = shadowOf(app).getNextStartedService();
        assertEquals("RegistrationIntentService", relay.getStringExtra("serviceToStart"));
        // The relay runs in the foreground with its notification, stops itself and then starts the
        // named service.
        IntermediaryService intermediary = Robolectric.buildService(IntermediaryService.class, relay).create().startCommand(0, 1).get();
        assertEquals("Upgrading Roadpal", shadowOf(shadowOf(intermediary).getLastForegroundNotification()).getContentText());
        assertTrue(shadowOf(intermediary).isStoppedBySelf());
        Intent registration = shadowOf(app).getNextStartedService();          // no userid extra on a refresh
        // onHandleIntent is called directly because building the service does not run it.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().get().onHandleIntent(registration);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        // Registration sets sentTokenToServer and stores a devices record containing "=" followed
        // by the uid.
        assertTrue(holds("devices", "=" + uid));
    }

    @Test
    public void installReferrerIsKept() {
        // Setting the package sends the broadcast to this app's own receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=partner"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=partner", userInfo().getString("CAMPAIGN_SOURCE", ""));
    }

    @Test
    public void nightlySyncUploadsWhatIsUnsynced() throws Exception {
        // The false flag stores the trip as not yet synced.
        db().saveTrip(new MessageDetails("_trip_9", "1700000000000", "1700000600000", "10", "12.9,77.6", "13.0,77.6",
                "5000", "30.0", "N"), false);
        // UserProfile fields carry a payment record here; it must appear among the unsynced
        // payments.
        UserProfile daysLeft = new UserProfile();
        daysLeft.setFirstName("pay9");
        daysLeft.setGender("Days_Left");
        db().savePayment(daysLeft);
        DriverState contact = new DriverState();
        contact.setName("Bob");
        contact.setNumber("5550111");
        // This token leaves the contact among the unsynced emergency contacts.
        contact.setToken("_new_1");
        db().saveEmergencyContact(contact);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        byte[] samples = new byte[1200000];                     // logs go up on Wi-Fi once they reach 1 MiB
        // A fixed seed writes the same bytes on every run.
        new Random(1).nextBytes(samples);
        Files.write(new File(app.getExternalFilesDir(null), "Acc_Data_0.csv").toPath(), samples);

        // Creating the service starts the sync; the test then waits until all three unsynced
        // queries return no rows.
        Robolectric.buildService(SyncDataService.class).create();
        Waits.until(() -> !db().getUnsyncedTrips().moveToFirst() && !db().getUnsyncedPayments().moveToFirst()
                && !db().getUnsyncedEmergencyContacts().moveToFirst());
        Map<String, Map<String, JsonObject>> trips = held("trips");
        // The stored total time "10" is uploaded as "10.0".
        assertEquals("10.0", trips.get(uid).get("_trip_9").get("totalTime").getAsString());
        Map<String, Map<String, JsonObject>> contacts = held("contacts");
        assertEquals("Bob", contacts.get(uid).values().iterator().next().get("contactName").getAsString());
        // The large log file must reach object storage under the accelerometer_logs prefix.
        Waits.until(() -> holds("objects", "accelerometer_logs/Ann_"));
    }
}
