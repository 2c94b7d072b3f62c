/*
 * Drives the new-user signup and login screens from launch, mostly through view clicks and dialog
 * buttons, checking the fragments shown, toasts, started intents and what ends up in preferences
 * and the local database. Helpers build the path in order: enterPhone reaches the OTP screen and
 * returns the server's OTP, enterOtp submits a code, reachSignup fills in the signup form, and
 * throughAssistant completes the notification and call-forwarding steps. Because
 * shadowOf(...).getNextStartedActivity() removes each intent it returns, intents must be read in
 * the order the screens start them.
 */
package co.calvirio.drivesafe.new_setup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.Host;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.TestApplication;
import co.calvirio.drivesafe.Waits;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.home.HomeActivity;
import ids.life.getUserData.model.EmergencyContactsBean;
import ids.life.getUserData.model.UserDetailsBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signup / login flow of a new user, from the launcher, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignupFlowTest {

    /**
     * Host launches the activity and offers settle and print helpers; every click here is followed
     * by settle, so callers can check the result at once.
     */
    private final Host host = new Host();
    private New_Signup_Activity activity;

    @Before
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        // The SIM country is set to "in" before launch, so the activity sees an Indian SIM from
        // the start.
        activity = (New_Signup_Activity) host.launch();
    }

    /**
     * Phone and OTP entry live in fragment_container, while landing, terms, signup and assistant
     * screens live in main_fragment_container.
     */
    private Fragment in(int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Acts on the newest dialog only, so it must be called after the dialog has appeared.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.settle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.settle();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, 0);
    }

    /** Phone entry up to the OTP screen; returns the OTP the server made. */
    private String enterPhone(String phone) {
        type(R.id.phone_number, phone);
        click(R.id.get_started);
        // Confirms the dialog raised by get_started; the OTP screen appears asynchronously, hence
        // the wait.
        press(DialogInterface.BUTTON_POSITIVE);
        Waits.until(() -> in(R.id.fragment_container) instanceof OtpFragment);
        Host.print(activity);
        // The OTP comes from the OtpFragment's arguments under "OTP", so the test never has to
        // read it from a message.
        return in(R.id.fragment_container).getArguments().getString("OTP");
    }

    private void enterOtp(String otp) {
        type(R.id.otp, otp);
        click(R.id.validate_otp);
    }

    private void reachSignup(String phone) {
        enterOtp(enterPhone(phone));
        // A new number goes from the OTP to SignupFragment; a number already on the server skips
        // it and goes to the assistant, as the known-number test shows.
        assertTrue(in(R.id.main_fragment_container) instanceof SignupFragment);
        Host.print(activity);
        type(R.id.name, "Asha");
        type(R.id.email, "asha@example.org");
        click(R.id.radio_female);
    }

    /**
     * The assistant steps; returns what the last one starts. HomeActivity itself is not opened here:
     * its HomeFragmentV2 stops at a hidden colour literal (Color.parseColor("")).
     */
    private Intent throughAssistant() {
        Waits.until(() -> in(R.id.main_fragment_container) instanceof AssistantSetupFragment);
        Host.print(activity);
        // Accepting first opens the system notification-listener settings, which the test only
        // checks and never completes.
        click(R.id.notifsetup_accept);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        // Access given: the notification listener reports it, and the setup goes on at step 2.
        activity.sendBroadcast(new Intent(HomeActivity.notificationAccessAction));
        Host.settle();
        // Defaults to false, so only a stored true passes.
        assertTrue(prefs("UserInfo").getBoolean("NlSetupComplete", false));
        // Removes the intent started when setup resumes, so the next intent read is the one from
        // the call-forwarding step.
        shadowOf(activity).getNextStartedActivity();
        Host.print(activity);
        click(R.id.callForwarding_accept);
        assertTrue(prefs("Settings").getBoolean("ISCALLHANDLINGON", false));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // HomeActivity is asked to fill in recent calls on arrival.
        assertTrue(home.getBooleanExtra("populateRecentCalls", false));
        return home;
    }

    @Test
    public void landingPermissionsLocationAndVolte() {
        ViewPager pager = activity.findViewById(R.id.vpPager1);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager moves to page 1 by itself, so the test waits for it.
        Waits.until(() -> pager.getCurrentItem() == 1);

        // Location is switched off before the permission result arrives, so the flow must send the
        // user to the location settings.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(HomeActivity.telephonyPermissionRequestCode, request.requestCode);
        // All ten permissions are asked for in one request under the telephony request code.
        assertEquals(10, request.requestedPermissions.length);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission reads
        // as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        Host.settle();
        // Location is off: the location settings open; the user turns it on and comes back.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Returning RESULT_OK with location now on lets the flow go on to the next dialog.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Host.settle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs("Settings").getBoolean(New_Signup_Activity.volteNetworkKey, false));
        // Confirming that dialog sets the VoLTE flag and stores "jio" as the operator.
        assertEquals("jio", prefs("UserInfo").getString("OPERATOR", ""));
    }

    @Test
    public void phoneEntryRefusesEmptyAndLongNumbers() {
        type(R.id.phone_number, "");
        click(R.id.get_started);
        assertEquals("Please enter valid phone number.", ShadowToast.getTextOfLatestToast());
        // Eleven digits, one more than the ten-digit numbers used elsewhere, gets the "without
        // country code" message instead.
        type(R.id.phone_number, "70000006011");
        click(R.id.get_started);
        assertEquals("Please enter valid phone number without country code.", ShadowToast.getTextOfLatestToast());
        // Neither refusal leaves the phone-entry fragment.
        assertTrue(in(R.id.fragment_container) instanceof SignupLoginFragment);
    }

    @Test
    public void termsPageShowsTheAssetAndGoesBack() throws Exception {
        click(R.id.tnc);
        assertTrue(in(R.id.main_fragment_container) instanceof TermsFragment);
        WebView page = activity.findViewById(R.id.tc_webview);
        assertEquals("file:///android_asset/TC.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws if TC.html is missing, so the loaded URL points at a real file.
        activity.getAssets().open("TC.html").close();
        Host.print(activity);
        click(R.id.back);
        assertTrue(in(R.id.main_fragment_container) instanceof LandingScreenFragment);
        Host.print(activity);
        assertTrue(activity.findViewById(R.id.get_started).isShown());
    }

    @Test
    public void wrongOtpIsRefused() {
        String otp = enterPhone("7000000602");
        // Picks a code that cannot match: "111111" if the server made "000000", otherwise
        // "000000".
        enterOtp(otp.equals("000000") ? "111111" : "000000");
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertTrue(in(R.id.fragment_container) instanceof OtpFragment);
    }

    @Test
    public void newNumberReachesHome() {
        reachSignup("7000000601");
        // Added before sign-up, so the number can only be in the local store if sign-up fetched it
        // from the backend.
        TestApplication.BACKEND.addIvrNumber("5552000", "Goa", true, "female");
        click(R.id.sign_up);
        throughAssistant();
        DatabaseHandler store = DatabaseHandler.getInstance(activity);
        // The app id fetched before the OTP request, joined to the name.
        assertEquals("Asha" + ApplicationClass.userId, store.getAppIdPrimary());
        assertEquals("5552000", store.getIvrNumber("Goa", true));
        assertEquals("Asha", store.getUserName());
        assertEquals(prefs("UserInfo").getString("uid", ""), store.getUserUid());
        assertEquals("7000000601", store.getUserPhoneNo());
        assertEquals("asha@example.org", prefs("UserInfo").getString("Email", ""));
    }

    @Test
    public void signupShowsServerRefusal() throws Exception {
        reachSignup("7000000603");
        // Meanwhile the number is registered from another device: the server refuses the new user.
        ApplicationClass.getUserDataApi().createuser(new UserDetailsBean().setPhonePrimary("7000000603")
                .setEmail("other@example.org").setFirstName("Other")).execute();
        click(R.id.sign_up);
        // The refusal comes back asynchronously, so the test waits for the toast, and the form
        // stays on screen.
        Waits.until(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(in(R.id.main_fragment_container) instanceof SignupFragment);
    }

    @Test
    public void knownNumberRestoresDataAndReachesHome() throws Exception {
        UserDetailsBean user = new UserDetailsBean().setPhonePrimary("7000000604").setEmail("ravi@example.org")
                .setFirstName("Ravi").setGender("male").setValidTill("120")
                .setEmergencyContactsBean(new EmergencyContactsBean().setContactName("Meena")
                        .setContactNumber("7000000699").setRelationship("Sister"));
        // Creating the user first makes the phone known, so OTP entry leads to login and the saved
        // data is restored rather than a signup form shown.
        String uid = ApplicationClass.getUserDataApi().createuser(user).execute().getId();

        enterOtp(enterPhone("7000000604"));
        throughAssistant();
        DatabaseHandler store = DatabaseHandler.getInstance(activity);
        assertEquals("Ravi", store.getUserName());
        assertEquals(uid, store.getUserUid());
        // The single emergency contact from the server profile is restored locally.
        assertEquals(1, store.getEmergencyContacts().getCount());
        assertEquals(uid, prefs("UserInfo").getString("uid", ""));
        // Defaults to true, so a missing key fails; login must store false.
        assertFalse(prefs("UserInfo").getBoolean("isLogOut", true));
    }
}
