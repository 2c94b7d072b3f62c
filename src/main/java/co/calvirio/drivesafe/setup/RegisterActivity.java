/*
 * Drives the sign-up screen. It collects name, email, phone and gender, which can be typed in or
 * filled from a Facebook Graph profile or a Google account, and it takes an optional referral code
 * from a dialog. All background work reports back through onRequestFinished, keyed by request id.
 * The sign-up path runs: app id fetch, then an email check, then an OTP SMS request, then a
 * hand-off to OtpConfirmation. Along the way it reads and clears static fields shared with the
 * sign-in callbacks. On Android 6.0 and later it also explains and requests eight runtime
 * permissions before setup continues.
 */
package co.calvirio.drivesafe.setup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

import ids.life.getUserData.model.IVRNumberBean;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.UserDetailsBean;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, DataCallback, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built in onCreate only on API 23 or later, and only when some permission is still missing;
     * otherwise it stays null, which is why the continue_setup click checks it before dismissing.
     */
    Dialog permissionDialog;
    /**
     * Static, so these values belong to the class rather than to one screen instance.
     * validateInputs, the Google handler and the Facebook Graph callback write email and phone;
     * the OTP hand-off clears them. userId takes the id from a create-user response.
     */
    private static String token, userId, email, phone;
    /**
     * Written by the background download thread started from the Facebook callback and read on the
     * UI thread when the OTP intent is built; volatile makes that cross-thread write visible. It
     * can still be null at hand-off if the download has not finished or has failed.
     */
    private static volatile Bitmap profilePic;
    private static String name;
    /**
     * Set to "male" or "female" by the radio group listener or from the Facebook profile. It is
     * cleared to an empty string after the OTP hand-off.
     */
    public static String gender;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only acts on results
     * carrying this code.
     */
    private static int permissionRequestCode = 1;

    /**
     * The dialog view is first inflated in onCreate and replaced each time the referral link is
     * tapped. The apply click reads the code from whichever view is current, so the dialog and its
     * view must stay paired.
     */
    AlertDialog referralDialog;
    View referralDialogView;
    private LoginButton facebookLoginButton;
    private ProfileTracker profileTracker;
    private GoogleApiClient googleApiClient;
    private RadioGroup genderGroup;
    private CallbackManager callbackManager;
    TextView phoneText, emailText, headerText, referralCodeLink, verifiedCodeText, signUpUsingText, orText;
    EditText nameField, countryCodeField, referralCodeInput;
    LinearLayout referralAppliedLayout, referralLayout;
    ImageButton facebookButton, googleButton;
    TextView approvalMessage;
    Button applyButton;
    /**
     * OTP value copied from a successful OTP-generation response and forwarded to OtpConfirmation.
     */
    String otp;
    Tracker analyticsTracker;
    boolean busy = false;
    /**
     * Becomes true once an app id result arrives. Until then the sign-up button re-requests the id
     * instead of starting the email check.
     */
    boolean appIdReady = false;
    /**
     * Allows one automatic retry of the email check after a null result. It is reset on a
     * successful check and whenever the user confirms the phone number.
     */
    boolean emailRetried = false;
    /**
     * Most recently started UserDataTask; each request method replaces it.
     */
    UserDataTask currentTask = null;
    private String logTag = "RegisterActivity";
    /**
     * Overwritten in onCreate by detectCountryCode, which may return null. A null value blocks
     * sign-up and is sent as-is in the OTP and referral requests.
     */
    private String countryCode = "in";
    /**
     * These three are filled only by a successful referral check and go to OtpConfirmation
     * unchanged. They keep "", "" and 0 when no valid code was applied, and an invalid code resets
     * referralCode to "".
     */
    String referralCode = "";
    String referralType = "";
    int validity = 0;

    /**
     * Returns a lower-case two-letter ISO country code. It takes the SIM country first and, for
     * phones that are not CDMA, falls back to the network country; for example a SIM reporting
     * "IN" gives "in". Any exception thrown on the way ends in the null return, which callers read
     * as "no SIM".
     */
    public static String detectCountryCode(Context context) {
        TelephonyManager mTelephonyManager;
        int phoneType;
        try {
            mTelephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // Find user country by mobile Sim details
            String mSimCountry = mTelephonyManager.getSimCountryIso();
            // Only a value of exactly two characters is accepted, so an empty string from the
            // manager moves on to the network check.
            if (mSimCountry != null && mSimCountry.length() == 2) { // SIM country ISO is available
                CommonMethods.writeLog("RegisterActivity", mSimCountry.toLowerCase(Locale.US));
                return mSimCountry.toLowerCase(Locale.US);
            }

            // On CDMA phones the network country is never consulted, so a CDMA device with no SIM
            // country ends up with null.
            phoneType = mTelephonyManager.getPhoneType();
            if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                String mNetworkCountry = mTelephonyManager.getNetworkCountryIso();
                if (mNetworkCountry != null && mNetworkCountry.length() == 2) { // network country ISO is available

                    CommonMethods.writeLog("RegisterActivity", mNetworkCountry.toLowerCase(Locale.US));
                    return mNetworkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Fills the form from a Google sign-in. On success with a non-null account it copies the
     * account email and display name into the static fields and the text boxes, then moves focus
     * to the phone field, which Google does not supply. A failed or null result changes nothing.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    CommonMethods.writeLog(logTag, "account " + acct.toString());
                    // Logged before the assignment below, so this shows the previous static name,
                    // not the Google one.
                    CommonMethods.writeLog(logTag, "name " + name);
                    email = acct.getEmail().toString();
                    CommonMethods.writeLog(logTag, "email google " + email);
                    name = acct.getDisplayName();
                    emailText.setText(email);
                    nameField.setText(name);
                    phoneText.requestFocus();
                }
            }
        }
    }

    /**
     * Both buttons share one listener, so the listener must tell them apart by the which argument,
     * as the permission rationale handler does with BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Asks the server to send an OTP SMS. The values are packed into a SummaryEntry: the email
     * goes in the constructor, the phone in the contact-name slot and the country code in the
     * timestamp slot, and the expanded flag is set. The response returns to onRequestFinished
     * under REQUEST_GENERATE_OTP_SMS.
     */
    private void registerUser(String email, String phoneFinal) {
        currentTask = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_SMS);
        currentTask.listener = this;
        SummaryEntry summaryEntry = new SummaryEntry(email);
        summaryEntry.setContactName(phoneFinal);
        summaryEntry.setExpanded(true);
        summaryEntry.setTimestamp(countryCode);
        currentTask.execute(new Pair<>(this, summaryEntry));
    }

    /**
     * Static accessor for the token field; it returns null until the token is assigned.
     */
    public static String getToken() {
        return token;
    }

    /**
     * Copies the three text fields into the static name, email and phone and styles each field as
     * error or normal. It returns true only when every check passes. Every check runs even after
     * an earlier failure, so all bad fields are marked in one pass, and the static copies are
     * later used by checkEmailRegistered and the OTP intent.
     */
    private boolean validateInputs() {
        boolean fieldsValid = true;

        name = nameField.getText().toString();
        email = emailText.getText().toString();
        phone = phoneText.getText().toString();

        if (StringUtils.isEmpty(name)) {
            nameField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_error), null,
                    ContextCompat.getDrawable(this, R.mipmap.star_red), null);
            nameField.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
            nameField.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
            fieldsValid = false;
        } else {
            nameField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_small), null,
                    ContextCompat.getDrawable(this, R.mipmap.star), null);
            nameField.setHintTextColor(ContextCompat.getColor(this, R.color.white));
            nameField.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        }
        // This emptiness styling is always overwritten by the regex check below, which restyles
        // the same field; an empty email also fails the regex, so both branches agree on the final
        // flag.
        if (StringUtils.isEmpty(email)) {
            emailText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.mail_error), null,
                    ContextCompat.getDrawable(this, R.mipmap.star_red), null);
            emailText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
            emailText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
            fieldsValid = false;
        } else {
            emailText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.mail_small), null,
                    ContextCompat.getDrawable(this, R.mipmap.star), null);
            emailText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
            emailText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        // A non-empty but malformed address such as "user@host" fails here and ends with the error
        // styling.
        if (!isValidEmail(email)) {
            emailText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.mail_error), null,
                    ContextCompat.getDrawable(this, R.mipmap.star_red), null);
            emailText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
            emailText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
            fieldsValid = false;
        } else {
            emailText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.mail_small), null,
                    ContextCompat.getDrawable(this, R.mipmap.star), null);
            emailText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
            emailText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        // The phone is checked only for emptiness and length, not for digits.
        if (StringUtils.isEmpty(phone)) {
            countryCodeField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_error), null, null, null);
            phoneText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
            phoneText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
            fieldsValid = false;
        } else if (phoneText.getText().length() > 10) {
            Toast.makeText(this, "Please enter valid phone number without country code.", Toast.LENGTH_SHORT).show();
            countryCodeField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_small), null, null, null);
            phoneText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
            phoneText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
            fieldsValid = false;
        } else {
            countryCodeField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_small), null, null, null);
            phoneText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
            phoneText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        return fieldsValid;
    }

    /**
     * The request code 9001 must match the local constant in onActivityResult, or the result is
     * passed to the Facebook callback manager instead of being parsed as a Google sign-in.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        int RC_SIGN_IN = 9001;
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Checks location, SMS send, read and receive, call log read and write, phone call and phone
     * state. It returns true only when none of the eight is missing, and it never prompts the
     * user.
     */
    private boolean hasAllPermissions() {
        final int sendSms;
        sendSms = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        final int readSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        final int receiveSms = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        final int accessLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        final int readCallLog = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        final int writeCallLog = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG);
        final int callPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        final int readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        List<String> permissions = new ArrayList<>();
        if (accessLocation != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (sendSms != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.SEND_SMS);
        }
        if (readCallLog != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
        }
        if (writeCallLog != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (callPhone != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CALL_PHONE);
        }
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (readSms != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_SMS);
        }
        if (receiveSms != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECEIVE_SMS);
        }
        return permissions.isEmpty();
    }

    /**
     * Performs the same eight checks as hasAllPermissions, but when any permission is missing it
     * asks for just the missing ones and returns false. The answer arrives later in
     * onRequestPermissionsResult; true means nothing had to be requested. The callers shown here
     * ignore the return value.
     */
    private boolean requestMissingPermissions() {
        final int sendSms;
        sendSms = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        final int readSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        final int receiveSms = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        final int accessLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        final int readCallLog = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        final int writeCallLog = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG);
        final int callPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        final int readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        List<String> permissions = new ArrayList<>();
        if (accessLocation != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (sendSms != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.SEND_SMS);
        }
        if (readCallLog != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
        }
        if (writeCallLog != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (callPhone != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CALL_PHONE);
        }
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (readSms != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_SMS);
        }
        if (receiveSms != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECEIVE_SMS);
        }
        if (!permissions.isEmpty()) {
            // The array holds only the denied permissions, so onRequestPermissionsResult receives
            // results for this subset alone.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), permissionRequestCode);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Relabels the Google SignInButton by walking its direct children and setting the text of the
     * first TextView found, then stopping. If no child is a TextView the label is left unchanged.
     */
    protected void setGoogleButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                break;
            }
        }
    }

    /**
     * Sends the referral code for checking. The email goes in the constructor, the code in the
     * timestamp slot and the country code in the title slot. The onClick caller shows a progress
     * dialog after this returns, and the REQUEST_CHECK_REFERRAL_CODE branch of onRequestFinished
     * dismisses it.
     */
    public void sendReferralCode(String referralCode) {
        currentTask = new UserDataTask(UserDataTask.REQUEST_CHECK_REFERRAL_CODE);
        currentTask.listener = this;
        SummaryEntry summaryEntry = new SummaryEntry(email);
        summaryEntry.setTimestamp(referralCode);
        summaryEntry.setTitle(countryCode);
        currentTask.execute(new Pair<>(this, summaryEntry));
    }

    @Override
    public void onIvrNumbersReceived(List<IVRNumberBean> ivrNumbers) {

    }

    /**
     * Single callback for every background request started here, dispatched on requestId. A null
     * result means the request failed. Non-null results move the sign-up chain forward: app id,
     * then email check, then OTP generation, then the OTP screen. The referral result only updates
     * the referral UI.
     */
    @Override
    public void onRequestFinished(Object result, String requestId) {
        if (result == null) {
            CommonMethods.writeLog(logTag, "RESULT: " + result);
            // Only the first failed email check is retried. The dismissal and toast below still
            // run even when the retry has just been started.
            if (requestId.equalsIgnoreCase(UserDataTask.REQUEST_CHECK_EMAIL) && !emailRetried) {
                emailRetried = true;
                CommonMethods.writeLog(logTag, "Retrying check email");
                checkEmailRegistered();
            } else if (requestId.equalsIgnoreCase(UserDataTask.REQUEST_CHECK_REFERRAL_CODE)) {
            }
            CommonMethods.dismissDialog();
            Toast.makeText(this, "Please try after some time", Toast.LENGTH_SHORT).show();
        } else {


            // getAvailable() being true is treated as the email already having an account, which
            // ends the flow here. Otherwise the OTP request is sent using the static email and
            // phone set by validateInputs.
            if (requestId.equalsIgnoreCase(UserDataTask.REQUEST_CHECK_EMAIL)) {
                UserDetailsBean userDetails = (UserDetailsBean) result;
                emailRetried = false;

                if (userDetails.getAvailable()) {
                    CommonMethods.dismissDialog();
                    Toast.makeText(this, "User already registered, Please use login", Toast.LENGTH_SHORT).show();
                } else {
                    CommonMethods.writeLog(logTag, "new User registration");
                    registerUser(email, phone);
                }
            } else if (requestId.equalsIgnoreCase(UserDataTask.REQUEST_CREATE_USER)) {
                // Stores the returned id in the static userId before checking the success flag, so
                // it is overwritten even when creation failed.
                SuccessErrorObject userDetails = (SuccessErrorObject) result;
                userId = userDetails.getId();
                CommonMethods.writeLog(logTag, "User_ID " + userId);

                if (userDetails.getSuccess()) {

                    CommonMethods.writeLog(logTag, "user registration succesful");


                } else {
                    Toast.makeText(this, "Not able to register user", Toast.LENGTH_SHORT).show();
                }
            } else if (requestId.equalsIgnoreCase("APPID")) {
                CommonMethods.writeLog(logTag, "App Id: " + result);
                if (result != null) {
                    appIdReady = true;
                    ApplicationClass.setUserId((Long) result);
                    // With an empty email this is the startup fetch from onCreate and nothing more
                    // happens. With email and phone both set, the fetch came from a sign-up tap
                    // made before the id was ready, so the flow goes straight to the email check
                    // without the phone confirmation dialog. An email with an empty phone does
                    // nothing.
                    if (StringUtils.isEmpty(email)) {
                        CommonMethods.writeLog(logTag, "App id generation while opening application");
                    } else if (StringUtils.isEmpty(phone)) {

                    } else {
                        checkEmailRegistered();
                    }
                } else {
                    appIdReady = false;
                }
            }
            // A separate if rather than else-if. The request ids are distinct, so at most one
            // branch handles a given result.
            if (requestId.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_SMS)) {
                SuccessErrorObject userDetails = (SuccessErrorObject) result;
                CommonMethods.dismissDialog();
                if (userDetails.getSuccess()) {
                    otp = userDetails.getOtp();
                    Intent i = new Intent(this, OtpConfirmation.class);
                    i.putExtra("isSignUp", true);
                    i.putExtra("name", name);
                    i.putExtra("email", email);
                    i.putExtra("phone", phone);
                    i.putExtra("otp", otp);
                    // profilePic is passed as a Parcelable extra and may still be null if the
                    // Facebook picture download has not completed.
                    i.putExtra("profile_pic", profilePic);
                    i.putExtra("usedReferralCode", referralCode);
                    i.putExtra("country", countryCode);
                    i.putExtra("gender", gender);
                    i.putExtra("validity", validity);
                    i.putExtra("referralType", referralType);
                    startActivity(i);
                    // The intent already holds these values, so clearing the statics afterwards
                    // does not affect the OTP screen. Clearing them means a later registration
                    // screen starts blank.
                    profilePic = null;
                    name = "";
                    email = "";
                    phone = "";
                    gender = "";
                    finish();
                } else {
                    Toast.makeText(this, "OTP Generation failed, Please enter a valid number", Toast.LENGTH_SHORT).show();
                }
            }

            // On success this stores the code, swaps the referral link for the applied layout and
            // picks the message. For type "Referral" it shows the fixed four-month text. Any other
            // type uses validity, where 1 reads as "1 year" and any other value as days, so 30
            // gives "30 days of premium subscription".
            if (requestId.equalsIgnoreCase(UserDataTask.REQUEST_CHECK_REFERRAL_CODE)) {
                SuccessErrorObject referralCodeDetails = (SuccessErrorObject) result;
                CommonMethods.dismissDialog();
                if (referralCodeDetails.getSuccess()) {
                    referralCode = referralCodeDetails.getReferalCode();
                    approvalMessage.setVisibility(View.VISIBLE);
                    if (referralDialog != null)
                        referralDialog.dismiss();
                    referralLayout.setVisibility(View.GONE);
                    referralAppliedLayout.setVisibility(View.VISIBLE);
                    validity = referralCodeDetails.getValidity();
                    // The referral type is read from the response's error field.
                    referralType = referralCodeDetails.getError();
                    CommonMethods.writeLog(logTag, "type:" + referralType);
                    String PremiumAvailable = "Congratulations! You have received 4 months premium subscription FREE!";
                    if (referralType.equalsIgnoreCase("Referral"))
                        verifiedCodeText.setText(PremiumAvailable);
                    else {
                        String yearString = "Congratulations! You have received " + validity + " year of premium subscription";
                        String daysString = "Congratulations! You have received " + validity + " days of premium subscription";
                        if (validity == 1) {
                            verifiedCodeText.setText(yearString);
                        } else {
                            verifiedCodeText.setText(daysString);
                        }
                    }
                    CommonMethods.writeLog(logTag, "Validity " + validity);
                } else {
                    // Clearing referralCode keeps a rejected code from being forwarded to
                    // OtpConfirmation. The red message goes to approvalMessage, which belongs to
                    // the referral dialog view.
                    Toast.makeText(this, "Please enter a valid Code.", Toast.LENGTH_SHORT).show();
                    referralCode = "";
                    approvalMessage.setText("Invalid Referral Code");
                    approvalMessage.setVisibility(View.VISIBLE);
                    approvalMessage.setTextColor(Color.RED);
                }
            }
        }
    }

    public boolean isValidEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Starts the app id fetch with an empty payload. This activity is the listener, so the result
     * comes back through onRequestFinished, which sets appIdReady.
     */
    public void requestAppId() {
        AppIdFetchTask task = new AppIdFetchTask();
        task.listener = this;
        task.execute(new Pair<>(this, ""));
    }

    /**
     * Reads the static email and phone, so validateInputs must have run first; both call sites
     * follow it. The result is handled under REQUEST_CHECK_EMAIL.
     */
    public void checkEmailRegistered() {
        currentTask = new UserDataTask(UserDataTask.REQUEST_CHECK_EMAIL);
        currentTask.listener = this;
        SummaryEntry summaryEntry = new SummaryEntry(email);
        summaryEntry.setContactName(phone);
        currentTask.execute(new Pair<>(this, summaryEntry));
    }

    /**
     * Only a successful Google sign-in (code 9001 with RESULT_OK) is parsed here. Every other
     * result, including a cancelled Google sign-in, goes to the Facebook callback manager, which
     * is how the LoginButton's registered callback receives its login result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int RC_SIGN_IN = 9001;
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * One click dispatcher for every button registered with this activity, switching on view id.
     * Ids with no case fall to default and do nothing. The TargetApi annotation only affects lint
     * checks.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onClick(View v) {
        switch (v.getId()) {

            // Closes the explanation dialog first, so the system permission prompt is not layered
            // under it.
            case R.id.continue_setup:
                if (permissionDialog != null)
                    permissionDialog.dismiss();
                requestMissingPermissions();
                break;

            // finish() removes this screen, so pressing back from the login screen does not return
            // here.
            case R.id.login:
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
                break;

            // Reads the code from the current dialog view, which the referral link case replaces
            // each time the dialog opens. The progress dialog is shown after the task starts; the
            // referral branch of onRequestFinished dismisses it.
            case R.id.apply:
                EditText code = (EditText) referralDialogView.findViewById(R.id.referal_code_enterd);
                sendReferralCode(code.getText().toString());
                CommonMethods.showProgressDialog(this, "Verifying Referral Code...");
                break;

            // Inflates a fresh dialog view each time and points approvalMessage at it, so referral
            // result messages land in the dialog being shown. The local applyButton hides the
            // field of the same name, so only the new button gets the listener and font.
            case R.id.referal_code:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                LayoutInflater inflater = RegisterActivity.this.getLayoutInflater();
                Typeface latoRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
                referralDialogView = inflater.inflate(R.layout.referal_dialog_box, null);
                EditText code_entered = (EditText) referralDialogView.findViewById(R.id.referal_code_enterd);
                code_entered.setTypeface(latoRegular);
                approvalMessage = (TextView) referralDialogView.findViewById(R.id.approval_message);
                approvalMessage.setTypeface(latoRegular);
                Button applyButton = (Button) referralDialogView.findViewById(R.id.apply);
                applyButton.setTypeface(latoRegular);
                applyButton.setOnClickListener(this);
                dialogBuilder.setView(referralDialogView);
                referralDialog = dialogBuilder.create();
                referralDialog.show();

                break;

            case R.id.sign_up:
                // A null country code, meaning no SIM or network country, stops sign-up before any
                // validation or request.
                if (countryCode == null) {
                    Toast.makeText(RegisterActivity.this, "Please install a sim card in device before login.", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (validateInputs()) {
                    // Without an app id the tap only re-requests one. Once it arrives, the APPID
                    // branch of onRequestFinished continues straight to the email check because
                    // validateInputs has already filled email and phone.
                    if (!appIdReady) {
                        requestAppId();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                        // Shows the entered number in bold large type so the user can confirm it
                        // before the OTP is sent.
                        builder.setMessage(Html.fromHtml("You have entered phone number:<br><br><b><big>" + phone + "</b></big><br><br>Click Ok to continue, Edit to change the number."));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CommonMethods.showProgressDialog(RegisterActivity.this, "Verifying...");
                                // Resets the retry flag so each confirmed attempt gets its own
                                // single retry.
                                emailRetried = false;
                                checkEmailRegistered();
                            }
                        });
                        builder.setNegativeButton("Edit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CommonMethods.writeLog(logTag, "User rechecking his phone number");
                            }
                        });
                        builder.create().show();
                    }
                }
                break;

            case R.id.fb_login:
                // Forwards the custom Facebook image button to the SDK LoginButton, so the login
                // runs through the callback registered in onCreate.
                facebookLoginButton.performClick();
                break;

            // Both the SDK Google button and the custom image button start the same sign-in flow.
            case R.id.google_sign_in_button:
                startGoogleSignIn();
                break;

            case R.id.google_login:
                startGoogleSignIn();
                break;


            default:
                break;
        }
    }

    /**
     * Sets up the screen in a fixed order. The Facebook SDK is initialised before setContentView
     * inflates a layout that contains its LoginButton. The app id fetch starts at once, so it may
     * already be done when the user taps sign-up. The referral dialog view is pre-inflated before
     * any referral result can arrive. Country detection and the permission dialog come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Application-level analytics tracker
        analyticsTracker = ((ApplicationClass) getApplication()).getTracker();
        CommonMethods.writeLog(logTag, "OnCreate before set content view");
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.sign_up_final);
        CommonMethods.writeLog(logTag, "OnCreate afer set content");
        requestAppId();


        Typeface latoRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        Typeface latoBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
        Typeface latoLight = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");

        //view variables
        phoneText = (TextView) findViewById(R.id.phone_number);
        emailText = (TextView) findViewById(R.id.email);
        nameField = (EditText) findViewById(R.id.name);
        Button signupButton = (Button) findViewById(R.id.sign_up);
        Button loginButton = (Button) findViewById(R.id.login);
        referralCodeLink = (TextView) findViewById(R.id.referal_code);
        signUpUsingText = (TextView) findViewById(R.id.sign_up_using);
        orText = (TextView) findViewById(R.id.or);
        headerText = (TextView) findViewById(R.id.textView6);
        verifiedCodeText = (TextView) findViewById(R.id.verified_code);
        referralAppliedLayout = (LinearLayout) findViewById(R.id.referal_applied_layout);
        referralLayout = (LinearLayout) findViewById(R.id.referal_layout);
        countryCodeField = (EditText) findViewById(R.id.country);
        facebookButton = (ImageButton) findViewById(R.id.fb_login);
        googleButton = (ImageButton) findViewById(R.id.google_login);
        //End Of view variables


        genderGroup = (RadioGroup) findViewById(R.id.radioSex);
        // Keeps the static gender in step with the radio group. Checking a button from code, as
        // the Facebook callback does, fires this listener too.
        genderGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.radioMale:
                                gender = "male";
                                CommonMethods.writeLog(logTag, gender);
                                break;
                            case R.id.radioFemale:
                                gender = "female";
                                CommonMethods.writeLog(logTag, gender);
                                break;
                        }
                    }
                });

        //click listeners

        signupButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        referralCodeLink.setOnClickListener(this);
        verifiedCodeText.setOnClickListener(this);


        //Focus Change Listeners
        phoneText.setOnFocusChangeListener(this);
        emailText.setOnFocusChangeListener(this);
        nameField.setOnFocusChangeListener(this);


        //Editor Action Listeners
        phoneText.setOnEditorActionListener(this);
        emailText.setOnEditorActionListener(this);
        nameField.setOnEditorActionListener(this);


        //setting layout variables;
        referralCodeLink.setTypeface(latoLight);
        signUpUsingText.setTypeface(latoLight);
        orText.setTypeface(latoLight);
        signupButton.setTypeface(latoRegular);
        headerText.setTypeface(latoRegular);
        nameField.setTypeface(latoRegular);
        emailText.setTypeface(latoRegular);
        phoneText.setTypeface(latoRegular);
        loginButton.setTypeface(latoRegular);
        verifiedCodeText.setTypeface(latoRegular);
        // Must exist before registerCallback below and before any onActivityResult, which forwards
        // non-Google results to it.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = (LoginButton) findViewById(R.id.facebook_sign_in_button);
        // Empties the email and name fields when the Facebook profile becomes null. The tracker is
        // stopped in onDestroy.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
                CommonMethods.writeLog(logTag, "Old " + oldProfile);
                CommonMethods.writeLog(logTag, "currentProfile " + currentProfile);
                if (currentProfile == null) {
                    emailText.setText("");
                    nameField.setText("");
                }
            }
        };


        // The "email" permission is requested so the Graph call can return the email read below.
        facebookLoginButton.setReadPermissions(Arrays.asList(
                "public_profile", "email", "user_birthday"));
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            // After a Facebook login, asks the Graph API for the user's profile. The callback
            // fills the static name, email and gender plus the form fields, then downloads the
            // picture on a worker thread. getString("name") throws if the name is absent, which
            // skips the rest of the callback. optString returns "" for a missing email or gender,
            // leaving an empty email field.
            public void handleLoginResult(LoginResult loginResult) {

                CommonMethods.writeLog(logTag, "succesful");

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null && response != null) {
                                    try {
                                        final JSONObject json = object;
                                        CommonMethods.writeLog(logTag, "response " + response.toString());
                                        CommonMethods.writeLog(logTag, "object " + object.toString());
                                        name = object.getString("name");
                                        email = object.optString("email");

                                        gender = object.optString("gender");
                                        // A gender other than "male" or "female" leaves the radio
                                        // group as it was, while the static gender keeps the
                                        // Facebook value.
                                        if (gender.equals("male")) {
                                            genderGroup.check(R.id.radioMale);
                                        } else if (gender.equals("female")) {
                                            genderGroup.check(R.id.radioFemale);
                                        }

                                        CommonMethods.writeLog(logTag, "Fb email " + email);
                                        CommonMethods.writeLog(logTag, "Fb gender " + gender);
                                        emailText.setText(email);
                                        nameField.setText(name);
                                        phoneText.requestFocus();

                                        // Download the profile picture off the UI thread
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    URL url = new URL(json.getJSONObject("picture").getJSONObject("data").getString("url"));
                                                    InputStream iStream;
                                                    iStream = url.openStream();
                                                    try {
                                                        profilePic = BitmapFactory.decodeStream(iStream);

                                                        CommonMethods.writeLog(logTag, "profile pic 1" + String.valueOf(profilePic));

                                                        CommonMethods.writeLog(logTag, "profile pic 2" + iStream);
                                                    } finally {
                                                        iStream.close();
                                                    }
                                                } catch (Exception ex) {

                                                }
                                            }
                                        }).start();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                        });
                Bundle parameters = new Bundle();
                // These fields define the JSON read in the callback above; removing email, gender
                // or picture would leave those values empty or make the picture download fail.
                parameters.putString("fields", "id,name,email,gender,birthday,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }


            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
                CommonMethods.writeLog(logTag, "onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                CommonMethods.writeLog(logTag, "onError " + e.getLocalizedMessage());
            }
        });

        //google sign in
        findViewById(R.id.google_sign_in_button).setOnClickListener(this);
        // requestEmail() is needed for the Google account to carry the email that
        // handleSignInResult reads.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build()

        ;

        SignInButton signInButton = (SignInButton) findViewById(R.id.google_sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        // Gives the button the same scopes as the sign-in options, and the label below replaces
        // its default text.
        signInButton.setScopes(gso.getScopeArray());
        setGoogleButtonText(signInButton, "Log In With Google");

        //referral code dialog
        referralDialogView = getLayoutInflater().inflate(R.layout.referal_dialog_box, null);
        referralCodeInput = (EditText) referralDialogView.findViewById(R.id.referal_code_enterd);
        referralCodeInput.setTypeface(latoRegular);
        approvalMessage = (TextView) referralDialogView.findViewById(R.id.approval_message);
        approvalMessage.setTypeface(latoRegular);
        applyButton = (Button) referralDialogView.findViewById(R.id.apply);
        applyButton.setTypeface(latoRegular);
        applyButton.setOnClickListener(this);

        //Detect user country
        countryCode = detectCountryCode(this);
        CommonMethods.writeLog(logTag, "CountryCode:" + countryCode);

        // With no country the toast is shown and nothing is saved; sign-up is then blocked in
        // onClick.
        if (countryCode == null) {
            Toast.makeText(RegisterActivity.this, "Please install a sim card in device before signup with Calvirio.", Toast.LENGTH_SHORT).show();
        } else {
            // Saves the detected code under "COUNTRY" in the private "UserInfo" preferences.
            // commit() writes synchronously before the dial prefix is chosen.
            SharedPreferences preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("COUNTRY", countryCode);
            editor.commit();
            // detectCountryCode always returns lower case, and equalsIgnoreCase already covers
            // both spellings. Any other country, for example "gb", is shown the +1 prefix.
            if (countryCode.equalsIgnoreCase("in") || countryCode.equalsIgnoreCase("IN")) {
                countryCodeField.setText("+91");
            } else {
                //Setting up country code as US; as only two options are in and US
                countryCodeField.setText("+1");
            }
        }
        // Runtime permissions apply only from Android 6.0, so older devices never see the
        // explanation dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(hasAllPermissions())) {
                permissionDialog = new Dialog(this);

                LayoutInflater li = LayoutInflater.from(this);
                View promptsView = li.inflate(R.layout.pemission_dialog_1, null);

                ViewGroup mContainerView = (ViewGroup) promptsView.findViewById(R.id.container);
                // Only direct children of the container get the font; a Button placed there would
                // also get it, because Button extends TextView.
                for (int i = 0; i < mContainerView.getChildCount(); i++) {
                    View v = mContainerView.getChildAt(i);

                    if (v instanceof TextView) {
                        ((TextView) v).setTypeface(latoRegular);
                    }
                }
                Button continueBtn = (Button) promptsView.findViewById(R.id.continue_setup);
                continueBtn.setOnClickListener(this);

                // A transparent window background lets the inflated layout draw its own shape, and
                // touches outside the dialog cannot dismiss it before Continue is pressed.
                permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                permissionDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                permissionDialog.setCanceledOnTouchOutside(false);
                permissionDialog.setContentView(promptsView);
                permissionDialog.show();


            }
        }

    }

    /**
     * On a keyboard action, restyles the field that sent it: normal icon when it has text, error
     * colours and icons when empty. Returning false leaves the default handling of the action,
     * such as moving to the next field, in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == phoneText) {
            if (phoneText.getText().length() != 0) {
                countryCodeField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_small), null, null, null);
            } else {
                phoneText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
                phoneText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
                countryCodeField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_error), null,
                        ContextCompat.getDrawable(this, R.mipmap.star_red), null);
            }
        } else if (v == emailText) {
            if (emailText.getText().length() != 0) {
                emailText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.mail_small), null,
                        ContextCompat.getDrawable(this, R.mipmap.star), null);
            } else {
                emailText.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
                emailText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
                emailText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.mail_error), null,
                        ContextCompat.getDrawable(this, R.mipmap.star_red), null);
            }
        } else if (v == nameField) {
            if (nameField.getText().length() != 0) {
                nameField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_small), null,
                        ContextCompat.getDrawable(this, R.mipmap.star), null);
            } else {
                nameField.setHintTextColor(ContextCompat.getColor(this, R.color.error_text_field));
                nameField.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.error_text_field), PorterDuff.Mode.SRC_ATOP);
                nameField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_error), null,
                        ContextCompat.getDrawable(this, R.mipmap.star_red), null);
            }
        }
        return false;
    }

    /**
     * Highlights a field's icon and resets its hint colour when it gains focus. Losing focus
     * changes nothing; error styling comes back only through validation or an editor action.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        CommonMethods.writeLog(logTag, "onFocusChange");
        if (v == phoneText) {
            if (phoneText.hasFocus()) {
                countryCodeField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.phone_highlighted), null, null, null);
                phoneText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
            }
        } else if (v == emailText) {
            if (emailText.hasFocus()) {
                emailText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
                emailText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.mail_highlighted), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
            }
        } else if (v == nameField) {
            if (nameField.hasFocus()) {
                nameField.setHintTextColor(ContextCompat.getColor(this, R.color.white));
                nameField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.name_highlighted), null, ContextCompat.getDrawable(this, R.mipmap.star), null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every entry starts at 0, which equals PERMISSION_GRANTED. Permissions left out of the
     * request because they were already granted therefore count as granted in the check. An empty
     * grantResults, as when the prompt is interrupted, skips all handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        if (requestCode == permissionRequestCode) {
            CommonMethods.writeLog(logTag, "mulitple request");
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(Manifest.permission.SEND_SMS, 0);
            perms.put(Manifest.permission.RECEIVE_SMS, 0);
            perms.put(Manifest.permission.READ_SMS, 0);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
            perms.put(Manifest.permission.READ_CALL_LOG, 0);
            perms.put(Manifest.permission.WRITE_CALL_LOG, 0);
            perms.put(Manifest.permission.CALL_PHONE, 0);
            perms.put(Manifest.permission.READ_PHONE_STATE, 0);
            // Fill with results
            if (grantResults.length > 0) {
                // Indexes both arrays with the same i, pairing each requested permission with its
                // result in request order.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                    CommonMethods.writeLog(logTag, "permision " + permissions[i] + " = " + grantResults[i]);
                }
                // Check that all permissions are granted
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                        ) {
                    // All Permissions Granted

                    Log.d("Calvirio", "All permissions granted");
                } else {
                    // When any denied permission can still show a rationale, a dialog offers to
                    // ask again; OK re-requests only the permissions still missing. If none can,
                    // the denials are treated as permanent and the user is pointed to system
                    // settings.
                    Log.d("Calvirio", "Some permissions are not granted ask again ");
                    // If a rationale can be shown, explain the usage of the permissions and ask again
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALL_LOG)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        showMessageDialog("Permission required for this app to work properly", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        requestMissingPermissions();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        });
                    } else {
                        //   never ask again is checked, so the user has to enable permissions in settings.
                        Toast.makeText(RegisterActivity.this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view hit and an analytics event on every resume, so returning to this
        // screen counts again.
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.setScreenName("RegisterActivity~RegisterActivity");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        CommonMethods.logAnalyticsEvent(this, "RegisterActivity Screen");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with reportActivityStop in onStop so Google Analytics can track when the activity
        // is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the profile tracker so it no longer calls back into this destroyed activity's
        // fields.
        if (profileTracker != null)
            profileTracker.stopTracking();
    }
}
