package co.calvirio.drivesafe.overlay;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.events.LocationSample;
import co.calvirio.drivesafe.services.MotionDetectionService;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lock-screen overlay that MotionDetectionService opens during a trip. It hosts the drive-mode
 * pager or the stop summary in super_fragment_continer, hands each LocationSample to whichever of
 * the two is showing, and tells the service when the overlay is on screen. A Home press that no
 * screen asked for brings the overlay back through the service.
 */
public class OverlayActivity extends AppCompatActivity implements DriveMode.FragmentInteractionListener,
        SummaryScreenFragment.OnFragmentInteractionListener, TextToSpeech.OnInitListener, View.OnClickListener {

    public static final String SCREEN_DRIVE_MODE = "DRIVE_MODE";
    public static final String SCREEN_SUMMARY = "SUMMARY";

    /**
     * Message what=3 of MotionDetectionService.IpcHandler, with the keys it reads.
     */
    private static final int MSG_OVERLAY_STATE = 3;

    private static String logTag = "OverlayActivity";

    /**
     * Set by the pages before they open the dialer, maps or the home screen, and by the summary on
     * its way out. Either one marks the next leave as asked for, so it is not treated as Home.
     */
    private static boolean swipedUp = false;
    private static boolean leavingOverlay = false;

    /**
     * Set by a summary row that opens a messaging app; the summary's onResume clears it.
     */
    public static boolean pushSummaryBack = false;

    private static TextToSpeech textToSpeech;

    private TextToSpeech ownTextToSpeech;
    private String currentScreen;
    private boolean resumed = false;
    private boolean leftByUser = false;
    private Messenger serviceMessenger;
    private Dialog emergencyDialog;
    private String emergencyNumber;

    public static void setSwipedUp(boolean b) {
        swipedUp = b;
    }

    public static void setLeavingOverlay(boolean b) {
        leavingOverlay = b;
    }

    /**
     * The engine of the newest overlay; null before the first one is created.
     */
    public static TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }

    public void setCurrentScreen(String screen) {
        CommonMethods.writeLog(logTag, "setCurrentScreen " + screen);
        currentScreen = screen;
    }

    /**
     * Used when the intent has no SHOW_DRIVEMODE extra.
     */
    protected boolean opensOnDriveMode() {
        return true;
    }

    private BroadcastReceiver overlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CommonMethods.writeLog(logTag, "onReceive " + action);
            if ("USE_SUMMARY_INSTANCE".equals(action)) {
                setCurrentScreen(SCREEN_SUMMARY);
            } else if ("USE_MASTER_FRAGMENT_INSTANCE".equals(action)) {
                setCurrentScreen(SCREEN_DRIVE_MODE);
            } else if ("KILL_OVERLAY_ON_TRIP_END".equals(action)) {
                finish();
            } else if ("EMERGENCY_CALL".equals(action)) {
                showEmergencyPopup(intent.getStringExtra("number"));
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = service != null ? new Messenger(service) : null;
            sendOverlayState(resumed, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethods.writeLog(logTag, "onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_overlay);

        ownTextToSpeech = new TextToSpeech(getApplicationContext(), this);
        textToSpeech = ownTextToSpeech;

        if (savedInstanceState == null) {
            showRequestedScreen();
        } else {
            currentScreen = savedInstanceState.getString("currentScreen", SCREEN_DRIVE_MODE);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("USE_SUMMARY_INSTANCE");
        filter.addAction("USE_MASTER_FRAGMENT_INSTANCE");
        filter.addAction("KILL_OVERLAY_ON_TRIP_END");
        filter.addAction("EMERGENCY_CALL");
        CommonMethods.registerAppReceiver(this, overlayReceiver, filter);
        EventBus.getDefault().register(this);
        // Flag 0 does not start the service; the connection comes while it runs.
        bindService(new Intent(this, MotionDetectionService.class), serviceConnection, 0);

        if (savedInstanceState == null) {
            showRequestedPopup();
        } else {
            showEmergencyPopup(savedInstanceState.getString("pendingEmergencyNumber"));
        }
    }

    /**
     * A start while the overlay already runs (singleTask) brings its extras here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showRequestedScreen();
        showRequestedPopup();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentScreen", currentScreen);
        if (emergencyDialog != null && emergencyDialog.isShowing()) {
            outState.putString("pendingEmergencyNumber", emergencyNumber);
        }
    }

    private Bundle getExtras() {
        return getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
    }

    /**
     * Puts drive mode or the summary, as SHOW_DRIVEMODE asks, into super_fragment_continer unless
     * it shows already. The service's extras are currentstate, speedstate and TRIP_ID; the
     * fragments take them as their own arguments.
     */
    private void showRequestedScreen() {
        Bundle extras = getExtras();
        String tripId = extras.getString("TRIP_ID");
        String screen = extras.getBoolean("SHOW_DRIVEMODE", opensOnDriveMode()) ? SCREEN_DRIVE_MODE : SCREEN_SUMMARY;
        if (screen.equals(currentScreen)) {
            return;
        }
        Fragment fragment;
        if (SCREEN_DRIVE_MODE.equals(screen)) {
            fragment = MasterDriveModeFragment.newInstance(tripId, extras.getBoolean("drivingDecisiontaken", false));
        } else {
            fragment = SummaryScreenFragment.newInstance(extras.getString("currentstate", ""),
                    extras.getInt("speedstate", 0), extras.getString("mode", "day"), tripId);
        }
        setCurrentScreen(screen);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (SCREEN_DRIVE_MODE.equals(screen) && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // The trip status lies under drive mode: Back from the pager shows it, with its
            // "I am not driving" and "Drive mode" buttons.
            getSupportFragmentManager().beginTransaction().replace(R.id.super_fragment_continer, new OverlayFragment()).commit();
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.super_fragment_continer, fragment).commit();
    }

    private void showRequestedPopup() {
        Bundle extras = getExtras();
        if (extras.getBoolean("displayEmergencyPopup", false)) {
            showEmergencyPopup(extras.getString("phone"));
        }
    }

    @Override
    public void onInit(int status) {
        CommonMethods.writeLog(logTag, "tts onInit " + status);
        // Calls that came in before the engine was ready are read out now.
        if (status == TextToSpeech.SUCCESS && SCREEN_DRIVE_MODE.equals(currentScreen)) {
            MasterDriveModeFragment driveMode = MasterDriveModeFragment.getExistingInstance();
            if (isShowing(driveMode)) {
                driveMode.refreshDriveMode();
            }
        }
    }

    private boolean isShowing(Fragment fragment) {
        return fragment != null && fragment.getActivity() == this && fragment.getView() != null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationSample(LocationSample sample) {
        CommonMethods.writeLog(logTag, "onLocationSample " + sample.key + " on " + currentScreen);
        if (SCREEN_SUMMARY.equals(currentScreen)) {
            SummaryScreenFragment summary = SummaryScreenFragment.getExistingInstance();
            if (isShowing(summary)) {
                summary.updateUI(sample);
            }
        } else if (SCREEN_DRIVE_MODE.equals(currentScreen)) {
            MasterDriveModeFragment driveMode = MasterDriveModeFragment.getExistingInstance();
            // updateUI reaches into the pager's pages, so it waits until each has its view.
            if (isShowing(driveMode) && isShowing(driveMode.callFragment)
                    && isShowing(driveMode.driveModeFragment) && isShowing(driveMode.mapFragment)) {
                driveMode.updateUI(sample);
                // At Final Stop updateUI has already swapped in the summary.
                if (!sample.key.equalsIgnoreCase("Final Stop")) {
                    driveMode.refreshDriveMode();
                }
            }
        }
    }

    /**
     * Asks whether to call back the number an emergency call came from.
     */
    private void showEmergencyPopup(String number) {
        if (number == null || number.equals("")) {
            return;
        }
        if (emergencyDialog != null && emergencyDialog.isShowing()) {
            emergencyDialog.dismiss();
        }
        emergencyNumber = number;
        String name = PhoneUtils.getInstance(this).getContactNameByNumber(number);

        emergencyDialog = new Dialog(this);
        View emergencyView = LayoutInflater.from(this).inflate(R.layout.emergency_dialog_view, null);
        TextView topic = (TextView) emergencyView.findViewById(R.id.topic);
        topic.setText("Emergency call from " + (name != null ? name : number) + ". Call back now?");
        Button yesButton = (Button) emergencyView.findViewById(R.id.yes);
        yesButton.setOnClickListener(this);
        Button noButton = (Button) emergencyView.findViewById(R.id.no);
        noButton.setOnClickListener(this);

        emergencyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        emergencyDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        emergencyDialog.setCanceledOnTouchOutside(false);
        emergencyDialog.setContentView(emergencyView);
        emergencyDialog.show();
        Window window = emergencyDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (emergencyDialog != null) {
            emergencyDialog.dismiss();
            emergencyDialog = null;
        }
        if (v.getId() == R.id.yes) {
            CommonMethods.logAnalyticsEvent(this, "Emergency Call Back");
            setLeavingOverlay(true);
            PhoneUtils.getInstance(this).dialNumber(emergencyNumber);
        }
    }

    /**
     * Tells MotionDetectionService whether the overlay is on screen, and whether it should push the
     * summary back.
     */
    private void sendOverlayState(boolean screenOn, boolean pushBack) {
        if (serviceMessenger == null) {
            return;
        }
        Message msg = Message.obtain(null, MSG_OVERLAY_STATE);
        Bundle data = new Bundle();
        data.putBoolean("driveModeScreenOn", screenOn);
        data.putBoolean("pushOverlayBack", pushBack);
        msg.setData(data);
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonMethods.writeLog(logTag, "onResume");
        resumed = true;
        leftByUser = false;
        // Back in front, so an earlier leave is over.
        swipedUp = false;
        leavingOverlay = false;
        sendOverlayState(true, false);
    }

    /**
     * Runs for Home and for every activity this one starts. Only a leave no screen asked for
     * counts as the user leaving the overlay; onPause drops it when the overlay is finishing.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        leftByUser = !(swipedUp || leavingOverlay || pushSummaryBack);
        CommonMethods.writeLog(logTag, "onUserLeaveHint leftByUser " + leftByUser);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonMethods.writeLog(logTag, "onPause");
        resumed = false;
        if (isFinishing()) {
            leftByUser = false;
        }
        // The summary comes back through the service's pushSummaryScreen.
        sendOverlayState(false, leftByUser && SCREEN_SUMMARY.equals(currentScreen));
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonMethods.writeLog(logTag, "onStop");
        // Drive mode comes back through the service's HOME_BUTTON_PRESSED handling. The state
        // message went out in onPause, before this.
        if (leftByUser && !SCREEN_SUMMARY.equals(currentScreen)) {
            sendBroadcast(new Intent("HOME_BUTTON_PRESSED"));
        }
        leftByUser = false;
    }

    @Override
    protected void onDestroy() {
        CommonMethods.writeLog(logTag, "onDestroy");
        if (emergencyDialog != null) {
            emergencyDialog.dismiss();
            emergencyDialog = null;
        }
        EventBus.getDefault().unregister(this);
        unregisterReceiver(overlayReceiver);
        unbindService(serviceConnection);
        // A newer overlay may already own the shared engine.
        if (textToSpeech == ownTextToSpeech) {
            textToSpeech = null;
        }
        ownTextToSpeech.stop();
        ownTextToSpeech.shutdown();
        super.onDestroy();
    }
}
