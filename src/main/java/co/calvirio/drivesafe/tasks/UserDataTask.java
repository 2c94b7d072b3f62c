/*
 * Runs one user-account request against the user data API on a background thread and hands the
 * response to a DataCallback on the UI thread. The constructor fixes which request runs. execute()
 * is given one Pair whose Context and SummaryEntry supply the inputs, and the SummaryEntry getters
 * act as generic slots whose meaning changes from request to request. callApi picks the branch,
 * fills any bean and calls execute() on the API request, while doInBackground only delegates to
 * it. onPostExecute reports the result and, for a created referral code, stores it locally through
 * the Context that callApi saved.
 */
package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.activity.AddressInfo;
import co.calvirio.drivesafe.activity.ConversationItem;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.DriverState;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.utils.CommonMethods;

import ids.life.getUserData.model.EmergencyContactsBean;
import ids.life.getUserData.model.HealthInsuranceBean;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.UserDetailsBean;
import ids.life.getUserData.model.VehicleDataBean;

import java.io.IOException;

/**
 * The result type is Object because each branch returns whatever its API call's execute()
 * produces, or null when the branch skips the call, fails or no branch matches.
 */
public class UserDataTask extends AsyncTask<Pair<Context, SummaryEntry>, Void, Object> {
    /**
     * Request type keys. The constructor argument is compared to them with equalsIgnoreCase, so
     * "checkemail" selects the same branch as "checkEmail". They are public static and not final,
     * so other code can reassign them.
     */
    public static String REQUEST_CHECK_EMAIL = "checkEmail";
    public static String REQUEST_VERIFY_LOGIN = "verifyLogin";
    public static String REQUEST_CREATE_USER = "createUser";
    public static String REQUEST_UPDATE_USER = "updateUser";
    public static String REQUEST_GENERATE_OTP_SMS = "GENERATE_OTP";
    public static String REQUEST_VERIFICATION_COMPLETE = "VERIFICATION_COMPLETE";
    public static String REQUEST_DO_FDR = "DO_FDR";
    public static String REQUEST_GENERATE_OTP_EMAIL = "GENERATE_OTP_EMAIL";
    public static String REQUEST_GENERATE_OTP_EMERGENCY = "GENERATE_OTP_EMERGENCY";
    public static String REQUEST_UPDATE_DATA = "UPDATE_DATA";
    public static String REQUEST_UPDATE_EMERGENCY_CONTACT = "UPDATE_EMERGENCY_CONTACT";
    public static String REQUEST_UPDATE_VEHICLE = "UPDATE_VEHICLE";
    public static String REQUEST_UPDATE_INSURANCE = "UPDATE_INSURANCE";
    public static String REQUEST_UPDATE_PAYMENT = "UPDATE_PAYMENT";
    public static String REQUEST_CHECK_REFERRAL_CODE = "CHECK_REFERRAL_CODE";
    public static String REQUEST_CREATE_REFERRAL_CODE = "CREATE_REFERRAL_CODE";
    public static String REQUEST_UPDATE_SAFETY_SCORE = "UPDATE_SAFETY_SCORE";
    public static String REQUEST_TRACK_REFERRAL = "TRACK_REFERRAL";
    /**
     * Public and set after construction. When it is left null, onPostExecute still runs and still
     * stores referral codes, but no caller learns the result.
     */
    public DataCallback listener = null;
    private final String logTag = "GetUserDataAsyncTask";
    /**
     * Fixed in the constructor and read in both callApi and onPostExecute, so one task instance
     * serves exactly one request type.
     */
    private String requestType;
    /**
     * Assigned by callApi from the first Pair and read again by onPostExecute for the
     * referral-code write, so it stays null until doInBackground has run.
     */
    private Context context;

    /**
     * Stores only the request type. The listener has to be assigned separately before execute() if
     * the result is wanted.
     */
    public UserDataTask(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Only params[0] is read, so extra Pairs are ignored and an empty array throws. Branches are
     * tested in declaration order and at most one runs. A request type matching none of them
     * returns null. Branches that lack a required value (session key, description, contact name,
     * tag or title) also return null without calling the API, so the listener cannot tell a
     * skipped request from a failed one.
     */
    protected Object callApi(Pair<Context, SummaryEntry>... params) {
        Object object = null;

        context = params[0].first;
        SummaryEntry summaryEntry = params[0].second;
        try {
            if (requestType.equalsIgnoreCase(REQUEST_CHECK_EMAIL)) {
                CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                        .checkEmail(summaryEntry.getTag(), summaryEntry.getContactName())
                        .toString());
                // execute() performs the call synchronously on this worker thread. An IOException
                // jumps to the catch at the end and leaves object null, because the assignment
                // never completes.
                object = ApplicationClass.getUserDataApi()
                        .checkEmail(summaryEntry.getTag(), summaryEntry.getContactName())
                        .execute();

            } else if (requestType.equalsIgnoreCase(REQUEST_CHECK_REFERRAL_CODE)) {
                // Timestamp and title are passed by position. In the OTP branches the same
                // timestamp slot carries a region code, so each slot's meaning depends on the
                // request type.
                CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                        .checkReferralCode(summaryEntry.getTimestamp(), summaryEntry.getTitle())
                        .toString());
                object = ApplicationClass.getUserDataApi()
                        .checkReferralCode(summaryEntry.getTimestamp(), summaryEntry.getTitle())
                        .execute();
            } else if (requestType.equalsIgnoreCase(REQUEST_CREATE_REFERRAL_CODE)) {
                CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                        .createReferralCode(summaryEntry.getName(), summaryEntry.getRingtone())
                        .toString());
                object = ApplicationClass.getUserDataApi()
                        .createReferralCode(summaryEntry.getName(), summaryEntry.getRingtone())
                        .execute();

            } else if (requestType.equalsIgnoreCase(REQUEST_VERIFY_LOGIN)) {
                // Three slots are sent in this order: tag, key, timestamp.
                CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                        .verifyCredentials(summaryEntry.getTag(), summaryEntry.getKey(), summaryEntry.getTimestamp())
                        .toString());
                object = ApplicationClass.getUserDataApi()
                        .verifyCredentials(summaryEntry.getTag(), summaryEntry.getKey(), summaryEntry.getTimestamp())
                        .execute();
            } else if (requestType.equalsIgnoreCase(REQUEST_CREATE_USER)) {
                CommonMethods.writeLog(logTag, "Inside createuser login");
                // Maps the entry's generic getters onto bean fields. Here the tag fills the email,
                // the contact name fills the primary phone and the phone fills the primary app id.
                // The same getter can feed a different field in another branch.
                UserDetailsBean userDetailsBean = new UserDetailsBean();
                userDetailsBean.setFirstName(summaryEntry.getName());
                userDetailsBean.setEmail(summaryEntry.getTag());
                userDetailsBean.setPhonePrimary(summaryEntry.getContactName());
                userDetailsBean.setAppIdPrimary(summaryEntry.getPhone());
                userDetailsBean.setPrimaryPaid(summaryEntry.isRead());
                // The count is turned into text, so a count of 30 is sent as "30".
                userDetailsBean.setValidTill(summaryEntry.getCount() + "");
                userDetailsBean.setUsedReferralCode(summaryEntry.getLabel());
                userDetailsBean.setGender(summaryEntry.getSummary());
                // The sender is optional. When present it must parse as a long, and a
                // NumberFormatException is not caught by the IOException handler, so it propagates
                // out of doInBackground.
                if (summaryEntry.getSender() != null) {
                    userDetailsBean.setValidTillDate(Long.parseLong(summaryEntry.getSender()));
                }
                // An emergency contact is attached only when the entry carries a DriverState
                // action. Otherwise the user is created without one.
                DriverState emergencyContactInfo = summaryEntry.getAction();
                if (emergencyContactInfo != null) {
                    EmergencyContactsBean emergencyContactsBean = new EmergencyContactsBean();
                    emergencyContactsBean.setContactName(emergencyContactInfo.getName());
                    emergencyContactsBean.setContactNumber(emergencyContactInfo.getNumber());
                    emergencyContactsBean.setRelationship(emergencyContactInfo.getRelation());
                    userDetailsBean.setEmergencyContactsBean(emergencyContactsBean);
                }
                CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: "
                        + ApplicationClass.getUserDataApi().createuser(userDetailsBean).toString());
                object = ApplicationClass.getUserDataApi().createuser(userDetailsBean).execute();
            } else if (requestType.equalsIgnoreCase(REQUEST_UPDATE_USER)) {
                CommonMethods.writeLog(logTag, "Inside updateuser ");
                // Sends the fuller profile (licence, date of birth, blood group, medical
                // condition, uid, safety score) and sets primaryPaid to true regardless of
                // isRead().
                UserDetailsBean userDetailsBean = new UserDetailsBean();
                userDetailsBean.setFirstName(summaryEntry.getName());
                userDetailsBean.setEmail(summaryEntry.getTag());
                userDetailsBean.setGender(summaryEntry.getSummary());
                userDetailsBean.setDlNumber(summaryEntry.getDate());
                userDetailsBean.setDob(summaryEntry.getKey());
                userDetailsBean.setBloodgrp(summaryEntry.getAddress());
                userDetailsBean.setPhonePrimary(summaryEntry.getContactName());
                userDetailsBean.setUid(summaryEntry.getRingtone());
                userDetailsBean.setMedicalCondition(summaryEntry.getExtra());
                userDetailsBean.setAppIdPrimary(summaryEntry.getPhone());
                userDetailsBean.setSafetyScore(summaryEntry.getSubtitle());
                userDetailsBean.setPrimaryPaid(true);
                CommonMethods.writeLog(logTag, "Safety score while updating user: " + summaryEntry.getSubtitle());
                CommonMethods.writeLog("userId", summaryEntry.getRingtone());
                // The session key comes from the local database rather than from the entry.
                // Without a stored key no request is made and the result is null.
                String sessionKey = DatabaseHandler.getInstance(context).getSessionKey();
                if (sessionKey == null) {
                    object = null;
                } else {
                    CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                            .updateUser(sessionKey, userDetailsBean));
                    object = ApplicationClass.getUserDataApi()
                            .updateUser(sessionKey, userDetailsBean)
                            .execute();
                }
            } else if (requestType.equalsIgnoreCase(REQUEST_GENERATE_OTP_SMS)) {
                // A null contact name skips the call and yields null.
                if (summaryEntry.getContactName() == null) {
                    object = null;
                } else {
                    String countryCode;
                    //Add country code for India by default
                    String code = summaryEntry.getTimestamp();
                    if (code == null) {
                        countryCode = "91";
                    } else if (code.equalsIgnoreCase("gb") || code.equalsIgnoreCase("GB")) {
                        countryCode = "44";
                    } else if (code.equalsIgnoreCase("in") || code.equalsIgnoreCase("IN")) {
                        countryCode = "91";
                    } else {
                        countryCode = "1";
                    }
                    CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                            .generateOTP(summaryEntry.getContactName(), summaryEntry.isExpanded(), "91")
                            .toString());
                    CommonMethods.writeLog(logTag, "CountryCode = " + countryCode);
                    // isExpanded() is passed as the second argument, between the contact name and
                    // the derived country code.
                    object = ApplicationClass.getUserDataApi().generateOTP(summaryEntry.getContactName(), summaryEntry.isExpanded(),
                            countryCode).execute();
                }
            } else if (requestType.equalsIgnoreCase(REQUEST_GENERATE_OTP_EMAIL)) {
                CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                        .generateOTPViaEmail(summaryEntry.getTag())
                        .toString());
                // A null tag skips the call and yields null.
                if (summaryEntry.getTag() == null) {
                    object = null;
                } else {
                    String countryCode;
                    //Add country code for India by default
                    String code = summaryEntry.getTimestamp();
                    if (code == null) {
                        countryCode = "91";
                    } else if (code.equalsIgnoreCase("in") || code.equalsIgnoreCase("IN")) {
                        countryCode = "91";
                    } else {
                        countryCode = "1";
                    }

                    // Code "91" uses the one-argument endpoint. Every other code uses the US
                    // variant, which also receives the code; for example "us" leads to
                    // generateOTPViaEmailUS(tag, "1").
                    if (countryCode.equalsIgnoreCase("91")) {
                        object = ApplicationClass.getUserDataApi().generateOTPViaEmail(summaryEntry.getTag()).execute();
                    } else {
                        object = ApplicationClass.getUserDataApi().generateOTPViaEmailUS(summaryEntry.getTag(), countryCode).execute();
                    }
                }

            } else if (requestType.equalsIgnoreCase(REQUEST_GENERATE_OTP_EMERGENCY)) {
                CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                        .generateOTPViaEmergencyContact(summaryEntry.getContactName())
                        .toString());
                // Same region mapping and endpoint split as the email branch, keyed on the contact
                // name instead of the tag.
                if (summaryEntry.getContactName() == null) {
                    object = null;
                } else {
                    String countryCode;
                    //Add country code for India by default
                    String code = summaryEntry.getTimestamp();
                    if (code == null) {
                        countryCode = "91";
                    } else if (code.equalsIgnoreCase("in") || code.equalsIgnoreCase("IN")) {
                        countryCode = "91";
                    } else {
                        countryCode = "1";
                    }

                    if (countryCode.equalsIgnoreCase("91")) {
                        object = ApplicationClass.getUserDataApi().generateOTPViaEmergencyContact(summaryEntry.getContactName()).execute();
                    } else {
                        object = ApplicationClass.getUserDataApi()
                                .generateOTPViaEmergencyContactUS(summaryEntry.getContactName(), countryCode)
                                .execute();
                    }
                }
            } else if (requestType.equalsIgnoreCase(REQUEST_VERIFICATION_COMPLETE)) {
                CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                        .verificationComplete(summaryEntry.getRingtone())
                        .toString());
                // Sends only the ringtone slot, which other branches use as the uid.
                object = ApplicationClass.getUserDataApi().verificationComplete(summaryEntry.getRingtone()).execute();
            } else if (requestType.equalsIgnoreCase(REQUEST_DO_FDR)) {
                // The description is required and is sent as the second argument, after the uid
                // (ringtone).
                if (summaryEntry.getDescription() == null) {
                    object = null;
                } else {
                    CommonMethods.writeLog(logTag,
                            "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                                    .doFDR(summaryEntry.getRingtone(), summaryEntry.getDescription()));
                    object = ApplicationClass.getUserDataApi()
                            .doFDR(summaryEntry.getRingtone(), summaryEntry.getDescription())
                            .execute();
                }
            } else if (requestType.equalsIgnoreCase(REQUEST_UPDATE_DATA)) {
                // The bean carries only the app id, phone, uid and paid flag. The description is
                // the first argument and must be non-null; it is the same slot that
                // UPDATE_EMERGENCY_CONTACT reads as its session key.
                UserDetailsBean userDetailsBean = new UserDetailsBean();
                userDetailsBean.setAppIdPrimary(summaryEntry.getPhone());
                userDetailsBean.setPhonePrimary(summaryEntry.getContactName());
                userDetailsBean.setUid(summaryEntry.getRingtone());
                userDetailsBean.setPrimaryPaid(summaryEntry.isRead());
                if (summaryEntry.getDescription() == null) {
                    object = null;
                } else {
                    CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                            .updateData(summaryEntry.getDescription(), userDetailsBean)
                            .toString());
                    object = ApplicationClass.getUserDataApi()
                            .updateData(summaryEntry.getDescription(), userDetailsBean)
                            .execute();
                }
            } else if (requestType.equalsIgnoreCase(REQUEST_UPDATE_SAFETY_SCORE)) {
                // Sends just the safety score from the subtitle and the uid. As in UPDATE_DATA,
                // the description both gates the call and leads its arguments.
                UserDetailsBean userDetailsBean = new UserDetailsBean();
                userDetailsBean.setSafetyScore(summaryEntry.getSubtitle());
                userDetailsBean.setUid(summaryEntry.getRingtone());

                if (summaryEntry.getDescription() == null) {
                    object = null;
                } else {
                    CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                            .updateSafetyScore(summaryEntry.getDescription(), userDetailsBean)
                            .toString());
                    object = ApplicationClass.getUserDataApi()
                            .updateSafetyScore(summaryEntry.getDescription(), userDetailsBean)
                            .execute();
                }

            } else if (requestType.equalsIgnoreCase(REQUEST_TRACK_REFERRAL)) {
                // No null checks are made here, so any null slots are passed straight to the API
                // call.
                CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                        .trackappinstallsource(summaryEntry.getTag(), summaryEntry.getRingtone(),
                                summaryEntry.getContactName(), summaryEntry.getTitle())
                        .toString());
                // Tag, uid (ringtone), contact name and title are passed in that order.
                object = ApplicationClass.getUserDataApi()
                        .trackappinstallsource(summaryEntry.getTag(), summaryEntry.getRingtone(), summaryEntry.getContactName(), summaryEntry.getTitle())
                        .execute();
            } else if (requestType.equalsIgnoreCase(REQUEST_UPDATE_EMERGENCY_CONTACT)) {
                CommonMethods.writeLog(logTag, "Inside emergency contact");
                EmergencyContactsBean emergencyContactsBean = new EmergencyContactsBean();
                // getAction() must be non-null in this branch because its fields are read without
                // a check. Its token becomes the contact record id and its uid the contact's uid.
                DriverState emergencyContactInfo = summaryEntry.getAction();
                emergencyContactsBean.setContactNumber(emergencyContactInfo.getNumber());
                emergencyContactsBean.setContactName(emergencyContactInfo.getName());
                emergencyContactsBean.setUid(emergencyContactInfo.getUid());
                emergencyContactsBean.setRelationship(emergencyContactInfo.getRelation());
                emergencyContactsBean.setId(emergencyContactInfo.getToken());
                // The session key is taken from the entry's description rather than from the
                // database.
                String sessionKey = summaryEntry.getDescription();
                // Only whether the key is null is logged, never the key itself.
                CommonMethods.writeLog(logTag, "Inside emergency contact sessionKey = " + (sessionKey == null ? "null" : "****"));
                if (sessionKey == null) {
                    object = null;
                } else {
                    // The title is sent as the mode argument and must be non-null for the call to
                    // run.
                    String type = summaryEntry.getTitle();
                    if (type == null) {
                        object = null;
                    } else {
                        // This log line shows the mode title in the position the other branches
                        // use for the request type.
                        CommonMethods.writeLog(logTag,
                                "GetUserApi requestType: " + type + "Request: " + ApplicationClass.getUserDataApi()
                                        .updateEmergenyContact(summaryEntry.getDescription(), summaryEntry.getTitle(), emergencyContactsBean)
                                        .toString());
                        object = ApplicationClass.getUserDataApi()
                                .updateEmergenyContact(summaryEntry.getDescription(), summaryEntry.getTitle(), emergencyContactsBean)
                                .execute();
                    }
                }
            } else if (requestType.equalsIgnoreCase(REQUEST_UPDATE_VEHICLE)) {
                VehicleDataBean vehicleDataBean = new VehicleDataBean();
                // Only the first ConversationItem is used. A null or empty item list throws an
                // unchecked exception that the IOException handler does not catch. The uid comes
                // from the database, not from the item.
                ConversationItem vehicleInfo = summaryEntry.getItems().get(0);
                vehicleDataBean.setUid(DatabaseHandler.getInstance(context).getUserUid());
                vehicleDataBean.setDistrict(vehicleInfo.getSender());
                vehicleDataBean.setDistrict(vehicleInfo.getSender());
                vehicleDataBean.setInsuranceDate(vehicleInfo.getPhone());
                vehicleDataBean.setPolicyNo(vehicleInfo.getBody());
                vehicleDataBean.setInsuranceProvider(vehicleInfo.getDate());
                vehicleDataBean.setRegistrationDate(vehicleInfo.getStatus());
                vehicleDataBean.setState(vehicleInfo.getAvatarUri());
                vehicleDataBean.setType(vehicleInfo.getFolder());
                vehicleDataBean.setModel(vehicleInfo.getCategory());
                vehicleDataBean.setNumber(vehicleInfo.getSnippet());
                vehicleDataBean.setId(vehicleInfo.getTitle());
                String sessionKey = DatabaseHandler.getInstance(context).getSessionKey();
                if (sessionKey == null) {
                    object = null;
                } else {
                    CommonMethods.writeLog(logTag,
                            "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                                    .updateVehicleData(sessionKey, "insert", vehicleDataBean)
                                    .toString());
                    // The mode argument is fixed to "insert", and the session key comes from the
                    // database.
                    object = ApplicationClass.getUserDataApi()
                            .updateVehicleData(sessionKey, "insert", vehicleDataBean)
                            .execute();
                }
            } else if (requestType.equalsIgnoreCase(REQUEST_UPDATE_INSURANCE)) {
                HealthInsuranceBean healthInsuranceBean = new HealthInsuranceBean();
                // getReply() must be non-null. Its address fields carry insurance values: district
                // holds the id, zip code the type, city the provider, street the policy number and
                // state the policy date.
                AddressInfo insuranceInfo = summaryEntry.getReply();
                healthInsuranceBean.setId(insuranceInfo.getDistrict());
                healthInsuranceBean.setUid(DatabaseHandler.getInstance(context).getUserUid());
                healthInsuranceBean.setType(insuranceInfo.getZipCode());
                healthInsuranceBean.setInsuranceProvider(insuranceInfo.getCity());
                healthInsuranceBean.setPolicyNumber(insuranceInfo.getStreet());
                healthInsuranceBean.setPolicyDate(insuranceInfo.getState());
                String sessionKey = DatabaseHandler.getInstance(context).getSessionKey();
                // As with vehicle and full user updates, a missing stored session key returns null
                // without a call.
                if (sessionKey == null) {
                    object = null;
                } else {
                    CommonMethods.writeLog(logTag,
                            "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                                    .updateHealthInsuranceData(sessionKey, "insert", healthInsuranceBean)
                                    .toString());
                    object = ApplicationClass.getUserDataApi()
                            .updateHealthInsuranceData(sessionKey, "insert", healthInsuranceBean)
                            .execute();
                }

            } else if (requestType.equalsIgnoreCase(REQUEST_UPDATE_PAYMENT)) {
                // Sends the paid flag, the count as text and the uid, with the description as the
                // first argument and as the null gate.
                UserDetailsBean userDetailsBean = new UserDetailsBean();
                userDetailsBean.setPrimaryPaid(summaryEntry.isRead());
                userDetailsBean.setValidTill(summaryEntry.getCount() + "");
                userDetailsBean.setUid(summaryEntry.getRingtone());
                if (summaryEntry.getDescription() == null) {
                    object = null;
                } else {
                    CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + "Request: " + ApplicationClass.getUserDataApi()
                            .updateData(summaryEntry.getDescription(), userDetailsBean)
                            .toString());
                    object = ApplicationClass.getUserDataApi()
                            .updateUserAsPaid(summaryEntry.getDescription(), userDetailsBean)
                            .execute();
                }
            }
        } catch (IOException e) {
            // Only IOException is caught. Its message is logged and null is returned.
            CommonMethods.writeLog(logTag, "E.Message: " + e.getLocalizedMessage());
        }
        return object;
    }

    /**
     * Runs on the worker thread. The network call and the capture of the context both happen here,
     * before onPostExecute can use them.
     */
    @Override
    protected Object doInBackground(Pair<Context, SummaryEntry>... params) {
        return callApi(params);

    }

    /**
     * Runs on the UI thread after doInBackground. The listener gets the raw result and the request
     * type, so one callback can tell requests apart.
     */
    @Override
    protected void onPostExecute(Object result) {
        CommonMethods.writeLog(logTag, "GetUserApi requestType: " + requestType + " - Result: " + result);

        if (listener != null) {
            listener.onRequestFinished(result, requestType);
        }

        //Store referral code if user has created one
        if (requestType.equalsIgnoreCase(REQUEST_CREATE_REFERRAL_CODE) && result != null) {
            SuccessErrorObject object = (SuccessErrorObject) result;
            DatabaseHandler.getInstance(context).updateReferralCode(object.getId(), object.getReferalCode());
        }
    }
}
