/*
 * Robolectric tests for HomeActivity and the screens reached from its drawer and dashboard. Before
 * each test a fresh user is created on the backend through the app's user-data API, and the
 * UserInfo prefs and a stored user row are written to match. home() follows the intent
 * SplashScreen starts into HomeActivity, lets the caller act on the dashboard fragment before it
 * is drawn, and brings the activity up to visible. Helpers read the fragment shown in
 * fragment_container, build list rows, click items and answer started activities. The Phone
 * provider fakes the call log, contacts, gallery and contact emails. The tests check Settings
 * prefs, DatabaseHandler rows, started intents, toasts, logs and data read back from the backend.
 */
package co.calvirio.drivesafe.home;

import android.Manifest;
import android.accounts.*;
import android.app.*;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.*;
import android.net.Uri;
import android.provider.*;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.google.android.gms.location.places.ui.PlacePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import co.calvirio.drivesafe.*;
import co.calvirio.drivesafe.activity.*;
import co.calvirio.drivesafe.adapter.AppActivity;
import co.calvirio.drivesafe.new_setup.New_Signup_Activity;
import co.calvirio.drivesafe.services.*;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;
import ids.life.getUserData.model.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity and its drawer screens, reached from the launcher for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Static, so it keeps counting across tests in the run. Each sign-in gets a new phone and
     * email: "555020" first, then "555021", and so on.
     */
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Returned by the backend when the user is created; later asserts use them to read the user's
     * data back from the server.
     */
    private String uid, sessionKey;

    /** Leaves the server, prefs and store as the signup flow does (SignupFragment.saveSession). */
    @Before
    public void signIn() throws Exception {
        String phone = "55502" + (users++);
        // The API call is executed in place, so the id, session key and referral code exist before
        // any prefs or rows are written.
        SuccessErrorObject created = ApplicationClass.getUserDataApi().createuser(new UserDetailsBean()
                .setEmail(phone + "@example.org").setFirstName("Ann").setPhonePrimary(phone).setGender("female").setPassword("secret")).execute();
        uid = created.getId();
        sessionKey = created.getSessionKey();
        // isLogOut must be false here: the signup-redirect test shows that a true flag sends
        // HomeActivity straight to signup.
        userPrefs().edit().putString("Email", phone + "@example.org").putString("phone", phone).putString("uid", uid)
                .putString("sessionkey", sessionKey).putBoolean("isLogOut", false).commit();
        SummaryEntry e = new SummaryEntry(phone + "@example.org");
        e.setContactName(phone);
        e.setDescription(sessionKey);
        e.setRingtone(uid);
        e.setName("Ann");
        // Stored through setAddress but read back as the blood group column, which the
        // date-of-birth test asserts stays "O+".
        e.setAddress("O+");
        e.setSummary("female");
        e.setPhone("1000000001");
        e.setRead(true);
        e.setLabel(created.getReferalCode());
        // Shown as the overall safety score on the drive stats screen ("7.5").
        e.setSubtitle("7.5");
        e.setCount(120);
        // An expiry stamp 120 days ahead (120 × 86,400,000 ms per day), matching setCount(120).
        e.setSender(String.valueOf(System.currentTimeMillis() + 120L * 86400000L));
        db().saveUser(e);
    }

    private DatabaseHandler db() {
        return DatabaseHandler.getInstance(app);
    }

    private Object setting(String key) {
        // Returns the raw stored object, so asserts compare Booleans and Strings as saved; null
        // when the key was never written.
        return app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getAll().get(key);
    }

    private SharedPreferences userPrefs() {
        return app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /**
     * HomeActivity as the launcher reaches it (SplashScreen starts it). The dashboard it adds is taken out before it
     * is drawn: HomeFragmentV2.onCreateView stops at its hidden colour literals (Color.parseColor("")).
     */
    private HomeActivity home(Intent extras) {
        return home(extras, d -> d.getFragmentManager().beginTransaction().remove(d).commit());
    }

    private HomeActivity home() {
        return home(new Intent());
    }

    /** Runs beforeDrawn on the attached dashboard, whose panels replace it, then shows the activity. */
    private HomeActivity home(Intent extras, Consumer<HomeFragmentV2> beforeDrawn) {
        // Splash is run to completion, and its next started intent is reused, so HomeActivity
        // receives exactly the extras and component Splash chose.
        Intent intent = shadowOf(Robolectric.buildActivity(SplashScreen.class).setup().get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent.putExtras(extras)).create();
        HomeActivity home = controller.get();
        // create() only queues the dashboard's transaction; executing it attaches homeFragment
        // before beforeDrawn runs.
        home.getSupportFragmentManager().executePendingTransactions();
        beforeDrawn.accept(home.homeFragment);
        // Runs whatever beforeDrawn committed, whether a removal or a replacement, before the
        // activity starts and draws anything.
        home.getSupportFragmentManager().executePendingTransactions();
        controller.start().postCreate(null).resume().visible();
        Host.settle();
        return home;
    }

    /** What the dashboard's "customise assistant" rows do. */
    private static void open(HomeFragmentV2 dashboard, Fragment screen) {
        // Added to the back stack, so back returns to the dashboard, as the ride-history test
        // relies on.
        dashboard.getFragmentManager().beginTransaction().replace(R.id.fragment_container, screen).addToBackStack(null).commit();
    }

    private static View shown(HomeActivity home) {
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Null when the container is empty, as it is once the default pre-draw step has removed
        // the dashboard.
        return shown == null ? null : shown.getView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View row(View screen, int list, int position) {
        ListView rows = screen.findViewById(list);
        // Builds a fresh row with a null convert view, independent of what the ListView has laid
        // out.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static void click(View screen, int list, int position) {
        ListView rows = screen.findViewById(list);
        // The click passes that fresh row as the view and the position as the id.
        rows.performItemClick(row(screen, list, position), position, position);
        Host.settle();
    }

    private void pick(HomeActivity home, Intent answer) {
        // Answers the most recent startActivityForResult with RESULT_OK and the given data, as the
        // picker would.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        Host.settle();
    }

    private static Intent contact(String number) {
        // The number is the URI's last segment, which the Phone provider echoes back as the
        // contact name "Friend " + number.
        return new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, number));
    }

    @Test
    public void sessionGateOpensHomeAndStartsDetection() throws Exception {
        HomeActivity home = home();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        assertEquals(uid, registration.getStringExtra("userid"));
        assertEquals(DetectDrivingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CALL_LOG));
    }

    /**
     * The phone's call log, contacts and gallery: seven numbers called, each one a saved contact named after its
     * number; every picture is the file {@link #picture}.
     */
    public static class Phone extends ContentProvider {
        /**
         * The picture file the gallery query reports as a file path; each test that queries the
         * gallery sets it first.
         */
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A gallery query returns one row. When the first projected column is DATA it holds
            // the picture's path; otherwise it holds "0".
            if (uri.getAuthority().equals(MediaStore.AUTHORITY)) {
                MatrixCursor file = new MatrixCursor(projection);
                file.addRow(new Object[]{projection[0].equals(MediaStore.Images.Media.DATA) ? picture.getPath() : "0"});
                return file;
            }
            if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
                MatrixCursor calls = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.COUNTRY_ISO});
                // Seven numbers, "2025550110" to "2025550116", each tagged with US as its country.
                for (int i = 0; i < 7; i++) {
                    calls.addRow(new Object[]{"20255501" + (10 + i), "US"});
                }
                return calls;
            }
            if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
                MatrixCursor emails = new MatrixCursor(projection);
                // Emails exist only for the one Google account. Contact 2 has two addresses, which
                // the invite test uses to show how duplicates per contact are handled.
                if (args[1].equals("ann@gmail.com")) {
                    emails.addRow(new Object[]{1, "Bob", "bob@example.org"});
                    emails.addRow(new Object[]{2, "Cy", "cy@example.org"});
                    emails.addRow(new Object[]{2, "Cy", "cy@work.example"});
                }
                return emails;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Any other lookup is a saved contact named after its number: ".../2025550142" gives
            // "Friend 2025550142".
            contact.addRow(new Object[]{"Friend " + uri.getLastPathSegment(), uri.getLastPathSegment()});
            return contact;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void firstRunSeedsSpeedDialsAndTripLocations() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(Phone.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        DatabaseHandler db = db();
        saveTrip();
        home(new Intent().putExtra("populateRecentCalls", true));
        // Seeding runs off the main thread; the test waits until its dialog is gone and both trip
        // locations are saved.
        Waits.until(() -> CommonMethods.dialog == null && count(db.getAllSpeedLocations()) == 2);
        Cursor dials = db.getSpeedDials();
        // Seven numbers were called, but only six speed dials are stored.
        assertEquals(6, dials.getCount());
        dials.moveToFirst();
        // The call-log number is formatted with its US country code before lookup, so "2025550110"
        // becomes "+12025550110" and the contact is named "Friend +12025550110".
        assertTrue(dials.getString(dials.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NAME)).startsWith("Friend +1202555011"));
        Cursor places = db.getAllSpeedLocations();
        places.moveToFirst();
        // The place name comes from the geocoder shadow; the row carries the trip's start latitude
        // and its trip id.
        assertEquals("MG Road", places.getString(places.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME)));
        assertEquals("12.9716", places.getString(places.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT)));
        assertEquals("trip-9", places.getString(places.getColumnIndex(DatabaseHandler.TRIP_ID)));
    }

    /** A geocoder that finds no address anywhere (answers null). */
    @Implements(Geocoder.class)
    public static class NoAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // A null address list, not an empty one; the next test checks that seeding still
            // finishes and saves no place.
            return null;
        }
    }

    @Test
    @Config(shadows = NoAddressGeocoder.class)
    public void firstRunSeedingFinishesWhenTheGeocoderFindsNoAddress() throws Exception {
        saveTrip();
        home(new Intent().putExtra("populateRecentCalls", true));
        // LOADING is broadcast when seeding ends, so this marks completion even though no place
        // was saved.
        Waits.until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "LOADING".equals(i.getAction())));
        assertEquals(0, count(db().getAllSpeedLocations()));
    }

    /** A 25-minute, 5 km trip that ended now, scored 80. */
    private void saveTrip() {
        // The arguments are trip id, start an hour ago, end now, a duration field of "25", start
        // and end coordinates, and a distance of 5000 m.
        MessageDetails trip = new MessageDetails("trip-9", String.valueOf(System.currentTimeMillis() - 3600000),
                String.valueOf(System.currentTimeMillis()), "25", "12.9716,77.5946", "12.9352,77.6245", "5000", null, null);
        // The trip's score, "80".
        trip.setSubject("80");
        db().saveTrip(trip, true);
    }

    private static String logged(String text) {
        // The first log line under the app's tag that contains the text, or null if none does yet.
        return ShadowLog.getLogsForTag("Calvirio").stream().map(l -> l.msg).filter(m -> m.contains(text)).findFirst().orElse(null);
    }

    private static int count(Cursor c) {
        // Reads the count, then closes the cursor so tests can call it repeatedly inside wait
        // conditions.
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * The drawer entries sit in the navigation header view; after the click, the view of the
     * fragment now shown is returned.
     */
    private View drawer(HomeActivity home, int entry) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(entry).performClick();
        Host.settle();
        return shown(home);
    }

    @Test
    public void drawerOpensProfileAboutFaqVideoFeedbackAndHome() throws Exception {
        HomeActivity home = home();
        assertEquals("Ann", text(drawer(home, R.id.profile), R.id.name));
        assertEquals("2.0.6", text(drawer(home, R.id.about_us), R.id.version));
        WebView faq = drawer(home, R.id.faq).findViewById(R.id.webView_faq);
        assertEquals("file:///android_asset/faq1.html", shadowOf(faq).getLastLoadedUrl());

        View feedback = drawer(home, R.id.feedback);
        feedback.findViewById(R.id.get_started).performClick();
        // Submitting without a rating only shows a toast; nothing is sent.
        assertEquals("Please select rating value.", ShadowToast.getTextOfLatestToast());
        ComponentName mail = new ComponentName("com.example.mail", "Compose");
        // A fake mail app is registered with a mailto filter, so the feedback's send intent
        // resolves to an activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        ((RadioButton) feedback.findViewById(R.id.value4)).setChecked(true);
        feedback.findViewById(R.id.get_started).performClick();
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals("hello@mail.example", sent.getData().getSchemeSpecificPart());
        assertEquals("User feedback from Ann", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body holds the chosen rating and, when nothing was typed, a fixed placeholder line.
        assertEquals("Value = 4\n\nFeedback = User Did not enter anything", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedbackdonelayout).getVisibility());

        drawer(home, R.id.video);
        assertEquals(YoutubeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.home).performClick();
        Host.settle();
        // The home entry clears the back stack built by the earlier drawer screens.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void profilePictureIsPickedStoredAndUploaded() throws Exception {
        Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 60×60 PNG, so the picked image can be decoded, stored and uploaded.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Phone.picture = new File(app.getCacheDir(), "me.png");
        java.nio.file.Files.write(Phone.picture.toPath(), png.toByteArray());
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // The picked gallery URI is served from the same PNG bytes when the app opens it as a
        // stream.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        HomeActivity home = home();
        drawer(home, R.id.imageView);
        // Without storage permission, the first click only shows a dialog; the pick starts only
        // after the permission is granted.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.continue_setup) != null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        drawer(home, R.id.imageView);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(picked));
        Host.settle();
        assertTrue(db().getUserImage().length > 0);
        Waits.until(() -> logged("uploaded") != null);
        // The upload log names a path built from the user's uid with a ".PNG" suffix.
        assertTrue(logged("uploaded").endsWith(" as calvirio_profile_pictures/" + uid + ".PNG"));
    }

    @Test
    public void dashboardNavigatesToParkingAndOpensItsPanels() throws Exception {
        Location parked = new Location("");
        parked.setLatitude(12.97);
        parked.setLongitude(77.59);
        HomeActivity home = home(new Intent(), d -> {
            // Runs before the dashboard is drawn: the navigation intent is started, then the trips
            // screen replaces the dashboard.
            d.navigateToLocation(parked);
            d.showTripsFragment();
        });
        Intent navigation = shadowOf(home).getNextStartedActivity();
        // The destination is sent as "q=lat,lng" in a navigation URI, and the intent is pinned to
        // the maps package.
        assertEquals("google.navigation:q=12.97,77.59", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        // With no saved trips the rides count shows "0".
        assertEquals("0", text(shown(home), R.id.number_of_rides));
    }

    /**
     * Unlike AdapterTest, this declares a receiver component with an ACTION_MEDIA_BUTTON intent
     * filter, so a receiver query finds it.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        ComponentName receiver = new ComponentName(pkg, pkg + ".MediaButtons");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    @Test
    public void musicPlayerChoiceIsSavedAndNavigationAppIsGoogleMaps() throws Exception {
        install("com.example.notes", "Notes");
        install("com.spotify.music", "Spotify");
        HomeActivity home = home(new Intent(), d -> open(d, new SelectMusicPlayerFragment()));
        // Both installed packages have media-button receivers, yet only one is listed.
        assertEquals(1, ((ListView) shown(home).findViewById(R.id.musicPlayerList)).getAdapter().getCount());
        click(shown(home), R.id.musicPlayerList, 0);
        // Choosing a row saves both the label and the package in the Settings prefs.
        assertEquals("Spotify", setting(SplashScreen.defaultMusicAppKey));
        assertEquals("com.spotify.music", setting(SplashScreen.defaultMusicPackageKey));
        open(home.homeFragment, new SelectNavigationAppFragment());
        Host.settle();
        View maps = row(shown(home), R.id.musicPlayerList, 0);
        assertEquals("Google Maps", text(maps, R.id.musicPlayerName));
    }

    @Test
    public void emergencyContactIsPoliceByCountryOrOnePickedContact() throws Exception {
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        userPrefs().edit().putString("COUNTRY", "us").commit();
        HomeActivity home = home(new Intent(), d -> open(d, new SelectEmergencyContactFragment()));
        // Only the row is built before the assert, so the default emergency number ("911" for
        // country "us") is written while the list's first row is built.
        row(shown(home), R.id.emergencyContactList, 0);
        assertEquals("911", setting(SplashScreen.defaultEmergencyContactNumberKey));
        shown(home).findViewById(R.id.addEmergencyContacts).performClick();
        pick(home, contact("2025550142"));
        assertEquals("Friend 2025550142", setting(SplashScreen.defaultEmergencyContactKey));
        assertEquals("2025550142", setting(SplashScreen.defaultEmergencyContactNumberKey));
        // Once one contact is picked, the add button is hidden.
        assertEquals(View.GONE, shown(home).findViewById(R.id.addEmergencyContacts).getVisibility());
        // Deleting the picked contact, then rebuilding row 0, puts the default back, now saved
        // under the name "Police".
        row(shown(home), R.id.emergencyContactList, 1).findViewById(R.id.deleteContact).performClick();
        row(shown(home), R.id.emergencyContactList, 0);
        assertEquals("Police", setting(SplashScreen.defaultEmergencyContactKey));
    }

    @Test
    public void savedContactsFillSixSlotsAndRefuseDuplicates() throws Exception {
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        DatabaseHandler db = db();
        db.saveSpeedDial("Bob", "2025550111");
        HomeActivity home = home(new Intent(), HomeFragmentV2::showSaveContactsFragment);
        // The list always shows six slots, even with only one dial saved.
        assertEquals(6, ((ListView) shown(home).findViewById(R.id.contactListView)).getAdapter().getCount());
        click(shown(home), R.id.contactListView, 1);
        // The picked number "202 555-0122" is stored with its spaces and dash removed, as
        // "2025550122".
        pick(home, contact("202 555-0122"));
        click(shown(home), R.id.contactListView, 2);
        pick(home, contact("2025550111"));
        assertEquals("This contact is already added", ShadowToast.getTextOfLatestToast());
        // Slot 0 held the pre-saved dial. Picking into it replaces that entry, so the total stays
        // at two and the pre-saved number is gone.
        click(shown(home), R.id.contactListView, 0);
        pick(home, contact("2025550133"));
        Cursor dials = db.getSpeedDials();
        assertEquals(2, dials.getCount());
        dials.moveToFirst();
        assertEquals("2025550133", dials.getString(dials.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NUMBER)));
        dials.moveToNext();
        assertEquals("2025550122", dials.getString(dials.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NUMBER)));
        dials.close();
    }

    private static Intent place(String id, double latitude) {
        // Extras as the place picker returns them; the name is "Office " + id and the longitude is
        // fixed.
        return new Intent().putExtra(PlacePicker.EXTRA_PLACE_ID, id).putExtra(PlacePicker.EXTRA_PLACE_NAME, "Office " + id)
                .putExtra(PlacePicker.EXTRA_LATITUDE, latitude).putExtra(PlacePicker.EXTRA_LONGITUDE, 77.59);
    }

    @Test
    public void savedDestinationsAddPickedPlacesOnce() throws Exception {
        HomeActivity home = home(new Intent(), HomeFragmentV2::showSavedLocationFragment);
        shown(home).findViewById(R.id.add_saved_location).performClick();
        pick(home, place("p1", 12.97));
        View saved = row(shown(home), R.id.saved_locations_list, 0);
        assertEquals("Office p1", text(saved, R.id.headerDetails));
        shown(home).findViewById(R.id.add_saved_location).performClick();
        // The same place id again is refused with one toast.
        pick(home, place("p1", 12.97));
        assertEquals("This location is already added", ShadowToast.getTextOfLatestToast());
        shown(home).findViewById(R.id.add_saved_location).performClick();
        // A new id only 0.0001 degrees of latitude away is refused with a different toast, so
        // places are also compared by position.
        pick(home, place("p2", 12.9701));
        assertEquals("Location already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(db().getUserDefinedLocations()));
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void rideHistoryOpensTripDetailWithAddressesAndRoute() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        saveTrip();
        HomeActivity home = home(new Intent(), HomeFragmentV2::showTripsFragment);
        assertEquals("1", text(shown(home), R.id.number_of_rides));
        // 5000 m shows as "5" km. "0.23" hours matches the 14.0 minutes the ride row shows (14 /
        // 60 ≈ 0.233).
        assertEquals("5", text(shown(home), R.id.number_of_kms));
        assertEquals("0.23", text(shown(home), R.id.number_of_hours));
        assertEquals("75", text(shown(home), R.id.safety_score));
        assertEquals("14.0 Min", text(row(shown(home), R.id.tripsList, 1), R.id.totalTripTime));
        click(shown(home), R.id.tripsList, 1);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tripDetailViewFragment") instanceof TripDetailFragment);
        assertEquals("MG Road", text(shown(home), R.id.startLocationText));
        // The trip detail requests a route in the background; the test waits for the log line that
        // marks its response.
        Waits.until(() -> logged("Inside Process response") != null);
        Calendar early = Calendar.getInstance();
        early.set(Calendar.HOUR_OF_DAY, 0);
        early.set(Calendar.MINUTE, 5);
        String start = String.valueOf(early.getTimeInMillis());
        MessageDetails night = new MessageDetails("trip-0", start, start, "5", "12.9716,77.5946", "12.9352,77.6245", "1000", null, null);
        night.setSubject("80");
        // A trip starting at 00:05 today is saved while the detail screen is open, so the list
        // rebuilt on back must include it.
        db().saveTrip(night, true);
        home.onBackPressed();
        Host.settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TripsListViewFragment);
        ListView rides = shown(home).findViewById(R.id.tripsList);
        // The list's last row whose body equals the night trip's start time is taken.
        int atNight = IntStream.range(0, rides.getCount())
                .filter(i -> start.equals(((AlertInfo) rides.getItemAtPosition(i)).getBody())).max().getAsInt();
        assertEquals("12:05 AM", text(row(shown(home), R.id.tripsList, atNight), R.id.timeDetails));
    }

    @Test
    public void profileDateOfBirthIsSavedLocallyAndSentWithTheUid() throws Exception {
        HomeActivity home = home();
        View profile = drawer(home, R.id.profile);
        profile.findViewById(R.id.edit).performClick();
        Host.settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so (2000, 2, 7) is 7 March 2000, which is stored day first as
        // "7/3/2000".
        picker.updateDate(2000, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        profile.findViewById(R.id.done).performClick();
        DatabaseHandler db = db();
        // Saving is asynchronous; the stored row's SYNCED flag turns 1 once the backend has
        // accepted the change.
        Waits.until(() -> {
            Cursor user = db.getUserById(uid);
            boolean synced = user.moveToFirst() && user.getInt(user.getColumnIndex(DatabaseHandler.SYNCED)) == 1;
            user.close();
            return synced;
        });
        Cursor user = db.getUserById(uid);
        user.moveToFirst();
        assertEquals("7/3/2000", user.getString(user.getColumnIndex(DatabaseHandler.DATE_OF_BIRTH)));
        assertEquals("O+", user.getString(user.getColumnIndex(DatabaseHandler.BLOOD_GROUP)));
        user.close();
        assertEquals("7/3/2000", ApplicationClass.getUserDataApi().doFDR(uid, sessionKey).execute().getUserDetailsBean().getDob());
        String email = userPrefs().getString("Email", null);
        // The password still verifies after the profile update, so the update did not change it.
        assertTrue(ApplicationClass.getUserDataApi().verifyCredentials(email, "secret", "0").execute().getAvailable());
    }

    @Test
    public void rateReminderOpensThePlayStoreAndStopsItself() throws Exception {
        PendingIntent reminder = PendingIntent.getBroadcast(app, 1000, new Intent(app, AlarmReciever.class), 0);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Repeats every 259,200,000 ms (3 days), under the same request code AlarmReciever's
        // intent uses, so the app's cancellation can match it.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 259200000L, reminder);
        new AlarmReciever().onReceive(app, new Intent());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The posted notification's content intent is unwrapped and used to start RateActivity as
        // a tap would.
        Intent rate = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        RateActivity activity = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
        assertEquals("market://details?id=co.calvirio.drivesafe", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(true, setting("rateNow"));
        // Opening the store page records rateNow, cancels the reminder alarm and finishes the
        // activity.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeFromVersion5RunsItsMigrations() throws Exception {
        userPrefs().edit().putInt("Old_Version", 5).commit();
        // The backend needs an IVR number on record so the migration's IVR update has data to
        // fetch.
        TestApplication.BACKEND.addIvrNumber("2025550100", "KA", true, "female");
        // Sending the package-replaced broadcast to this app's own package triggers the upgrade
        // receiver as a real update would.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        Host.settle();
        DatabaseHandler db = db();
        assertEquals(30, db.getPremiumDaysLeft());
        assertEquals(true, setting("CALL_FORWARDING_DIALOG_ON_UPGRADE"));
        assertEquals(false, setting(SplashScreen.callHandlingKey));
        assertEquals(true, setting("showRatingPopup"));
        assertEquals("Please review settings for call handling during drive", shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals("DetectDrivingService", shadowOf(app).getNextStartedService().getStringExtra("serviceToStart"));
        Waits.until(() -> Boolean.TRUE.equals(setting("IVR_DATABASE_UPDATED")) && count(db.getUnsyncedPayments()) == 0
                && !db.getReferralCode().isEmpty());
        // Once the migrations finish, the stored old version moves from 5 to 29.
        assertEquals(29, userPrefs().getInt("Old_Version", 5));
    }

    @Test
    public void settingsKeepSpeedDialsPlacesEmergencyContactsMusicAndSwitches() throws Exception {
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        install("com.spotify.music", "Spotify");
        HomeActivity home = home();
        View settings = drawer(home, R.id.settings);
        settings.findViewById(R.id.autoReadSMS).performClick();
        // One click turns auto-read SMS off and saves false in the Settings prefs.
        assertEquals(false, setting(SplashScreen.autoReadSmsKey));
        settings.findViewById(R.id.addquickcontact).performClick();
        pick(home, contact("2025550155"));
        assertEquals(1, count(db().getSpeedDials()));
        settings.findViewById(R.id.addfavlocation).performClick();
        pick(home, place("p9", 13.0));
        assertEquals(1, count(db().getUserDefinedLocations()));
        settings.findViewById(R.id.addEmergencyContacts).performClick();
        pick(home, contact("2025550166"));
        // The emergency contact is stored locally, then synced; waiting for no unsynced rows makes
        // the backend read below see it.
        Waits.until(() -> count(db().getEmergencyContacts()) == 1 && count(db().getUnsyncedEmergencyContacts()) == 0);
        List<EmergencyContactsBean> saved = ApplicationClass.getUserDataApi().doFDR(uid, sessionKey).execute().getEmergencyArray();
        assertEquals("Friend 2025550166", saved.get(0).getContactName());
        Fragment settingsScreen = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The same result is delivered twice more by calling the fragment's handler directly with
        // request code 105, taking the total to three stored, synced contacts.
        settingsScreen.onActivityResult(105, Activity.RESULT_OK, contact("2025550177"));
        settingsScreen.onActivityResult(105, Activity.RESULT_OK, contact("2025550188"));
        Waits.until(() -> count(db().getEmergencyContacts()) == 3 && count(db().getUnsyncedEmergencyContacts()) == 0);
        settings.findViewById(R.id.selectMusicApp).performClick();
        Intent choose = shadowOf(home).getNextStartedActivityForResult().intent;
        // AppActivity is built from the intent the settings screen started. Its result is then
        // handed back to the screen as the system would deliver it.
        AppActivity apps = Robolectric.buildActivity(AppActivity.class, choose).setup().get();
        // The item listener is driven with a null view, so the choice depends only on the
        // position.
        apps.getListView().performItemClick(null, 0, 0);
        shadowOf(home).receiveResult(choose, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
        assertEquals("Spotify", text(settings, R.id.musicApp));
        assertEquals("com.spotify.music", setting(SplashScreen.defaultMusicPackageKey));
    }

    @Test
    public void cancelledOrDeregisteredUserGoesToSignupOnce() throws Exception {
        // Each flag on its own must redirect; it is reset before the next pass so the flags do not
        // stack.
        for (String flag : new String[]{"CANCELLED", "deregistred", "isLogOut"}) {
            userPrefs().edit().putBoolean(flag, true).commit();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertTrue(home.isFinishing());
            // Exactly one activity is started: signup, and no second one follows.
            assertEquals(New_Signup_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(home).getNextStartedActivity());
            userPrefs().edit().putBoolean(flag, false).commit();
        }
    }

    @Test
    public void driveSummaryShowsTheNewestRideAndOpensItsSummaryStatsAndAccount() throws Exception {
        saveTrip();
        KeyValue whatsapp = new KeyValue();
        whatsapp.setKey("trip-9");
        whatsapp.setValue("com.whatsapp");
        // A stored notification for the trip, counted as one active notification on the summary.
        db().saveNotification(whatsapp);
        // A call on a different trip id, saved a minute ago.
        TripSummary call = new TripSummary(0, "Incoming", true, "5550101", 0, "trip-8", false);
        call.setStartTime(System.currentTimeMillis() - 60000);
        db().saveCallDetails(call);
        HomeActivity home = home();
        View summary = drawer(home, R.id.drive_summary);
        // The trip scored "80" is shown as "8.0".
        assertEquals("8.0", text(summary, R.id.safety_score));
        assertEquals("1", text(summary, R.id.active_notifs));
        assertEquals("Premium", text(summary, R.id.accountype));
        summary.findViewById(R.id.view_details).performClick();
        Host.settle();
        // The notifications list's second row counts the stored notification.
        assertEquals("1 messages", text(row(shown(home), R.id.notifications_home_screen, 1), R.id.chat_sender_name));
        drawer(home, R.id.drive_summary).findViewById(R.id.drive_stats).performClick();
        Host.settle();
        assertEquals("7.5", text(shown(home), R.id.overall_safety_score));
        // Row 0 shows this week's distance in km; row 2 shows the count "1".
        assertEquals("5", text(row(shown(home), R.id.drive_statistics, 0), R.id.thisWeek));
        assertEquals("1", text(row(shown(home), R.id.drive_statistics, 2), R.id.thisWeek));
        drawer(home, R.id.drive_summary).findViewById(R.id.accountLayout).performClick();
        Host.settle();
        assertEquals("Premium", text(shown(home), R.id.account_plan));
        shown(home).findViewById(R.id.account_upgrade).performClick();
        // The account screen shows the plan and starts the payment screen for a result on upgrade.
        Intent upgrade = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(co.calvirio.drivesafe.setup.Payment.class.getName(), upgrade.getComponent().getClassName());
    }

    @Test
    public void driveSummaryWithoutRidesStartsDetectionAndReopensAfterTheListenerSettings() throws Exception {
        HomeActivity home = home();
        View summary = drawer(home, R.id.drive_summary);
        // With no rides the summary shows its empty layout, and tapping the empty score starts
        // detection through a START_STOP broadcast.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.emptyLayout).getVisibility());
        summary.findViewById(R.id.emptysafetyscore).performClick();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "START_STOP".equals(i.getAction())));
        ComponentName listeners = new ComponentName("com.android.settings", "Listeners");
        // A settings activity is registered for the listener-settings action, so the dialog's
        // enable button can start it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(listeners);
        IntentFilter filter = new IntentFilter("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(listeners, filter);
        summary.findViewById(R.id.enable_notif_listener_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.enable).performClick();
        // Returning from the listener settings replaces the summary with HomeScreenFragment.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Host.settle();
        assertNotSame(summary, shown(home));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeScreenFragment);
    }

    @Test
    public void inviteMailsTheContactsOfTheChosenGoogleAccount() throws Exception {
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@gmail.com", "com.google"));
        HomeActivity home = home();
        View invite = drawer(home, R.id.invite);
        // The first pass runs without GET_ACCOUNTS, and no emails are listed. Granting the
        // permission at the end of the pass makes the second pass list two.
        for (int emails : new int[]{0, 2}) {
            invite.findViewById(R.id.invite_friends).performClick();
            pick(home, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@gmail.com"));
            Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog chosen = ShadowDialog.getLatestDialog();
            assertEquals(emails, ((ListView) chosen.findViewById(R.id.invire_emails)).getAdapter().getCount());
            chosen.findViewById(R.id.selectAll).performClick();
            chosen.findViewById(R.id.send).performClick();
            Intent mail = shadowOf(home).getNextStartedActivity();
            // The mail goes to a fixed compose activity, not through a chooser.
            assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
            // Contact 2's two rows yield only the later address, so each contact adds one address
            // to BCC.
            assertEquals(emails == 0 ? "[]" : "[bob@example.org, cy@work.example]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_BCC)));
            chosen.dismiss();
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        }
    }
}
