/*
 * Shows a trip summary screen that lists the trip's missed calls, voicemails, chat items and
 * per-app notification counts from DatabaseHandler. It also lets the user save the current spot as
 * a favourite or parking location. The host gets the shared instance through newInstance, and
 * onCreateView reads its arguments, loads the list, builds the adapter and picks a false-start or
 * rating dialog. updateUI then feeds in samples, reloads the same list and swaps to
 * MasterDriveModeFragment on Driving. Static fields (instance, activity, resumed, chatMessages)
 * are shared, and onDestroy clears them.
 */
package co.calvirio.drivesafe.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.MessageInfo;
import co.calvirio.drivesafe.activity.UserDetails;
import co.calvirio.drivesafe.activity.VehicleInfo;
import co.calvirio.drivesafe.adapter.HeaderRow;
import co.calvirio.drivesafe.adapter.SummaryListAdapter;
import co.calvirio.drivesafe.adapter.SummaryListItem;
import co.calvirio.drivesafe.adapter.SummaryRow;
import co.calvirio.drivesafe.chatbot.NotificationReceiver;
import co.calvirio.drivesafe.events.LocationSample;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.tasks.LogUploadTask;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements View.OnClickListener so that one onClick serves the panel views, the use-phone button
 * and the dialog buttons wired up in onCreateView and showDecisionDialog.
 */
public class SummaryScreenFragment extends Fragment  implements View.OnClickListener{
    /**
     * Set in onActivityCreated and cleared in onDestroy; navigateAway finishes this activity, so
     * it throws when called outside that window, and every caller shown wraps it in a try/catch.
     */
    public static Activity activity = null;

    /**
     * Reassigned from CommonMethods.getChatList in loadNotifications when the trip has chats; the
     * loop there removes every entry it visits, so the list is empty when that loop ends.
     */
    public static List<VehicleInfo> chatMessages = new ArrayList<VehicleInfo>();
    private OnFragmentInteractionListener mListener;

     private String dailyRidetext;
     private String totalRidetext;
     /**
      * Written by onPause and onResume and read through isFragmentResumed; being static, it
      * reflects whichever fragment of this class last paused or resumed.
      */
     private  static boolean resumed;
    /**
     * Passed to every SummaryListItem; overwritten from the arguments in onCreateView and from
     * each sample's label in updateUI.
     */
    String mode = "day";
    /**
     * "Final Stop" makes navigateAway broadcast SUMMRY_SWIPE, the two stop states pin the location
     * in updateUI, and "Driving" switches to the drive-mode fragment.
     */
    String currentState = "";
    int speed = 0;
    private static String logTag = "SummaryScreenFragment";
    ListView notificationList;
    DatabaseHandler database = null;
    Typeface latoLight;
    int notificationCount = 0;
    Boolean hasChats = false;
    String tripId;
    private String firstArg;
    private String secondArg;
    RelativeLayout summaryLayout, favLocationLayout, parkingLayout, emptyCoffeeLayout, emptyOfflineLayout;
    TextView favLocationText;
    ImageView favImage, parkingImage;
    /**
     * Last accepted position, read by the favourite and parking actions; it stays null until a
     * sample carrying a location arrives.
     */
    Location currentLocation;
    Context context;
    private static boolean dialogShown = false;
    /**
     * Backing list handed to the adapter in onCreateView; loadNotifications clears and refills
     * this same object rather than assigning a new one.
     */
    List<SummaryRow> listItems;

    /**
     * Cleared in loadNotifications and counted in updateUI's scrollbar test; no code in this class
     * adds to it.
     */
    List<SummaryRow> pendingItems;
    int pendingCount = 0;
    SummaryListAdapter adapter;
    /**
     * Lazily created by getInstance and reset to null in onDestroy, but only while it still refers
     * to the fragment being destroyed.
     */
    private static SummaryScreenFragment instance;
    private static boolean enabled = true;
    private static boolean itemClicked = false;
    EditText parkingNote;
    EditText locationTagInput;
    LinearLayout parkingButtons, locationButtons;
    Button saveFavButton, closeLocationButton;
    Button saveParkingButton, closeParkingButton, usePhoneButton;
    com.google.android.gms.location.places.Place selectedPlace;
    TextView rememberText;
    Typeface montserratSemiBold, montserratExtraLight, workSansRegular, montserratRegular;
    ScrollView scrollView;
    /**
     * Holds whichever of the false-start or rating dialogs was built last; onClick dismisses it,
     * and onDestroy dismisses it and clears it.
     */
    Dialog dialog;
    Tracker tracker;
    /**
     * onCreateView stamps summaryLaunchedTime with the current time and reads tripStartTime from
     * preferences, 0 when absent; showDecisionDialog subtracts the two in milliseconds.
     */
    long summaryLaunchedTime, tripStartTime;
    int requestCount = 0;
    NotificationManager notificationManager;
    /**
     * Filled by shouldShowRating from the stored trip count and then used in the rating dialog
     * text, so it only holds a value after that method has run.
     */
    int tripCount;

    /**
     * On screen-off, leaves the summary through navigateAway; if that throws, the SUMMRY_SWIPE
     * broadcast is sent instead. The same analytics event is logged on both paths, and other
     * actions are only logged.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CommonMethods.writeLog(logTag, "[onReceive]" + action);
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                CommonMethods.writeLog(logTag, "screen of : SummaryScreen");
                try {
                    navigateAway();
                    CommonMethods.logDriveAnalytics(SummaryScreenFragment.this.context, "SummaryScreenFrag", "Unlock Device", String.valueOf(speed), currentState, "", "Device unlocked");
                } catch (Exception e) {
                    SummaryScreenFragment.this.context.sendBroadcast(new Intent("SUMMRY_SWIPE"));
                    CommonMethods.logDriveAnalytics(SummaryScreenFragment.this.context, "SummaryScreenFrag", "Unlock Device", String.valueOf(speed), currentState, "", "Device unlocked");
                }
            }
        }
    };

    /**
     * A static synchronized method locks the class object, the same lock onDestroy takes before
     * clearing instance, so concurrent callers all receive one shared fragment.
     */
    public static synchronized SummaryScreenFragment getInstance() {
        if (instance == null) {
            CommonMethods.writeLog("SummaryScreenFragment", "onActivityCreated");
            instance = new SummaryScreenFragment();
        }
        return instance;


    }

    /**
     * Reuses the shared instance instead of creating one and replaces its argument bundle;
     * onCreateView reads the four keys back, falling back when the state or trip id is empty.
     */
    public static SummaryScreenFragment newInstance(String currentState, int speedState, String mode, String tid) {
        SummaryScreenFragment fragment = getInstance();
        Bundle args = new Bundle();
        args.putString("currentState", currentState);
        args.putInt("speedState", speedState);
        args.putString("mode", mode);
        args.putString("tripId", tid);
        fragment.setArguments(args);
        return fragment;
    }

    /*This method builds Intent given base URL. Base URL could be Market or Google PLay*/
    private Intent buildStoreIntent(final String baseStoreUrl) {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", baseStoreUrl, context.getPackageName())));
        // NO_HISTORY keeps the store page out of the back stack in both branches; from Lollipop,
        // NEW_DOCUMENT opens it as its own recents entry, while older releases use
        // CLEAR_WHEN_TASK_RESET instead.
        final int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY;
        } else {
            flags = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        }
        storeIntent.addFlags(flags);
        return storeIntent;
    }

    /**
     * Returns the current shared fragment without creating one, so it yields null before
     * getInstance runs and after onDestroy has cleared it.
     */
    public static SummaryScreenFragment getExistingInstance() {
        return instance;
    }
    /**
     * Reads the static flag, so it answers for whichever fragment of this class last paused or
     * resumed.
     */
    public static boolean isFragmentResumed() {
        return resumed;
    }

    /*Decide if rating or false start needs to be shown  */
    private void showDecisionDialog() {
        CommonMethods.writeLog(logTag, "showFalseStartOrRatingDialog : start");
        CommonMethods.writeLog(logTag, "trip_start_time " + tripStartTime);
        CommonMethods.writeLog(logTag, "summaryScreenLaunchedTime " + summaryLaunchedTime);

        Typeface fontMontserratSemiBold;
        SharedPreferences pref = context.getSharedPreferences("Settings",
                Context.MODE_PRIVATE);
        // The stored trip id is only logged; the branch below depends on the two timestamps and on
        // shouldShowRating.
        String id = pref.getString("current_trip_id", "");
        CommonMethods.writeLog(logTag, "id " + id);

        CommonMethods.writeLog(logTag, "id length " + id.length());

        // Elapsed milliseconds between trip start and this view's creation. With no stored start
        // time tripStartTime is 0, so the difference equals the full epoch time and the
        // false-start branch is skipped.
        long diffInTime = summaryLaunchedTime - tripStartTime;
        CommonMethods.writeLog(logTag, "diffInTime " + diffInTime);



        // 4 * 60 * 1000 is 240000 ms. A summary built 180000 ms after the trip start shows the
        // false-start prompt; one built 300000 ms after falls through to the rating check.
        if (diffInTime <= 4 * 60 * 1000) {
            fontMontserratSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
            dialog = new Dialog(context);
            LayoutInflater factory = LayoutInflater.from(context);
            final View gameOverDialogView = factory.inflate(R.layout.false_start, null);
            TextView topic = (TextView) gameOverDialogView.findViewById(R.id.topic);
            topic.setTypeface(fontMontserratSemiBold);
            TextView content = (TextView) gameOverDialogView.findViewById(R.id.popup_header);
            content.setTypeface(fontMontserratSemiBold);
            Button yes = (Button) gameOverDialogView.findViewById(R.id.yes);
            // Both buttons route to onClick: R.id.yes only dismisses the dialog, while R.id.no
            // records a false start.
            yes.setOnClickListener(this);
            Button no = (Button) gameOverDialogView.findViewById(R.id.no);
            no.setOnClickListener(this);
            // The transparent window background leaves only the inflated layout visible. Outside
            // touches are not allowed to cancel the dialog, so one of its two buttons has to be
            // pressed.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(gameOverDialogView);
            dialog.show();
            // Gravity and size are applied to the window after show, so the prompt spans the full
            // width and sits at the bottom of the screen.
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            CommonMethods.writeLog(logTag, "showDrivingDecisionDialog : end");
        } else if(shouldShowRating()) {

            // Reached only when shouldShowRating returned true; that call also set tripCount,
            // which the message text below relies on, so the check has to stay ahead of the text.
            dialog = new Dialog(context);
            LayoutInflater factory = LayoutInflater.from(context);
            final View gameOverDialogView = factory.inflate(R.layout.rating_popup, null);
            TextView topic = (TextView) gameOverDialogView.findViewById(R.id.textView8);
            topic.setTypeface(montserratRegular);
            TextView content = (TextView) gameOverDialogView.findViewById(R.id.textView9);
            // With tripCount 6 the first line reads "You just completed 6th drive with", followed
            // by the second line.
            content.setText("You just completed " + tripCount+ "th drive with\n" + "Roadmate! Do tell us what you have liked & disliked so far :)");
            content.setTypeface(workSansRegular);
            Button yes = (Button) gameOverDialogView.findViewById(R.id.rate_now);
            yes.setOnClickListener(this);
            yes.setTypeface(montserratRegular);
            Button no = (Button) gameOverDialogView.findViewById(R.id.maybe_later);
            no.setOnClickListener(this);
            no.setTypeface(montserratRegular);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCanceledOnTouchOutside(false);
            // requestFeature has to come before setContentView, otherwise the window throws; the
            // call removes the title area from the rating dialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(gameOverDialogView);
            dialog.show();
            Window window = dialog.getWindow();
            // Unlike the false-start prompt, the rating dialog is centred vertically.
            window.setGravity(Gravity.CENTER_VERTICAL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            CommonMethods.writeLog(logTag, "showDrivingDecisionDialog : end");
        }
        CommonMethods.writeLog(logTag, "showFalseStartOrRatingDialog : end");

    }

    /**
     * isActivityDestroyed starts true, so the HomeActivity branch is taken when no current home
     * activity exists or the release predates JELLY_BEAN_MR1, where isDestroyed is not available.
     */
    private void navigateAway() {
        boolean isActivityDestroyed = true;

        // Only the final stop sends SUMMRY_SWIPE here; the callers send the same broadcast as
        // their fallback when this method throws.
        if(currentState.equalsIgnoreCase("Final Stop")){
            CommonMethods.writeLog(logTag, "summary swipe broadcast sent");
            context.sendBroadcast(new Intent("SUMMRY_SWIPE"));
        }


        Activity currentActivity = HomeActivity.getCurrentActivity();
        if(currentActivity!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isActivityDestroyed = currentActivity.isDestroyed();
            }
        }


            CommonMethods.writeLog(logTag, "MainActivity " + isActivityDestroyed);
            // When the home activity is still alive, the launcher is brought forward with
            // ACTION_MAIN and CATEGORY_HOME. Otherwise HomeActivity is started in a new task and
            // the static move-to-back and swiped-up flags are set. Both paths finish the overlay
            // activity.
            if (!isActivityDestroyed) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                activity.finish();
            } else {
                CommonMethods.writeLog(logTag, "inside navigate to MainActivity");
                Intent intent = new Intent(context, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                HomeActivity.setShouldMoveToBack(true);
                OverlayActivity.setSwipedUp(true);
                activity.finish();
            }




    }


    private void showLocationUnavailableDialog() {

        // Plain informational alert, used by the favourite-save action when no location is known
        // yet.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle("Info");

        builder.setMessage(Html.fromHtml("We dont have your location. Please try later"));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();


        // The message view exists only once the dialog has been shown, so its font and colour are
        // applied after show.
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        Typeface typeface_regular = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        messageText.setTypeface(typeface_regular);
        messageText.setTextColor(context.getResources().getColor(R.color.blockColor));

    }


    /**
     * timeStamp must be epoch milliseconds written as a decimal string, otherwise Long.valueOf
     * throws NumberFormatException.
     */
    public String formatElapsed(String timeStamp) {
        Long callStartTime = Long.valueOf(timeStamp);
        long currentTime = System.currentTimeMillis();
        String elapsed = "";
        // Integer division truncates to whole minutes: 59 min 59 s gives "59 minutes ago". A
        // timestamp in the future gives a negative count that still takes the minutes branch.
        long diffMin = Long.valueOf(currentTime - callStartTime) / (60 * 1000);
        CommonMethods.writeLog(logTag, "diff in min" + diffMin);
        if (diffMin < 60) {
            elapsed = String.valueOf(diffMin) + " minutes ago";
        } else {
            // Hours truncate too: 119 minutes gives "1 hour ago " and 125 minutes gives "2 hours
            // ago "; both hour forms keep a trailing space.
            long diffHour = diffMin / 60;
            if (diffHour == 1)
                elapsed = String.valueOf(diffHour) + " hour ago ";
            else
                elapsed = String.valueOf(diffHour) + " hours ago ";
        }
        return elapsed;

    }


    /**
     * Has to run after onCreateView, because it uses the adapter, list view, lists and layouts
     * built there. It copies the sample's key, count, label and location into the fragment before
     * reloading.
     */
    public void updateUI(LocationSample sample) {
        CommonMethods.writeLog(logTag, " updateUI : start");

        CommonMethods.writeLog(logTag, "Current Status: " + sample.key);
        CommonMethods.writeLog(logTag, "Current Speed: " + sample.count);
        CommonMethods.writeLog(logTag, "Current mode: " + sample.label);
        CommonMethods.writeLog(logTag, "Current Location: " + sample.location);

        speed = sample.count;
        mode = sample.label;
        currentState = sample.key;
        // During either stop state the saved spot is pinned for favourites and parking, and a
        // sample without a location never clears it on this path.
        if(currentState.equalsIgnoreCase("Intermediate Stop") ||currentState.equalsIgnoreCase("Final Stop")) {
            if(currentLocation!=null&&sample.location!=null){
                float distance = currentLocation.distanceTo(sample.location);
                //If distance from new location to the original location is less than 500 metres, reuse previous location
                if(distance < 500) {
                    CommonMethods.writeLog(logTag,"Resuing same location saved when intermediate stop");
                }else {
                    currentLocation = sample.location;
                }
            } else{
                if(sample.location!=null) {
                    currentLocation = sample.location;
                    CommonMethods.writeLog(logTag,"Updating location");
                }
            }
        } else {
            // Outside the stop states every sample replaces the location, null included, and a
            // null location makes the favourite tap show its toast.
            currentLocation = sample.location;
            CommonMethods.writeLog(logTag,"Updating location");
        }

        // loadNotifications refills listItems in place, so notifying the adapter redraws the new
        // rows; the list height is then recomputed for the new row count.
        loadNotifications();
        adapter.notifyDataSetChanged();
        CommonMethods.setListViewHeight(notificationList);
        // pendingItems is always empty after loadNotifications, so this keeps the scrollbar
        // permanently visible once there are more than seven rows: 8 rows turns fading off, 7
        // leaves it unchanged.
        if ((listItems.size() + pendingItems.size()) > 7 && listItems.size() > 5) {
            notificationList.setScrollbarFadingEnabled(false);
        }
        //Show master drive mode if state changed from summary to driving
        if (currentState.equalsIgnoreCase("Driving")) {
            SharedPreferences pref = context.getSharedPreferences("Settings",
                    Context.MODE_PRIVATE);
            // A missing preference counts as a decision already taken.
            boolean decisionTaken = pref.getBoolean("drivingDecisiontaken", true);
            CommonMethods.writeLog(logTag, "decision taken " + decisionTaken);
            MasterDriveModeFragment driveModeFragment = MasterDriveModeFragment.newInstance(tripId, decisionTaken);
            // commitAllowingStateLoss lets the swap proceed even after the host has saved its
            // state, where commit would throw. USE_MASTER_FRAGMENT_INSTANCE is broadcast after the
            // transaction is queued.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.super_fragment_continer, driveModeFragment)
                    .commitAllowingStateLoss();
            context.sendBroadcast(new Intent("USE_MASTER_FRAGMENT_INSTANCE"));
        }
    }


    /**
     * Returns false once rateNow is set. Otherwise it stores the number of trips in tripCount and
     * returns true when showRatingPopup is set or the count is exactly 6, 20 or 50. For example, 7
     * trips with the flag unset gives false, and 20 trips gives true.
     */
    boolean shouldShowRating() {
      boolean  ratingAlreadyDone =  false;
      boolean notMaybeLater = false;

        SharedPreferences preferences = context.getSharedPreferences(
                "Settings", Context.MODE_PRIVATE);
        notMaybeLater = preferences.getBoolean("showRatingPopup", false);
        ratingAlreadyDone = preferences.getBoolean("rateNow", false);
        if(!ratingAlreadyDone) {
            // The trips cursor is opened only for its row count and closed straight away.
            Cursor c = database.getAllTrips();
            tripCount = c.getCount();
            c.close();
            if(notMaybeLater||(tripCount == 6)||(tripCount == 20)||(tripCount == 50)){
                return  true;
            }
        }



        return  false;
    }

    /**
     * Rebuilds listItems from scratch on each call: important missed incoming calls first, then
     * non-important incoming calls, then voicemails. After those come either chat items with
     * unread counts or per-app notification counts. It also switches the empty-state layouts, so
     * the views from onCreateView must already exist.
     */
    public boolean loadNotifications() {
        listItems.clear();
        pendingItems.clear();
        int incomingMissedCalls = 0;
        Cursor cursor = database.getImportantCallsForTrip(tripId);
        //Latest records are available at top
        if (cursor.moveToFirst()) {
            do {

                // The contact lookup may return null, in which case the raw number becomes the
                // title; the number itself is always kept as the item data that the click handler
                // dials.
                String phoneNumber = cursor.getString(cursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                String name = PhoneUtils.getInstance(context).getContactNameByNumber(phoneNumber);

                String callType = cursor.getString(cursor.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));


                String callTime = cursor.getString(cursor.getColumnIndex(DatabaseHandler.CALL_TIME));
                String callElapsed = formatElapsed(callTime);

                boolean isCallMissed = false;
                int callMissed = cursor.getInt(cursor.getColumnIndex(DatabaseHandler.KEY_IS_CALL_MISSED));
                // Any positive flag counts as missed; answered calls and outgoing calls are only
                // logged and produce no row.
                if (callMissed > 0) {
                    isCallMissed = true;
                }

                CommonMethods.writeLog(logTag, "getCallElapsedDuration" + callElapsed);
                CommonMethods.writeLog(logTag, "isCallMissed" + isCallMissed);

                if (!isCallMissed) {
                    CommonMethods.writeLog(logTag, phoneNumber + "'s call has been received");
                } else {
                    if (callType.equalsIgnoreCase("Incoming")) {
                        incomingMissedCalls++;
                        if (name != null) {
                            listItems.add(new SummaryListItem(SummaryListAdapter.IMPORTANT_CALLS_TYPE, name, phoneNumber, callElapsed, context, false, mode));
                        } else {
                            listItems.add(new SummaryListItem(SummaryListAdapter.IMPORTANT_CALLS_TYPE, phoneNumber, phoneNumber, callElapsed, context, false, mode));
                        }
                    } else {
                        CommonMethods.writeLog(logTag, phoneNumber);
                    }

                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Unlike the important-calls pass there is no missed-call test here: every incoming row of
        // this cursor becomes a list item.
        Cursor nonImportantCursor = database.getNonImportantCallsForTrip(tripId);
        if (nonImportantCursor.moveToFirst()) {
            do {
                String phoneNumber = nonImportantCursor.getString(nonImportantCursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                String name = PhoneUtils.getInstance(context).getContactNameByNumber(phoneNumber);
                String callType = nonImportantCursor.getString(nonImportantCursor.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                // the call time column index is taken from the important calls cursor
                String callTime = nonImportantCursor.getString(cursor.getColumnIndex(DatabaseHandler.CALL_TIME));
                String callElapsed = formatElapsed(callTime);
                CommonMethods.writeLog(logTag, "getCallElapsedDuration" + callElapsed);
                if (callType.equalsIgnoreCase("Incoming")) {
                    incomingMissedCalls++;
                    if (name != null) {
                        listItems.add(new SummaryListItem(SummaryListAdapter.UNIMPORTANT_CALLS_TYPE, name, phoneNumber, callElapsed, context, false, mode));
                    } else {
                        listItems.add(new SummaryListItem(SummaryListAdapter.UNIMPORTANT_CALLS_TYPE, phoneNumber, phoneNumber, callElapsed, context, false, mode));
                    }
                } else {
                    CommonMethods.writeLog(logTag, phoneNumber);
                }

            } while (nonImportantCursor.moveToNext());
        }
        nonImportantCursor.close();
        // Each voicemail row carries a sender and a link; the link is stored on the item, and the
        // title falls back to the sender as it does for calls.
        cursor=database.getVoicemailsForTrip(tripId);
        if (cursor.moveToFirst()) {
            do {
                String sender = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_SENDER));
                String url = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_LINK));
                String name = PhoneUtils.getInstance(context).getContactNameByNumber(sender);
                CommonMethods.writeLog(logTag, "name: " + name);
                CommonMethods.writeLog(logTag, "sender: " + sender);
                if (name != null) {
                    listItems.add(new SummaryListItem(SummaryListAdapter.VOICEMAIL_TYPE, name, sender, context, false, mode, url));
                } else {
                    listItems.add(new SummaryListItem(SummaryListAdapter.VOICEMAIL_TYPE, sender, sender, context, false,
                            mode, url));
                }
            } while (cursor.moveToNext());

        }
        cursor.close();

        // This cursor only answers whether any chat row exists; it is closed at once, and the chat
        // details are then reloaded through CommonMethods.getChatList.
        Cursor cursorOne = database.getChatsForTrip(tripId);
        CommonMethods.writeLog(logTag, "chatDetails :" + cursorOne.moveToFirst());
        if (cursorOne.moveToFirst()) {
            hasChats = true;
        }
        else {
            hasChats = false;
        }
        cursorOne.close();

        if (hasChats) {
            chatMessages = CommonMethods.getChatList(database, tripId);
            Iterator<VehicleInfo> iterator = chatMessages.iterator();
            int chatCount = 0;
            while (iterator.hasNext()) {
                VehicleInfo model = iterator.next();
                String type = model.getUrgency();
                // For urgencies containing "I", the sender id is the policy number up to the first
                // "*", so "abc*hi" gives "abc". The plate number goes into the phone field, which
                // the click handler later launches as a package name.
                if (type.contains("I")) {
                    String sender;
                    String message;
                    String senderId;
                    UserDetails details = new UserDetails();
                    // The display name is the vehicle-colour text before the first occurrence of
                    // the plate number, trimmed; colour "Sam app.x" with plate "app.x" gives
                    // "Sam".
                    sender = model.getVehicleColor().substring(0, model.getVehicleColor().indexOf(model.getPlateNumber())).trim();
                    CommonMethods.writeLog(logTag, "sender " + sender);
                    details.setName(sender);

                    message = model.getPolicyNumber();
                    senderId = message.substring(0, message.indexOf("*"));
                    details.setEmail(senderId);

                    details.setPhone(model.getPlateNumber());
                    listItems.add(new SummaryListItem(SummaryListAdapter.CHAT_MESSAGE_TYPE, "Chat Notification", details, context, false, mode));
                    chatCount++;
                    iterator.remove();
                }
                else if (type.equals(NotificationReceiver.defaultPriority) || type.equals(NotificationReceiver.fallbackSender)
                        || type.equals(NotificationReceiver.fallbackTitle) || type.equals(NotificationReceiver.fallbackText)) {
                    // Entries that exactly match one of the four NotificationReceiver constants
                    // take the insurer field as their email; the name is parsed the same way as in
                    // the branch above.
                    String sender;
                    UserDetails details = new UserDetails();
                    sender = model.getVehicleColor().substring(0, model.getVehicleColor().indexOf(model.getPlateNumber())).trim();
                    CommonMethods.writeLog(logTag, "sender " + sender);
                    details.setName(sender);
                    details.setEmail(model.getInsurer());
                    details.setPhone(model.getPlateNumber());
                    listItems.add(new SummaryListItem(SummaryListAdapter.CHAT_MESSAGE_TYPE, "Chat Notification", details, context, false, mode));
                    chatCount++;
                    iterator.remove();
                }
                else {
                    // Any other urgency is dropped; since all three branches remove their entry,
                    // chatMessages is empty once the loop finishes.
                    CommonMethods.writeLog(logTag, "Ignoring cs,ce and l4 messages");
                    iterator.remove();
                }

            }
            // With chats present, only mail notifications are counted from this cursor; the three
            // messaging packages are counted from the unread-count map instead.
            cursor = database.getNotificationsForTrip(tripId);
            int email = 0;
            if (cursor.moveToFirst()) {
                do {
                    String app = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_NOTIFICATION_SENDERAPP));
                    if (app.equalsIgnoreCase("com.google.android.gm")||app.equalsIgnoreCase("com.google.android.apps.inbox")) {
                        email++;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // A count of one gets the singular label, as in "1 notification"; two or more gets the
            // plural, as in "2 notifications".
            if (email > 0) {
                if (email == 1) {
                    listItems.add(new SummaryListItem(SummaryListAdapter.EMAIL_TYPE, email + " notification", "", context, false, mode));
                } else
                    listItems.add(new SummaryListItem(SummaryListAdapter.EMAIL_TYPE, email + " notifications", "", context, false, mode));
            }
            int whatsAppCount =0;
            int facebookCount =0;
            int telegramCount =0;


            // The map is keyed by package name; only the three packages tested below are read, and
            // any other key is skipped.
            HashMap<String,Integer> map = CommonMethods.getUnreadMessageCounts(tripId);
            Set<String> packageNames = map.keySet();
            for(String packageName : packageNames){

            if(packageName.equalsIgnoreCase("com.whatsapp")) {
                whatsAppCount = map.get("com.whatsapp");

                CommonMethods.writeLog(logTag, "nonImpWhatsappMsg " + whatsAppCount);
            }
            else if(packageName.equalsIgnoreCase("com.facebook.orca")){

                facebookCount = map.get("com.facebook.orca");
                CommonMethods.writeLog(logTag, "nonImpFbMsg " + facebookCount);
            }
            else if(packageName.equalsIgnoreCase("org.telegram.messenger")){
                telegramCount = map.get("org.telegram.messenger");
                CommonMethods.writeLog(logTag, "nonImpTelegramMsg " + telegramCount);
            }
        }

            // Each messaging package adds at most one summary row, singular for a count of one and
            // plural otherwise, and nothing when its count is zero.
            if(whatsAppCount>0){
                if(whatsAppCount==1) {
                    listItems.add(new SummaryListItem(SummaryListAdapter.WHATSAPP_TYPE, whatsAppCount + " other message", "", context, false, mode));
                }else
                    listItems.add(new SummaryListItem(SummaryListAdapter.WHATSAPP_TYPE, whatsAppCount + " other messages", "", context, false, mode));
            }
            if(facebookCount>0){
                if(facebookCount==1) {
                    listItems.add(new SummaryListItem(SummaryListAdapter.FACEBOOK_TYPE, facebookCount + " other message", "", context, false, mode));
                }else
                    listItems.add(new SummaryListItem(SummaryListAdapter.FACEBOOK_TYPE, facebookCount + " other messages", "", context, false, mode));
            }
            if(telegramCount>0){
                if(telegramCount==1) {
                    listItems.add(new SummaryListItem(SummaryListAdapter.TELEGRAM_TYPE, telegramCount + " other message", "", context, false, mode));
                }else {
                    listItems.add(new SummaryListItem(SummaryListAdapter.TELEGRAM_TYPE, telegramCount + " other messages", "", context, false, mode));
                }

            }

        } else {
            // Without chats, notifications are tallied per sender package: the two mail packages
            // share one email count, and any unknown package is ignored.
            cursor = database.getNotificationsForTrip(tripId);
            int telegramNotification = 0;
            int facebookNotification = 0;
            int whatsAppNotification = 0;

            int email = 0;
            if (cursor.moveToFirst()) {
                do {
                    String app = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_NOTIFICATION_SENDERAPP));
                    if(app.equalsIgnoreCase("com.whatsapp"))
                        whatsAppNotification++;
                        else if (app.equalsIgnoreCase("com.google.android.gm")||app.equalsIgnoreCase("com.google.android.apps.inbox")) {
                        email++;
                    }
                    else if(app.equalsIgnoreCase("com.facebook.orca")){
                        facebookNotification++;
                    }
                    else if(app.equalsIgnoreCase("org.telegram.messenger")){
                        telegramNotification++;
                    }


                } while (cursor.moveToNext());
            }
            cursor.close();
            // The text-message count is the cursor's row count; an empty cursor leaves it at 0 and
            // adds no row.
            int text = 0;
            cursor = database.getMessagesForTrip(tripId);
            if (cursor.moveToFirst()) {
                text = cursor.getCount();
            }
            cursor.close();
            // Rows are appended in a fixed order (text messages, email, then the three messaging
            // packages), each only when its count is above zero.
            if (text > 0) {
                if (text == 1) {
                    listItems.add(new SummaryListItem(SummaryListAdapter.TEXT_MESSAGE_TYPE, text + " message", "", context, false, mode));
                } else
                    listItems.add(new SummaryListItem(SummaryListAdapter.TEXT_MESSAGE_TYPE, text + " messages", "", context, false, mode));
            }

            if (email > 0) {
                if (email == 1) {
                    listItems.add(new SummaryListItem(SummaryListAdapter.EMAIL_TYPE, email + " notification", "", context, false, mode));
                } else
                    listItems.add(new SummaryListItem(SummaryListAdapter.EMAIL_TYPE, email + " notifications", "", context, false, mode));
            }

            if (whatsAppNotification > 0) {
                if (whatsAppNotification == 1) {
                    listItems.add(new SummaryListItem(SummaryListAdapter.WHATSAPP_TYPE, whatsAppNotification + " notification", "", context, false, mode));
                } else
                    listItems.add(new SummaryListItem(SummaryListAdapter.WHATSAPP_TYPE, whatsAppNotification + " notifications", "", context, false, mode));
            }
            if (facebookNotification > 0) {
                if (facebookNotification == 1) {
                    listItems.add(new SummaryListItem(SummaryListAdapter.FACEBOOK_TYPE, facebookNotification + " notification", "", context, false, mode));
                } else
                    listItems.add(new SummaryListItem(SummaryListAdapter.FACEBOOK_TYPE, facebookNotification + " notifications", "", context, false, mode));
            }
            if (telegramNotification > 0) {
                if (telegramNotification == 1) {
                    listItems.add(new SummaryListItem(SummaryListAdapter.TELEGRAM_TYPE, telegramNotification + " notification", "", context, false, mode));
                } else
                    listItems.add(new SummaryListItem(SummaryListAdapter.TELEGRAM_TYPE, telegramNotification + " notifications", "", context, false, mode));
            }

        }

        // The hour comes from the device's local clock: before 12:00 the coffee layout shows, from
        // 12:00 the offline layout. These layouts are shown and hidden here; onCreateView
        // hides them first.
        if (listItems.size() == 0) {
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            if (hour < 12) {//display coffee popup
                emptyOfflineLayout.setVisibility(View.GONE);
                emptyCoffeeLayout.setVisibility(View.VISIBLE);
            } else { // display offline popup
                emptyCoffeeLayout.setVisibility(View.GONE);
                emptyOfflineLayout.setVisibility(View.VISIBLE);
            }
            // With nothing listed the scrollbar is allowed to fade; once rows exist it stays
            // visible.
            scrollView.setScrollbarFadingEnabled(true);
        } else {
            emptyCoffeeLayout.setVisibility(View.GONE);
            emptyOfflineLayout.setVisibility(View.GONE);
            scrollView.setScrollbarFadingEnabled(false);
        }

        // Always returns true, and both calls in this class ignore the value.
        return true;
    }




    /**
     * The market scheme is tried first; when no activity handles it, ActivityNotFoundException
     * triggers the https store page instead.
     */
    public void openPlayStore() {
        try {
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }


    /**
     * Returns currentLocation as "lat,lng", for example "12.5,77.25", or "NA" when none is known;
     * saveParking stores this string unchanged.
     */
    public String getCurrentLocationString() {
        String currentLocationString = "NA";
        if (currentLocation != null) {
            currentLocationString = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
            CommonMethods.writeLog("Summary location", currentLocationString);
        } else {
            CommonMethods.writeLog("Summary location", "NA");
        }
        return currentLocationString;
    }


    /**
     * Starts the upload only when CommonMethods.isWifiConnected returns true; otherwise the call
     * does nothing.
     */
    public void uploadLogs() {
        if (CommonMethods.isWifiConnected(context)) {
            CommonMethods.writeLog(logTag, "inside upload file");
            CommonMethods.writeLog(logTag, "Wifi is available");
            // The task receives the context paired with the literal "logs_false".
            new LogUploadTask().execute(new Pair(context, "logs_false"));

        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the static activity and the tracker are not yet set while
        // the view is built; onResume relies on the tracker assigned here.
        super.onActivityCreated(savedInstanceState);
        CommonMethods.writeLog(logTag, "onActivityCreated");
        activity = getActivity();
        ApplicationClass application = (ApplicationClass) activity.getApplication();
        tracker = application.getTracker();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        CommonMethods.writeLog(logTag,"onActivityResult requestcode -> "+requestCode);

        // Only a successful result for request code 101 is handled: the picked place is stored,
        // and the tag input and its buttons are shown as they are on a favourite tap.
        if(requestCode == 101&&resultCode==Activity.RESULT_OK) {

                selectedPlace =  com.google.android.gms.location.places.ui.PlacePicker.getPlace(data, context);
                locationTagInput.setVisibility(View.VISIBLE);
                locationButtons.setVisibility(View.VISIBLE);

             }

    }


    @Override
    public void onAttach(Context context) {
        // Every other method reads this context, so it has to be set before onCreateView; a host
        // that does not implement the listener makes attachment fail with RuntimeException.
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // One handler covers the dialog buttons, the favourite and parking panels and the
        // use-phone button, switching on the view id; the preferences are opened on every click
        // even when the branch does not use them.
        SharedPreferences pref = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        switch (v.getId()) {
            case R.id.closeParking:
                CommonMethods.writeLog(logTag, "Saving as a fav location");
                parkingNote.setVisibility(View.GONE);
                parkingButtons.setVisibility(View.GONE);
                // The navigation bar is hidden again once the panel closes; the save and close
                // actions repeat this same call.
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                break;
            case R.id.closeSavedLocation:
                locationTagInput.setVisibility(View.GONE);
                locationButtons.setVisibility(View.GONE);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                break;
            case R.id.favlocationlayout:
                CommonMethods.writeLog(logTag, "Saving as a fav location");
                // Without a location only a toast appears and the tag input stays hidden.
                if (currentLocation == null) {
                    Toast.makeText(context, "Location null , please try later !", Toast.LENGTH_LONG).show();
                } else {
                    locationTagInput.setVisibility(View.VISIBLE);
                    locationButtons.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rate_now:
                CommonMethods.writeLog(logTag, "rate_now");
                if (dialog != null)
                    dialog.dismiss();
                openPlayStore();
                // Clearing showRatingPopup and setting rateNow makes shouldShowRating return false
                // from then on; commit writes the change synchronously.
                if (pref.getBoolean("showRatingPopup", false)) {
                    pref.edit().putBoolean("showRatingPopup", false).commit();
                }
                pref.edit().putBoolean("rateNow", true).commit();
                Toast.makeText(context, "Thanks for your feedback", Toast.LENGTH_SHORT).show();
                break;
            case R.id.maybe_later:
                CommonMethods.writeLog(logTag, "maybe_later");
                // Clears the popup flag and leaves rateNow false, so the rating prompt comes back
                // only at the 6, 20 and 50 trip counts.
                if (pref.getBoolean("showRatingPopup", false)) {
                
                    pref.edit().putBoolean("showRatingPopup", false).commit();
                }
                pref.edit().putBoolean("rateNow", false).commit();
                //Not now popup
                if (dialog != null)
                    dialog.dismiss();
                break;
            // This button keeps the trip as a real drive, so only the dialog is dismissed.
            case R.id.yes:
                CommonMethods.writeLog(logTag, "not a false start");
                if (dialog != null)
                    dialog.dismiss();
                // false start popup
                break;
            case R.id.no:
                CommonMethods.writeLog(logTag, "yes false start");
                if (dialog != null)
                    dialog.dismiss();
                Toast.makeText(context, "Thanks for your feedback", Toast.LENGTH_SHORT).show();
                // Cancels the notification with id 2, records the trip as a false start through
                // CommonMethods.logFalseStart, then calls uploadLogs.
                notificationManager.cancel(2);
                CommonMethods.logFalseStart(context, tripId, true);
                uploadLogs();
                break;
            case R.id.parkingLayout:
                CommonMethods.writeLog(logTag, "Saving as a fav location");
                // Opens the note input and its buttons; the actual save happens in the saveParking
                // case.
                parkingNote.setVisibility(View.VISIBLE);
                parkingButtons.setVisibility(View.VISIBLE);
                break;
            case R.id.saveFavLoc:
                // The typed tag is trimmed, and an empty tag lets a stored or geocoded name become
                // the key further down.
                String locationTag = locationTagInput.getText().toString().trim();
                Location location = currentLocation;
                final StringBuilder addressString = new StringBuilder();
                boolean locationAlreadyExisting = false;
                CommonMethods.writeLog(logTag, "Location " + location);
                if (location != null) {
                    MessageInfo messageInfo = new MessageInfo();
                    // MessageInfo carries the location row: the trip id as address, the latitude
                    // as body and the longitude as sender.
                    messageInfo.setAddress(tripId);
                    String latitude = String.valueOf(location.getLatitude());
                    String longitude = String.valueOf(location.getLongitude());
                    messageInfo.setBody(latitude);
                    messageInfo.setSender(longitude);
                    messageInfo.setRead(true);
                    // The success state is shown and the panel made unclickable before any
                    // database work, so it appears even when geocoding later fails.
                    favLocationText.setText("Location added to \nfavourites successfully");
                    favLocationLayout.setClickable(false);
                    locationTagInput.setVisibility(View.GONE);
                    locationButtons.setVisibility(View.GONE);
                    favImage.setImageDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.mipmap.fav_heart_white, null));
                    favLocationLayout.setBackground(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.bordersummaryfavlocationred, null));
                    favLocationText.setTextColor(Color.parseColor("#ffffff"));
                    //Check if near any of speed locations
                    Cursor cursor = database.getAllSpeedLocations();
                    Location checkLocation = null;
                    String tag,loc;
                    // Starting before the first row, moveToNext visits each saved location; the
                    // first one within 100 m is updated and the scan stops, so at most one row
                    // changes.
                    while (cursor.moveToNext()) {
                        checkLocation = new Location("");
                        String latitudeStr = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT));
                        String longitudeStr = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG));
                        String speedLocationId = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_ID));
                        String recentTripId = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOCATION_ID));
                        tag = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME_TAG));
                        boolean needGeocoding = false;
                        boolean isStartLocation = false;
                        int locationCounter = 0;
                        int isGeocoded = cursor.getInt(cursor.getColumnIndex(DatabaseHandler.KEY_IS_GEOCODED));
                        if(isGeocoded>0){
                            needGeocoding = true;
                        }
                        int startLocation = cursor.getInt(cursor.getColumnIndex(DatabaseHandler.KEY_START_LOC));
                        if(startLocation>0)
                            isStartLocation = true;
                        locationCounter = cursor.getInt(cursor.getColumnIndex(DatabaseHandler.KEY_LOCATION_COUNTER));

                        // Stored coordinates are strings, and a non-numeric value makes
                        // Double.parseDouble throw.
                        checkLocation.setLatitude(Double.parseDouble(latitudeStr));
                        checkLocation.setLongitude(Double.parseDouble(longitudeStr));
                        float distanceInMeters = location.distanceTo(checkLocation);
                        if (distanceInMeters < 100) {
                            CommonMethods.writeLog(logTag,"checkLocation < 100");
                            locationAlreadyExisting = true;
                            loc = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME));
                            addressString.append(loc);
                            messageInfo.setDate(addressString.toString());
                            // The key is the typed tag if present, else the row's existing tag,
                            // else its stored name; the remaining fields are copied from the row
                            // so the update keeps them.
                            if(!StringUtils.isEmpty(locationTag))
                                messageInfo.setKey(locationTag);
                            else
                            if(!StringUtils.isEmpty(tag))
                            messageInfo.setKey(tag);
                            else  messageInfo.setKey(addressString.toString());
                            messageInfo.setTitle(speedLocationId);
                            messageInfo.setSubject(recentTripId);
                            messageInfo.setPriority(locationCounter);
                            messageInfo.setStarred(needGeocoding);
                            messageInfo.setArchived(isStartLocation);
                            database.updateTagOfSpeedLocation(messageInfo);
                            break;
                        }
                    }
                    CommonMethods.writeLog(logTag, "locationAlreadyExisting " + locationAlreadyExisting);
                    if (!locationAlreadyExisting) {

                        CommonMethods.writeLog(logTag, "new location");
                        CommonMethods.writeLog(logTag,"checkLocation > 100");
                        // No saved location lies within 100 m, so a new row is created, named by
                        // reverse geocoding that asks for at most one result.
                        Geocoder geocoder = new Geocoder(context);
                        try {
                            List<Address> listAddress = geocoder.getFromLocation(location.getLatitude(), location.getLongitude()
                                    , 1);//Can get street address ,city,country
                            for (Address address : listAddress) {
                                CommonMethods.writeLog(logTag, "Address: " + address.toString());
                                CommonMethods.writeLog(logTag, "AddLine 1:" + address.getAddressLine(0));
                                CommonMethods.writeLog(logTag, "AddLine 2:" + address.getAddressLine(1));
                                CommonMethods.writeLog(logTag, "AddLine 3:" + address.getAddressLine(2));
                                CommonMethods.writeLog(logTag, "AddLine 4:" + address.getAddressLine(3));
                                CommonMethods.writeLog(logTag, "getAdminArea:" + address.getAdminArea());
                                CommonMethods.writeLog(logTag, "getCountryCode:" + address.getCountryCode());
                                CommonMethods.writeLog(logTag, "getCountryName:" + address.getCountryName());
                                CommonMethods.writeLog(logTag, "getFeatureName:" + address.getFeatureName());
                                CommonMethods.writeLog(logTag, "getPostalCode:" + address.getPostalCode());
                                CommonMethods.writeLog(logTag, "getPremises:" + address.getPremises());
                                CommonMethods.writeLog(logTag, "getSubAdminArea:" + address.getSubAdminArea());
                                CommonMethods.writeLog(logTag, "getSubLocality:" + address.getSubLocality());
                                CommonMethods.writeLog(logTag, "getThoroughfare:" + address.getThoroughfare());
                                if (address.getAddressLine(0) == null) {
                                    addressString.append(String.valueOf(address.getLatitude()) + "," + String.valueOf(address.getLongitude()));
                                    messageInfo.setDate(addressString.toString());
                                    messageInfo.setKey(addressString.toString());
                                } else {
                                    addressString.append(address.getAddressLine(0));
                                    if (address.getAddressLine(1) != null) {
                                        addressString.append("," + address.getAddressLine(1));
                                    }
                                    messageInfo.setDate(addressString.toString());
                                    messageInfo.setKey(addressString.toString());
                                }
                                // A typed tag overrides the address as key. The subject is the
                                // current time in milliseconds, the counter starts at 1, and the
                                // row is marked starred and not archived.
                                if(!StringUtils.isEmpty(locationTag))
                                    messageInfo.setKey(locationTag);
                                else  messageInfo.setKey(addressString.toString());
                                messageInfo.setSubject("" + new Date().getTime());
                                messageInfo.setPriority(1);
                                messageInfo.setStarred(true);
                                messageInfo.setArchived(false);
                                database.addSpeedLocation(messageInfo);
                            }
                        } catch (Exception e) {
                            // When geocoding throws (for example an IOException without network
                            // access), the raw "lat,lng" becomes the name and the row is stored
                            // unstarred.
                            e.printStackTrace();
                            CommonMethods.writeLog(logTag, "Geocoding failed ");
                            String str = location.getLatitude() + "," + location.getLongitude();
                            addressString.append(String.valueOf(str));
                            messageInfo.setDate(addressString.toString());
                            if(!StringUtils.isEmpty(locationTag))
                                messageInfo.setKey(locationTag);
                            else  messageInfo.setKey(addressString.toString());
                            messageInfo.setSubject("" + new Date().getTime());
                            messageInfo.setPriority(1);
                            messageInfo.setStarred(false);
                            messageInfo.setArchived(false);
                            database.addSpeedLocation(messageInfo);
                        }
                    }
                    // The speed-location cursor is closed here on both the update path and the
                    // insert path.
                    cursor.close();
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {

                    showLocationUnavailableDialog();

                }

                break;
            case R.id.saveParking:
                CommonMethods.writeLog(logTag, "Saving as a fav location");
                // The parking row stores the trip id, the "lat,lng" or "NA" location string and
                // the note text; the panel is then made unclickable, so the spot is saved once per
                // view.
                rememberText.setText("Parking location \nsaved successfully");
                parkingImage.setImageDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.mipmap.parkingsaved, null));
                database.saveParkingLocation(tripId, getCurrentLocationString(), parkingNote.getText().toString());
                parkingNote.setVisibility(View.GONE);
                parkingButtons.setVisibility(View.GONE);
                parkingLayout.setClickable(false);

                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                break;



            case R.id.usePhoneButton:
                CommonMethods.writeLog(logTag, "USE PHONE pressed");
                // Same sequence as the header button: navigateAway, analytics, then finish. If
                // navigateAway throws, the SUMMRY_SWIPE broadcast takes its place and the
                // analytics event records the failure.
                try {
                    navigateAway();
                    CommonMethods.logDriveAnalytics(context, "SummaryScreenFrag", "Unlock Device", String.valueOf(speed), currentState, "", "Device unlocked");
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    context.sendBroadcast(new Intent("SUMMRY_SWIPE"));
                    CommonMethods.logDriveAnalytics(context, "SummaryScreenFrag", "Unlock Device", String.valueOf(speed), currentState, "", "Device unlock Failed");
                    getActivity().finish();
                }
                break;



        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only param1 and param2 are read here; the keys that newInstance sets are read in
        // onCreateView.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.ids_logs, container, false);
        // The state, speed, mode and trip id come from the bundle set by newInstance; an empty
        // state and trip id are filled in further down.
        if (getArguments() != null) {
            currentState = getArguments().getString("currentState");
            speed = getArguments().getInt("speedState");
            mode = getArguments().getString("mode");
            tripId = getArguments().getString("tripId");

        }
        CommonMethods.logDriveAnalytics(context, "SummaryScreenFragment", "oncreateView", String.valueOf(speed), currentState, "", "SummaryScreenFragment created");

        summaryLayout = (RelativeLayout) rootView.findViewById(R.id.summarylayout);
        emptyCoffeeLayout = (RelativeLayout) rootView.findViewById(R.id.emptyNotificationLayoutCoffee);
        emptyOfflineLayout = (RelativeLayout) rootView.findViewById(R.id.emptyNotificationLayoutOffline);
        // Both empty-state layouts start hidden, and loadNotifications shows one of them when the
        // list turns out empty.
        emptyOfflineLayout.setVisibility(View.GONE);
        emptyCoffeeLayout.setVisibility(View.GONE);
        Button ham = (Button) rootView.findViewById(R.id.hamicon);
        // The header button runs the same leave-or-broadcast sequence as the use-phone button in
        // onClick.
        ham.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    navigateAway();
                    CommonMethods.logDriveAnalytics(context, "SummaryScreenFrag", "Unlock Device", String.valueOf(speed), currentState, "", "Device unlocked");
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    context.sendBroadcast(new Intent("SUMMRY_SWIPE"));
                    CommonMethods.logDriveAnalytics(context, "SummaryScreenFrag", "Unlock Device", String.valueOf(speed), currentState, "", "Device unlock Failed");
                    getActivity().finish();
                }
            }
        });

        favLocationLayout = (RelativeLayout) rootView.findViewById(R.id.favlocationlayout);
        favLocationLayout.setOnClickListener(this);
        parkingLayout = (RelativeLayout) rootView.findViewById(R.id.parkingLayout);
        parkingLayout.setOnClickListener(this);
        parkingNote = (EditText) rootView.findViewById(R.id.noteTextView);
        locationTagInput = (EditText) rootView.findViewById(R.id.saveLocationTag);
        parkingButtons = (LinearLayout) rootView.findViewById(R.id.yesnolayout);
        locationButtons = (LinearLayout) rootView.findViewById(R.id.yesnolayout2);
        saveParkingButton = (Button) rootView.findViewById(R.id.saveParking);
        saveFavButton = (Button) rootView.findViewById(R.id.saveFavLoc);
        closeParkingButton = (Button) rootView.findViewById(R.id.closeParking);
        closeLocationButton = (Button) rootView.findViewById(R.id.closeSavedLocation);
        parkingImage = (ImageView) rootView.findViewById(R.id.garage);
        rememberText = (TextView) rootView.findViewById(R.id.remember);
        usePhoneButton = (Button) rootView.findViewById(R.id.usePhoneButton);


        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        saveParkingButton.setOnClickListener(this);
        closeParkingButton.setOnClickListener(this);
        closeLocationButton.setOnClickListener(this);
        saveFavButton.setOnClickListener(this);
        usePhoneButton.setOnClickListener(this);

        favLocationText = (TextView) rootView.findViewById(R.id.favLocation);

        favImage = (ImageView) rootView.findViewById(R.id.fav);
        // Fonts are loaded once per view and reused by the rating dialog, while showDecisionDialog
        // loads its own copy for the false-start prompt.
        montserratSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        workSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        montserratExtraLight = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-ExtraLight.ttf");
        montserratRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
        usePhoneButton.setTypeface(montserratSemiBold);

        TextView header = (TextView) rootView.findViewById(R.id.frag_header_text);
        header.setTypeface(montserratSemiBold);
        ((TextView) rootView.findViewById(R.id.welcomeText)).setTypeface(montserratSemiBold);
        ((TextView) rootView.findViewById(R.id.welcomeDetailText)).setTypeface(workSansRegular);
        ((TextView) rootView.findViewById(R.id.remember)).setTypeface(montserratSemiBold);
        ((TextView) rootView.findViewById(R.id.favLocation)).setTypeface(montserratSemiBold);
        ((TextView) rootView.findViewById(R.id.noteTextView)).setTypeface(montserratExtraLight);
        ((TextView) rootView.findViewById(R.id.textViewEmptyNotifications)).setTypeface(workSansRegular);
        ((TextView) rootView.findViewById(R.id.textViewEmptyNotificationsOffline)).setTypeface(workSansRegular);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Typeface latoRegular = Typeface.createFromAsset(context.getAssets(),
                "fonts/Lato-Regular.ttf");
        latoLight = Typeface.createFromAsset(context.getAssets(),
                "fonts/Lato-Light.ttf");
        // Everything loadNotifications touches (database, list view, scroll view, empty layouts
        // and both lists) is set up before it is called below; calling it earlier would hit null
        // fields.
        database=DatabaseHandler.getInstance(context);
        notificationList = (ListView) rootView.findViewById(R.id.notifications);

        listItems = new ArrayList<>();
        pendingItems = new ArrayList<>();

        CommonMethods.writeLog(logTag, "currentSate " + currentState);
        // An empty state defaults to "Final Stop", which makes navigateAway broadcast
        // SUMMRY_SWIPE.
        if (StringUtils.isEmpty(currentState))
        {
            CommonMethods.writeLog(logTag, "cureent state empty");
            currentState = "Final Stop";
        }
        SharedPreferences pref =context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // An empty trip id falls back to the current trip in the Settings preferences, or to an
        // empty string when none is stored.
        if (StringUtils.isEmpty(tripId)) {
            CommonMethods.writeLog(logTag, "tripId empty");
            tripId = pref.getString("current_trip_id", "");
        }
        tripStartTime = pref.getLong("current_trip_start_time", 0);
        // Captured here, so the false-start window in showDecisionDialog is measured from the
        // moment this view was built.
        summaryLaunchedTime = new Date().getTime();

        loadNotifications();
        // The adapter is created after the first load, so it starts with the rows already in
        // listItems.
        adapter = new SummaryListAdapter(context, listItems, false);
        notificationList.setAdapter(adapter);
        notificationList.setClickable(true);
        CommonMethods.setListViewHeight(notificationList);
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Both flags are set on every tap, and onResume resets pushSummaryBack to false.
                itemClicked = true;
                OverlayActivity.pushSummaryBack = true;
                CommonMethods.writeLog(logTag, "clicked ");
                Object entry = parent.getItemAtPosition(position);
                UserDetails details = null;
                String type = null;
                // Header rows are skipped, and for item rows the type key picks the action.
                // EMAIL_TYPE, VOICEMAIL_TYPE and TELEGRAM_TYPE have no branch, so tapping them
                // only sets the flags.
                if (!(entry instanceof HeaderRow)) {
                    SummaryListItem item = (SummaryListItem) entry;
                    type = item.getTypeKey();
                    CommonMethods.writeLog(logTag, "type " + type);
                    if (type.equals(SummaryListAdapter.IMPORTANT_CALLS_TYPE)) {
                        // Call rows hold the phone number as their data, so both call types dial
                        // it directly.
                        PhoneUtils.getInstance(context).dialNumber((String) item.getData());

                    } else if (type.equals(SummaryListAdapter.UNIMPORTANT_CALLS_TYPE)) {
                        PhoneUtils.getInstance(context).dialNumber((String) item.getData());
                    } else if (type.equals(SummaryListAdapter.TEXT_MESSAGE_TYPE)) {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_APP_MESSAGING);
                        // Starts the default messaging app only when one resolves, which avoids
                        // ActivityNotFoundException.
                        if (i.resolveActivity(context.getPackageManager()) != null) {
                            startActivity(i);
                        }
                        CommonMethods.writeLog(logTag, "click " + itemClicked);
                        CommonMethods.writeLog(" Roadmate ", "click " + itemClicked);

                   
                    } else if(type.equals(SummaryListAdapter.FACEBOOK_TYPE))
                    {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed, in which case the tap does nothing.
                        i = context.getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
                        if (i != null) {
                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                            startActivity(i);

                        }

                    }
                    else if(type.equals(SummaryListAdapter.WHATSAPP_TYPE)){
                    
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                        if (i != null) {
                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                            startActivity(i);
                            
                        }

                    }

                    else if (type.equals(SummaryListAdapter.CHAT_MESSAGE_TYPE)) {
                        CommonMethods.writeLog(logTag, "chat message display object clicked ");
                        details = (UserDetails) item.getData();
                        // For chat rows the phone field holds the package name set in
                        // loadNotifications, and that app is launched only if it is installed.
                        String packageName = details.getPhone();
                        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (i != null) {
                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                            startActivity(i);
                        }

                    }
                }


            }
        });
        // Runs last, after the fonts, database and lists are ready, because shouldShowRating
        // queries the trips table.
        showDecisionDialog();
        return rootView;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        CommonMethods.writeLog(logTag, "inside ondestroy to SUmmaryScreen");

        // The dialog is dismissed before the fragment goes away so its window does not outlive the
        // host, and the reference is cleared afterwards.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;

        }
        // Unregisters from the default EventBus and clears the static activity that navigateAway
        // finishes.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        activity = null;
        // Takes the same class lock as getInstance and clears instance only while it still refers
        // to this fragment, so a newer instance is not dropped.
        synchronized (SummaryScreenFragment.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CommonMethods.writeLog(logTag, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CommonMethods.writeLog(logTag, "onDetach");
        // The listener reference is released on detach; nothing in this class calls it.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        CommonMethods.writeLog(logTag, "onPause");
        // Read back through isFragmentResumed.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Sends a screen-view hit through the tracker assigned in onActivityCreated;
        // pushSummaryBack is reset so the next item tap can set it again.
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("SummaryScreen~SummaryScreen");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        CommonMethods.writeLog(logTag, "onresume");
        CommonMethods.logAnalyticsEvent(context, "SummaryScreen");
        OverlayActivity.pushSummaryBack = false;
      

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        CommonMethods.writeLog(logTag, "onStop");
        super.onStop();
    }


    /**
     * Declares no methods; onAttach only requires the host activity to implement it.
     */
    public interface OnFragmentInteractionListener {
    }

}
