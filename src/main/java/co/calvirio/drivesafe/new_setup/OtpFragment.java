/*
 * Runs the one-time-password step of setup. It checks a code, typed by the user or read from an
 * incoming SMS, against the code it holds, then either opens the phone signup screen or, in the
 * login flow, downloads the user's full record. Each request goes through a UserDataTask whose
 * listener is this fragment, so every result comes back to onRequestFinished, which branches on
 * the operation type. The SMS receiver is registered in onAttach and unregistered in onDetach.
 * onCreateView must run before any click or SMS, because it loads otp, userId, sessionKey, locale
 * and phone from the arguments and starts the resend timer.
 */
package co.calvirio.drivesafe.new_setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.CallDetails;
import co.calvirio.drivesafe.activity.ConversationItem;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.DriverState;
import co.calvirio.drivesafe.activity.MessageDetails;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.analytics.sdk.Analytics;
import com.analytics.sdk.AnalyticsEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.reporting.sdk.UserReporter;

import ids.life.getUserData.model.CustomerRecordBean;
import ids.life.getUserData.model.EmergencyContactsBean;
import ids.life.getUserData.model.GetAllDataBean;
import ids.life.getUserData.model.IVRNumberBean;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.TripDetailBean;
import ids.life.getUserData.model.UserDetailsBean;
import ids.life.getUserData.model.VehicleDataBean;

import java.util.Date;
import java.util.List;

public class OtpFragment extends Fragment implements View.OnClickListener, DataCallback{
    /**
     * Set in onAttach from the host context, which must implement the empty
     * OnFragmentInteractionListener interface. Cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;
    private String logTag = "OtpFragment";

    TextView appNameView;
    TextView signupLoginView;
    TextView resendView;
    TextView otpView;
    Button validateButton;

    /**
     * Shared DatabaseHandler instance obtained in onCreateView. saveAllData fills it after
     * onRequestFinished has emptied it with deleteAllData.
     */
    DatabaseHandler localStore;

    /**
     * The expected code. It starts from the "OTP" argument and is replaced whenever a generate-OTP
     * request succeeds. isOtpValid compares typed or SMS text against it.
     */
    String otp;
    /**
     * userId and sessionKey come from the arguments and are overwritten by a successful OTP
     * response. downloadUserData sends them as the ringtone and description of its request entry.
     */
    String userId;
    String sessionKey;
    String phone;
    /**
     * Chooses what a valid code leads to: true downloads the user's data, false opens
     * SignupFragment. The resend button also branches on it.
     */
    boolean isLoginFlow;
    String locale;

    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    SummaryEntry userProfile;
    Tracker tracker;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Always holds the most recently created task. Each request method replaces it before calling
     * execute.
     */
    UserDataTask networkTask = null;

    /**
     * Gates the SMS receiver. A resend click sets it false, so SMS arriving while a new code is
     * being requested are ignored. A successful generate-OTP response sets it back to true.
     */
    Boolean canResend = true;

    /**
     * The value 99 means the countdown has finished and a resend is allowed. While the timer runs
     * it holds the whole seconds left, e.g. 29 shortly after the start.
     */
    int resendCountdown = 99;

    /**
     * Requests a fresh SMS code for phone. The request entry carries the password as its
     * constructor value, the phone as contact name, the locale as timestamp, and expanded set to
     * true. requestNewUserOtp differs only in that flag, which is false there. The answer arrives
     * in onRequestFinished under REQUEST_GENERATE_OTP_SMS.
     */
    private void requestLogin(String passwordNew, String phone){
        networkTask = new UserDataTask(
                UserDataTask.REQUEST_GENERATE_OTP_SMS);
        networkTask.listener = this;
        SummaryEntry profile = new SummaryEntry(passwordNew);
        profile.setContactName(phone);
        profile.setExpanded(true);
        profile.setTimestamp(locale);
        networkTask.execute(new Pair<>(context, profile));
    }

    /**
     * Tags later crash or usage reports with this user's id, name and email. It is called at the
     * end of saveAllData.
     */
    private void setAnalyticsUser(String userId, String drivername, String email) {
        UserReporter.setUserIdentifier(userId);
        UserReporter.setUserEmail(email);
        UserReporter.setUserName(drivername);
    }

    /**
     * Last step of the login flow, reached after the profile update succeeds. It closes the
     * progress dialog, logs an event and replaces the container with AssistantSetupFragment at
     * stage 0.
     */
    private void openOldUserFlow(){

        CommonMethods.dismissDialog();
        CommonMethods.logAnalyticsEvent(context, "LoginProcedure-OldUser");
        // The response can arrive after the fragment has been detached. With no activity there is
        // no fragment manager, so the method stops.
        if (getActivity() == null) {
            return;
        }
        AssistantSetupFragment fragment = new AssistantSetupFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("stage",0);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_fragment_container, fragment);
        // The state-loss variant lets the transaction commit even when it runs after the activity
        // has saved its state, as can happen with callbacks that arrive late.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Sends the rebuilt profile to the server as REQUEST_UPDATE_DATA. Its result in
     * onRequestFinished decides whether openOldUserFlow runs.
     */
    private void updateUserData(SummaryEntry userEntry) {
        CommonMethods.writeLog(logTag, "updateData : start");

        networkTask = new UserDataTask(
                UserDataTask.REQUEST_UPDATE_DATA);
        networkTask.listener = this;
        networkTask.execute(new Pair<>(context, userEntry));

        CommonMethods.writeLog(logTag, "updateData : end");
    }

    private void requestNewUserOtp(String passwordNew, String phone){
        networkTask = new UserDataTask(
                UserDataTask.REQUEST_GENERATE_OTP_SMS);
        networkTask.listener = this;
        SummaryEntry profile = new SummaryEntry(passwordNew);
        profile.setExpanded(false);
        profile.setContactName(phone);
        profile.setTimestamp(locale);
        networkTask.execute(new Pair<>(context, profile));
    }
    /**
     * Asks for the user's complete stored data (REQUEST_DO_FDR). The request entry uses "NA" as
     * its constructor value and carries userId as ringtone and sessionKey as description, so both
     * must be set before this is called. The result is handled by the DO_FDR branch of
     * onRequestFinished.
     */
    private void downloadUserData() {
        CommonMethods.writeLog("OTP Srceen", "downloadData : start");
        networkTask = new UserDataTask(
                UserDataTask.REQUEST_DO_FDR);
        networkTask.listener = this;
        SummaryEntry profileentry = new SummaryEntry("NA");
        profileentry.setRingtone(userId);
        profileentry.setDescription(sessionKey);
        networkTask.execute(new Pair<>(context, profileentry));
        CommonMethods.writeLog("OTP Srceen", "downloadData : end");
    }

    /**
     * Non-login path after a valid code: it replaces the container with SignupFragment and passes
     * the current phone under "phone". It calls getActivity() without a null check, so the
     * fragment must still be attached.
     */
    public void openPhoneFragment() {
        SignupFragment fragment = new SignupFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("phone",phone);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_fragment_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void refreshUserData(SummaryEntry userEntry) {
        updateUserData(userEntry);

    }

    /**
     * Copies a full download into local storage and preferences, then starts the profile update
     * that ends the login flow. It runs on the worker thread started in onRequestFinished, after
     * deleteAllData has emptied the database, so every save here writes into empty tables. Null
     * lists for contacts, vehicles, trips and IVR numbers are skipped. A null customer record
     * stores nothing for it. userDetailsBean must be non-null, as it is read without a check.
     */
    public void saveAllData(GetAllDataBean dataBean){
        SharedPreferences.Editor  editor = context.getSharedPreferences("UserInfo",Context.MODE_PRIVATE).edit();
        UserDetailsBean userDetailsBean = dataBean.getUserDetailsBean();
        List<EmergencyContactsBean> emergencyState = dataBean.getEmergencyArray();
        List<VehicleDataBean> vehicleData = dataBean.getVehicleArray();
        List<TripDetailBean> tripDetail = dataBean.getTripArray();
        dataBean.getHealthArray();
        List<IVRNumberBean> ivrNumberList = dataBean.getIvrNumberArray();
        // The same editor is committed twice: once here for identity, session and version values,
        // and again after the trip loop for LAST_TRIP_ID.
        editor.putString("Email",userDetailsBean.getEmail());
        editor.putString("phone",userDetailsBean.getPhonePrimary());
        editor.putString("uid",userDetailsBean.getUid());
        editor.putBoolean("isLogOut", false);
        editor.putBoolean("deregistred", false);
        editor.putString("sessionkey", sessionKey);
        Date date = new Date();
        editor.putLong("CURRENT_DATE", date.getTime());
        // Fallback stored as Old_Version when the package lookup below throws
        // NameNotFoundException. Otherwise the installed version code replaces it.
        int versionCode = 3;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CommonMethods.writeLog(logTag, "Version: " + versionCode);
        editor.putInt("Old_Version", versionCode);
        editor.commit();

        // Replaces the phone given in the arguments with the primary phone from the server.
        phone = userDetailsBean.getPhonePrimary();


            // Builds the local profile from the server's user details. The email goes in as the
            // constructor value, and each detail is put into the SummaryEntry setter shown. The
            // same object is saved, kept in userProfile, and later sent to the server by
            // refreshUserData.
            SummaryEntry profile = new SummaryEntry(userDetailsBean.getEmail());
        CommonMethods.writeLog("SaveFDRData", ApplicationClass.userId.toString());
        CommonMethods.writeLog("SaveFDRData", userDetailsBean.getAppIdPrimary());
        // The stored app id is rebuilt with CommonMethods.buildAppId from the first name and
        // ApplicationClass.userId. The server's primary app id is only logged.
        String updatedAppId = CommonMethods.buildAppId(userDetailsBean.getFirstName(), ApplicationClass.userId);
        CommonMethods.writeLog("updatedAppId", updatedAppId);
        profile.setPhone(updatedAppId);
        profile.setRingtone(userDetailsBean.getUid());
        profile.setName(userDetailsBean.getFirstName());
        profile.setDescription(sessionKey);
        profile.setContactName(userDetailsBean.getPhonePrimary());
        profile.setKey(userDetailsBean.getDob());
        profile.setAddress(userDetailsBean.getBloodgrp());
        profile.setDate(userDetailsBean.getDlNumber());
        profile.setTag(userDetailsBean.getEmail());
        profile.setSummary(userDetailsBean.getGender());

        profile.setRead(userDetailsBean.getPrimaryPaid());
        profile.setExtra(userDetailsBean.getMedicalCondition());
        profile.setSubtitle(userDetailsBean.getSafetyScore());
        profile.setSecondaryLabel("0.0");
        profile.setSender(userDetailsBean.getValidTill());
        profile.setLabel(userDetailsBean.getReferralCode());
        // A missing validTill becomes "0", so count is 0 rather than parseInt failing on null.
        String validTill = userDetailsBean.getValidTill();
        String validTillDuration = validTill == null ? "0" : validTill;
        profile.setCount(Integer.parseInt(validTillDuration));
        localStore.saveUser(profile);
        userProfile = profile;
        // Each emergency contact is saved as a DriverState marked not deleted, keeping the
        // server's id as its token and its primary flag.
        if (emergencyState!=null){
            for (EmergencyContactsBean countactBean: emergencyState){
                DriverState state = new DriverState();
                state.setUid(countactBean.getUid());
                state.setRelation(countactBean.getRelationship());
                state.setNumber(countactBean.getContactNumber());
                state.setName(countactBean.getContactName());
                state.setToken(countactBean.getId());
                state.setPrimary(countactBean.getPrimary());
                state.setDeleted(false);
                localStore.saveEmergencyContact(state);
            }
        }
        // Each vehicle becomes a ConversationItem mapped field by field. It is saved with the
        // second argument true, as trips are.
        if (vehicleData!=null){
            for (VehicleDataBean vehicleBean : vehicleData){
                ConversationItem item = new ConversationItem();
                item.setSender(vehicleBean.getDistrict());
                item.setPhone(vehicleBean.getInsuranceDate());
                item.setBody(vehicleBean.getPolicyNo());
                item.setDate(vehicleBean.getInsuranceProvider());
                item.setAvatarUri(vehicleBean.getState());
                item.setStatus(vehicleBean.getRegistrationDate());
                item.setCategory(vehicleBean.getModel());
                item.setSnippet(vehicleBean.getNumber());
                item.setFolder(vehicleBean.getType());
                item.setTitle(vehicleBean.getId());
                localStore.saveVehicle(item,true);
            }
        }
        // Tracks the trip with the latest parsed start time. Trips without a start time never
        // compete, and if none has one, lastTripId stays the empty string. Example: parsed starts
        // of 1000 and 5000 ms keep the id of the 5000 ms trip. An equal later start does not
        // replace the earlier one, because the test is strict.
        long lastTripTime=0;
        String lastTripId="";
        if (tripDetail!=null){
            for (TripDetailBean tripBean : tripDetail){
                MessageDetails details = new MessageDetails();
                details.setCategory(tripBean.getAverageSpeed());
                // Distance and time are converted to strings only when present, so null values
                // leave those fields unset.
                if(tripBean.getTotalDistance()!=null)details.setFolder(tripBean.getTotalDistance().toString());
                if(tripBean.getTotalTime()!=null)details.setDate(tripBean.getTotalTime().toString());
                details.setAttachment(tripBean.getEndLocation());
                details.setStatus(tripBean.getStartLocation());
                details.setSender(tripBean.getIdTripDetails());
                details.setSubject(tripBean.getSafetyScore());
                // Start and end times are parsed with the Date(String) constructor and stored as
                // millisecond strings, in recipient and threadId.
                if(tripBean.getStartTime()!=null){
                    long startTime = new Date(tripBean.getStartTime()).getTime();
                    CommonMethods.writeLog(logTag, "startDate " + startTime);
                    details.setRecipient(String.valueOf(startTime));
                    if(startTime > lastTripTime){
                        lastTripTime = new Date(tripBean.getStartTime()).getTime();
                        lastTripId = tripBean.getIdTripDetails();
                    }
                }
                if(tripBean.getEndTime()!=null){
                    long endTime = new Date(tripBean.getEndTime()).getTime();
                    CommonMethods.writeLog(logTag, "endDate "+endTime);
                    details.setThreadId(String.valueOf(endTime));
                }
                localStore.saveTrip(details,true);
            }
        }
        CommonMethods.writeLog(logTag,"Last TripId = "+lastTripId);
        editor.putString("LAST_TRIP_ID",lastTripId);
        editor.commit();
        // Each IVR number is saved with its zone, type and gender. The list size is logged first.
        if (ivrNumberList!=null){
            CommonMethods.writeLog(logTag,"ivrNumberListArray Size: " + ivrNumberList.size());
            for (IVRNumberBean numberBean: ivrNumberList){
                localStore.saveIvrNumber(numberBean.getNumber(),numberBean.getZone(),numberBean.getType(), numberBean.getGender());
                CommonMethods.writeLog(logTag,"ivrNumberBean.getGender()"+numberBean.getGender());
            }
        }

            // Maps the customer record onto a CallDetails entry and saves it.
            CustomerRecordBean customerRecordBean = dataBean.getCustomerRecordBean();
            if (customerRecordBean != null) {
                CallDetails stripeRecord = new CallDetails();
                stripeRecord.setLabel(customerRecordBean.getAddress());
                stripeRecord.setCarrier(customerRecordBean.getBrand());
                stripeRecord.setPhotoUri(customerRecordBean.getCardId());
                stripeRecord.setName(customerRecordBean.getCustomerIdStripe());
                stripeRecord.setDurationSeconds(customerRecordBean.getExpM());
                stripeRecord.setRank(customerRecordBean.getExpY());
                stripeRecord.setCallType(customerRecordBean.getLast4());
                stripeRecord.setRingtone(customerRecordBean.getPlan());
                stripeRecord.setLocation(customerRecordBean.getSubId());
                // validTill is multiplied by 1000 before use as a timestamp and Date, so it is
                // read as seconds. Example: 60 becomes 60000 ms.
                stripeRecord.setTimestamp(customerRecordBean.getValidTill() * 1000);
                stripeRecord.setNumber(customerRecordBean.getUserId());

                CommonMethods.writeLog(logTag, "ValidTill: " + customerRecordBean.getValidTill());
                Date validTillDate = new Date(customerRecordBean.getValidTill() * 1000);
                CommonMethods.writeLog(logTag, "ValidTill Date: " + validTillDate);

                // A cancelledAT of 0 is skipped. Any other value is compared with the current time
                // in milliseconds, and once that time is later, the record is saved with
                // setActive(true).
                long cancelledAT = customerRecordBean.getCancelledAT();
                if (cancelledAT != 0) {
                    CommonMethods.writeLog(logTag, "cancelledAT: " + cancelledAT);
                    CommonMethods.writeLog(logTag, "new Date().getTime(): " + new Date().getTime());
                    if ((new Date().getTime() > cancelledAT)) {
                        stripeRecord.setActive(true);
                        CommonMethods.writeLog(logTag, "Your subscription is expired, Please activate");
                    }
                }
                localStore.saveStripeDetails(stripeRecord);
            } else {
                if (locale.equalsIgnoreCase("us")){

                }
            }

        // Starts REQUEST_UPDATE_DATA with the rebuilt profile. Its success in onRequestFinished is
        // what moves the user on to AssistantSetupFragment.
        refreshUserData(profile);

        // The same identity (userId, first name, email, gender) is pushed to three analytics back
        // ends: the Analytics profile, the Firebase user properties and UserReporter.
        Analytics.getInstance(context).identifyUser(userId);
        Analytics.getInstance(context).updateProfile(new AnalyticsEvent().setName(userDetailsBean.getFirstName()));
        Analytics.getInstance(context).updateProfile(new AnalyticsEvent().setEmail(userDetailsBean.getEmail()));
        Analytics.getInstance(context).updateProfile(new AnalyticsEvent().setGender(userDetailsBean.getGender()));

        CommonMethods.setFirebaseUserProperty(firebaseAnalytics, "userName", userDetailsBean.getFirstName());
        CommonMethods.setFirebaseUserProperty(firebaseAnalytics, "email", userDetailsBean.getEmail());
        CommonMethods.setFirebaseUserProperty(firebaseAnalytics, "sex", userDetailsBean.getGender());
        CommonMethods.setFirebaseUserProperty(firebaseAnalytics, "userId", userId);

        setAnalyticsUser(userId, userDetailsBean.getFirstName(), userDetailsBean.getEmail());
    }

    @Override
    public void onIvrNumbersReceived(List<IVRNumberBean> ivrNumbers) {

    }



    /**
     * Returns whether otpString matches the held code, ignoring case. On a mismatch it also shows
     * an "Invalid OTP" toast, and this happens for SMS checks as well as typed ones. If otp is
     * null, the comparison is false.
     */
    boolean isOtpValid(String otpString) {
        boolean isOtpValid;
        if (otpString.equalsIgnoreCase(otp)) {
            isOtpValid = true;
        }
        else{
            isOtpValid = false;
            Toast.makeText(context, "Invalid OTP", Toast.LENGTH_SHORT).show();
        }
        return isOtpValid;
    }

    @Override
    public void onRequestFinished(Object result, String operationType) {
        CommonMethods.writeLog("OTP Fragment", "process response mode = " + operationType);
        if (result != null) {
            if (operationType.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_SMS) || operationType.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_EMAIL) || operationType.equalsIgnoreCase(UserDataTask.REQUEST_GENERATE_OTP_EMERGENCY)){
                CommonMethods.writeLog(logTag, "GetUserDataAsyncTask.GENERATE_OTP");
                CommonMethods.dismissDialog();
                SuccessErrorObject successErrorObject = (SuccessErrorObject) result;
                boolean isSuccess = successErrorObject.getSuccess();
                if (isSuccess){
                    // A successful generation replaces all three session values and reopens the
                    // SMS receiver by setting canResend.
                    otp = successErrorObject.getOtp();
                    userId = successErrorObject.getId();
                    sessionKey = successErrorObject.getSessionKey();
                    canResend = true;
                } else {
                    Toast.makeText(context, "OTP Generation failed, Please try again", Toast.LENGTH_SHORT).show();
                }
            } else if (operationType.equalsIgnoreCase(UserDataTask.REQUEST_DO_FDR)) {
                final GetAllDataBean allData = (GetAllDataBean) result;
                CommonMethods.writeLog(logTag, "GetUserDataAsyncTask.DO_FDR");
                if (allData.getSuccess()) {
                    // Local data is wiped before the download is stored. If the wipe fails,
                    // nothing is saved and the user is asked to retry.
                    if (localStore.deleteAllData()){

                        // saveAllData runs on a separate thread, and that thread also starts the
                        // follow-up update request.
                        Thread saveAllData = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CommonMethods.writeLog(logTag,"inside thread" + new Date());
                                saveAllData(allData);//Save all data to offline storage
                            }
                        });
                        saveAllData.start();
                    } else {
                        CommonMethods.dismissDialog();
                        Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonMethods.dismissDialog();
                    Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
                }
            } else if (operationType.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_DATA)) {
                SuccessErrorObject successObject = (SuccessErrorObject) result;
                // Both locale branches call openOldUserFlow, so a successful update always
                // continues there.
                if (successObject.getSuccess()) {
                    CommonMethods.dismissDialog();
                    if (locale.equalsIgnoreCase("in")){
                        openOldUserFlow();
                    } else {
                        openOldUserFlow();
                    }
                } else {
                    CommonMethods.dismissDialog();
                    Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            if (operationType.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_DATA)){
                CommonMethods.dismissDialog();
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
            }else {
                CommonMethods.dismissDialog();
                Toast.makeText(context, "Please try again.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        CommonMethods.writeLog(logTag, "OnAttach");
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        this.context.registerReceiver(smsReceiver, intentFilter);

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){

            case R.id.resend_otp:
                CommonMethods.writeLog(logTag, "resendTimeRemaining :" + resendCountdown);
                // A resend is allowed only after the timer has finished and left 99. Before that,
                // the toast reports the seconds remaining.
                if(resendCountdown==99){
                    CommonMethods.showFetchingOtpDialog(context, "Resending OTP");
                    canResend = false;
                    // The login flow uses requestNewUserOtp (expanded false), and the other flow
                    // uses requestLogin (expanded true). Both send "NA" as the password.
                    if (isLoginFlow){
                        requestNewUserOtp("NA", phone);
                    } else {
                        String passwordNew = "NA";
                        requestLogin(passwordNew,phone);

                    }
                    System.out.println("validate_otp");
                }
                else{
                    Toast.makeText(context, "Please wait for " + resendCountdown +" seconds", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.validate_otp:
                // Reads the typed code. On a match it continues exactly as the SMS receiver does.
                if (isOtpValid(otpView.getText().toString())){
                    if (isLoginFlow){
                        CommonMethods.showFetchingOtpDialog(context, "Please wait while we fetch your profile...");
                        downloadUserData();
                    } else {
                        openPhoneFragment();
                    }
                }

                System.out.println("validate_otp");
                break;

            default:
                break;

        }

    }
    /**
     * Reads incoming SMS and, when the sender address contains "DRVOTP", takes the first six
     * characters of the body as the code and validates it like a typed one. Only the first message
     * part is examined. buffer accumulates text across broadcasts and is only logged.
     */
    private BroadcastReceiver smsReceiver =new BroadcastReceiver(){
        StringBuilder buffer = new StringBuilder();
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("SMSBroadcastReceiver", "Intent recieved: " + intent.getAction());

            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

                // While a resend is pending, every SMS is ignored, so a code from the earlier
                // request cannot be accepted.
                if (!canResend){
                    CommonMethods.writeLog("SMSBroadcastReceiver", "resend otp hit");
                } else {
                    Bundle bundle = intent.getExtras();
                    SmsMessage[] msgs;
                    String smsText;
                    if (bundle != null)
                    {
                        // From KitKat on, the Telephony helper decodes the messages. Older
                        // versions build each SmsMessage from the raw "pdus" array in the extras.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                            String fromNumber;
                            buffer.append("You have Received SMS from ");
                            fromNumber = msgs[0].getDisplayOriginatingAddress();
                            if(fromNumber.contains("DRVOTP")){
                                // Takes the first six characters of the message body as the code.
                                smsText = msgs[0].getDisplayMessageBody().substring(0, 6);
                                CommonMethods.writeLog("SMSBroadcastReceiver", "OTP RECEIVED");
                                if(isOtpValid(smsText)){
                                    if (isLoginFlow){
                                        CommonMethods.showFetchingOtpDialog(OtpFragment.this.context, "Please wait while we fetch your profile...");
                                        downloadUserData();
                                    } else {
                                        openPhoneFragment();
                                    }
                                }
                            }
                            CommonMethods.writeLog("SMSBroadcastReceiver", "buffer " + buffer);


                        } else {
                            String fromNumber;
                            Object[] pduArray = (Object[] )bundle.get("pdus");
                            msgs = new SmsMessage[pduArray.length];
                            for (int i=0; i<pduArray.length; i++)
                            {
                                msgs[i] = SmsMessage.createFromPdu((byte[])pduArray[i]);
                            }
                            if (msgs.length > -1)
                            {
                                buffer.append("You have Received SMS from ");

                                fromNumber = msgs[0].getDisplayOriginatingAddress();

                                buffer.append("Messsage is ");
                                buffer.append(msgs[0].getDisplayMessageBody());

                                smsText = msgs[0].getDisplayMessageBody();
                                if(fromNumber.contains("DRVOTP")){
                                    smsText = msgs[0].getDisplayMessageBody().substring(0, 6);
                                    if(isOtpValid(smsText)){
                                        if (isLoginFlow){
                                            CommonMethods.showFetchingOtpDialog(OtpFragment.this.context, "Please wait while we fetch your profile...");
                                            downloadUserData();
                                        } else {
                                            openPhoneFragment();
                                        }
                                    }
                                }
                                CommonMethods.writeLog("SMSBroadcastReceiver", "message recieved from " + msgs[0].getDisplayOriginatingAddress());

                            }

                        }
                    }

                }

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_otp_fragmet, container, false);

        final Typeface montserratSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        final Typeface worksansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        Typeface montserratThin = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Thin.ttf");
        Typeface montserratLight = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf");

        appNameView = (TextView)rootView.findViewById(R.id.app_name);
        appNameView.setTypeface(montserratSemiBold);

        signupLoginView = (TextView)rootView.findViewById(R.id.signup_login);
        signupLoginView.setTypeface(montserratSemiBold);

        otpView = (TextView)rootView.findViewById(R.id.otp);
        otpView.setTypeface(montserratThin);

        validateButton = (Button)rootView.findViewById(R.id.validate_otp);
        validateButton.setTypeface(montserratLight);

        resendView = (TextView)rootView.findViewById(R.id.resend_otp);

        prefs = context.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        validateButton.setOnClickListener(this);
        resendView.setOnClickListener(this);

        Bundle bundle = getArguments();
        // Argument keys are "OTP", "login", "uid", "sessionkey", "locale" and "phone". locale must
        // be present, because later steps call equalsIgnoreCase on it.
        otp = bundle.getString("OTP");
        isLoginFlow = bundle.getBoolean("login");
        userId = bundle.getString("uid");
        sessionKey = bundle.getString("sessionkey");
        locale = bundle.getString("locale");
        phone = bundle.getString("phone");
        CommonMethods.writeLog("OTP", "OTP received in arguments");
        localStore = DatabaseHandler.getInstance(context);
        // get an instance of the tracker
        tracker = ((ApplicationClass)getActivity().getApplication()).getTracker();

        // set the screen name and a device id
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("OTPConfirmation~OTPConfirmation");

        // send a screen view hit
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        CommonMethods.logAnalyticsEvent(context, "OtpConfirmation Screen");


        resendView.setTypeface(worksansRegular);
        // Each tick stores the remaining whole seconds. The cast binds before the division, so l =
        // 29500 gives 29500 / 1000 = 29. onFinish sets the 99 value that enables resend and
        // switches the resend text font.
        CountDownTimer countDownTimer = new CountDownTimer(30000,500) {
            @Override
            public void onTick(long l) {
                resendCountdown = (int)l/1000;
            }

            @Override
            public void onFinish() {
                resendView.setTypeface(montserratSemiBold);
                resendCountdown = 99;
            }
        };
        countDownTimer.start();

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        context.unregisterReceiver(smsReceiver);
    }

    /**
     * Marker type that the host context must implement, as checked in onAttach. It declares no
     * methods.
     */
    public interface OnFragmentInteractionListener{
    }

}
