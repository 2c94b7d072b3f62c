/*
 * Shows the overlay's status screen: date, clock, and the first important call of the current
 * trip, read from DatabaseHandler. While its view exists it also refreshes that call and the
 * drive-mode button colours on each LocationSample posted to EventBus. The trip id comes from the
 * host intent's "TRIP_ID" extra. One button swaps in the shared MasterDriveModeFragment with a
 * back-stack entry. The other opens a warning dialog whose exit choice broadcasts STOP_FORWARDING,
 * finishes the activity and, when the static mainActivityOpen flag and HomeActivity's state show
 * the home screen gone, starts HomeActivity.
 */
package co.calvirio.drivesafe.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextClock;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.events.LocationSample;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;

import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OverlayFragment extends Fragment implements View.OnClickListener {
    private TextToSpeech tts;
    View rootView;
    DatabaseHandler tripDao;
    SimpleDateFormat timeFormat;
    /**
     * Static, so it is shared by all instances: the last onAttach sets it, and any instance's
     * onDestroy clears it.
     */
    private static Context appContext;
    TextClock clockView;
    Button driveModeButton;
    Button notDrivingButton;
    TextView impCallsView;
    TextView dateView;
    ImageButton missedCallIcon;
    /**
     * Starts true, can be changed through setMainActivityOpen, and is set back to true after the
     * exit path launches HomeActivity.
     */
    private static Boolean mainActivityOpen = true;
    String timeOfDay;
    TextView timeView;
    OverlayActivity activity;
    String tripId;

    private String TAG;

    public static void setMainActivityOpen(boolean b) {
        mainActivityOpen = b;
    }

    @Override
    public void onAttach(Context context) {
        appContext = context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener is a Button. Java matches case labels
        // regardless of order, so the leading default runs only when no id matches.
        Button clickedButton = (Button) v;
        switch (v.getId()) {
            default:
                CommonMethods.writeLog(TAG, "no match found");
                break;

            case R.id.i_am_not_driving_button:
                // The warning dialog's two buttons route back into this method. The dialog is kept
                // in warningDialog so the next click can dismiss it.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppDialogTheme));
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.drive_mode_exit_warning, null);
                dialogBuilder.setView(dialogView);
                Button exitDriveMode = (Button) dialogView.findViewById(R.id.exit_drive_mode);
                Button driveModeDialog = (Button) dialogView.findViewById(R.id.drive_mode_dialog);
                exitDriveMode.setOnClickListener(this);
                driveModeDialog.setOnClickListener(this);
                warningDialog = dialogBuilder.create();
                warningDialog.show();
                break;

            // Staying in drive mode from the warning closes the dialog first.
            case R.id.drive_mode_dialog:
                if (warningDialog != null) {
                    warningDialog.dismiss();
                }
                // falls through to enter drive mode

            case R.id.drive_mode:
                CommonMethods.logAnalyticsEvent(appContext, "Drive Mode Entered Manually");

                ((OverlayActivity) getActivity()).setCurrentScreen("DRIVE_MODE");
                // The shared instance the host forwards samples to, for this trip.
                MasterDriveModeFragment fragment = MasterDriveModeFragment.newInstance(tripId, getActivity().getIntent().getBooleanExtra("drivingDecisiontaken", false));
                // The replace is added to the back stack, so Back returns to this fragment. Its
                // view is rebuilt on return, and its instance is kept meanwhile. The decision flag
                // comes from the activity intent, defaulting to false, which makes drive mode show
                // its dialog.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.super_fragment_continer, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

            case R.id.exit_drive_mode:
                CommonMethods.logAnalyticsEvent(appContext, "Drive Mode Exited Manually");

                if (warningDialog != null) {
                    warningDialog.dismiss();
                }
                Intent intent = new Intent("STOP_FORWARDING");
                appContext.sendBroadcast(intent);
                Activity currentActivity = HomeActivity.getCurrentActivity();
                // Starts true, so when there is no current home activity, or the API is below 17,
                // the home screen counts as destroyed.
                boolean isDestroyed = true;
                if (currentActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isDestroyed = currentActivity.isDestroyed();
                }
                CommonMethods.writeLog(TAG, "MainActivity " + isDestroyed);
                // HomeActivity is started in a new task only when the flag says it is closed and
                // it is also destroyed. The static flags are updated before this activity
                // finishes. In every other case the activity just finishes.
                if (!mainActivityOpen && isDestroyed) {
                    Intent i = new Intent(appContext, HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(i);
                    mainActivityOpen = true;
                    HomeActivity.setShouldMoveToBack(true);
                    OverlayActivity.setSwipedUp(true);
                    activity.finish();
                } else {
                    activity.finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an OverlayActivity or this cast throws ClassCastException.
        activity = (OverlayActivity) getActivity();
        tracker = ((ApplicationClass) getActivity().getApplication()).getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CommonMethods.writeLog(TAG, "onCreateView : OverlayFragment");

        rootView = inflater.inflate(R.layout.ids_status, container, false);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        tripDao = DatabaseHandler.getInstance(appContext);

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");
        // 24-hour pattern without a leading zero on the hour, giving for example 9:05 or 21:07.
        timeFormat = new SimpleDateFormat("H:mm");
        Calendar cal = Calendar.getInstance();
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        CommonMethods.writeLog(TAG, "Hours = " + hours);
        // Hours 7 through 18 count as "day"; 6:59 and 19:00 both give "night". Below API 16
        // timeOfDay stays null.
        if (hours < 19 && hours >= 7) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                timeOfDay = "day";
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                timeOfDay = "night";
            }
        }

        dateView = (TextView) rootView.findViewById(R.id.date);
        dateView.setText(dateFormat.format(cal.getTime()));

        driveModeButton = (Button) rootView.findViewById(R.id.drive_mode);
        notDrivingButton = (Button) rootView.findViewById(R.id.i_am_not_driving_button);
        impCallsView = (TextView) rootView.findViewById(R.id.impCalls);
        missedCallIcon = (ImageButton) rootView.findViewById(R.id.impCall_missedIcon);
        timeView = (TextView) rootView.findViewById(R.id.time);
        notDrivingButton.setOnClickListener(this);

        // The host intent must carry extras, or getExtras returns null before the id is read.
        tripId = getActivity().getIntent().getExtras().getString("TRIP_ID");
        Cursor cursor = tripDao.getImportantCallsForTrip(tripId);

        // Only the first row is shown, with the contact name falling back to the raw number when
        // no name is found.
        if (cursor.moveToFirst()) {
            CommonMethods.writeLog(TAG, "move to first");
            String phoneNumber = cursor.getString(cursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
            String contactName = PhoneUtils.getInstance(appContext).getContactNameByNumber(phoneNumber);
            impCallsView.setText(contactName == null ? phoneNumber : contactName);
            missedCallIcon.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            // call_time holds epoch milliseconds (saveCallDetails), shown in the device's zone.
            String CallTIme = cursor.getString(cursor.getColumnIndex(DatabaseHandler.CALL_TIME));
            timeView.setText(timeFormat.format(new Date(Long.valueOf(CallTIme))));
        } else {
            impCallsView.setText("No Important calls");
            missedCallIcon.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.INVISIBLE);
            CommonMethods.writeLog(TAG, "No Important calls");
        }

        // Closed only after the row is read, since the views take their values from it.
        cursor.close();
        tts = OverlayActivity.getTextToSpeech();
        clockView = (TextClock) rootView.findViewById(R.id.digital_clock);
        // Below API 17 the clock keeps its default format. Otherwise the system setting picks
        // "HH:mm" (09:05) or "h:mm a" (9:05 AM).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (clockView.is24HourModeEnabled()) {
                clockView.setFormat24Hour("HH:mm");
            } else {
                clockView.setFormat12Hour("h:mm a");
            }
        }
        driveModeButton.setOnClickListener(this);
        // Samples refresh the views, so they are received only while the views exist (the
        // fragment lies in the back stack under drive mode).
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onCreateView; EventBus refuses a second register of the same
        // subscriber, so each view creation needs this undo.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        CommonMethods.writeLog(TAG, "onDestroy OverlayFragment");
        // Because the field is static, this clears the context for every instance, not just this
        // one.
        appContext = null;
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CommonMethods.writeLog(TAG, "onDetach OverlayFragment");
    }

    /**
     * Delivered on the main thread because it updates views. It repeats onCreateView's query, so
     * new important calls appear as samples arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(LocationSample stat) {
        CommonMethods.writeLog(TAG, "Inside on Refresh Event in OverlayFragment");
        timeOfDay = stat.label;
        CommonMethods.writeLog(TAG, "TripID :" + tripId);
        Cursor cursor = tripDao.getImportantCallsForTrip(tripId);

        if (cursor.moveToFirst()) {
            CommonMethods.writeLog(TAG, "move to first");
            String phoneNumber = cursor.getString(cursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
            String contactName = PhoneUtils.getInstance(appContext).getContactNameByNumber(phoneNumber);
            if (contactName == null) {
                impCallsView.setText(phoneNumber);
            } else {
                impCallsView.setText(contactName);
            }
            missedCallIcon.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            String CallTIme = cursor.getString(cursor.getColumnIndex(DatabaseHandler.CALL_TIME));
            timeView.setText(timeFormat.format(new Date(Long.valueOf(CallTIme))));
        } else {
            CommonMethods.writeLog(TAG, "No Data");
            impCallsView.setText("No Important calls");
            missedCallIcon.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.INVISIBLE);
        }

        cursor.close();
        // A "day" label, matched ignoring case, gives a black button with white text; any other
        // label gives white with black text. The alpha is 0.7 in both cases.
        if (stat.label.equalsIgnoreCase("day")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            }
            driveModeButton.setBackgroundColor(Color.parseColor("#000000"));
            driveModeButton.setTextColor(Color.parseColor("#FFFFFF"));
            driveModeButton.setAlpha(Float.valueOf("0.7"));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            }
            driveModeButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
            driveModeButton.setTextColor(Color.parseColor("#000000"));
            driveModeButton.setAlpha(Float.valueOf("0.7"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit each time the fragment resumes. It uses the tracker set in
        // onCreate.
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("OverlayFragment~OverlayFragment");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        CommonMethods.writeLog(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    Tracker tracker;
    /**
     * Created on the not-driving click and dismissed but never cleared, so it keeps the last
     * dialog shown.
     */
    AlertDialog warningDialog;
}
