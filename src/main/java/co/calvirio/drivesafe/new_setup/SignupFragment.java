/*
 * Drives new-user sign-up. It collects name, email and gender by hand or pre-fills them from a
 * Facebook or Google sign-in, asks the server to create the account, fetches IVR numbers, stores
 * the session locally and then opens the assistant setup stage. Control passes in order: onClick
 * validates input and calls signUp. The create-user task reports to onRequestFinished, which calls
 * loadConfig. The IVR task reports to onIvrNumbersReceived, which runs saveSession in the
 * background and then openNewSetupStage. The sign-in callbacks, validateInput, signUp and
 * saveSession all read and write the shared user fields, such as userName, userEmail, gender,
 * password and profilePicture.
 */
package co.calvirio.drivesafe.new_setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.IvrNumbersFetchTask;
import co.calvirio.drivesafe.tasks.UploadProfilePictureAsyncTask;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.StringUtils;

import com.analytics.sdk.Analytics;
import com.analytics.sdk.AnalyticsEvent;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tracking.sdk.AnalyticsLogger;

import ids.life.getUserData.model.IVRNumberBean;
import ids.life.getUserData.model.SuccessErrorObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for its own buttons and as the callback target for both background
 * tasks. It also serves as the Google API client's connection-failure listener.
 */
public class SignupFragment extends Fragment implements View.OnClickListener, DataCallback, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in activity. onActivityResult compares against it to tell a
     * Google result apart from the Facebook login result.
     */
    private static final int RC_SIGN_IN = 9001;
    Tracker tracker;
    Context context;
    View rootView;

    Button signUpButton;
    TextView nameInput, emailInput, signUpTextView, signUpWithText;
    ImageButton facebookLoginButton, googleLoginButton;
    RadioButton maleRadio, femaleRadio;
    SharedPreferences userPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Set by the radio group listener, either from a tap or from the Facebook path calling
     * genderGroup.check. validateInput rejects the sign-up while it is still null or empty.
     */
    String gender;
    private RadioGroup genderGroup;
    private CallbackManager callbackManager;
    private LoginButton facebookSignInButton;
    private GoogleApiClient googleApiClient;
    private OnFragmentInteractionListener listener;
    private FirebaseAnalytics firebaseAnalytics;
    private ProfileTracker profileTracker;
    /**
     * Filled by the sign-in callbacks and then overwritten from the text fields in validateInput.
     * password is only assigned in signUp, and saveSession reads it later.
     */
    String userName, userEmail, password;
    UserDataTask signUpTask = null;
    String phone;
    String userId;
    String sessionKey;
    String referralCode;
    /**
     * Written by the background thread that downloads the Facebook picture. It stays null if no
     * picture was decoded, or if sign-up runs before the download finishes.
     */
    Bitmap profilePicture;
    /**
     * Together with referralType and referralDays, this selects the validity period in both signUp
     * and saveSession. A code shorter than 4 characters takes the no-referral branch.
     */
    String usedReferralCode = "";
    String referralType = "";
    int referralDays = 0;
    DatabaseHandler databaseHandler;
    IvrNumbersFetchTask configTask = null;
    private String country = "in";
    /**
     * Epoch milliseconds, computed first in signUp and computed again in saveSession. The later
     * computation overwrites the earlier one.
     */
    long validUntil = 0;

    /**
     * Walks the button's children and puts the text on the first TextView it finds, then returns.
     * If the button has no TextView child, nothing changes.
     */
    protected void setButtonText(SignInButton signInButton, String buttonText) {
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * A null result, a failed result or a null account all leave the fields and inputs untouched.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {

                    CommonMethods.writeLog("Signup_Fragment", "account " + acct.toString());
                    CommonMethods.writeLog("Signup_Fragment", "name " + userName);

                    // Copies the account data into the visible inputs. validateInput reads the
                    // inputs back later, so any edits the user makes before tapping sign-up take
                    // precedence.
                    userEmail = acct.getEmail();
                    CommonMethods.writeLog("Signup_Fragment", "email google " + userEmail);

                    userName = acct.getDisplayName();
                    emailInput.setText(userEmail);
                    nameInput.setText(userName);
                }
            }
        }
    }

    /**
     * Tags the tracking SDK session with the new user's id, email and name.
     */
    private void trackUser(String uId, String name, String email) {
        AnalyticsLogger.setUserIdentifier(uId);
        AnalyticsLogger.setUserEmail(email);
        AnalyticsLogger.setUserName(name);
    }

    /**
     * The result comes back through onActivityResult with RC_SIGN_IN.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Runs inside the background task in onIvrNumbersReceived, after the server has returned
     * userId, sessionKey and referralCode. userEmail and phone must be non-null here, because
     * equals is called on them.
     */
    private void saveSession() {
                           /* Login Done */
        if (!userEmail.equals("email"))
            prefsEditor.putString("Email", userEmail);
        // phone comes from the fragment arguments in onCreateView. It is only stored when it
        // differs from the literal "phone".
        if (!phone.equals("phone"))
            prefsEditor.putString("phone", phone);

        prefsEditor.putBoolean("isLogOut", false);
        prefsEditor.putBoolean("deregistred", false);
        prefsEditor.putString("uid", userId);
        prefsEditor.putString("sessionkey", sessionKey);
        prefsEditor.putLong("CURRENT_DATE", new Date().getTime());
        String campaignSource = userPrefs.getString("CAMPAIGN_SOURCE", "NA");
        // Fallback value kept if the package lookup throws NameNotFoundException.
        int versionCode = 3;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CommonMethods.writeLog("Signup_Fragment", "Version: " + versionCode);
        prefsEditor.putInt("Old_Version", versionCode);
        // commit writes synchronously. That is acceptable here because the method runs on the
        // AsyncTask's worker thread, and the preferences are saved before the database row is
        // written.
        prefsEditor.commit();

        // Packs the session into the entry's generic fields. Phone goes into contact name, session
        // key into description, user id into ringtone, gender into summary and the derived
        // password into phone.
        SummaryEntry summaryEntry = new SummaryEntry(userEmail);
        summaryEntry.setContactName(phone);
        summaryEntry.setDescription(sessionKey);
        summaryEntry.setRingtone(userId);
        summaryEntry.setName(userName);
        summaryEntry.setSummary(gender);
        summaryEntry.setPhone(password);
        summaryEntry.setIcon(profilePicture);
        summaryEntry.setRead(true);
        summaryEntry.setLabel(referralCode);
        summaryEntry.setSubtitle("7.5");
        CommonMethods.writeLog("Signup_Fragment", "UsedReferralCode: " + usedReferralCode);
        Calendar date = Calendar.getInstance();
        // The local validity period works as follows. A "Referral" type gives 120 days. Otherwise
        // referralDays 1 gives one calendar year with a count of 365, 120 gives 120 days, any
        // other non-zero n gives n days, and 0 gives 120. For example, referralDays 30 sets count
        // 30 and validUntil to now plus 30 days.
        if (usedReferralCode.length() >= 4) {
            if (referralType.equalsIgnoreCase("Referral")) {
                summaryEntry.setCount(120);
                date.add(Calendar.DAY_OF_MONTH, 120);
                validUntil = date.getTimeInMillis();
            } else {
                if (referralDays == 1) {
                    summaryEntry.setCount(365);
                    date.add(Calendar.YEAR, 1);
                    validUntil = date.getTimeInMillis();
                } else if (referralDays == 120) {
                    summaryEntry.setCount(120);
                    date.add(Calendar.DAY_OF_MONTH, 120);
                    validUntil = date.getTimeInMillis();
                } else {
                    if (referralDays != 0) {
                        summaryEntry.setCount(referralDays);
                        date.add(Calendar.DAY_OF_MONTH, referralDays);
                        validUntil = date.getTimeInMillis();
                    } else {
                        summaryEntry.setCount(120);
                        date.add(Calendar.DAY_OF_MONTH, 120);
                        validUntil = date.getTimeInMillis();
                    }
                }
            }
        } else {
            // Without a referral code of at least 4 characters, both country branches give 120
            // days.
            if (country.equalsIgnoreCase("in")) {
                summaryEntry.setCount(120);
                date.add(Calendar.DAY_OF_MONTH, 120);
                validUntil = date.getTimeInMillis();
            } else {
                summaryEntry.setCount(120);
                date.add(Calendar.DAY_OF_MONTH, 120);
                validUntil = date.getTimeInMillis();
            }
        }

        // Stored as the decimal string of the millisecond timestamp.
        summaryEntry.setSender(validUntil + "");
        CommonMethods.writeLog("Signup_Fragment", "Valid Time: " + validUntil);
        CommonMethods.writeLog("Signup_Fragment", "Valid Time Date: " + new Date(validUntil));
        databaseHandler.saveUser(summaryEntry);
        // The upload only starts when the Facebook picture download produced a bitmap.
        if (profilePicture != null)
            new UploadProfilePictureAsyncTask().execute(new Pair(context, profilePicture));
        // The referral-tracking request is only sent when a campaign source other than the "NA"
        // default was saved in preferences. The source travels in the entry's title.
        if (campaignSource != null && !campaignSource.equalsIgnoreCase("NA")) {
            UserDataTask userDataTask = new UserDataTask(UserDataTask.REQUEST_TRACK_REFERRAL);
            summaryEntry.setTitle(campaignSource);
            userDataTask.execute(new Pair(context, summaryEntry));
        }

        // Registers the same identity with each analytics backend after the local save.
        Analytics.getInstance(context).setUserId(userId);
        Analytics.getInstance(context).setUserProperties(new AnalyticsEvent().putName(userName));
        Analytics.getInstance(context).setUserProperties(new AnalyticsEvent().putEmail(userEmail));
        CommonMethods.setFirebaseUserProperty(firebaseAnalytics, "userName", userName);
        CommonMethods.setFirebaseUserProperty(firebaseAnalytics, "email", userEmail);
        CommonMethods.setFirebaseUserProperty(firebaseAnalytics, "userId", userId);
        trackUser(userId, userName, userEmail);
    }

    /**
     * Called from onPostExecute on the main thread. It closes the progress dialog that onClick
     * opened, logs the new-user event and swaps in the setup fragment.
     */
    private void openNewSetupStage() {

        CommonMethods.dismissDialog();

        CommonMethods.logAnalyticsEvent(context, "SignupProcedure-NewUser");

        AssistantSetupFragment setupFragment = new AssistantSetupFragment();

        // If the fragment has been detached by the time the background work ends, the method stops
        // here and no setup stage is shown.
        if (getActivity() == null) {
            return;
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        // The setup fragment starts at stage 0.
        bundle.putInt("stage", 0);
        setupFragment.setArguments(bundle);
        ft.replace(R.id.main_fragment_container, setupFragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity has already
        // saved its state while the async work was running.
        ft.commitAllowingStateLoss();
    }

    /**
     * Reads both inputs into the shared fields and runs every check without stopping early. A
     * single tap can therefore show several toasts, and the result is true only if all checks
     * pass.
     */
    private boolean validateInput() {
        boolean validInput = true;
        userName = nameInput.getText().toString();
        userEmail = emailInput.getText().toString();
        if (StringUtils.isEmpty(userName)) {
            Toast.makeText(context, "Please enter your Name.", Toast.LENGTH_SHORT).show();
            validInput = false;
        }
        if (StringUtils.isEmpty(userEmail)) {
            Toast.makeText(context, "Please enter your Email.", Toast.LENGTH_SHORT).show();
            validInput = false;
        }
        if (StringUtils.isEmpty(gender)) {
            Toast.makeText(context, "Please select your Gender.", Toast.LENGTH_SHORT).show();
            validInput = false;
        }
        if (!CommonMethods.isValidEmail(userEmail)) {
            Toast.makeText(context, "Please enter valid Email.", Toast.LENGTH_SHORT).show();
            validInput = false;
        }

        return validInput;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonMethods.writeLog("Signup_Fragment", "onActivityCreated");
        // Fetches the application's analytics tracker and reports this screen view.
        tracker = ((ApplicationClass) getActivity().getApplication()).getTracker();

        // Enable Advertising Features.
        tracker.enableAdvertisingIdCollection(true);

        tracker.setScreenName("Signup_Fragment~" + "Signup_Fragment");

        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        CommonMethods.logAnalyticsEvent(context, "Signup_Fragment Screen");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonMethods.writeLog("Signup_Fragment", "onActivity Result");
        // A cancelled or failed Google sign-in falls to the else branch.
        // So does the Facebook login result, which uses its own request code.
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            // Google Sign In was successful
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            // Hands every other result to the Facebook CallbackManager, which dispatches it to the
            // callback registered in onCreateView.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use. onCreate and onCreateView rely on this being set, because onAttach
        // runs before both.
        this.context = context;
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            // The host activity has to implement the marker interface, or attaching fails
            // immediately.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook_login:
                // Forwards the tap to the Facebook LoginButton, so the login runs through the
                // callback registered in onCreateView.
                facebookSignInButton.performClick();
                break;
            case R.id.google_login:
                startGoogleSignIn();
                break;
            case R.id.sign_up:
                // The progress dialog and the server request start only when validation passes.
                // The log line runs either way.
                if (validateInput()) {
                    CommonMethods.showFetchingOtpDialog(context, "Please wait while we create your profile...");
                    signUp();
                }
                CommonMethods.writeLog("Signup_Fragment", "Signup");
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Facebook SDK is initialised and the CallbackManager created before the view is
        // built. onCreateView registers the login callback on this manager.
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
        super.onCreate(savedInstanceState);
        CommonMethods.writeLog("Signup_Fragment", "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_new_register_activity, container, false);
        // Loads the typefaces from assets and applies them to the title, button, inputs, radio
        // buttons and the sign-up-with label.
        Typeface titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        Typeface normalFont = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        Typeface inputFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Thin.ttf");
        Typeface buttonFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf");
        signUpTextView = (TextView) rootView.findViewById(R.id.signup_text);
        signUpTextView.setTypeface(titleFont);

        signUpButton = (Button) rootView.findViewById(R.id.sign_up);
        signUpButton.setTypeface(buttonFont);

        nameInput = (TextView) rootView.findViewById(R.id.name);
        nameInput.setTypeface(inputFont);

        emailInput = (TextView) rootView.findViewById(R.id.email);
        emailInput.setTypeface(inputFont);

        maleRadio = (RadioButton) rootView.findViewById(R.id.radio_male);
        maleRadio.setTypeface(buttonFont);

        femaleRadio = (RadioButton) rootView.findViewById(R.id.radio_female);
        femaleRadio.setTypeface(buttonFont);

        signUpWithText = (TextView) rootView.findViewById(R.id.sign_up_with);
        signUpWithText.setTypeface(normalFont);

        genderGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        // Maps the checked radio id to the gender string that validateInput and signUp use. Other
        // ids leave gender unchanged.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                switch (checkedId) {
                    case R.id.radio_male:
                        gender = "male";
                        CommonMethods.writeLog("Signup_Fragment", gender);
                        break;
                    case R.id.radio_female:
                        gender = "female";
                        CommonMethods.writeLog("Signup_Fragment", gender);
                        break;
                }
            }
        });

        facebookLoginButton = (ImageButton) rootView.findViewById(R.id.facebook_login);
        googleLoginButton = (ImageButton) rootView.findViewById(R.id.google_login);

        facebookLoginButton.setOnClickListener(this);
        googleLoginButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);

        facebookSignInButton = (LoginButton) rootView.findViewById(R.id.facebook_sign_in_button);
        // Reads the same tracker again, as onActivityCreated also does.
        tracker = ((ApplicationClass) getActivity().getApplication()).getTracker();
        Typeface Lato = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        userPrefs = context.getSharedPreferences(
                "UserInfo", Context.MODE_PRIVATE);
        prefsEditor = userPrefs.edit();
        // getArguments must be non-null and carry the phone number. That value is sent in signUp
        // and stored in saveSession.
        phone = getArguments().getString("phone");
        databaseHandler = DatabaseHandler.getInstance(context);
        if (country == null) {
            country = userPrefs.getString("COUNTRY", "in");
        }

        // When the Facebook profile becomes null, for example after logging out through the
        // LoginButton, both inputs are cleared. The tracker is stopped in onDestroyView.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                CommonMethods.writeLog("Signup_Fragment", "Old " + oldProfile);
                CommonMethods.writeLog("Signup_Fragment", "currentProfile " + currentProfile);
                if (currentProfile == null) {
                    emailInput.setText("");
                    nameInput.setText("");
                }
            }
        };

        facebookSignInButton.setFragment(this);
        // Asks Facebook for the profile, email and birthday read permissions.
        facebookSignInButton.setReadPermissions(Arrays.asList(
                "public_profile", "email", "user_birthday"));
        facebookSignInButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            public void onSuccess(LoginResult loginResult) {
                CommonMethods.writeLog("Signup_Fragment", "succesful");

                // After login, requests the current user's Graph profile with the fields set
                // below. The callback fills the inputs and the gender selection.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    final JSONObject object,
                                    GraphResponse response) {

                                if (object != null && response != null) {
                                    try {
                                        CommonMethods.writeLog("Signup_Fragment", "response " + response.toString());
                                        CommonMethods.writeLog("Signup_Fragment", "object " + object.toString());
                                        // An absent email or gender, for example when the user
                                        // declined the email permission, reads as empty.
                                        userName = object.getString("name");
                                        userEmail = object.optString("email");
                                        gender = object.optString("gender");

                                        // Only the exact values "male" and "female" tick a radio
                                        // button. Any other value leaves the group untouched,
                                        // although gender still holds it.
                                        if (gender.equals("male")) {
                                            genderGroup.check(R.id.radio_male);
                                        } else if (gender.equals("female")) {
                                            genderGroup.check(R.id.radio_female);
                                        }

                                        CommonMethods.writeLog("Signup_Fragment", "Fb email " + userEmail);
                                        CommonMethods.writeLog("Signup_Fragment", "Fb gender " + gender);

                                        emailInput.setText(userEmail);
                                        nameInput.setText(userName);
                                        // Downloads and decodes the profile picture off the main
                                        // thread. No ordering with signUp is enforced, so sign-up
                                        // can run before profilePicture is set.
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                InputStream in = null;
                                                try {
                                                    JSONObject data = object.getJSONObject("picture");
                                                    data = data.getJSONObject("data");
                                                    String imageUrl = data.getString("url");
                                                    in = new URL(imageUrl).openStream();
                                                    profilePicture = BitmapFactory.decodeStream(in);
                                                    CommonMethods.writeLog("Signup_Fragment", "profile pic 1" + profilePicture);
                                                    CommonMethods.writeLog("Signup_Fragment", "profile pic 2" + in);
                                                } catch (Exception e) {
                                                } finally {
                                                    if (in != null) {
                                                        try {
                                                            in.close();
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                        t.start();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // picture.type(large) makes the response contain picture.data.url, which the
                // download thread reads.
                parameters.putString("fields", "id,name,email,gender,birthday,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                CommonMethods.writeLog("Signup_Fragment", "onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                CommonMethods.writeLog("Signup_Fragment", "onError " + exception.getLocalizedMessage());
            }
        });

        rootView.findViewById(R.id.google_sign_in_button).setOnClickListener(this);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();


        // Sets the Google button to wide size, gives it the requested scopes and replaces its
        // label through setButtonText.
        SignInButton signInButton = (SignInButton) rootView.findViewById(R.id.google_sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setScopes(gso.getScopeArray());
        setButtonText(signInButton, "Log In With Google");

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the profile tracker that was created in onCreateView, so it no longer touches
        // inputs that have been destroyed.
        super.onDestroyView();
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        CommonMethods.writeLog("Signup_Fragment", "onDetach");

        // Removes the client from the activity's auto-management and disconnects it. Clearing the
        // field makes a second detach skip this block.
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onIvrNumbersReceived(final List<IVRNumberBean> ivrNumbers) {
        // Saves the IVR numbers and the session on a worker thread. onPostExecute then switches to
        // the setup stage on the main thread, so that stage only opens after both writes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CommonMethods.writeLog("Signup_Fragment", "inside thread" + new Date());
                // A null list skips saving the numbers, but the session is still saved and setup
                // still opens.
                if (ivrNumbers != null) {
                    for (IVRNumberBean ivrNumberBean : ivrNumbers) {
                        databaseHandler.saveIvrNumber(ivrNumberBean.getNumber(), ivrNumberBean.getZone(), ivrNumberBean.getType(), ivrNumberBean.getGender());
                        CommonMethods.writeLog("Signup_Fragment", "ivrNumberBean.getNumber()" + ivrNumberBean.getNumber());
                        CommonMethods.writeLog("Signup_Fragment", "ivrNumberBean.getZone()" + ivrNumberBean.getZone());
                        CommonMethods.writeLog("Signup_Fragment", "ivrNumberBean.getType()" + ivrNumberBean.getType());
                        CommonMethods.writeLog("Signup_Fragment", "ivrNumberBean.getGender()" + ivrNumberBean.getGender());
                    }
                }
                saveSession();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                openNewSetupStage();
            }
        }.execute();
    }

    /**
     * Sets the listener before execute so the fetched numbers come back through
     * onIvrNumbersReceived.
     */
    public void loadConfig() {
        configTask = new IvrNumbersFetchTask();
        configTask.listener = this;
        configTask.execute(new Pair(context, ""));
    }

    @Override
    public void onRequestFinished(Object response, String mode) {
        CommonMethods.writeLog("Signup_Fragment", "process response mode = " + mode);
        // A null response from either task closes the dialog and asks the user to retry.
        if (response == null) {
            CommonMethods.dismissDialog();
            Toast.makeText(context, "Please try again.", Toast.LENGTH_SHORT).show();
        } else {
            // Only the create-user response is handled here. Responses in any other mode are
            // ignored.
            if (mode.equalsIgnoreCase(UserDataTask.REQUEST_CREATE_USER)) {
                SuccessErrorObject errorObject = (SuccessErrorObject) response;
                if (errorObject.getSuccess()) {
                    // Clears all local data before the new session is stored. If the delete fails,
                    // the flow stops with a retry toast and no IVR fetch.
                    boolean status = databaseHandler.deleteAllData();
                    if (status) {
                        sessionKey = errorObject.getSessionKey();
                        userId = errorObject.getId();
                        referralCode = errorObject.getReferalCode();
                        loadConfig();
                    } else {
                        CommonMethods.dismissDialog();
                        Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonMethods.dismissDialog();
                    Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the create-user request from the validated fields and runs it asynchronously. The
     * result comes back through onRequestFinished.
     */
    public void signUp() {
        signUpTask = new UserDataTask(UserDataTask.REQUEST_CREATE_USER);
        signUpTask.listener = SignupFragment.this;
        SummaryEntry summaryEntry = new SummaryEntry(userEmail);

        summaryEntry.setContactName(phone);
        summaryEntry.setName(userName);
        summaryEntry.setSummary(gender);
        summaryEntry.setTag(userEmail);
        summaryEntry.setRead(true);
        summaryEntry.setLabel(usedReferralCode);
        Calendar date = Calendar.getInstance();
        CommonMethods.writeLog("Signup_Fragment", "UsedReferralCode: " + usedReferralCode);
        // The validity sent to the server is chosen differently from the one in saveSession. A
        // "Referral" type, referralDays 120 or referralDays 0 gives 365 days. referralDays 1 gives
        // one calendar year, any other n gives n days, and no referral gives 365 days for either
        // country. For example, referralDays 120 gives count 365 here but 120 in saveSession.
        if (usedReferralCode.length() >= 4) {
            if (referralType.equalsIgnoreCase("Referral")) {
                summaryEntry.setCount(365);
                date.add(Calendar.DAY_OF_MONTH, 365);
                validUntil = date.getTimeInMillis();
            } else {
                if (referralDays == 1) {
                    summaryEntry.setCount(365);
                    date.add(Calendar.YEAR, 1);
                    validUntil = date.getTimeInMillis();
                } else if (referralDays == 120) {
                    summaryEntry.setCount(365);
                    date.add(Calendar.DAY_OF_MONTH, 365);
                    validUntil = date.getTimeInMillis();
                } else {
                    if (referralDays != 0) {
                        summaryEntry.setCount(referralDays);
                        date.add(Calendar.DAY_OF_MONTH, referralDays);
                        validUntil = date.getTimeInMillis();
                    } else {
                        summaryEntry.setCount(365);
                        date.add(Calendar.DAY_OF_MONTH, 365);
                        validUntil = date.getTimeInMillis();
                    }
                }
            }
        } else {
            if (country.equalsIgnoreCase("in")) {
                summaryEntry.setCount(365);
                date.add(Calendar.DAY_OF_MONTH, 365);
                validUntil = date.getTimeInMillis();
            } else {
                summaryEntry.setCount(365);
                date.add(Calendar.DAY_OF_MONTH, 365);
                validUntil = date.getTimeInMillis();
            }
        }

        summaryEntry.setSender(validUntil + "");
        CommonMethods.writeLog("Signup_Fragment", "Valid Time: " + validUntil);
        CommonMethods.writeLog("Signup_Fragment", "Valid Time Date: " + new Date(validUntil));
        summaryEntry.setIcon(profilePicture);
        // Derives the password from the user name and ApplicationClass.userId. It is kept in the
        // field so saveSession stores the same value locally.
        password = CommonMethods.buildAppId(userName, ApplicationClass.userId);
        summaryEntry.setPhone(password);
        signUpTask.execute(new Pair(context, summaryEntry));
    }

    /**
     * Carries no methods. onAttach requires the host context to implement it.
     */
    public interface OnFragmentInteractionListener {
    }

}
