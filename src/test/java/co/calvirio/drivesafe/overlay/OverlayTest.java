/*
 * Runs the drive-mode overlay, its dashboard pages, the trip summary and the call-forwarding
 * activity under Robolectric. Each test opens them with intents whose extras match what the
 * service sends. A test first seeds the shared DatabaseHandler and the "Settings" preferences,
 * opens the activity through Host or an ActivityController, then posts LocationSample events on
 * the default EventBus and calls Host.settle before asserting. freshProcess must run before every
 * test because the fragment singletons, the EventBus default instance and DriveMode.stopType are
 * static and would otherwise carry state from one test into the next. Results are read back from
 * view text, started intents, sent broadcasts and database cursors.
 */
package co.calvirio.drivesafe.overlay;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import co.calvirio.drivesafe.Host;
import co.calvirio.drivesafe.Waits;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.StreetGeocoder;
import co.calvirio.drivesafe.activity.ContactEntry;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.MessageInfo;
import co.calvirio.drivesafe.activity.TripSummary;
import co.calvirio.drivesafe.activity.VehicleInfo;
import co.calvirio.drivesafe.events.LocationSample;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.setup.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drive mode as MotionDetectionService opens it: the overlay, its pages and the trip summary. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayTest.NoWallpaper.class)
public class OverlayTest {

    /** Robolectric 4.18's own WallpaperManager shadow names an API 36 class that the sdk 35 jar lacks. */
    @Implements(android.app.WallpaperManager.class)
    public static class NoWallpaper {
        /**
         * Replaces the wallpaper lookup so that any caller asking WallpaperManager for its
         * drawable gets null instead of reaching the default shadow.
         */
        @Implementation
        protected android.graphics.drawable.Drawable getDrawable() {
            return null;
        }
    }

    /**
     * Every intent and every seeded row uses this trip id, so the app's trip-scoped queries find
     * the test data.
     */
    private static final String TRIP = "trip-7";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in freshProcess after the resets, so each test works with the instance returned for
     * the current run.
     */
    private DatabaseHandler db;

    /** Singletons outlive a test in the shared sandbox; the app process of a new run has none. */
    @Before
    public void freshProcess() throws Exception {
        // Clearing the static instance means the next lookup builds a fragment for this test's
        // activity rather than reusing one still bound to an earlier, destroyed activity.
        reset(MasterDriveModeFragment.class, "instance", null);
        reset(SummaryScreenFragment.class, "instance", null);
        // installDefaultEventBus throws if a default bus already exists, so the old one must be
        // nulled first.
        reset(EventBus.class, "defaultInstance", null);
        // throwSubscriberException(true) makes an exception inside a subscriber surface in the
        // test instead of only being logged.
        EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
        // Clears any stop state an earlier test left in DriveMode.
        reset(DriveMode.class, "stopType", "");
        db = DatabaseHandler.getInstance(app);
    }

    /**
     * The receiver passed to set is null, so this works only on static fields; setAccessible
     * allows private ones. A misspelt field name throws NoSuchFieldException and fails setup.
     */
    private static void reset(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The private preference file holding the trip start time, the default music package, the
     * rating flags and the carrier that the code under test reads.
     */
    private SharedPreferences settings() {
        return app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** MotionDetectionService.showOverlayActivity(ctx, 0, false, false, ""). */
    private Intent driveIntent(boolean decisionTaken) {
        // With decisionTaken false the overlay first asks whether the user is driving (see
        // pagerAsksFollowsSamplesAndEndsOnSummary); with true it goes straight to the pager.
        return new Intent(app, OverlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("KILL", "Keep").putExtra("TRIP_ID", TRIP).putExtra("IVR_NUMBER", "").putExtra("mode", "day")
                .putExtra("SHOW_DRIVEMODE", true).putExtra("currentstate", "Driving").putExtra("speedstate", 0)
                .putExtra("drivingDecisiontaken", decisionTaken).putExtra("displayEmergencyPopup", false).putExtra("phone", "");
    }

    /** An important incoming call as MotionDetectionService.storeTripEvent stores it, then marked missed. */
    private void missedImportantCall(String number, long at) {
        // The third constructor argument is true here, marking the call important; the summary
        // test passes false for an ordinary call.
        TripSummary call = new TripSummary(0, "Incoming", true, number, 0, TRIP, false);
        // The start time is what the trip status screen and the summary list format, e.g. 09:05
        // becomes "9:05".
        call.setStartTime(at);
        db.saveCallDetails(call);
        // The call is marked missed by number within TRIP, so it must be saved first or there is
        // no row to mark.
        db.markCallMissed(number, TRIP);
    }

    /** An important WhatsApp chat as NotificationReceiver stores it: "summary*reply" with its priority. */
    private void chatFromEve() {
        VehicleInfo chat = new VehicleInfo();
        // VehicleInfo fields carry chat data here: the year field holds the trip id so the chat
        // belongs to TRIP.
        chat.setVehicleYear(TRIP);
        chat.setVehicleColor("Eve com.whatsapp");
        chat.setPlateNumber("com.whatsapp");
        chat.setUrgency("I");
        // The lists show the part before the asterisk ("Eve is driving"), as the dashboard and
        // summary assertions check.
        chat.setPolicyNumber("Eve is driving*reply");
        db.saveChatMessage(chat);
    }

    private static String text(Activity a, int id) {
        // Casts the found view to TextView, so a missing id gives a NullPointerException and a
        // non-text view a ClassCastException.
        return text(a.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The phone's contacts: Ann (5550101) and Ben (5550102). */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The returned cursor has only the display-name column, which is all the phone lookup
            // reads.
            MatrixCursor name = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // The number is the last path segment of the lookup URI; 5550101 maps to index 0 and
            // 5550102 to index 1.
            int i = Arrays.asList("5550101", "5550102").indexOf(uri.getLastPathSegment());
            // Any other number yields an empty cursor, so the app falls back to the raw number, as
            // the summary's "5550199" row shows.
            if (i >= 0) {
                name.addRow(new Object[]{i == 0 ? "Ann" : "Ben"});
            }
            return name;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the write operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void phoneWithContacts() {
        // Call before opening the overlay: without READ_CONTACTS and the registered provider,
        // names cannot resolve and rows would show numbers.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    private Intent started() {
        // Each call removes one intent from the started-activity queue, so consecutive calls
        // return activities in the order they were started.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Flattens each adapter row into its visible text, so one row can add several strings, e.g. a
     * name followed by a time.
     */
    private static List<String> rows(AdapterView<?> list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh view for every row.
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A TextView that is hidden or empty adds nothing; ViewGroups are descended whatever their
        // own visibility, and each child is checked on its own.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private boolean broadcast(String action) {
        // Scans every broadcast sent so far in the test, so an earlier matching broadcast also
        // counts unless the list was cleared.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void post(String state, int speed, Location at) {
        // The second LocationSample argument is fixed to "day", matching the mode extra of the
        // drive intent.
        EventBus.getDefault().post(new LocationSample(state, "day", speed, at));
        Host.settle();
    }

    @Test
    public void tripStatusUnderDriveMode() throws Exception {
        // Contacts must be set up before the missed call is stored and shown, so that the number
        // resolves to a name.
        phoneWithContacts();
        Calendar at = Calendar.getInstance();
        // Only hour and minute are set on today's date, giving a start time that the status screen
        // formats as "9:05".
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 5);
        missedImportantCall("5550101", at.getTimeInMillis());
        // Opening with decisionTaken true lands directly on the pager.
        Activity overlay = new Host().open(driveIntent(true));
        assertNotNull(overlay.findViewById(R.id.vpPager));

        // Back from the pager leads to the trip status screen, which shows the missed important
        // caller and the call time.
        overlay.onBackPressed();
        Host.settle();
        assertEquals("Ann", text(overlay, R.id.impCalls));
        assertEquals("9:05", text(overlay, R.id.time));
        // A further driving sample must not replace the status screen's caller.
        post("Driving", 1, null);
        assertEquals("Ann", text(overlay, R.id.impCalls));

        // The drive-mode button returns to the pager; the second back press restores the status
        // screen for the next step.
        overlay.findViewById(R.id.drive_mode).performClick();
        Host.settle();
        assertNotNull(overlay.findViewById(R.id.vpPager));
        overlay.onBackPressed();
        Host.settle();

        overlay.findViewById(R.id.i_am_not_driving_button).performClick();
        // Confirming exit in the dialog must both stop forwarding and finish the overlay.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_drive_mode).performClick();
        assertTrue(broadcast("STOP_FORWARDING"));
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void pagerAsksFollowsSamplesAndEndsOnSummary() throws Exception {
        // A trip start 30 seconds ago is what the question dialog words as "a few mins back".
        settings().edit().putLong("current_trip_start_time", System.currentTimeMillis() - 30000).commit();
        // setup runs create, start, resume and visible together; with decisionTaken false the
        // driving question appears.
        ActivityController<OverlayActivity> notDriving = Robolectric.buildActivity(OverlayActivity.class, driveIntent(false)).setup();
        Host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(broadcast("STOP_FORWARDING"));
        assertTrue(notDriving.get().isFinishing());
        // The first overlay is torn down so the second one starts without it.
        notDriving.pause().stop().destroy();

        // The service posts its sample right after starting the overlay, before the pager has laid out its pages.
        ActivityController<OverlayActivity> started = Robolectric.buildActivity(OverlayActivity.class, driveIntent(false))
                .create().start().resume();
        // The sample is posted between resume and visible, as the preceding comment describes.
        EventBus.getDefault().post(new LocationSample("Driving", "day", 1, null));
        OverlayActivity overlay = started.visible().get();
        Host.settle();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("a few mins back", text(question.findViewById(R.id.driveStart)));
        // Answering yes records the decision by broadcast and moves the pager to page 1.
        question.findViewById(R.id.yes).performClick();
        assertTrue(broadcast("DRIVING_DECISION_TAKEN"));
        assertEquals(1, MasterDriveModeFragment.getViewPager().getCurrentItem());

        // A Final Stop sample swaps the pager for the summary layout and announces it by
        // broadcast.
        post("Final Stop", 0, null);
        assertNotNull(overlay.findViewById(R.id.summarylayout));
        assertTrue(broadcast("USE_SUMMARY_INSTANCE"));
    }

    @Test
    public void dashboard() throws Exception {
        phoneWithContacts();
        long now = System.currentTimeMillis();
        missedImportantCall("5550101", now);
        missedImportantCall("5550102", now);
        // ContactEntry fields carry an SMS here: the photo URI holds the body and the phone number
        // holds the trip id.
        ContactEntry sms = new ContactEntry();
        sms.setDisplayName("Dan");
        sms.setPhotoUri("running late");
        sms.setPhoneNumber(TRIP);
        sms.setFavorite(true);
        db.saveMessage(sms);
        chatFromEve();
        // This package is later matched against the sender of the music broadcast.
        settings().edit().putString(SplashScreen.defaultMusicPackageKey, "com.example.player").commit();

        Activity overlay = new Host().open(driveIntent(true));
        post("Driving", 1, null);
        // The spoken text is normalised because the app's sentence may contain extra whitespace.
        TextToSpeech tts = OverlayActivity.getTextToSpeech();
        assertEquals("You have important calls from Ann and Ben", shadowOf(tts).getLastSpokenText().replaceAll("\\s+", " ").trim());
        ListView list = (ListView) overlay.findViewById(R.id.notifications);
        List<String> texts = rows(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ann", "Ben", "Dan", "Eve is driving", "Eve")));
        // Row 0 is rendered into row 1's view; the text must match a fresh row 0, proving the
        // adapter rebinds recycled views.
        View recycled = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals(text(list.getAdapter().getView(0, null, list).findViewById(R.id.textView)),
                text(recycled.findViewById(R.id.textView)));

        // Position 2 is the SMS, after the two calls, so clicking it reads the message aloud.
        list.performItemClick(null, 2, 0);
        assertEquals("Dan says running late", shadowOf(tts).getLastSpokenText().trim());
        // Position 0 is a call; clicking it dials and flags that call as dialled in the database.
        list.performItemClick(null, 0, 0);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        Cursor dialled = db.getCallsForNumber(call.getData().getSchemeSpecificPart(), TRIP);
        dialled.moveToFirst();
        assertEquals(1, dialled.getInt(dialled.getColumnIndex(DatabaseHandler.KEY_CALL_DIALED)));
        assertEquals(2, list.getAdapter().getCount());          // the chats were consumed by the last load

        overlay.findViewById(R.id.play).performClick();
        // Only a notification whose package equals the configured music package updates the track
        // title.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("TaxiNotification")      // NotificationReceiver's in-process copy
                .putExtra("package", "com.example.player").putExtra("title", "Song"));
        Host.settle();
        assertEquals("Song", text(overlay, R.id.music_track));

        overlay.findViewById(R.id.myFAB).performClick();
        // The emergency button opens a confirmation dialog; yes dials the number asserted below.
        Dialog emergency = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to call Police ?", text(emergency.findViewById(R.id.topic)));
        emergency.findViewById(R.id.yes).performClick();
        assertEquals("tel:100", started().getDataString());

        // button2 sends the user to the home screen and finishes the overlay while driving.
        overlay.findViewById(R.id.button2).performClick();
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(overlay.isFinishing());

        // After an Intermediate Stop the same button is relabelled and opens the summary instead.
        post("Intermediate Stop", 0, null);
        assertEquals("SHOW SUMMARY", text(overlay, R.id.button2));
        overlay.findViewById(R.id.button2).performClick();
        Host.settle();
        assertNotNull(overlay.findViewById(R.id.summarylayout));
    }

    /** A UK user: the dialer and navigation are blocked while the car moves. */
    private void ukUser() {
        // COUNTRY "gb" in the UserInfo file turns on the moving-car blocks for the dialer and
        // navigation.
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("COUNTRY", "gb").commit();
    }

    private static Location at(double lat, double lng) {
        // The "gps" provider name only labels the fix; the tests need just latitude and longitude.
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void speedDial() throws Exception {
        phoneWithContacts();
        ukUser();
        // Stored as "fay green"; the grid shows only the capitalised first word, "Fay".
        db.saveSpeedDial("fay green", "5550103");
        Activity overlay = new Host().open(driveIntent(true));
        GridView grid = (GridView) overlay.findViewById(R.id.fav_contacts);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Fay", text(first.findViewById(R.id.contact_name)));
        // Unfilled slots show the "Add from settings" placeholder.
        assertTrue(rows(grid).contains("Add from settings"));
        grid.performItemClick(first, 0, 0);
        assertEquals("tel:5550103", started().getDataString());
        // A recycled view from a filled slot must be reset to the placeholder text for slot 3.
        View reused = grid.getAdapter().getView(3, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals("Add from settings", text(reused.findViewById(R.id.contact_name)));

        // At a driving speed the dialer button starts a blocking screen tagged with the call
        // fragment's tag instead of the dialer.
        post("Driving", 2, null);
        overlay.findViewById(R.id.open_dialer).performClick();
        Intent blocked = started();
        assertEquals(MasterDriveModeFragment.callFragmentTag, blocked.getStringExtra("from"));
        // Opening the blocked intent shows the fast-driving message; its back button finishes that
        // screen.
        Activity fast = new Host().open(blocked);
        assertTrue(text(fast, R.id.fast_driving_message).startsWith("The dialer can't be opened"));
        fast.findViewById(R.id.fast_driving_back).performClick();
        assertTrue(fast.isFinishing());

        // Once the car has stopped, the same button opens the real dialer with ACTION_DIAL.
        post("Intermediate Stop", 0, null);
        overlay.findViewById(R.id.open_dialer).performClick();
        assertEquals(Intent.ACTION_DIAL, started().getAction());
    }

    @Test
    public void savedPlaces() throws Exception {
        ukUser();
        // Home is user-defined and Office learned; both are listed with their drive times.
        place("Home", "12.9716", "77.5946", true);
        place("Office", "12.9352", "77.6245", false);
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=12.9716,77.5946"))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo mapsApp = new ResolveInfo();
        mapsApp.activityInfo = new ActivityInfo();
        mapsApp.activityInfo.packageName = maps.getPackage();
        // Registering a resolver for the navigation intent makes the package manager report an app
        // able to handle it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(maps, mapsApp);

        Activity overlay = new Host().open(driveIntent(true));
        // From this position each place row gets an estimated drive time.
        post("Driving", 2, at(12.8456, 77.6603));
        ListView places = (ListView) overlay.findViewById(R.id.fav_locations);
        assertEquals(Arrays.asList("Home", "47 Minutes Drive", "Office", "32 Minutes Drive"), rows(places));
        // A position next to Home turns its drive time into "Nearby".
        post("Driving", 2, at(12.9720, 77.5950));
        assertEquals("Nearby", rows(places).get(1));

        // Clicking a place starts navigation to its stored coordinates in the maps package.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        Intent navigate = started();
        assertEquals("google.navigation:q=12.9716,77.5946", navigate.getDataString());
        assertEquals("com.google.android.apps.maps", navigate.getPackage());

        // While driving, the navigation button is blocked like the dialer, with the map fragment's
        // tag.
        overlay.findViewById(R.id.open_navigation).performClick();
        assertEquals(MasterDriveModeFragment.mapFragmentTag, started().getStringExtra("from"));
    }

    /** A favourite (user-defined) or learned place as the settings and the trip end store it. */
    private void place(String tag, String lat, String lng, boolean userDefined) {
        // MessageInfo fields carry a place: the date holds the name, body and sender the latitude
        // and longitude, key the tag, and read whether it is user-defined.
        MessageInfo place = new MessageInfo();
        place.setDate(tag + " Road");
        place.setBody(lat);
        place.setSender(lng);
        place.setKey(tag);
        place.setRead(userDefined);
        db.addSpeedLocation(place);
    }

    /** MotionDetectionService.pushSummaryScreen at the Final Stop. */
    private Intent summaryIntent() {
        // SHOW_DRIVEMODE false with a Final Stop state opens the overlay directly on the summary.
        return new Intent(app, OverlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("SHOW_DRIVEMODE", false).putExtra("currentstate", "Final Stop").putExtra("speedstate", 0)
                .putExtra("mode", "day").putExtra("TRIP_ID", TRIP);
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void summary() throws Exception {
        phoneWithContacts();
        long now = System.currentTimeMillis();
        // Five minutes earlier, so the row reads "5 minutes ago".
        missedImportantCall("5550101", now - 5 * 60000);
        // An ordinary call from a number with no contact, listed by raw number with "0 minutes
        // ago".
        TripSummary other = new TripSummary(0, "Incoming", false, "5550199", 0, TRIP, false);
        other.setStartTime(now);
        db.saveCallDetails(other);
        db.saveVoicemail(TRIP, "5550102", "https://voicemail.example/1");
        chatFromEve();
        settings().edit().putLong("current_trip_start_time", now - 2 * 60000).commit();
        // A connected Wi-Fi network is reported for this test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 2 is posted so the test can check that the summary's dialog cancels it.
        notifications.notify(2, new Notification());

        Activity overlay = new Host().open(summaryIntent());
        ListView list = (ListView) overlay.findViewById(R.id.notifications);
        assertEquals(Arrays.asList("Ann", "5 minutes ago", "A", "5550199", "0 minutes ago", "5", "Ben", "Eve", "Eve is driving"),
                rows(list));
        // Clicking the first row calls the missed caller back.
        list.performItemClick(null, 0, 0);
        assertEquals("tel:5550101", started().getDataString());

        // Answering no cancels notification 2 and writes logs.zip; the file is polled because it
        // may appear only after the click returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertNull(shadowOf(notifications).getNotification(2));
        Waits.until(() -> new File(app.getExternalFilesDir(null), "logs.zip").exists());

        // The sample's location is what the parking and favourite-place forms save.
        post("Final Stop", 0, at(12.9716, 77.5946));
        overlay.findViewById(R.id.parkingLayout).performClick();
        ((TextView) overlay.findViewById(R.id.noteTextView)).setText("Level 2");
        overlay.findViewById(R.id.saveParking).performClick();
        Cursor parking = db.getParkingHistory();
        assertTrue(parking.moveToFirst());
        // The parking location is stored as "lat,lng" text, together with the typed note.
        assertEquals("12.9716,77.5946", parking.getString(parking.getColumnIndex(DatabaseHandler.KEY_PARKING_LOCATION)));
        assertEquals("Level 2", parking.getString(parking.getColumnIndex(DatabaseHandler.KEY_PARKING_NOTE)));

        overlay.findViewById(R.id.favlocationlayout).performClick();
        ((TextView) overlay.findViewById(R.id.saveLocationTag)).setText("Gym");
        overlay.findViewById(R.id.saveFavLoc).performClick();
        Cursor places = db.getAllSpeedLocations();
        assertTrue(places.moveToFirst());
        // The saved place gets the street name from address lookup, plus the typed tag.
        assertEquals("MG Road", places.getString(places.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME)));
        assertEquals("Gym", places.getString(places.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME_TAG)));

        // Driving again swaps the summary back to the pager and announces the master fragment by
        // broadcast.
        post("Driving", 2, null);
        assertNotNull(overlay.findViewById(R.id.vpPager));
        assertTrue(broadcast("USE_MASTER_FRAGMENT_INSTANCE"));

        post("Final Stop", 0, null);
        // Using the phone from the summary broadcasts the swipe, opens HomeActivity and finishes
        // the overlay.
        overlay.findViewById(R.id.usePhoneButton).performClick();
        assertTrue(broadcast("SUMMRY_SWIPE"));
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void summaryRatingPrompt() throws Exception {
        // With this flag set the summary opens with the rating dialog.
        settings().edit().putBoolean("showRatingPopup", true).commit();
        Activity overlay = new Host().open(summaryIntent());
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.rate_now).performClick();
        // Rate now opens the store page for this package, sets rateNow and clears showRatingPopup
        // so the prompt does not return.
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
        assertTrue(settings().getBoolean("rateNow", false));
        assertFalse(settings().getBoolean("showRatingPopup", true));

        // The empty summary's placeholder goes once a notification arrives.
        missedImportantCall("5550101", System.currentTimeMillis());
        // The new sample reloads the summary list, which now has a row, so both empty-state
        // layouts are hidden.
        post("Final Stop", 0, null);
        assertEquals(View.GONE, overlay.findViewById(R.id.emptyNotificationLayoutCoffee).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.emptyNotificationLayoutOffline).getVisibility());
    }

    /** DummyActivity as MotionDetectionService.startCallForwarding starts it: max 1 sends "Kill", max 2 "Disable". */
    private Activity forwarding(String kill, String ivrNumber) {
        // setup runs the full create-to-visible lifecycle, so the activity acts on its extras
        // before this returns.
        return Robolectric.buildActivity(DummyActivity.class, new Intent(app, DummyActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("KILL", kill)
                .putExtra("TRIP_ID", TRIP).putExtra("IVR_NUMBER", ivrNumber).putExtra("OPERATOR", "Airtel")).setup().get();
    }

    private String dialled(Activity a) {
        // Reads this activity's own started-activity queue rather than the application's.
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part is the dialled string without its "tel:" scheme.
        return call.getData().getSchemeSpecificPart();
    }

    @Test
    public void callForwarding() throws Exception {
        // Without CALL_PHONE the activity asks for a retry by broadcast and finishes without
        // dialling.
        Activity noPermission = forwarding("Kill", "+915550100200");
        assertTrue(broadcast("RETRY_CALL_FORWARDING"));
        assertTrue(noPermission.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Clearing the broadcasts lets the assertFalse below see only broadcasts sent after the
        // permission was granted.
        shadowOf(app).clearBroadcastIntents();
        // With no carrier set, "Kill" dials the enable code wrapped around the IVR number and
        // "Disable" dials the cancel code.
        assertEquals("**67*+915550100200#", dialled(forwarding("Kill", "+915550100200")));
        assertEquals("##67#", dialled(forwarding("Disable", "+915550100200")));
        // A carrier preference switches to that carrier's code format, "*71" followed by the
        // number.
        settings().edit().putString("mobileCarrier", "verizon_us").commit();
        assertEquals("*71+15550100", dialled(forwarding("Kill", "+15550100")));
        assertFalse(broadcast("RETRY_CALL_FORWARDING"));

        // An empty IVR number starts no call and asks for a retry again.
        assertNull(shadowOf(forwarding("Kill", "")).getNextStartedActivity());
        assertTrue(broadcast("RETRY_CALL_FORWARDING"));
    }
}
