/*
 * Runs one payment-service call off the main thread and handles its response on the main thread.
 * The request type given to the constructor chooses the call. runPaymentRequest reads the context
 * and a UserProfile whose fields carry the call's inputs, fills a request bean, and executes the
 * matching API call with the stored session key. It also stores the context and database handler
 * in fields, which onPostExecute reuses to show toasts or mark a payment synced. Some types pass
 * their response to the public callback, and a null response reports 0 to it.
 */
package co.calvirio.drivesafe.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.UserProfile;
import co.calvirio.drivesafe.utils.CommonMethods;

import ids.life.paymentAPI.model.CustomerRecordBean;
import ids.life.paymentAPI.model.PaymentHistoryBean;
import ids.life.paymentAPI.model.SuccessErrorObject;
import ids.life.paymentAPI.model.UserDetailsBean;

public class PaymentHistoryAsyncTask extends AsyncTask<Pair<Context, UserProfile>, Void, Object> {


    /**
     * Compared case-insensitively with the type constants below in both runPaymentRequest and
     * onPostExecute, so "update_payment" selects the same branch as UPDATE_PAYMENT; a value that
     * matches none leaves the result null.
     */
    private String requestType;
    private Context context;
    /**
     * Set during the background step and read again in onPostExecute, which AsyncTask runs only
     * after doInBackground has returned.
     */
    DatabaseHandler tripDatabase;
    private String tag = "PaymentHistoryAsyncTask";
    /**
     * Read only in onPostExecute, so it has to be assigned before the task finishes for results to
     * reach a receiver.
     */
    public ResultCallback callback = null;
    /**
     * Request type names; the chosen one is also passed back through the callback so a receiver
     * can tell which call finished.
     */
    public static String updatePaymentType = "UPDATE_PAYMENT";
    public static String updateDaysLeftType = "UPDATE_DAYS_LEFT";
    public static String paymentStripeType = "PAYMENT_STRIPE";
    public static String chargeAndRefundType = "CHARGEANDREFUND";
    public static String ackGcmType = "ACK_GCM";
    public static String cancelSubType = "CANCEL_SUB";
    public static String updateCardType = "UPDATE_CARD";
    public static String activateSubsType = "ACTIVATE_SUBS";

    public PaymentHistoryAsyncTask(String requestType) {
        this.requestType = requestType;
    }


    /**
     * Reads only the first pair. The UserProfile works as an argument carrier here: nickname holds
     * the amount as text, gender the plan, occupation the transaction id, avatarUrl the valid-till
     * value and bio the card token. Any exception is logged and leaves the result null.
     */
    protected Object runPaymentRequest(Pair<Context, UserProfile>... params) {
        Object result = null;
        context = params[0].first;
        UserProfile user = params[0].second;
        tripDatabase = DatabaseHandler.getInstance(context);

        try {
            // Each branch first builds a request only to log its string form, then builds the same
            // request again and executes it; the executed response becomes the result.
            if (requestType.equalsIgnoreCase(updatePaymentType)) {
                PaymentHistoryBean paymentHistoryBean = new PaymentHistoryBean();
                paymentHistoryBean.setPaymentId(user.getFirstName()); //payment id
                paymentHistoryBean.setPaymentDate(user.getLastName()); //paymentdate
                paymentHistoryBean.setUid(tripDatabase.getUserUid());
                // A nickname such as "9.99" becomes 9.99f; a null or non-numeric value throws, so
                // the catch below returns null and onPostExecute reports 0.
                paymentHistoryBean.setAmount(Float.parseFloat(user.getNickname()));
                paymentHistoryBean.setPlan(user.getGender());
                paymentHistoryBean.setTxnId(user.getOccupation());
                paymentHistoryBean.setValidTill(user.getAvatarUrl());
                CommonMethods.writeLog(tag, "PaymentAPI requestType: " + ApplicationClass.getPaymentApi().insertPaymentRecord(tripDatabase.getSessionKey(), paymentHistoryBean).toString());
                result =  ApplicationClass.getPaymentApi().insertPaymentRecord(tripDatabase.getSessionKey(), paymentHistoryBean).execute();
            } else if (requestType.equalsIgnoreCase(updateDaysLeftType)) {
                PaymentHistoryBean paymentHistoryBean = new PaymentHistoryBean();
                paymentHistoryBean.setUid(tripDatabase.getUserUid());
                paymentHistoryBean.setValidTill(user.getAvatarUrl());
                paymentHistoryBean.setPaymentId(user.getFirstName()); //payment id

                CommonMethods.writeLog(tag, "PaymentAPI requestType update days left: " + ApplicationClass.getPaymentApi().updateDaysLeft(tripDatabase.getSessionKey(), paymentHistoryBean).toString());

                result = ApplicationClass.getPaymentApi().updateDaysLeft(tripDatabase.getSessionKey(), paymentHistoryBean).execute();
            } else if (requestType.equalsIgnoreCase(paymentStripeType)) {
                // The Stripe request also carries the user's email and name, which come from the
                // local database rather than from the profile.
                PaymentHistoryBean paymentHistoryBean = new PaymentHistoryBean();
                paymentHistoryBean.setUid(tripDatabase.getUserUid());
                paymentHistoryBean.setPlan(user.getGender());
                paymentHistoryBean.setToken(user.getBio());
                paymentHistoryBean.setAmount(Float.parseFloat(user.getNickname()));

                UserDetailsBean userDetailsBean = new UserDetailsBean();
                userDetailsBean.setEmail(tripDatabase.getUserEmail());
                userDetailsBean.setFirstName(tripDatabase.getUserNameOrEmpty());

                paymentHistoryBean.setUserDetailsBean(userDetailsBean);
                CommonMethods.writeLog(tag, "PaymentAPI stripe: " + ApplicationClass.getPaymentApi().processPaymentStripe(tripDatabase.getSessionKey(), paymentHistoryBean).toString());

                result = ApplicationClass.getPaymentApi().processPaymentStripe(tripDatabase.getSessionKey(), paymentHistoryBean).execute();
            } else if (requestType.equalsIgnoreCase(chargeAndRefundType)) {

                PaymentHistoryBean paymentHistoryBean = new PaymentHistoryBean();
                paymentHistoryBean.setUid(tripDatabase.getUserUid());
                paymentHistoryBean.setToken(user.getBio());

                CommonMethods.writeLog(tag, "PaymentAPI stripe: " + ApplicationClass.getPaymentApi().chargeAndRefund(tripDatabase.getSessionKey(), paymentHistoryBean).toString());

                result = ApplicationClass.getPaymentApi().chargeAndRefund(tripDatabase.getSessionKey(), paymentHistoryBean).execute();
            } else if (requestType.equalsIgnoreCase(cancelSubType)) {
                // Cancellation needs no bean: it sends only the session key and the stored user
                // uid.
                CommonMethods.writeLog(tag, "PaymentAPI stripe cancelsub: " + ApplicationClass.getPaymentApi().cancelSubsription(tripDatabase.getSessionKey(), tripDatabase.getUserUid()).toString());
                result = ApplicationClass.getPaymentApi().cancelSubsription(tripDatabase.getSessionKey(), tripDatabase.getUserUid()).execute();
            } else if (requestType.equalsIgnoreCase(activateSubsType)) {
                PaymentHistoryBean paymentHistoryBean = new PaymentHistoryBean();
                paymentHistoryBean.setUid(tripDatabase.getUserUid());
                paymentHistoryBean.setPlan(user.getGender());
                CommonMethods.writeLog(tag, "PaymentAPI stripe ACTIVATE_SUBS: " + ApplicationClass.getPaymentApi().reactivateSubscription(tripDatabase.getSessionKey(), paymentHistoryBean).toString());
                result = ApplicationClass.getPaymentApi().reactivateSubscription(tripDatabase.getSessionKey(), paymentHistoryBean).execute();
            } else if (requestType.equalsIgnoreCase(updateCardType)) {
                PaymentHistoryBean paymentHistoryBean = new PaymentHistoryBean();
                paymentHistoryBean.setUid(tripDatabase.getUserUid());
                paymentHistoryBean.setToken(user.getBio());
                CommonMethods.writeLog(tag, "PaymentAPI stripe: " + ApplicationClass.getPaymentApi().updateCard(tripDatabase.getSessionKey(), paymentHistoryBean).toString());

                result = ApplicationClass.getPaymentApi().updateCard(tripDatabase.getSessionKey(), paymentHistoryBean).execute();
            } else if (requestType.equalsIgnoreCase(ackGcmType)) {
                // The acknowledgement is the only call here sent without the session key; its id
                // comes from the profile's firstName.
                String ackId = user.getFirstName();
                CommonMethods.writeLog(tag, "PaymentAPI requestType ACK: " + ApplicationClass.getPaymentApi().acknowledgeGCM(ackId).toString());
                result = ApplicationClass.getPaymentApi().acknowledgeGCM(ackId).execute();
            }
        } catch (Exception e) {
            // Network errors and parse failures both end here, so onPostExecute sees null in
            // either case and cannot tell them apart.
            CommonMethods.writeLog(tag, e.getMessage());
        }
        return result;
    }

    @Override
    protected Object doInBackground(Pair<Context, UserProfile>[] params) {
        return runPaymentRequest(params);
    }

    /**
     * Runs on the main thread with the response. A null response sends the Integer 0 to the
     * callback, not null. Stripe, charge-and-refund and reactivation responses go to the callback
     * unchanged, while the acknowledgement is only logged.
     */
    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        if (obj == null) {
            if (callback != null) {
                callback.onResult(0, requestType);
            }
            CommonMethods.writeLog(tag, "Payment record failed, will be tried later");
        } else if (requestType.equalsIgnoreCase(paymentStripeType)) {
            if (callback != null) {
               callback.onResult(obj, requestType);
            }
        } else if (requestType.equalsIgnoreCase(ackGcmType)) {
            CommonMethods.writeLog(tag, "Acknowledge done");
        } else if (requestType.equalsIgnoreCase(chargeAndRefundType)) {
            if (callback != null) {
                callback.onResult(obj, requestType);
            }
            CommonMethods.writeLog(tag, "CHARGEANDREFUND done");
        } else if (requestType.equalsIgnoreCase(activateSubsType)) {
            CommonMethods.writeLog(tag, "PaymentDelegate" + callback);
            if (callback != null) {
                callback.onResult(obj, requestType);
            }
            CommonMethods.writeLog(tag, "ACTIVATE_SUBS done");
        } else if (requestType.equalsIgnoreCase(cancelSubType)) {

            // Cancellation and card-update responses are cast to CustomerRecordBean. The user sees
            // a toast only on success, and for cancellation the callback is then called.
            CustomerRecordBean result = (CustomerRecordBean) obj;
            boolean status = result.getSuccess();
            if (status) {
                CommonMethods.writeLog(tag, "Subs cancelled");
                Toast.makeText(context,"Your subscription has been cancelled",Toast.LENGTH_LONG).show();
                callback.onResult(obj, requestType);
            } else {
                CommonMethods.writeLog(tag, "Subs cancellation failed");
            }
        } else if (requestType.equalsIgnoreCase(updateCardType)) {
            CustomerRecordBean result = (CustomerRecordBean) obj;
            boolean status = result.getSuccess();
            if (status) {
                Toast.makeText(context, "Payment has been updated", Toast.LENGTH_LONG).show();
            } else {
                CommonMethods.writeLog(tag, "Subs cancellation failed");
            }
        } else {
            // Only the insert-payment and days-left types reach this branch, because any other
            // type left the result null above; their response carries the id given to
            // markPaymentSynced.
            SuccessErrorObject result = (SuccessErrorObject) obj;
            String id = result.getId();
            CommonMethods.writeLog(tag, "Payment successFul for: "+id);
            // An id of null, "" or " " is ignored; any other value is marked synced in the
            // database.
            if (id != null && !id.equalsIgnoreCase("") && !id.equalsIgnoreCase(" "))
                tripDatabase.markPaymentSynced(id);
            else
                CommonMethods.writeLog(tag, "False alarm, we can ignore this request");
        }
    }


}
