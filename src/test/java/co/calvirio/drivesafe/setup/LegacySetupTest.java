package co.calvirio.drivesafe.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
import ids.life.getUserData.model.GetAllDataBean;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.UserDetailsBean;
import ids.life.tripDetails.model.TripDetailBean;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older setup screens, started as any declared activity, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LegacySetupTest {

    private final Host host = new Host();

    private Activity open(Class<? extends Activity> type) throws Exception {
        return host.open(new Intent(RuntimeEnvironment.getApplication(), type));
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
        String code = newUser("Rita", "rita@example.org", "5550201").getReferalCode();
        sim("us");
        RegisterActivity register = (RegisterActivity) open(RegisterActivity.class);
        Waits.until(() -> register.appIdReady);

        fill(register, "Ann", "ann@", "5550202");
        register.findViewById(R.id.sign_up).performClick();
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        fill(register, "Ann", "ann@example.org", "555020255501");
        register.findViewById(R.id.sign_up).performClick();
        assertEquals("Please enter valid phone number without country code.", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.referal_code).performClick();
        apply(register, "WRONG1");
        Waits.until(() -> "Please enter a valid Code.".equals(ShadowToast.getTextOfLatestToast()));
        register.findViewById(R.id.referal_code).performClick();
        apply(register, code);
        Waits.until(() -> ((TextView) register.findViewById(R.id.verified_code)).getText().toString().contains("4 months"));

        fill(register, "Ann", "rita@example.org", "5550202");
        confirm(register, R.id.sign_up);
        Waits.until(() -> "User already registered, Please use login".equals(ShadowToast.getTextOfLatestToast()));

        fill(register, "Ann", "ann@example.org", "5550202");
        ((RadioGroup) register.findViewById(R.id.radioSex)).check(R.id.radioFemale);
        confirm(register, R.id.sign_up);
        Intent otp = next(register).getIntent();
        assertEquals(OtpConfirmation.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getBooleanExtra("isSignUp", false));
        assertEquals("ann@example.org", otp.getStringExtra("email"));
        assertEquals("female", otp.getStringExtra("gender"));
        assertEquals(6, otp.getStringExtra("otp").length());
        assertEquals(code, otp.getStringExtra("usedReferralCode"));
        assertEquals("Referral", otp.getStringExtra("referralType"));
        assertEquals("us", otp.getStringExtra("country"));
    }

    @Test
    public void loginByPhoneEmailOrEmergencyContact() throws Exception {
        SuccessErrorObject lee = newUser("Lee", "lee@example.org", "5550301");
        prefs().edit().putString("COUNTRY", "us").commit();

        Activity login = open(LoginActivity.class);
        ((TextView) login.findViewById(R.id.registered_phone_number)).setText("5550000");
        login.findViewById(R.id.send_otp).performClick();
        Waits.until(() -> "No account is registered with this number".equals(ShadowToast.getTextOfLatestToast()));

        prefs().edit().putString("phone", "5550399").commit();
        login = open(LoginActivity.class);
        ((TextView) login.findViewById(R.id.registered_phone_number)).setText("5550301");
        confirm(login, R.id.send_otp);
        Intent otp = next(login).getIntent();
        assertEquals("Phone", otp.getStringExtra("dataType"));
        assertEquals(lee.getId(), otp.getStringExtra("uid"));
        assertEquals(false, otp.getBooleanExtra("sameuser", true));

        login = open(LoginActivity.class);
        login.findViewById(R.id.otp_genration_problem).performClick();
        ((TextView) login.findViewById(R.id.registered_phone_number)).setText("lee@example.org");
        login.findViewById(R.id.send_otp).performClick();
        otp = next(login).getIntent();
        assertEquals("Email", otp.getStringExtra("dataType"));
        assertEquals(lee.getId(), otp.getStringExtra("uid"));

        login = open(LoginActivity.class);
        login.findViewById(R.id.otp_genration_problem).performClick();
        login.findViewById(R.id.otp_genration_problem_via_email).performClick();
        ((TextView) login.findViewById(R.id.registered_phone_number)).setText("5550301");
        login.findViewById(R.id.send_otp).performClick();
        otp = next(login).getIntent();
        assertEquals("Emergency Contacts", otp.getStringExtra("dataType"));
        assertEquals("Mia", otp.getStringExtra("emergencyName"));
    }

    @Test
    public void signupOtpTermsContactThenNextScreenByCountry() throws Exception {
        TestApplication.BACKEND.addIvrNumber("5551000", "us", true, "female");
        assertEquals(Payment.class.getName(), signup("us", "5550401").getComponent().getClassName());
        String uid = prefs().getString("uid", null);
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(uid, db.getUserUid());
        assertTrue(db.isIvrNumberEnabled("5551000"));
        assertEquals("Mia", ApplicationClass.getUserDataApi()
                .doFDR(uid, prefs().getString("sessionkey", null)).execute().getEmergencyArray().get(0).getContactName());
        assertEquals(HomeActivity.class.getName(), signup("in", "5550402").getComponent().getClassName());
    }

    /** OtpConfirmation as RegisterActivity starts it: wrong OTP, right OTP, terms, emergency contact; the screen it starts. */
    private Intent signup(String country, String phone) throws Exception {
        OtpConfirmation otp = (OtpConfirmation) host.open(new Intent(RuntimeEnvironment.getApplication(), OtpConfirmation.class)
                .putExtra("isSignUp", true).putExtra("name", "Ann").putExtra("email", phone + "@example.org")
                .putExtra("phone", phone).putExtra("otp", "123456").putExtra("usedReferralCode", "")
                .putExtra("country", country).putExtra("gender", "female").putExtra("validity", 0).putExtra("referralType", ""));
        ViewFlipper flipper = otp.findViewById(R.id.authentication_screens);
        ((TextView) otp.findViewById(R.id.otp)).setText("000000");
        otp.findViewById(R.id.verify).performClick();
        assertEquals("Invalid Otp", ShadowToast.getTextOfLatestToast());
        assertEquals(0, flipper.getDisplayedChild());
        ((TextView) otp.findViewById(R.id.otp)).setText("123456");
        otp.findViewById(R.id.verify).performClick();
        otp.findViewById(R.id.tcnext).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        otp.findViewById(R.id.next).performClick();
        assertNull(otp.apiTask);
        ((TextView) otp.findViewById(R.id.emergency_contact_name)).setText("Mia");
        ((TextView) otp.findViewById(R.id.emergency_contact_phone_no)).setText("5550999");
        ((TextView) otp.findViewById(R.id.emergency_contact_relation_spinner)).setText("Sibling");
        otp.findViewById(R.id.next).performClick();
        Waits.until(() -> shadowOf(otp).peekNextStartedActivity() != null);
        return shadowOf(otp).getNextStartedActivity();
    }

    @Test
    public void loginRestoresProfileThenConfirmsPhone() throws Exception {
        SuccessErrorObject kim = newUser("Kim", "kim@example.org", "5550501");
        ApplicationClass.getTripDetailsApi().insertTripDetails(kim.getSessionKey(), new TripDetailBean().setIdTripDetails("trip-9")
                .setStartTime(new Date(1000000).toString()).setEndTime(new Date(2000000).toString())).execute();
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        prefs().edit().putString("COUNTRY", "in").commit();

        OtpConfirmation otp = login(0, "5550501");
        assertEquals(HomeActivity.class.getName(), verify(otp).getComponent().getClassName());
        android.database.Cursor trip = db.getTripById("trip-9");
        assertTrue(trip.moveToFirst());
        assertEquals("2000000", trip.getString(trip.getColumnIndex(DatabaseHandler.TRIP_END_TIME)));
        assertEquals("trip-9", prefs().getString("LAST_TRIP_ID", null));
        assertEquals(db.getAppIdPrimary(), fdr(kim).getUserDetailsBean().getAppIdPrimary());

        otp = login(0, "5550501");
        assertTrue(otp.sameUser);
        assertEquals(HomeActivity.class.getName(), verify(otp).getComponent().getClassName());
        assertEquals(otp.sessionKey, db.getSessionKey());

        prefs().edit().putString("COUNTRY", "us").commit();
        OtpConfirmation byEmail = login(R.id.otp_genration_problem, "kim@example.org");
        ViewFlipper flipper = byEmail.findViewById(R.id.authentication_screens);
        ((TextView) byEmail.findViewById(R.id.otp)).setText(byEmail.otp);
        byEmail.findViewById(R.id.verify).performClick();
        Waits.until(() -> flipper.getDisplayedChild() == 3);
        ((TextView) byEmail.findViewById(R.id.new_phone_number)).setText("5550502");
        byEmail.findViewById(R.id.confirm_number).performClick();
        Waits.until(() -> byEmail.isPhoneUpdate);
        Intent payment = verify(byEmail);
        assertEquals(Payment.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getBooleanExtra("completePaymentRequired", false));
        assertEquals("5550502", fdr(kim).getUserDetailsBean().getPhonePrimary());

        OtpConfirmation byContact = login(R.id.otp_genration_problem_via_email, "5550502");
        ((TextView) byContact.findViewById(R.id.otp)).setText(byContact.otp);
        byContact.findViewById(R.id.verify).performClick();
        Waits.until(() -> ((ViewFlipper) byContact.findViewById(R.id.authentication_screens)).getDisplayedChild() == 3);
        assertEquals(Payment.class.getName(), verify(byContact, R.id.confirm_number).getComponent().getClassName());
    }

    @Test
    public void paymentRefusesCardThenFreePlanOrTrial() throws Exception {
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        Intent toPayment = signup("us", "5550601");
        Activity payment = host.open(toPayment);
        payment.findViewById(R.id.proceed).performClick();
        assertEquals("Please agree to the Terms and Conditions.", ShadowToast.getTextOfLatestToast());
        payment.findViewById(R.id.payment_monthly_plan_layout).performClick();
        ((android.widget.CheckBox) payment.findViewById(R.id.i_agree)).setChecked(true);
        payment.findViewById(R.id.proceed).performClick();
        assertEquals(1, ((ViewFlipper) payment.findViewById(R.id.payment_screens)).getDisplayedChild());
        payment.findViewById(R.id.pay_now).performClick();
        assertEquals("Please enter valid details", ShadowToast.getTextOfLatestToast());
        ((TextView) payment.findViewById(R.id.card_holder_name)).setText("Ann");
        ((TextView) payment.findViewById(R.id.card_number)).setText("4242424242424242");
        ((TextView) payment.findViewById(R.id.validity_month)).setText("12");
        ((TextView) payment.findViewById(R.id.validity_year)).setText("2030");
        ((TextView) payment.findViewById(R.id.cvv)).setText("123");
        payment.findViewById(R.id.pay_now).performClick();
        Host.settle();
        assertEquals("Your card was declined.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(db.getStripeRecord());
        assertNull(shadowOf(payment).getNextStartedActivity());

        payment = host.open(toPayment);
        confirm(payment, R.id.trial_plan_layout);
        assertEquals(HomeActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        payment = host.open(toPayment);
        confirm(payment, R.id.skip);
        assertEquals(HomeActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        android.database.Cursor plans = db.getStripeRecord();
        assertTrue(plans.moveToLast());
        assertEquals("Free", db.getStripePlan());
        assertEquals("Trial", plans.getString(plans.getColumnIndex(DatabaseHandler.KEY_STRIPE_PLAN)));

        payment = host.open(toPayment.putExtra("reactivateSubs", true));
        ((android.widget.CheckBox) payment.findViewById(R.id.i_agree)).setChecked(true);
        payment.findViewById(R.id.proceed).performClick();
        Waits.until(() -> "No active subscription".equals(ShadowToast.getTextOfLatestToast()));
        // The server is down: the task reports Integer 0.
        backend.BackendServer down = backend.BackendServer.start(0);
        down.stop();
        java.lang.reflect.Field api = ApplicationClass.class.getDeclaredField("paymentApi");
        api.setAccessible(true);
        Object up = api.get(null);
        api.set(null, new ids.life.paymentAPI.PaymentAPI.Builder(new com.google.api.client.http.javanet.NetHttpTransport(),
                com.google.api.client.json.gson.GsonFactory.getDefaultInstance(), null).setRootUrl(down.rootUrl() + "_ah/api/").build());
        try {
            payment.findViewById(R.id.proceed).performClick();
            Waits.until(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            api.set(null, up);
        }
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    /** LoginActivity: the link (0: none), the phone or email, send; the OtpConfirmation it starts. */
    private OtpConfirmation login(int link, String input) throws Exception {
        Activity login = open(LoginActivity.class);
        if (link != 0) {
            login.findViewById(R.id.otp_genration_problem).performClick();
            login.findViewById(link).performClick();
        }
        ((TextView) login.findViewById(R.id.registered_phone_number)).setText(input);
        login.findViewById(R.id.send_otp).performClick();
        return (OtpConfirmation) next(login);
    }

    /** Types the OTP the code was sent with; the screen the confirmation starts. */
    private static Intent verify(OtpConfirmation otp) {
        ((TextView) otp.findViewById(R.id.otp)).setText(otp.otp);
        return verify(otp, R.id.verify);
    }

    private static Intent verify(OtpConfirmation otp, int button) {
        otp.findViewById(button).performClick();
        Waits.until(() -> shadowOf(otp).peekNextStartedActivity() != null);
        return shadowOf(otp).getNextStartedActivity();
    }

    private static GetAllDataBean fdr(SuccessErrorObject user) throws Exception {
        return ApplicationClass.getUserDataApi().doFDR(user.getId(), user.getSessionKey()).execute();
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
    }

    static SuccessErrorObject newUser(String name, String email, String phone) throws Exception {
        return ApplicationClass.getUserDataApi().createuser(new UserDetailsBean()
                .setFirstName(name).setEmail(email).setPhonePrimary(phone).setEmergencyContactsBean(new EmergencyContactsBean()
                        .setContactName("Mia").setContactNumber("5550999").setRelationship("Sibling"))).execute();
    }

    static void sim(String country) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso(country);
    }

    private static void fill(Activity a, String name, String email, String phone) {
        ((TextView) a.findViewById(R.id.name)).setText(name);
        ((TextView) a.findViewById(R.id.email)).setText(email);
        ((TextView) a.findViewById(R.id.phone_number)).setText(phone);
    }

    private static void apply(RegisterActivity register, String code) {
        ((TextView) register.referralDialogView.findViewById(R.id.referal_code_enterd)).setText(code);
        register.referralDialogView.findViewById(R.id.apply).performClick();
    }

    /** Clicks the button, then OK in the confirm dialog it opens. */
    static void confirm(Activity a, int button) {
        a.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Host.settle();
    }

    /** Waits for the activity to start another, then opens that one. */
    Activity next(Activity from) throws Exception {
        Waits.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return host.follow(from);
    }
}
