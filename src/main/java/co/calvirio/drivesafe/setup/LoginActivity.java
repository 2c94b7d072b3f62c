/*
 * Runs the login screen: the user enters a registered phone number, or, after tapping the recovery
 * links, a registered e-mail or an emergency-contact number, and the activity asks the server to
 * send a one-time password, then passes the server's reply on to OtpConfirmation. Three mode flags
 * are shared by the click handler, the back-key handler, validateInput and onRequestFinished, and
 * they decide both what the single input field shows and which OTP request is sent. Unless the
 * entered phone matches the one stored in the "UserInfo" preferences, a send first runs
 * AppIdFetchTask. Its "APPID" reply arrives in onRequestFinished, which then starts the
 * UserDataTask for the current mode, and that task's reply comes back through the same callback.
 * onCreate also resolves and caches a country code that goes with every OTP request, and asks for
 * the runtime permissions the app uses.
 */
package co.calvirio.drivesafe.setup;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.tasks.AppIdFetchTask;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.analytics.Tracker;

import ids.life.getUserData.model.IVRNumberBean;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.UserDetailsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Login screen that sends an OTP to the registered phone, e-mail or emergency contact.
 */
public class LoginActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener, DataCallback {
    /**
     * Text of the input field as last read by validateInput; forwarded unchanged as the "data"
     * extra to OtpConfirmation whatever the mode.
     */
    String phoneText;
    /**
     * Set from a successful OTP reply in onRequestFinished and passed on as extras; nothing else
     * in this class reads these three values.
     */
    String otp;
    String userId;
    String sessionKey;
    /**
     * Phone number typed in phone mode, or the emergency-contact number read in the "APPID"
     * branch; sent as the "phone" extra.
     */
    String phoneNumber;
    /**
     * Set from the input field in the "APPID" branch while in e-mail mode, and read again by the
     * REQUEST_CHECK_EMAIL branch.
     */
    String emailAddress;
    /**
     * Set to "Phone" in onClick, or to "Email" or "Emergency" in the "APPID" branch, and forwarded
     * as the "verificationViaOtherMeans" extra.
     */
    String verificationMethod;
    /**
     * True only when the entered phone matches the stored one, in which case the OTP is requested
     * without the app-id fetch; forwarded as "sameuser".
     */
    boolean sameUser;
    /**
     * Labels swapped onto the send button as the screen moves between phone, e-mail and
     * emergency-contact entry.
     */
    private static String sendOtpEmailText = "Send OTP to Email";

    private static String sendOtpText = "Send OTP";
    private static String sendOtpEmergencyText = "Send OTP to Emergency Contact";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * other permission results are ignored.
     */
    private static int permissionRequestCode = 1;

    private static String forgotEmailText = "Forgot Email?";
    private static String phoneProblemText = "Problems with registered Phone No?";
    /**
     * Hints swapped into the one input field when it switches between e-mail and phone entry.
     */
    private static String registeredEmailHint = "Registered Email";
    private static String registeredPhoneHint = "Registered Phone No";

    /**
     * Entry mode. onClick moves forward from phone to e-mail to emergency and onKeyDown moves
     * back; each step sets the new flag and clears the one it leaves, starting from phone mode.
     */
    private boolean phoneMode = true;
    private boolean emailMode = false;
    private boolean emergencyMode = false;


    /**
     * Views bound in onCreate; the links and buttons route their taps to onClick.
     */
    TextView needHelpLink;
    TextView forgotEmailLink;
    TextView forgotPhoneLink;
    TextView phoneInput;
    TextView phoneTitleView;
    Button sendOtpButton;
    Button signupButton;

    Tracker tracker;

    private static Long appId = null;

    // Pending credential check task.
    private CredentialCheckTask credentialTask = null;
    UserDataTask lastTask = null;

    // UI references.
    private AutoCompleteTextView emailInput;
    private View progressView;
    /**
     * Overwritten in onCreate from preferences or telephony, and can end up null, which blocks
     * sending an OTP.
     */
    private String countryCode = "in";

    /**
     * Returns a two-letter lowercase country code from the SIM, else from the registered network
     * on non-CDMA phones, else null; for example, a SIM reporting "IN" yields "in".
     */
    public static String getCountryCode(Context context) {

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // prefer the SIM country
            final String simCountry = tm.getSimCountryIso();
            // Only a value of exactly two characters is accepted; a null or empty ISO string falls
            // through to the network check.
            if (simCountry != null && simCountry.length() == 2) {
                CommonMethods.writeLog("RegisterActivity", simCountry.toLowerCase(Locale.US));

                return simCountry.toLowerCase(Locale.US);
            }
            // otherwise fall back to the network country on non-CDMA phones
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    CommonMethods.writeLog("RegisterActivity", networkCountry.toLowerCase(Locale.US));

                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        // Reached when neither source gives two letters, when a CDMA phone has no usable SIM
        // country, or when any exception was thrown and swallowed above; onCreate treats null as
        // "no SIM".
        return null;

    }

    /**
     * Latest OTP request task. Each send builds a new UserDataTask, since an AsyncTask can be
     * executed only once.
     */
    UserDataTask otpTask = null;

    /**
     * Requests an e-mailed OTP for the given address; the reply comes back to onRequestFinished
     * under REQUEST_GENERATE_OTP_EMAIL.
     */
    private void requestOtp(String email) {
        otpTask = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_EMAIL);
        otpTask.listener = this;
        SummaryEntry entry = new SummaryEntry(email);
        entry.setExpanded(false);
        // The country code travels in the entry's timestamp field; it is null only if onCreate
        // could not resolve one, and the send button refuses to proceed in that case.
        entry.setTimestamp(countryCode);

        // The task receives this activity together with the entry in one Pair, and this activity
        // is also its listener.
        otpTask.execute(new Pair(this, entry));

    }

    private String logTag = "LoginActivity";

    /**
     * Both buttons share one listener, so callers must check the button argument to tell OK from
     * Cancel.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener).create().show();
    }

    /**
     * Requests an SMS OTP. The number goes in the entry's contact-name field and the first
     * argument becomes the entry's main value; every caller here passes "". The reply arrives
     * under REQUEST_GENERATE_OTP_SMS.
     */
    private void sendOtpToAddress(String phoneText2, String emerNumber) {

        otpTask = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_SMS);
        otpTask.listener = this;
        SummaryEntry entry = new SummaryEntry(phoneText2);
        entry.setExpanded(false);
        entry.setContactName(emerNumber);
        entry.setTimestamp(countryCode);

        otpTask.execute(new Pair(this, entry));

    }

    /**
     * Shows or hides the progress overlay. On API 13 and later it fades alpha over the system's
     * short animation time; older devices just toggle visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setProgressVisible(final boolean show) {

        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade
        // the progress view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is applied at once so the view is present while it fades in.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Re-applies the final visibility when the fade ends, so an
                            // overlapping animation cannot leave the view in the wrong state.
                            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Column order matters: loadEmailsFromCursor reads index 0, which is the ADDRESS column.
     */
    private interface EmailQuery {
        String[] PROJECTION = {ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY, };

    }

    /**
     * Requests an OTP through the emergency contact. "NA" fills the entry's main value and the
     * contact number rides in the contact-name field; the reply arrives under
     * REQUEST_GENERATE_OTP_EMERGENCY.
     */
    private void sendOtpToEmergency(String emerNumber) {

        otpTask = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_EMERGENCY);
        otpTask.listener = this;
        SummaryEntry entry = new SummaryEntry("NA");
        entry.setExpanded(false);
        entry.setContactName(emerNumber);
        entry.setTimestamp(countryCode);

        otpTask.execute(new Pair(this, entry));

    }

    /**
     * Email Providing Suggestions
     */
    private void showEmailSuggestions(List<String> emailAddressCollection) {
        // Replaces the dropdown's suggestions with the given addresses; an empty list leaves the
        // dropdown with nothing to show.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this,
                android.R.layout.simple_dropdown_item_1line, emailAddressCollection);
        emailInput.setAdapter(adapter);
    }

    private static final String[] fakeCredentials = new String[] {"foo@example.com:hello", "bar@example.com:world"};

    /**
     * Asynchronous task that checks the credentials against the placeholder list.
     */
    public class CredentialCheckTask extends AsyncTask<Void, Void, Boolean> {

        private String email;
        private String password;
        LoginActivity activity;

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Pretend this is a slow operation by sleeping for two seconds.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            // Check the list of placeholder credentials above.
            for (String credential : fakeCredentials) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(email)) {
                    return pieces[1].equals(password);
                }
            }

            // Credentials not found.
            return false;
        }

        protected void onCredentialsChecked(Boolean success) {
            // Stop showing the progress view.
            activity.setProgressVisible(false);

            if (success) {
                // Close the login page.
                activity.finish();
            }
        }

        @Override
        protected void onCancelled() {
            activity.setProgressVisible(false);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onCredentialsChecked(success);
        }
    }

    /**
     * Reads the field into phoneText and marks it red with error icons when it is empty, or
     * restores the normal white style when it is not. It returns whether sending may continue. The
     * icon set follows the mode.
     */
    private boolean validateInput() {
        phoneText = phoneInput.getText().toString();
        // Phone and emergency-contact modes both take a phone number, so they share the phone
        // icons. The non-short-circuit | evaluates both flags, which gives the same result here.
        if (phoneMode | emergencyMode) {
            if (StringUtils.isEmpty(phoneText)) {
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_error),
                        null,
                        ContextCompat.getDrawable(this, R.mipmap.star_red), null);
                phoneInput.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
                phoneInput.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);

                return false;
            } else {
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_small),
                        null, ContextCompat.getDrawable(this, R.mipmap.star), null);
                phoneInput.setHintTextColor(ContextCompat.getColor(this, R.color.white));
                phoneInput.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

                return true;
            }
        } else if (emailMode) {
            // E-mail mode applies the same empty check but uses the mail icons.
            if (StringUtils.isEmpty(phoneText)) {
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.mail_error),
                        null,
                        ContextCompat.getDrawable(this, R.mipmap.star_red), null);
                phoneInput.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
                phoneInput.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
                return false;
            } else {
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.mail_small),
                        null, ContextCompat.getDrawable(this, R.mipmap.star), null);
                phoneInput.setHintTextColor(ContextCompat.getColor(this, R.color.white));
                phoneInput.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

                return true;
            }

        } else {
            // No mode flag is set, so there is nothing to check and the input is accepted.
            return true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised with the application context before the layout is inflated.
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.login);

        tracker = ((ApplicationClass) getApplication()).getTracker();

        // One custom font is loaded from assets and applied to every text view bound below.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        sendOtpButton = (Button) findViewById(R.id.send_otp);
        sendOtpButton.setOnClickListener(this);
        forgotPhoneLink = (TextView) findViewById(R.id.otp_genration_problem);

        forgotPhoneLink.setOnClickListener(this);
        forgotEmailLink = (TextView) findViewById(R.id.otp_genration_problem_via_email);
        forgotEmailLink.setOnClickListener(this);
        needHelpLink = (TextView) findViewById(R.id.need_help);
        needHelpLink.setOnClickListener(this);

        phoneInput = (TextView) findViewById(R.id.registered_phone_number);
        phoneTitleView = (TextView) findViewById(R.id.registered_phone_number_title);

        signupButton = (Button) findViewById(R.id.signup);
        signupButton.setOnClickListener(this);


        sendOtpButton.setTypeface(tf);
        forgotPhoneLink.setTypeface(tf);
        forgotEmailLink.setTypeface(tf);
        needHelpLink.setTypeface(tf);
        phoneTitleView.setTypeface(tf);
        phoneInput.setTypeface(tf);
        signupButton.setTypeface(tf);

        // OR-ing in the underline flag keeps the existing paint flags and makes the links look
        // like links.
        forgotPhoneLink.setPaintFlags(forgotPhoneLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotEmailLink.setPaintFlags(forgotEmailLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        needHelpLink.setPaintFlags(needHelpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        SharedPreferences preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Pre-fills the number saved by an earlier login; with nothing saved, the default ""
        // leaves the field empty.
        String tempPhone = preferences.getString("phone", "").toString();
        if (tempPhone != null) {
            phoneInput.setText(tempPhone);
        }
        // The "na" default marks a country code not yet cached. Once it is derived, it is
        // committed so later launches skip the telephony lookup. A null lookup stores nothing, so
        // the lookup is retried on the next launch.
        countryCode = preferences.getString("COUNTRY", "na");
        if (countryCode.equalsIgnoreCase("na")) {
            countryCode = getCountryCode(LoginActivity.this);
            if (countryCode == null) {
                Toast.makeText(LoginActivity.this, "Please install a sim card in device before signup with Roadwise.",
                        Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("COUNTRY", countryCode);
                editor.commit();
            }

        }

        // Runs at each creation; only the permissions not yet granted are requested.
        checkPermissions();

    }

    /**
     * Populate The Email DropDown
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the device owner's own profile contact data for rows of the e-mail MIME type,
        // with primary addresses first. The MIME type is bound as a selection argument.
        return new CursorLoader(this,
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                EmailQuery.PROJECTION,
                ContactsContract.Contacts.Data.MIMETYPE + " = ?",
                new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader cursorLoader, Object o) {
        // The raw LoaderCallbacks interface passes Object, so the result is cast to Cursor.
        loadEmailsFromCursor(cursorLoader, (Cursor) o);
    }

    /**
     * Walks the cursor from the first row until past the last one, collecting column 0. On an
     * empty cursor, isAfterLast is true at once, so an empty suggestion list is set.
     */
    public void loadEmailsFromCursor(Loader<Cursor> cursorLoader, Cursor cursor) {

        List<String> emails = new ArrayList<String>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String email = cursor.getString(0);
            emails.add(email);

            cursor.moveToNext();
        }

        showEmailSuggestions(emails);

    }

    /**
     * Starts the app-id fetch. Its result reaches onRequestFinished as "APPID", and that branch
     * sends the OTP for the current mode. The local task shadows the otpTask field, which stays
     * unchanged.
     */
    public void requestOtpFromServer() {

        // The app id is fetched first; the OTP is requested once it arrives.
        AppIdFetchTask otpTask = new AppIdFetchTask();
        otpTask.listener = this;

        otpTask.execute(new Pair(this, ""));

    }

    /**
     * Dispatches every tap by view id: help e-mail, the two recovery-mode switches, sending the
     * OTP, and signup.
     */
    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {

            // Opens a chooser for an app that can send e-mail, with the support recipient
            // pre-filled.
            case R.id.need_help:
                CommonMethods.writeLog(logTag, "Need Help");
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setType("vnd.android.cursor.item/email");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@company.example"});

                startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
                break;
            // Switches from phone entry to registered e-mail entry: new label, hint, icon and
            // input type; the phone link is hidden and the next recovery link is shown.
            case R.id.otp_genration_problem:
                sendOtpButton.setText(sendOtpEmailText);
                forgotPhoneLink.setVisibility(View.GONE);
                forgotEmailLink.setVisibility(View.VISIBLE);
                phoneInput.setHint(registeredEmailHint);
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(LoginActivity.this, R.mipmap.mail_highlighted),
                        null, ContextCompat.getDrawable(LoginActivity.this,
                                R.mipmap.star), null);
                phoneInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                phoneInput.invalidate();
                emailMode = true;
                phoneMode = false;
                break;
            // Switches from e-mail entry to emergency-contact entry, which takes a phone number
            // again. The help link becomes visible. phoneMode is already false here.
            case R.id.otp_genration_problem_via_email:
                sendOtpButton.setText(sendOtpEmergencyText);
                phoneInput.setHint(registeredPhoneHint);
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(LoginActivity.this, R.mipmap.phone_highlighted),
                        null, ContextCompat.getDrawable(LoginActivity.this,
                                R.mipmap.star), null);
                phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneInput.invalidate();
                forgotEmailLink.setVisibility(View.GONE);
                needHelpLink.setVisibility(View.VISIBLE);
                emergencyMode = true;
                emailMode = false;
                break;
            // Sends an OTP in the current mode, after the country code and field checks pass.
            case R.id.send_otp:


                // A null code means neither preferences nor telephony gave a country, so no
                // request is made.
                if (countryCode == null) {
                    Toast.makeText(LoginActivity.this, "Please install a sim card in device before login.",
                            Toast.LENGTH_SHORT).show();

                } else {

                    // In phone mode the entered number is compared with the number stored in
                    // preferences to pick one of three paths.
                    if (phoneMode) {
                        SharedPreferences preferences =
                                getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

                        String tempPhone = preferences.getString("phone", "").toString();
                        phoneNumber = phoneInput.getText().toString();

                        CommonMethods.writeLog(logTag, "tempphone: " + tempPhone);
                        CommonMethods.writeLog(logTag, "tempphone entered: "
                                + phoneInput.getText().toString());
                        verificationMethod = "Phone";
                        // validateInput also refreshes phoneText, which is later sent as the
                        // "data" extra.
                        if (validateInput() == false) {
                            return;
                        }

                        // The same number as the saved user skips the app-id fetch and requests
                        // the SMS OTP directly, with sameUser true.
                        if (tempPhone.equalsIgnoreCase(phoneInput.getText().toString())) {
                            CommonMethods.showProgressDialog(this, "Sending OTP...");
                            sendOtpToAddress("", phoneNumber);
                            sameUser = true;
                        } else if (tempPhone != null && !tempPhone.equalsIgnoreCase("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setTitle("Info");
                            builder.setMessage("You have logged in with different user.It will erase previous user data. do you want to continue?");
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // The progress dialog appears only once the user
                                            // agrees.
                                            CommonMethods.showProgressDialog(LoginActivity.this, "Sending OTP...");
                                            requestOtpFromServer();
                                            sameUser = false;

                                        }

                                    });
                            builder.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }

                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            // No saved number (first login on this device) goes straight to the
                            // app-id path.
                            CommonMethods.showProgressDialog(this, "Sending OTP...");
                            requestOtpFromServer();
                            sameUser = false;
                        }

                    } else if (emailMode) {
                        if (validateInput() == false) {
                            return;
                        } else {
                            requestOtpFromServer();
                            sameUser = false;
                        }

                    } else {

                        // The remaining case is emergency-contact mode, which also goes through
                        // the app-id fetch.
                        if (validateInput() == false) {
                            return;
                        } else {
                            requestOtpFromServer();
                            sameUser = false;
                        }


                    }

                }

                break;

            // Opens registration and finishes this screen, so Back from registration does not
            // return here.
            case R.id.signup:
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * The suggestion adapter holds copied strings rather than the cursor, so there is nothing to
     * release.
     */
    @Override
    public void onLoaderReset(Loader bundleLoader) {

    }

    /**
     * Re-styles the field when an editor action fires: normal phone icons if it has text, red
     * hint, tint and error icons if it is empty. It always uses the phone icons, whatever the
     * mode.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (view == phoneInput) {
            if (phoneInput.getText().length() != 0) {
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(LoginActivity.this, R.mipmap.phone_small),
                        null, ContextCompat.getDrawable(LoginActivity.this, R.mipmap.star), null);
            } else {
                phoneInput.setHintTextColor(ContextCompat.getColor(LoginActivity.this,
                        R.color.error_text_field));
                phoneInput.getBackground().setColorFilter(ContextCompat.getColor(LoginActivity.this,
                        R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(LoginActivity.this, R.mipmap.phone_error),
                        null, ContextCompat.getDrawable(LoginActivity.this, R.mipmap.star_red), null);
            }
        }
        // Returning false leaves the action unconsumed, so the default editor behaviour still
        // runs.
        return false;
    }

    /**
     * Applies the same empty or non-empty styling as onEditorAction when focus changes; the focus
     * flag itself is not read.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (view == phoneInput) {
            if (phoneInput.getText().length() != 0) {



                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(LoginActivity.this, R.mipmap.phone_small),
                        null, ContextCompat.getDrawable(LoginActivity.this, R.mipmap.star), null);
            } else {
                phoneInput.setHintTextColor(ContextCompat.getColor(LoginActivity.this,
                        R.color.error_text_field));
                phoneInput.getBackground().setColorFilter(ContextCompat.getColor(LoginActivity.this,
                        R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(LoginActivity.this, R.mipmap.phone_error),
                        null, ContextCompat.getDrawable(LoginActivity.this, R.mipmap.star_red), null);

            }
        }
    }


    /**
     * Back steps one recovery mode back instead of leaving: e-mail returns to phone entry, and
     * emergency returns to e-mail entry, restoring label, hint, icon and input type.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emailMode) {
                sendOtpButton.setText(sendOtpText);
                forgotPhoneLink.setVisibility(View.VISIBLE);
                forgotEmailLink.setVisibility(View.GONE);
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(LoginActivity.this, R.mipmap.phone_highlighted),
                        null, ContextCompat.getDrawable(LoginActivity.this, R.mipmap.star), null);
                phoneInput.setHint(registeredPhoneHint);
                phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneInput.invalidate();
                phoneMode = true;
                emailMode = false;
                // In both mode-reverting cases super.onKeyDown is skipped and false is returned.
                // In phone mode, or for other keys, the default handling runs.
                return false;
            } else if (emergencyMode) {
                sendOtpButton.setText(sendOtpEmailText);
                forgotEmailLink.setVisibility(View.VISIBLE);
                needHelpLink.setVisibility(View.GONE);
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(LoginActivity.this, R.mipmap.mail_highlighted),
                        null, ContextCompat.getDrawable(LoginActivity.this, R.mipmap.star), null);
                phoneInput.setHint(registeredEmailHint);
                phoneInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                phoneInput.invalidate();
                emergencyMode = false;
                emailMode = true;
                return false;
            }


        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks ten runtime permissions and asks for all missing ones in a single system dialog. It
     * returns false when a request was made and true when everything is already granted. The
     * answer arrives in onRequestPermissionsResult.
     */
    private boolean checkPermissions() {

        boolean permissionsGranted = true;
        int sendSMSPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int readSMSPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int receiveSMSPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int locationPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int readContactsPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int writeContactsPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int readCallLogPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        int writeCallLogPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG);
        int callPhonePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int phoneStatePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);



        List<String> permissionsNeeded = new ArrayList<String>();
        if (locationPermissionCheck != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (sendSMSPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (readContactsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (writeContactsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (readCallLogPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
        }
        if (writeCallLogPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (callPhonePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (phoneStatePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (readSMSPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_SMS);
        }

        if (receiveSMSPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.RECEIVE_SMS);

        }

        if (!permissionsNeeded.isEmpty()) {


            // The list is copied into an array sized to the missing count; when nothing is
            // missing, this is never reached and no dialog appears.
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    permissionRequestCode);
            permissionsGranted = false;
        }


        return permissionsGranted;

    }

    /**
     * Merges the user's answers with the permissions assumed already granted and checks that all
     * ten are granted. If not, it either offers to ask again or points the user to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == permissionRequestCode) {



            CommonMethods.writeLog(logTag, "mulitple request");


            // Every permission starts as granted because only the missing ones were requested;
            // those left out of the request must count as granted in the check below.
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_CALL_LOG, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_CALL_LOG, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
            // Fill with results
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    // permissions and grantResults share indices, so each answer overwrites its
                    // own entry.
                    perms.put(permissions[i], grantResults[i]);

                    CommonMethods.writeLog(logTag, "permision " + permissions[i] + " = " + grantResults[i]);
                }
                // Check that every permission was granted
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    Log.d("Roadwise", "All permissions granted");

                } else {
                    // Permission Denied
                    Log.d("Roadwise", "Some permissions are not granted ask again ");
                    // shouldShowRequestPermissionRationale will return true
                    // show the dialog interface again.

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALL_LOG)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)
                            ) {

                        // Reached when at least one denied permission can still be asked for with
                        // an explanation; otherwise a toast points to settings. OK reruns
                        // checkPermissions, which asks only for those still missing.
                        showConfirmDialog("Permission required for this app to work properly", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {

                                    // Cancel falls through the switch and does nothing.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        checkPermissions();
                                        break;

                                }
                            }
                        });

                    } else {
                        // shouldShowRequestPermissionRationale will return false
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * This screen makes no IVR request, so the callback is left empty.
     */
    @Override
    public void onIvrNumbersReceived(List<IVRNumberBean> ivrNumbers) {
    }

    /**
     * Single callback for the app-id fetch and every UserDataTask started here. It branches on the
     * request type string, compared without regard to case.
     */
    @Override
    public void onRequestFinished(Object result, String requestType) {
        Intent intent;
        SuccessErrorObject object;
        // A null result from any request, including the app-id fetch, closes the progress dialog
        // and stops the flow; no OTP request follows.
        if (result == null) {
            CommonMethods.dismissDialog();

            Toast.makeText(LoginActivity.this, "Please try after some time", Toast.LENGTH_SHORT).show();

        } else {
            // SMS and e-mail OTP replies share one handler; success opens OtpConfirmation, and
            // failure shows the server's error text.
            if (requestType.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_SMS)
                    || requestType.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_EMAIL)) {
                CommonMethods.dismissDialog();
                object = (SuccessErrorObject) result;
                if (object.getSuccess()) {
                    // Set the user id here
                    otp = object.getOtp();
                    userId = object.getId();
                    sessionKey = object.getSessionKey();
                    intent = new Intent(LoginActivity.this, OtpConfirmation.class);
                    intent.putExtra("isSignUp", false);
                    intent.putExtra("data", phoneText);
                    // Derived from the mode flags: phone mode gives "Phone", else e-mail mode
                    // gives "Email", else "Emergency Contacts".
                    intent.putExtra("dataType", phoneMode ? "Phone" : (emailMode == true ? "Email" : "Emergency Contacts"));
                    intent.putExtra("otp", otp);
                    intent.putExtra("uid", userId);
                    intent.putExtra("phone", phoneNumber);
                    intent.putExtra("sessionkey", sessionKey);
                    intent.putExtra("sameuser", sameUser);
                    intent.putExtra("verificationViaOtherMeans", verificationMethod);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from confirmation does not
                    // return to it.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, object.getError(), Toast.LENGTH_SHORT).show();
                }

            }
            // Same handling for the emergency-contact OTP, plus one more extra.
            if (requestType.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_EMERGENCY)) {

                CommonMethods.dismissDialog();
                object = (SuccessErrorObject) result;
                if (object.getSuccess()) {
                    // Set the user id here
                    otp = object.getOtp();
                    userId = object.getId();
                    sessionKey = object.getSessionKey();
                    intent = new Intent(LoginActivity.this, OtpConfirmation.class);
                    intent.putExtra("isSignUp", false);
                    intent.putExtra("data", phoneText);
                    intent.putExtra("dataType", phoneMode ? "Phone" : (emailMode == true ? "Email" : "Emergency Contacts"));
                    intent.putExtra("otp", otp);
                    intent.putExtra("uid", userId);
                    intent.putExtra("phone", phoneNumber);
                    intent.putExtra("sessionkey", sessionKey);
                    intent.putExtra("sameuser", sameUser);
                    intent.putExtra("verificationViaOtherMeans", verificationMethod);
                    // On success, the reply's error field carries the text sent as
                    // "emergencyName".
                    intent.putExtra("emergencyName", object.getError());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, object.getError(), Toast.LENGTH_SHORT).show();
                }

            }

            // If the address is available, the e-mail OTP request follows and the progress dialog
            // stays open for it; otherwise the dialog closes and a toast asks for a valid e-mail.
            if (requestType.equalsIgnoreCase(UserDataTask.REQUEST_CHECK_EMAIL)) {
                UserDetailsBean bean = (UserDetailsBean) result;
                if (bean.getAvailable()) {


                    requestOtp(emailAddress);

                } else {
                    CommonMethods.dismissDialog();

                    Toast.makeText(this, "Please enter valid email", Toast.LENGTH_SHORT).show();

                }
            }
            // Shows the progress overlay when the login is confirmed available, or a toast
            // otherwise; this branch leaves the progress dialog as it is.
            if (requestType.equalsIgnoreCase(UserDataTask.REQUEST_VERIFY_LOGIN)) {
                UserDetailsBean bean = (UserDetailsBean) result;
                if (bean.getAvailable()) {
                    setProgressVisible(true);
                } else {
                    Toast.makeText(this, "Please enter valid credentials", Toast.LENGTH_SHORT).show();
                }
            }
            // The fetched app id is stored application-wide before the OTP request that depends on
            // it is sent.
            if (requestType.equalsIgnoreCase("APPID")) {
                CommonMethods.writeLog(logTag, "App Id: " + result);
                ApplicationClass.setUserId((Long) result);
                // Phone mode already showed its progress dialog in onClick, so only the SMS
                // request is sent here.
                if (phoneMode) {
                    sendOtpToAddress("", phoneNumber);
                } else if (emailMode) {
                    // E-mail mode reads the address now and shows the progress dialog that onClick
                    // did not show.
                    verificationMethod = "Email";
                    CommonMethods.showProgressDialog(this, "Sending OTP...");
                    emailAddress = phoneInput.getText().toString();

                    requestOtp(emailAddress);
                } else if (emergencyMode) {
                    // Emergency mode reads the contact number now; it becomes both the request
                    // value and the "phone" extra.
                    verificationMethod = "Emergency";
                    CommonMethods.showProgressDialog(this, "Sending OTP...");
                    phoneNumber = phoneInput.getText().toString();

                    sendOtpToEmergency(phoneNumber);
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a screen-view hit under a fixed screen name on every resume, and logs the same
        // event through the shared helper.
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("LoginActivity~LoginActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        CommonMethods.logAnalyticsEvent(this, "LoginActivity");

    }

    @Override
    protected void onStart() {
        // Starts analytics activity tracking, paired with the stop report in onStop.
        super.onStart();
        // Report the activity start to analytics
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Report the activity stop to analytics
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
