/*
 * Robolectric tests that open the older setup activities through Host against the in-process
 * backend. They type and click through the screens, then check toasts, dialogs, flipper pages,
 * started activities, the local store and the user data that doFDR reads back. type fills or
 * clicks views in pairs and then settles, and confirm also accepts the dialog a button opens.
 * signup and login walk OtpConfirmation as RegisterActivity and LoginActivity start it. verify and
 * confirmPhone finish that screen. Gallery is registered under the media-store authority so the
 * profile-picture pick resolves to a local PNG.
 */
package co.calvirio.drivesafe.setup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.Host;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.TestApplication;
import co.calvirio.drivesafe.Waits;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.home.HomeActivity;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import ids.life.getUserData.model.EmergencyContactsBean;
import ids.life.getUserData.model.GetAllDataBean;
import ids.life.getUserData.model.HealthInsuranceBean;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.UserDetailsBean;
import ids.life.paymentAPI.PaymentAPI;
import ids.life.tripDetails.model.TripDetailBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older setup screens, each started as any declared activity, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LegacySetupTest {

    /**
     * Opens activities from intents and follows the activity a screen starts. Host.settle runs
     * after each step.
     */
    private final Host host = new Host();
    private DatabaseHandler db;

    /** Each test starts with the store empty (TestApplication starts the store anew). */
    @Before
    public void emptyStore() throws Exception {
        // Fetched in every test, because the application recreates the store before each one.
        db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void landingLeadsToRegisterAndLogin() throws Exception {
        Activity landing = open(LandingScreen.class);
        landing.findViewById(R.id.getstarted).performClick();
        assertEquals(RegisterActivity.class, host.follow(landing).getClass());
        landing.findViewById(R.id.alreadymember).performClick();
        assertEquals(LoginActivity.class, host.follow(landing).getClass());
    }

    @Test
    public void registerChecksFieldsAndReferralThenSendsOtp() throws Exception {
        // An existing user's referral code is used later as a valid code, and the SIM country is
        // set to us.
        String code = newUser("Rita", "rita@example.org", "5550201").getReferalCode();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        RegisterActivity register = (RegisterActivity) open(RegisterActivity.class);
        // Waits for appIdReady before any sign-up click.
        Waits.until(() -> register.appIdReady);

        // The invalid email "ann@" must not open the sign-up confirm dialog.
        type(register, R.id.name, "Ann", R.id.email, "ann@", R.id.phone_number, "5550202", R.id.sign_up, null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // A 12-digit number is refused with a toast.
        type(register, R.id.email, "ann@example.org", R.id.phone_number, "555020255501", R.id.sign_up, null);
        assertEquals("Please enter valid phone number without country code.", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.referal_code).performClick();
        // WRONG1 produces a toast and "Invalid Referral Code". The real code later shows a
        // verified validity containing "4 months".
        type(register.referralDialogView, R.id.referal_code_enterd, "WRONG1", R.id.apply, null);
        toast("Please enter a valid Code.");
        assertEquals("Invalid Referral Code",
                ((TextView) register.referralDialogView.findViewById(R.id.approval_message)).getText().toString());
        register.findViewById(R.id.referal_code).performClick();
        type(register.referralDialogView, R.id.referal_code_enterd, code, R.id.apply, null);
        Waits.until(() -> ((TextView) register.findViewById(R.id.verified_code)).getText().toString().contains("4 months"));

        // The email of an already registered user is refused after the confirm dialog.
        type(register, R.id.email, "rita@example.org", R.id.phone_number, "5550202");
        confirm(register, R.id.sign_up);
        toast("User already registered, Please use login");

        type(register, R.id.email, "ann@example.org");
        ((RadioGroup) register.findViewById(R.id.radioSex)).check(R.id.radioFemale);
        confirm(register, R.id.sign_up);
        Intent otp = next(register).getIntent();
        assertEquals(OtpConfirmation.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getBooleanExtra("isSignUp", false));
        // Five extras are joined so that one assertion checks them. The 6 is the length of the
        // generated OTP.
        assertEquals("ann@example.org female 6 Referral us", otp.getStringExtra("email") + " " + otp.getStringExtra("gender")
                + " " + otp.getStringExtra("otp").length() + " " + otp.getStringExtra("referralType") + " "
                + otp.getStringExtra("country"));
        assertEquals(code, otp.getStringExtra("usedReferralCode"));
    }

    @Test
    public void loginByPhoneEmailOrEmergencyContact() throws Exception {
        SuccessErrorObject lee = newUser("Lee", "lee@example.org", "5550301");
        prefs().edit().putString("COUNTRY", "us").commit();
        // A number with no account is refused with a toast.
        type(open(LoginActivity.class), R.id.registered_phone_number, "5550000", R.id.send_otp, null);
        toast("No account is registered with this number");

        // The stored phone differs from the one typed, so the started OtpConfirmation gets
        // sameuser false.
        prefs().edit().putString("phone", "5550399").commit();
        Activity login = open(LoginActivity.class);
        type(login, R.id.registered_phone_number, "5550301");
        confirm(login, R.id.send_otp);
        Intent otp = next(login).getIntent();
        assertEquals("Phone " + lee.getId() + " false", otp.getStringExtra("dataType") + " " + otp.getStringExtra("uid")
                + " " + otp.getBooleanExtra("sameuser", true));

        // The otp_genration_problem link switches login to email. otp_genration_problem_via_email
        // takes the phone and uses the emergency contact that newUser set.
        otp = login(R.id.otp_genration_problem, "lee@example.org").getIntent();
        assertEquals("Email " + lee.getId(), otp.getStringExtra("dataType") + " " + otp.getStringExtra("uid"));
        otp = login(R.id.otp_genration_problem_via_email, "5550301").getIntent();
        assertEquals("Emergency Contacts Mia", otp.getStringExtra("dataType") + " " + otp.getStringExtra("emergencyName"));
    }

    @Test
    public void signupOtpTermsContactThenNextScreenByCountry() throws Exception {
        // Registers an IVR number for us and female. The us sign-up ends at Payment and stores
        // that number as enabled, while in goes to HomeActivity.
        TestApplication.BACKEND.addIvrNumber("5551000", "us", true, "female");
        assertEquals(Payment.class.getName(), signup("us", "5550401").getComponent().getClassName());
        SuccessErrorObject me = me();
        assertEquals(me.getId(), db.getUserUid());
        assertTrue(db.isIvrNumberEnabled("5551000"));
        assertEquals("Mia", fdr(me).getEmergencyArray().get(0).getContactName());
        assertEquals(HomeActivity.class.getName(), signup("in", "5550402").getComponent().getClassName());
    }

    @Test
    public void loginRestoresProfileThenConfirmsPhone() throws Exception {
        SuccessErrorObject kim = newUser("Kim", "kim@example.org", "5550501");
        // The backend holds the trip's times as Date.toString text, and after login the store is
        // expected to hold the end time as milliseconds.
        ApplicationClass.getTripDetailsApi().insertTripDetails(kim.getSessionKey(), new TripDetailBean().setIdTripDetails("trip-9")
                .setStartTime(new Date(1000000).toString()).setEndTime(new Date(2000000).toString())).execute();
        prefs().edit().putString("COUNTRY", "in").commit();

        assertEquals(HomeActivity.class.getName(), verify(login(0, "5550501"), R.id.verify));
        Cursor trip = db.getTripById("trip-9");
        assertTrue(trip.moveToFirst());
        assertEquals("2000000", trip.getString(trip.getColumnIndex(DatabaseHandler.TRIP_END_TIME)));
        assertEquals("trip-9", prefs().getString("LAST_TRIP_ID", null));
        assertEquals(db.getAppIdPrimary(), fdr(kim).getUserDetailsBean().getAppIdPrimary());

        // Logging in again as the same user sets sameUser, and the new session key replaces the
        // stored one.
        OtpConfirmation same = login(0, "5550501");
        assertTrue(same.sameUser);
        assertEquals(HomeActivity.class.getName(), verify(same, R.id.verify));
        assertEquals(same.sessionKey, db.getSessionKey());

        // From the US, by email: confirm the phone, a new number with its own OTP, then Payment (no plan is held).
        prefs().edit().putString("COUNTRY", "us").commit();
        OtpConfirmation byEmail = confirmPhone(login(R.id.otp_genration_problem, "kim@example.org"));
        // A new number gets its own OTP, and isPhoneUpdate turns true once it has been sent.
        type(byEmail, R.id.new_phone_number, "5550502", R.id.confirm_number, null);
        Waits.until(() -> byEmail.isPhoneUpdate);
        assertEquals(Payment.class.getName(), verify(byEmail, R.id.verify));
        assertEquals("5550502", fdr(kim).getUserDetailsBean().getPhonePrimary());
        // By emergency contact, the number kept as it is: the subscription check still applies.
        assertEquals(Payment.class.getName(), verify(confirmPhone(login(R.id.otp_genration_problem_via_email, "5550502")),
                R.id.confirm_number));
    }

    @Test
    public void paymentRefusesCardThenFreePlanOrTrial() throws Exception {
        Intent toPayment = signup("us", "5550601");
        Activity payment = host.open(toPayment);
        // Proceed without accepting the terms gives a toast.
        type(payment, R.id.proceed, null);
        assertEquals("Please agree to the Terms and Conditions.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) payment.findViewById(R.id.i_agree)).setChecked(true);
        // Monthly plan, proceed, then pay with empty fields stays on page 1 of the payment
        // flipper.
        type(payment, R.id.payment_monthly_plan_layout, null, R.id.proceed, null, R.id.pay_now, null);
        assertEquals(1, ((ViewFlipper) payment.findViewById(R.id.payment_screens)).getDisplayedChild());
        assertEquals("Please enter valid details", ShadowToast.getTextOfLatestToast());
        // The backend declines this card. An alert shows its message, and no plan is stored and no
        // screen is started.
        type(payment, R.id.card_holder_name, "Ann", R.id.card_number, "4242424242424242", R.id.validity_month, "12",
                R.id.validity_year, "2030", R.id.cvv, "123", R.id.pay_now, null);
        assertEquals("Your card was declined.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(db.getStripeRecord());
        assertNull(shadowOf(payment).getNextStartedActivity());

        // The trial row and skip are each confirmed on a fresh Payment screen, and both lead to
        // HomeActivity.
        for (int row : new int[]{R.id.trial_plan_layout, R.id.skip}) {
            payment = host.open(toPayment);
            confirm(payment, row);
            assertEquals(HomeActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        }
        Cursor plans = db.getStripeRecord();
        assertTrue(plans.moveToLast());
        assertEquals("Free Trial", db.getStripePlan() + " " + plans.getString(plans.getColumnIndex(DatabaseHandler.KEY_STRIPE_PLAN)));

        // Reactivating with no subscription held gives "No active subscription".
        payment = host.open(toPayment.putExtra("reactivateSubs", true));
        ((CheckBox) payment.findViewById(R.id.i_agree)).setChecked(true);
        type(payment, R.id.proceed, null);
        toast("No active subscription");
        // The server is down: the task reports Integer 0.
        BackendServer down = BackendServer.start(0);
        // Stopped straight after starting, so requests to its root URL cannot connect.
        down.stop();
        Field api = ApplicationClass.class.getDeclaredField("paymentApi");
        api.setAccessible(true);
        Object up = api.get(null);
        // Replaces the static payment client with one aimed at the stopped server. The finally
        // restores the original client for later tests.
        api.set(null, new PaymentAPI.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setRootUrl(down.rootUrl() + "_ah/api/").build());
        try {
            type(payment, R.id.proceed, null);
            toast("Please try again");
        } finally {
            api.set(null, up);
        }
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void profileSetupFromDrawerSavesAndSendsProfileVehicleInsurance() throws Exception {
        signup("in", "5550701");
        SuccessErrorObject me = me();
        // Only created at first, so the dashboard fragment can be removed before the activity
        // starts and draws it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        FragmentManager fm = home.getSupportFragmentManager();
        fm.executePendingTransactions();
        // The dashboard stops at its hidden colour literals (Color.parseColor("")): out before it is drawn.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.fragment_container)).commitNow();
        controller.start().postCreate(null).resume().visible();
        // The profile_setup item sits in the navigation header, not in the activity's own layout.
        type(((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0), R.id.profile_setup, null);
        View form = fm.findFragmentById(R.id.fragment_container).getView();
        ViewFlipper flipper = form.findViewById(R.id.data_collection_screens);
        assertEquals("Ann", ((TextView) form.findViewById(R.id.name_profile)).getText().toString());
        // An empty name keeps the form on page 0.
        type(form, R.id.name_profile, "", R.id.continue_to_vehicle_details, null);
        assertEquals(0, flipper.getDisplayedChild());
        type(form, R.id.name_profile, "Ann", R.id.date_of_birth_profile, "07/03/1990", R.id.driving_license_no, "DL-77",
                R.id.continue_to_vehicle_details, null, R.id.vehicle_number, "KA-01", R.id.vehicle_model, "Alto",
                R.id.vehicle_type, "Car", R.id.date_of_registration, "1/2/2015", R.id.district, "North", R.id.state, "KA",
                R.id.vehicle_insurance_provider, "Acme", R.id.vehicle_insurance_policy_no, "VP-1",
                R.id.vehicle_insurance_date, "3/4/2016", R.id.continue_to_insurance_details, null,
                R.id.health_insurance_provider, "Acme Health", R.id.health_policy_no, "HP-1",
                R.id.health_insuarance_date, "5/6/2017", R.id.continu_to_life_insurance, null,
                R.id.life_insurance_provider, "Acme Life", R.id.life_policy_no, "LP-1", R.id.life_insuarance_date, "7/8/2018");
        // The steps end on page 3, the life-insurance page.
        assertEquals(3, flipper.getDisplayedChild());

        // The picture file is shared with Gallery through its static field.
        Gallery.picture = new File(home.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // Opening the picked URI reads the same PNG that Gallery's DATA column points to.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(Gallery.picture);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        type(form, R.id.profile_pic, null);
        // Returns the picked URI as the result of the picker activity that profile_pic started.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        assertTrue(db.getUserImage().length > 0);
        // The picture is uploaded as the user id plus .PNG, and the test polls until the backend
        // serves it with 200.
        URL stored = new URL(TestApplication.BACKEND.rootUrl() + "storage/calvirio_profile_pictures/" + me.getId() + ".PNG");
        Waits.until(() -> {
            try {
                return ((HttpURLConnection) stored.openConnection()).getResponseCode() == 200;
            } catch (IOException e) {
                return false;
            }
        });

        // finish pops the form off the back stack and sends health and life insurance as two
        // entries.
        type(form, R.id.finish, null);
        assertEquals(0, fm.getBackStackEntryCount());
        Waits.until(() -> fdr(me).getHealthArray() != null && fdr(me).getHealthArray().size() == 2);
        GetAllDataBean saved = fdr(me);
        assertEquals("07/03/1990 DL-77", saved.getUserDetailsBean().getDob() + " " + saved.getUserDetailsBean().getDlNumber());
        assertEquals("VP-1", saved.getVehicleArray().get(0).getPolicyNo());
        // Reads the SYNCED column straight from the vehicle table. One row with value 1 shows the
        // vehicle was stored once and sent.
        Cursor vehicles = db.getReadableDatabase("").rawQuery("SELECT " + DatabaseHandler.SYNCED + " FROM " + DatabaseHandler.VEHICLE_TABLE, null);
        assertEquals(1, vehicles.getCount());                   // stored once, on continue, not on each keystroke
        assertTrue(vehicles.moveToFirst() && vehicles.getInt(0) == 1);
        HealthInsuranceBean health = saved.getHealthArray().get(0);
        assertEquals("Health HP-1 Acme Health 5/6/2017", health.getType() + " " + health.getPolicyNumber() + " "
                + health.getInsuranceProvider() + " " + health.getPolicyDate());
        assertEquals("Life", saved.getHealthArray().get(1).getType());
    }

    /** The gallery: every picture is the file {@link #picture}. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // Needs a projection with exactly one column, because addRow must supply as many
            // values as the cursor has columns.
            MatrixCursor row = new MatrixCursor(projection);
            // The DATA column gets the picture's path, and any other column gets "0".
            row.addRow(new Object[]{projection[0].equals(MediaStore.Images.Media.DATA) ? picture.getPath() : "0"});
            return row;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private Activity open(Class<? extends Activity> type) throws Exception {
        return host.open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Types each text into the view with the id before it; a null text clicks the view instead. */
    private static void type(Object screen, Object... steps) {
        // Activities are searched from their decor view. Any other screen must already be a View,
        // such as a dialog's view or the navigation header.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        // Steps come in pairs of view id and text, so an odd count would read past the end of the
        // array.
        for (int i = 0; i < steps.length; i += 2) {
            if (steps[i + 1] == null) {
                root.findViewById((Integer) steps[i]).performClick();
            } else {
                ((TextView) root.findViewById((Integer) steps[i])).setText((String) steps[i + 1]);
            }
        }
        // Settles once after all steps, so the last click's work has run before the caller checks.
        Host.settle();
    }

    /** Clicks the button, then OK in the confirm dialog it opens. */
    private static void confirm(Activity a, int button) {
        type(a, button, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may come from the support library or the framework, and each has its own
        // getButton.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Host.settle();
    }

    private static void toast(String text) {
        // Waits because some toasts come from background tasks after the click.
        Waits.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another, then opens that one. */
    private Activity next(Activity from) throws Exception {
        // peek leaves the intent in place, so follow can still take it.
        Waits.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return host.follow(from);
    }

    /** OtpConfirmation as RegisterActivity starts it: wrong OTP, right OTP, terms, emergency contact; the screen it starts. */
    private Intent signup(String country, String phone) throws Exception {
        // The OTP is fixed at 123456, which lets the test type a wrong code and then the right
        // one.
        OtpConfirmation otp = (OtpConfirmation) host.open(new Intent(RuntimeEnvironment.getApplication(), OtpConfirmation.class)
                .putExtra("isSignUp", true).putExtra("name", "Ann").putExtra("email", phone + "@example.org")
                .putExtra("phone", phone).putExtra("otp", "123456").putExtra("usedReferralCode", "")
                .putExtra("country", country).putExtra("gender", "female").putExtra("validity", 0).putExtra("referralType", ""));
        ViewFlipper flipper = otp.findViewById(R.id.authentication_screens);
        type(otp, R.id.otp, "000000", R.id.verify, null);
        assertEquals("Invalid Otp", ShadowToast.getTextOfLatestToast());
        assertEquals(0, flipper.getDisplayedChild());
        // The right code, then the terms, then next lands on page 2. A null apiTask shows that no
        // request has been sent yet.
        type(otp, R.id.otp, "123456", R.id.verify, null, R.id.tcnext, null, R.id.next, null);
        assertEquals(2, flipper.getDisplayedChild());
        assertNull(otp.apiTask);
        type(otp, R.id.emergency_contact_name, "Mia", R.id.emergency_contact_phone_no, "5550999",
                R.id.emergency_contact_relation_spinner, "Sibling", R.id.next, null);
        Waits.until(() -> shadowOf(otp).peekNextStartedActivity() != null);
        return shadowOf(otp).getNextStartedActivity();
    }

    /** LoginActivity: the link to the other means (0: none), the phone or email, send; the OtpConfirmation it starts. */
    private OtpConfirmation login(int link, String input) throws Exception {
        Activity login = open(LoginActivity.class);
        if (link != 0) {
            // The first click opens the alternative login means, and the second picks the one
            // given.
            type(login, R.id.otp_genration_problem, null, link, null);
        }
        type(login, R.id.registered_phone_number, input, R.id.send_otp, null);
        return (OtpConfirmation) next(login);
    }

    /** Types the OTP the code was sent with, then waits for the "confirm phone" screen. */
    private static OtpConfirmation confirmPhone(OtpConfirmation otp) {
        // otp.otp holds the code the screen was started with.
        type(otp, R.id.otp, otp.otp, R.id.verify, null);
        // Page 3 of the flipper is the "confirm phone" screen.
        Waits.until(() -> ((ViewFlipper) otp.findViewById(R.id.authentication_screens)).getDisplayedChild() == 3);
        return otp;
    }

    /** Types the OTP the code was sent with (unless on the "confirm phone" screen), clicks; the screen started. */
    private static String verify(OtpConfirmation otp, int button) {
        // On the "confirm phone" screen there is no OTP to type, so only the button is clicked.
        if (button == R.id.verify) {
            type(otp, R.id.otp, otp.otp);
        }
        type(otp, button, null);
        Waits.until(() -> shadowOf(otp).peekNextStartedActivity() != null);
        return shadowOf(otp).getNextStartedActivity().getComponent().getClassName();
    }

    private static GetAllDataBean fdr(SuccessErrorObject user) {
        try {
            // Reads everything the backend holds for the user. An IOException becomes an
            // AssertionError, so it can be called from lambdas.
            return ApplicationClass.getUserDataApi().doFDR(user.getId(), user.getSessionKey()).execute();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
    }

    /** The signed-up user, as the prefs hold it. */
    private static SuccessErrorObject me() {
        // Reads uid and sessionkey from the UserInfo prefs that sign-up wrote.
        return new SuccessErrorObject().setId(prefs().getString("uid", null)).setSessionKey(prefs().getString("sessionkey", null));
    }

    private static SuccessErrorObject newUser(String name, String email, String phone) throws Exception {
        // Every user created here has the emergency contact Mia, which the emergency-contact login
        // expects.
        return ApplicationClass.getUserDataApi().createuser(new UserDetailsBean().setFirstName(name).setEmail(email)
                .setPhonePrimary(phone).setEmergencyContactsBean(new EmergencyContactsBean().setContactName("Mia")
                        .setContactNumber("5550999").setRelationship("Sibling"))).execute();
    }
}
