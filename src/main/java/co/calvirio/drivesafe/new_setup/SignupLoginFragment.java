/*
 * Drives the phone-number step of signup/login: the user types a local number, confirms it in a
 * dialog, and the fragment then walks a chain of server requests that ends by handing an OTP and
 * session data to OtpFragment. Every request reports back through onRequestFinished, which
 * branches on the request name. The chain is app id (only if not yet received), then availability
 * check, then OTP generation, with a login or new-user request picked by the availability answer.
 * The static enteredPhone is shared by the text watcher, validation, every request and the restore
 * step in onActivityCreated. The SIM country found in onCreateView sets the shown dialling prefix,
 * is saved to preferences and travels with each OTP request.
 */
package co.calvirio.drivesafe.new_setup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.tasks.AppIdFetchTask;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.analytics.Tracker;

import ids.life.getUserData.model.IVRNumberBean;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.UserDetailsBean;

import java.util.List;
import java.util.Locale;

public class SignupLoginFragment extends Fragment implements View.OnClickListener, DataCallback{

    private OnFragmentInteractionListener listener;
    private String param1;
    private String param2;
    EditText countryCode;
    TextView phoneNumber, signupLogin, appName;
    Context context;
    /**
     * Static, so the typed number outlives this fragment instance and is put back into the field
     * by onActivityCreated when the fragment is rebuilt.
     */
    private static String enteredPhone = "";
    String otp;
    /**
     * Starts as "in" but onCreateView overwrites it with getSimCountry, which may return null;
     * getStarted refuses to continue while it is null.
     */
    private String locale = "in";
    UserDataTask task = null;
    boolean appIdReceived = false;
    boolean isLogin = false;
    Tracker tracker;
    public SignupLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Prefers the SIM's two-letter ISO country, falls back to the network's country only on
     * non-CDMA phones, and returns it lower-cased, e.g. "GB" becomes "gb". Returns null when
     * neither gives exactly two characters or when any call throws.
     */
    public static String getSimCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                CommonMethods.writeLog("Signup_login_fragment", "simCountry :"+ simCountry.toLowerCase(Locale.US));
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    CommonMethods.writeLog("Signup_login_fragment","networkCountry :"+ networkCountry.toLowerCase(Locale.US));
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }

    /**
     * Lets the keyboard's Done key start the same flow as the Get Started button; returns true for
     * every action, so the editor treats each one as handled.
     */
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                CommonMethods.writeLog("Signup_login_fragment","IME_ACTION_DONE");
                getStarted();
            }
            return true;
        }
    };
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Adds the terms screen to the back stack so that TermsFragment's back button can pop
            // it and return here.
            case R.id.tnc:
                TermsFragment tc = new TermsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment_container, tc, "tncFrag");
                transaction.addToBackStack("tnc");
                transaction.commit();
                break;
            case R.id.get_started:
                getStarted();
                break;
        }
    }
    /**
     * Must run after the dialog is shown, because before that the dialog's message view does not
     * yet exist and findViewById would return null.
     */
    private void setDialogFont(Dialog dialog){
        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        TextView textView = (TextView) (dialog).findViewById(android.R.id.message);
        textView.setTypeface(myFont);

    }
    /**
     * Asks the server for an OTP for a new user; the phone goes in the entry's contact name and
     * the SIM country in its timestamp. It differs from sendLoginRequest only in passing true to
     * setExpanded.
     */
    private void sendNewUserRequest(String tripSummary, String phone){
        task = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_SMS);
        task.listener = this;
        SummaryEntry entry = new SummaryEntry(tripSummary);
        entry.setContactName(phone);
        entry.setExpanded(true);
        entry.setTimestamp(locale);
        task.execute(new Pair(context, entry));
    }
    private void sendLoginRequest(String tripSummary, String phone){
        task = new UserDataTask(UserDataTask.REQUEST_GENERATE_OTP_SMS);
        task.listener = this;
        SummaryEntry entry = new SummaryEntry(tripSummary);
        entry.setExpanded(false);
        entry.setContactName(phone);
        entry.setTimestamp(locale);
        task.execute(new Pair(context, entry));
    }
    private String pendingPhone = "";
    private String pendingCode = "";
    /**
     * Needs a SIM country and a valid number first. If an app id was already received, confirming
     * goes straight to requestAvailability; otherwise requestOtp fetches the app id first, and its
     * APPID callback then calls requestAvailability. Edit only logs and leaves the number in the
     * field for correction.
     */
    private void getStarted(){
        System.out.println("getStarted");
        if(locale==null){
            Toast.makeText(context, "Please install a sim card in device before login.", Toast.LENGTH_SHORT).show();
        }else{
            if (validatePhone()) {
                if (appIdReceived) {
                    //valid phone no
                    AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Info");
                    String message = "You have entered phone number:<br><br><b><big>" + enteredPhone + "</b></big><br><br>Click Ok to continue, Edit to change the number.";
                    builder.setMessage(Html.fromHtml(message));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonMethods.showFetchingOtpDialog(context, "Fetching OTP");
                            requestAvailability();
                        }
                    });
                    builder.setNegativeButton("Edit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonMethods.writeLog("Signup_login_fragment", "User rechecking his phone number");
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    setDialogFont(alert);
                }else{
                    AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Info");
                    String message = "You have entered phone number:<br><br><b><big>" + enteredPhone + "</b></big><br><br>Click Ok to continue, Edit to change the number.";
                    builder.setMessage(Html.fromHtml(message));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonMethods.showFetchingOtpDialog(context, "Fetching OTP");
                            requestOtp();
                        }
                    });
                    builder.setNegativeButton("Edit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonMethods.writeLog("Signup_login_fragment", "User rechecking his phone number");
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    setDialogFont(alert);
                }

            }
        }
    }

    /**
     * Asks whether the number is already known; the answer comes back as REQUEST_CHECK_EMAIL and
     * decides between login and new-user OTP requests.
     */
    public void requestAvailability() {
        task = new UserDataTask(UserDataTask.REQUEST_CHECK_EMAIL);
        task.listener = this;
        SummaryEntry entry = new SummaryEntry("NA");
        entry.setContactName(enteredPhone);
        task.execute(new Pair(context, entry));
    }

    @Override
    public void onIvrNumbersReceived(List<IVRNumberBean> result) {

    }
    int retryCount = 0;
    @Override
    public void onRequestFinished(Object result, String request) {
        if(result==null){
            CommonMethods.writeLog("Signup_login_fragment", "RESULT: " + result);
            if(request.equalsIgnoreCase(UserDataTask.REQUEST_CHECK_EMAIL)){
                CommonMethods.writeLog("Signup_login_fragment", "Retrying check email");
            }
            CommonMethods.dismissDialog();
            Toast.makeText(context, "Please try after some time", Toast.LENGTH_SHORT).show();
        }else {
            if(request.equalsIgnoreCase(UserDataTask.REQUEST_CHECK_EMAIL)) {
                UserDetailsBean bean = ((UserDetailsBean) result);
                // getAvailable() true means the number already has an account, so a login OTP is
                // requested and isLogin is set to true.
                if (bean.getAvailable()) {
                    //existing user login
                    sendLoginRequest("", enteredPhone);
                    isLogin = true;
                } else {
                    CommonMethods.writeLog("Signup_login_fragment", "new User registration");
                    //new user
                    sendNewUserRequest("", enteredPhone);
                    isLogin = false;
                }
            }else if(request.equalsIgnoreCase("APPID")){
                CommonMethods.writeLog("Signup_login_fragment", "App Id: " + result);
                if(result!=null){
                    appIdReceived = true;
                    ApplicationClass.setUserId((Long)result);
                    // An empty number means no confirmed number is waiting yet, so the chain stops
                    // after storing the id.
                    if (StringUtils.isEmpty(enteredPhone)){
                        CommonMethods.writeLog("Signup_login_fragment", "App id generation while opening application");
                    }else{
                        requestAvailability();
                    }
                }else{
                    appIdReceived = false;
                }
            }
            if(request.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_SMS)) {
                SuccessErrorObject bean = (SuccessErrorObject) result;
                // The progress dialog opened by the confirm button is closed only here or on a
                // null result, so each path that finishes the chain passes one of these two
                // points.
                CommonMethods.dismissDialog();
                if (bean.getSuccess()) {
                    otp = bean.getOtp();
                    String userId = bean.getId();
                    String sessionKey = bean.getSessionKey();
                    //navigate to otp fragment
                    if (getActivity() == null) {
                        return;
                    }
                    OtpFragment fragment = new OtpFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // OtpFragment gets the OTP, user id, session key, login flag, SIM country and
                    // phone under these keys, so changing a key here means changing it where
                    // OtpFragment reads it.
                    Bundle bundle = new Bundle();
                    bundle.putString("OTP", otp);
                    bundle.putString("uid", userId);
                    bundle.putString("sessionkey", sessionKey);
                    bundle.putBoolean("login", isLogin);
                    bundle.putString("locale",locale);
                    bundle.putString("phone",enteredPhone);
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.fragment_container, fragment);
                    // Allows the commit after the activity has saved its state, which can happen
                    // while waiting for the server, instead of throwing.
                    transaction.commitAllowingStateLoss();
                } else {
                    Toast.makeText(context, "OTP Generation failed, Please enter a valid number", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Copies the field into enteredPhone, then accepts any non-empty text of at most 10
     * characters: "9876543210" passes, while "+919876543210" has 13 characters and is rejected
     * with the no-country-code hint. Digits are not checked here.
     */
    public boolean validatePhone(){
        boolean isValid = false;
        enteredPhone = phoneNumber.getText().toString();
        if(StringUtils.isEmpty(enteredPhone)){
            Toast.makeText(context, "Please enter valid phone number.", Toast.LENGTH_SHORT).show();
        }else if(phoneNumber.getText().length()>10){
            Toast.makeText(context, "Please enter valid phone number without country code.", Toast.LENGTH_SHORT).show();
        }else{
            isValid = true;
        }
        return isValid;
    }
    /**
     * Starts the app id fetch; its answer arrives in onRequestFinished as "APPID".
     */
    public void requestOtp(){
        //Retrieve App Id
        AppIdFetchTask task = new AppIdFetchTask();
        task.listener = this;
        task.execute(new Pair(context, ""));
    }
    /**
     * Keeps enteredPhone equal to the field's text after every edit, so the saved number always
     * matches what is on screen.
     */
    private TextWatcher phoneWatcher = new TextWatcher(){


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            CommonMethods.writeLog("Signup_login_fragment", "text :" + s.toString());
            enteredPhone = s.toString();
        }
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonMethods.writeLog("Signup_login_fragment", "onActivityCreated");
        tracker = ((ApplicationClass) getActivity().getApplication()).getTracker();
        tracker.enableAdvertisingIdCollection(true);
        // The replace turns "Signup_Login_Fragment~Screen" into
        // "Signup_Login_Fragment~Signup_Login_Fragment", which is the name sent.
        tracker.setScreenName(("Signup_Login_Fragment~Screen").replace("Screen", "Signup_Login_Fragment"));
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        CommonMethods.logAnalyticsEvent(context, "Signup_Login_Fragment");
        // Restores the number kept in the static field when the view is rebuilt.
        if(StringUtils.isEmpty(enteredPhone)){
        }else{
            phoneNumber.setText(enteredPhone);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is what every toast, dialog, task and font load in the class uses; it is
        // not cleared in onDetach.
        this.context = context;
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            // The host activity must implement the interface, otherwise attaching fails at once.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonMethods.writeLog("Signup_login_fragment", "onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CommonMethods.writeLog("Signup_login_fragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_signup_login, container, false);
        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        Typeface workSans = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Medium.ttf");
        Typeface thin = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Thin.ttf");
        Typeface light = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf");

        Button v1 = (Button) view.findViewById(R.id.get_started);
        v1.setTypeface(light);
        v1.setOnClickListener(this);

        appName = (TextView)view.findViewById(R.id.app_name);
        appName.setTypeface(myFont);
        signupLogin = (TextView)view.findViewById(R.id.signup_login);
        signupLogin.setTypeface(myFont);

        countryCode = (EditText)view.findViewById(R.id.country);
        countryCode.setTypeface(thin);

        phoneNumber =(TextView)view.findViewById(R.id.phone_number);
        phoneNumber.setTypeface(thin);
        phoneNumber.setOnEditorActionListener(editorListener);
        phoneNumber.addTextChangedListener(phoneWatcher);

        TextView tncTextView = (TextView)view.findViewById(R.id.tnc);
        tncTextView.setTypeface(workSans);
        tncTextView.setOnClickListener(this);

        // Finds the SIM country once per view creation; every later request uses this value.
        locale = getSimCountry(context);
        String operator =  getSimOperator(context);
        if(locale==null){
            //Check for sim card.
            Toast.makeText(context, "Please install a sim card in device before signing up with Roadly.", Toast.LENGTH_SHORT).show();
        }else {
            // Stores the SIM country and operator under "UserInfo" for other parts of the app;
            // commit writes them synchronously.
            SharedPreferences pref = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            CommonMethods.writeLog("Signup_login_fragment", "Locale = " + locale);
            CommonMethods.writeLog("Signup_login_fragment", "Operator = " + operator);
            editor.putString("COUNTRY", locale);
            editor.putString("OPERATOR",operator);
            editor.commit();
            // getSimCountry returns lower case, so "in" gives +91, "gb" gives +44, and any other
            // country, e.g. "fr", shows +1.
            if(locale.equalsIgnoreCase("in")||locale.equalsIgnoreCase("IN")){
                countryCode.setText("+91");
            }else if(locale.equalsIgnoreCase("gb")|| locale.equalsIgnoreCase("GB")){
                countryCode.setText("+44");
            }else{
                countryCode.setText("+1");
            }
        }


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Returns the SIM operator name, "NA" when the phone reports none, and null if any call
     * throws.
     */
    public static String getSimOperator(Context context) {
        String simOperatorName = null;
        try{
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simOperatorName = tm.getSimOperatorName();
            if(simOperatorName==null)
                simOperatorName = "NA";
        }catch (Exception e) { }
        return simOperatorName;
    }

    public interface OnFragmentInteractionListener {
    }
}
