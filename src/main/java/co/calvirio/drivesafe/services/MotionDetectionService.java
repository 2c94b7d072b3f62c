/*
 * Follows a possible drive from activity-recognition broadcasts and fused location fixes, moving
 * driveState through Not Driving, Determining, Driving, Intermediate Stop and Final Stop, and ends
 * the trip after ten whole minutes in Final Stop. One receiver on a private HandlerThread and the
 * location callback share the same fields, and both run checkTripStop. While driving it mutes the
 * phone, screens calls in CallStateListener, and publishes state by EventBus, by broadcast and
 * through a Messenger. At trip end scoreTrip starts a chain of upload tasks linked through
 * onRequestFinished. The last callback resets the fields and stops the service through endTrip.
 */
package co.calvirio.drivesafe.services;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;
import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.CLocation;
import co.calvirio.drivesafe.activity.CircularBuffer;
import co.calvirio.drivesafe.activity.ContactEntry;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.LogEntry;
import co.calvirio.drivesafe.activity.MessageDetails;
import co.calvirio.drivesafe.activity.MessageInfo;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.activity.TripSummary;
import co.calvirio.drivesafe.activity.VehicleInfo;
import co.calvirio.drivesafe.chatbot.NotificationReceiver;
import co.calvirio.drivesafe.events.LocationSample;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.overlay.DummyActivity;
import co.calvirio.drivesafe.overlay.OverlayActivity;
import co.calvirio.drivesafe.overlay.OverlayFragment;
import co.calvirio.drivesafe.overlay.SummaryScreen;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.LogUploadTask;
import co.calvirio.drivesafe.tasks.PushIVRCallAsyncTask;
import co.calvirio.drivesafe.tasks.PushResultListener;
import co.calvirio.drivesafe.tasks.SendTripDataAsyncTask;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;

import com.e.a.a_2;
import com.e.a.s;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import ids.life.getUserData.model.IVRNumberBean;
import ids.life.pushCallData.model.IVRCallDetailsBean;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.greenrobot.eventbus.EventBus;

/**
 * Service that tracks driving from activity and sensor data and handles the trip lifecycle.
 *
 * Foreground trip service: tracks sensors and location, classifies stops against saved places,
 * builds the trip summary and chains the post-trip upload tasks through onRequestFinished.
 *
 * Foreground service that follows a drive and changes the phone's audio around it. It mutes and
 * unmutes the ringer or Do Not Disturb, plays a call alert, and posts the drive state to the event
 * bus and by broadcast. Clients bind through the Messenger returned by onBind.
 *
 * A service that listens for sensor events and task results and scores each finished trip.
 */
@SuppressLint("NewApi")
public class MotionDetectionService extends Service implements
        SensorEventListener,

        DataCallback,
        PushResultListener {

    /**
     * These static fields belong to the class, so they outlive a single service instance while the
     * process lives and are shared if the service is recreated.
     * The index is static, so every instance shares it, and it starts from 0 whenever the process
     * starts. Each call moves it forward by at most one file.
     */
    private static int fileIndex=0;
    private static final String logTag = MotionDetectionService.class.getSimpleName();
    private static StringBuilder logBuilder = new StringBuilder();
    /**
     * runAsyncTask switches on the literal strings held by these three fields, so each value must
     * stay equal to its case label. If one of them no longer matches, that step of the post-trip
     * chain does nothing and the chain stops there.
     */
    private static String asyncUpdateAction = "ASYNC_UPDATESAFETYSCORETOSERVER";
    private static String sendTripDataTask="ASYNC_SENDTRIPDATA";
    private static String uploadDataFileTask="ASYNC_UPLOADDATAFILE";
    Date tripEndTime;
    Date lastSampleTime;
    /**
     * Stamped by every activity broadcast. isNoRecentUpdate compares it and lastLocationTime
     * against a limit in minutes. handleNoUpdateTimeout then moves a silent drive to Final Stop or
     * ends the trip.
     */
    Date lastActivityTime;
    /**
     * Set when an Intermediate Stop begins. Cleared when driving resumes or a start rule holds.
     * checkTripStop times its three-minute stop rule from this stamp, and at trip end it becomes
     * tripEndTime.
     */
    Date intermediateStopDate;
    int totalDuration;
    float averageSpeed;
    int highestSpeed;
    String tripId;
    String tripStartText;
    String locationFileName;
    String tripDistanceText;
    String tripSummary;
    String averageSpeedText;
    String tripDuration;
    String driveTag;
    String tripRecord;
    String currentNumber;
    int tripDistance;
    CallStateListener phoneStateListener;
    BatteryManager batteryManager;
    NotificationManager notificationManager;
    String tripEndText;
    NotificationManager.Policy savedNotificationPolicy;
    protected LocationRequest locationRequest;
    /**
     * Sensor profile from detectSensors, recomputed on each start command. It picks which of the
     * three activity windows, and which confidence bars, the activity handler's profile-specific
     * rules use.
     */
    int activityLevel;
    HandlerThread handlerThread;
    /**
     * Stamped when the state becomes Final Stop. checkTripStop ends the trip once
     * getMinutesBetween from this stamp reaches 11, which is ten whole minutes.
     * handleNoUpdateTimeout backdates it by twelve minutes so that test passes at once. A null
     * value counts as 0 minutes.
     */
    Date finalStopDate;
    /**
     * Stamped by enterIntermediateStop when a stop begins and cleared by endIntermediateStop.
     * During a stop, the screen-off handler measures an unlock made while driving up to this
     * moment and records it as PHONE_USED_AT_IS_FROM_DRIVE.
     */
    Date intermediateStopEndedAt;
    /**
     * Set by an unlock during an Intermediate Stop. Cleared by the screen-off that turns it into a
     * usage duration.
     */
    Date unlockedAtIntermediateStop;
    /**
     * Length in seconds of the most recently finished call, computed when the call goes idle. The
     * ringing path stores whatever value it holds at that moment when it records a screened call.
     */
    long callDuration;
    Date callStartTime;
    Date callEndTime;
    AudioManager audioManager;
    PushIVRCallAsyncTask ivrCallTask;
    DatabaseHandler tripDatabase;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences sessionPrefs;
    SharedPreferences.Editor sessionEditor;
    TelephonyManager telephonyManager;
    /**
     * Ring of the five latest fixes as "date,speed,lat,long" strings, written at speedLogIndex by
     * handleLocationUpdate. sendStateToClient sends the whole array to the sensor service.
     * onCreate fills it with empty strings, so the array starts without null slots.
     */
    private String[] historyBuffer;
    /**
     * Parking position. startLocationServices clears it, and handleLocationUpdate sets it from the
     * last fix when a drive turns into a stop. checkTripStop keeps or replaces it, and
     * buildLocationSummary saves it with the trip.
     */
    private Location currentLocation;
    private PendingIntent pendingIntent;
    private LocationCallback locationCallback;
    /**
     * True between onServiceConnected and unbinding. sendStateToClient and stopSensorService check
     * it before touching the connection.
     */
    boolean isBound;
    MediaPlayer mediaPlayer;
    MediaPlayer alertPlayer;
    /**
     * Held by playRingtone while the call alert plays. Released in stopRingtone's finally block.
     */
    PowerManager.WakeLock wakeLock;
    IVRCallDetailsBean ivrCallDetails;
    /**
     * Saved by muteDevice for unMuteDevice when there is no Do Not Disturb access. It holds the
     * zen_mode setting read there, with 0 standing for off or unreadable.
     */
    private int savedZenMode;
    /**
     * Media volume saved by playRingtone before it raises the volume to maximum. stopRingtone puts
     * it back.
     */
    private int savedRingtoneVolume;
    /**
     * Ringer mode from before muteDevice changed it. unMuteDevice restores it when zen_mode was
     * off.
     */
    private int savedRingerMode;
    /**
     * Media volume read at the start of every muteDevice call. With a wired headset,
     * buzzOnIntermediateStop plays at this level, and it restores this level afterwards.
     * muteDevice's one-second timer also puts it back if a ringer change moved it.
     */
    private int savedMediaVolume;
    private int savedNotificationVolume;
    private SensorManager sensorManager;
    /**
     * First accepted fix of the trip. At trip end it is geocoded together with endLocation.
     * geocodeLocations clears both only when both were non-null.
     */
    Location firstLocation;
    Location endLocation;
    Location lastLocation;
    Location previousLocation;
    /**
     * Gate for checkTripStop: its stop rules run only while this is 1. enterIntermediateStop and
     * handleNoUpdateTimeout set it to 1. A resumed drive, a false alarm or the trip end set it
     * back to 0.
     */
    int stopLogicCount;
    /**
     * Boxed flag meaning a candidate drive is being tracked. The activity handler and a manual
     * start set it; a false alarm or the trip end clear it. It is unboxed on every activity
     * broadcast, so onStartCommand must give it a value before updates arrive.
     */
    Boolean determiningDone;
    String lastEventTag;
    LocationManager locationManager;
    /**
     * Becomes 1 when handleLocationUpdate writes the fifth speed slot. The GPS drive-to-stop rule
     * therefore waits until the window holds five real readings. The trip end resets it.
     */
    int sampleCount;
    /**
     * Five-slot ring of recent speed readings, written by handleLocationUpdate at accelIndex.
     * getAverageAcceleration divides their sum by 5. Several resets refill the ring with zeros,
     * which pulls the mean down until new readings arrive.
     */
    float[] accelValues;
    String tripStartLocation;
    String tripTag;
    Date lastMotionTime;
    /**
     * Fix time of the last accepted location. The activity handler sets it to null once it is
     * stale. Several activity-only start and restart rules apply only while it is null, that is,
     * while GPS is silent.
     */
    Date lastLocationTime;
    CircularBuffer speedBuffer;
    CircularBuffer locationBuffer;
    CircularBuffer accelBuffer;
    /**
     * Stamped when a drive resumes after a stop. Cleared when a stop begins or when a usage record
     * consumes it. The screen-off handler measures PHONE_USED_AT_DRIVE_FROM_IS from it.
     */
    Date driveStartTime;
    /**
     * Set when a trip id is created. The id, the duration, the average speed, the first-use
     * records and the five-minute saved-place check are all measured from it.
     */
    Date tripStartTime;
    // Telephony variables
    String ivrNumber = "";
    /**
     * onCreate loads the three IVR numbers from Settings. CallStateListener treats a call from any
     * of them as the forwarding line. startCallForwarding sends the third one for one named
     * operator, and launchKillActivity chooses among the three by index.
     */
    String ivrNumber2 = "";
    String ivrNumber3 = "";
    int accelIndex = 0;
    /**
     * Last column of every CSV row. onStartCommand sets it to "Enabled" or "Disabled" from the
     * call-handling preference.
     */
    String callHandlingStatus  = "Disabled";
    String accDataPrefix ="Acc_Data_";
    boolean isDriveStarted = false;
    /**
     * Mirrors the screen: true after SCREEN_OFF, false after SCREEN_ON. A trip start while it is
     * true requests call forwarding at once, and startTrip copies it into initialUseLogged. At
     * trip end, forwarding is deactivated only while it is true.
     */
    boolean alertPending = false;
    /**
     * Cleared when a trip starts. Set once an activation request actually goes out, meaning
     * startCallForwarding with 1 passed its guards; after that, screen-offs stop asking. endTrip
     * reports it as forwardingActivatedForThisTrip.
     */
    boolean callForwardingInactive = true;
    boolean trackingEnabled = true;
    /**
     * Whether the first phone use of this trip has been recorded. startTrip sets it to
     * alertPending, so a trip that starts with the screen off records no use-since-start row. In a
     * trip started with the screen on, the first screen-off records one.
     */
    boolean initialUseLogged = false;
    /**
     * True while a ringing call has been let through as important. When it is set, the idle
     * handler stops the ringtone.
     */
    Boolean isImportantCall = false;
    Boolean isCoPassengerCall = false;
    /**
     * Set by IPC message 3 from the overlay. While true, showOverlayActivity launches nothing and
     * the Final Stop screen-on path only pushes state.
     */
    public Boolean driveModeScreenOn = false;
    /**
     * Co-passenger override, set by STOP_FORWARDING or by handleTaxiCheck. While true, the phone
     * is not muted and calls are not screened. sendSpeedToDriveMode publishes nothing, and the
     * trip is stored with score 95 and tag Y.
     */
    private Boolean coPassenger = false;
    /**
     * Set by SUMMRY_SWIPE. While true, the Final Stop screen-on and home-button paths and
     * pushSummaryScreen do not open the summary. Most state changes set it back to false.
     */
    Boolean dumpingActive = false;
    /**
     * True when the GPS provider was off at the last startLocationServices call. It is reported to
     * analytics at that point and again with the drive start.
     */
    Boolean overlayEnabled = false;
    /**
     * Limits the start-of-drive buzz to once per trip. startDumping's timer sets it, and
     * checkTripStop clears it at trip end.
     */
    Boolean buzzSent = false;
    /**
     * Set when an overlay is shown on screen-on, on the co-passenger override, or on
     * DRIVING_DECISION_TAKEN. It is sent with overlay intents and drive notifications, and
     * resetTripVariables clears it.
     */
    Boolean drivingDecisionTaken = false;
    /**
     * Call phase as this service sees it: "idle", "Ringing" or "offhook". Overlays and summary
     * screens open only when it is "idle". CallStateListener uses the previous value to tell
     * answered, missed and outgoing calls apart.
     */
    String callState = "idle";
    /**
     * Raw TelephonyManager state from the last callback. The value 1 is CALL_STATE_RINGING, which
     * the Final Stop paths test so they do not cover a ringing call.
     */
    int phoneState = TelephonyManager.CALL_STATE_IDLE;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Context context = this;
    // Status of driving
    private String driveState = "Not Driving"; // "Not Driving","Driving","Intermediate Stop","Final Stop".
    SendTripDataAsyncTask tripDataTask = null;
    int speedLogIndex = 0;
    /**
     * Screen-on events during Driving or an Intermediate Stop. More than 10 costs one point in
     * scoreTrip.
     */
    int deviceOnCounter = 0;
    /**
     * Failed forwarding attempts in this trip. RETRY_CALL_FORWARDING retries while the count is
     * below 2 and then clears callForwardingRetryEnabled. Counts 0 and 1 retry; count 2 gives up.
     */
    int callForwardingRetryCount = 0;
    ArrayList<String> pendingNotifications = new ArrayList<>();
    /**
     * Set from the ACL connect and disconnect broadcasts. While true, an answered call turns
     * Bluetooth SCO on, and the return to idle turns it off.
     */
    private boolean bluetoothConnected = false;
    /**
     * Comes from the start intent's cabServiceState extra. When true, the location request uses
     * the slower balanced settings and handleTaxiCheck turns on co-passenger mode. The phone is
     * then neither muted nor forwarded.
     */
    private Boolean highAccuracy =  false;
    /**
     * Read from UserInfo in onCreate. "IN" in any case selects the local-number rewrites and the
     * 0-prefixed IVR report. "gb" limits screen-on overlays to emergency calls.
     */
    private String countryCode = "IN";
    private String operatorName = "NA";
    /**
     * "day" from 07:00 to 18:59, otherwise "night". Recomputed on each sendSpeedToDriveMode call.
     */
    String  driveMode = "day";
    /**
     * Set by the navigation start and stop broadcasts. While true, showOverlayActivity launches
     * nothing and the drive notification uses the navigation text.
     */
    private boolean navActive = false;
    /**
     * Interruption filter saved by muteDevice. unMuteDevice restores it only while dndChanged is
     * set, and maps INTERRUPTION_FILTER_UNKNOWN to ALL.
     */
    private int savedInterruptionFilter = 99;
    // this is used to store wheather call was already handled
    boolean isCallHandled = false;
    /**
     * SSIDs from the start intent's wifiList. Being connected to one of them blocks drive
     * detection. If the list is empty, any Wi-Fi connection blocks it instead.
     */
    ArrayList<String> trustedWifiSsids = new ArrayList<>();
    ArrayList<String> allowedPackages  = new ArrayList<>();
    List<String> recentNumbers = new ArrayList<>();
    boolean notifyUser = true;
    Boolean dndChanged = false;
    String defaultNumber = "+910000000000";
    /**
     * Gate for call screening in CallStateListener. Cleared after repeated forwarding failures;
     * IPC message 2 sets it.
     */
    public boolean callForwardingRetryEnabled = true;
    /**
     * Read from Settings on every start command. When off, startCallForwarding returns early and
     * call screening is off. Together with isChatbotOn it also picks the drive-notification
     * wording.
     */
    private boolean callHandlingEnabled = false; // handling not enabled by default
    private boolean isChatbotOn = false;
    /**
     * These are plain instance fields rather than constants. Their values rise 0, 1, 2 with the
     * level names for comparison against activityLevel.
     * Device profile values set by detectSensors: 0 with no linear accelerometer, 2 with the full
     * sensor set, 1 otherwise.
     */
    int activityLevelLow = 0;
    int activityLevelMid = 1;
    int activityLevelHigh = 2;
    int importance = NotificationManager.IMPORTANCE_LOW;
    /**
     * Set when the sensor-file upload finishes, just before resetTripVariables stops the service.
     */
    Boolean safeToFinish = false;
    /**
     * Action names registered in registerBroadcastReceivers. START_STOP and START_FORWARDING both
     * run the manual start; STOP_FORWARDING runs the co-passenger override.
     */
    String actionStartStop = "START_STOP";
    String actionStopForwarding = "STOP_FORWARDING";
    String actionStartForwarding = "START_FORWARDING";
    /**
     * Three activity windows fed together by storeScore. currentSession holds 10 entries and is
     * used on the low sensor profile, midActivityHistory (8) on the mid profile, and
     * activityDetector (8) on the high profile. The count-plus-speed rules read all three
     * regardless of profile.
     */
    CircularBuffer currentSession;
    CircularBuffer activityDetector;
    CircularBuffer midActivityHistory;
    /**
     * Holds the CSV row most recently built by the activity handler.
     */
    String currentTripId;
    /**
     * Last accepted fix. It drives the trip distance, the parking position, the trip end location
     * and the saved-place checks.
     */
    Location currentLocation2;
    /**
     * Filled by populateNotificationData. activityCounts maps a caller's name or number to missed
     * important incoming calls; activityConfidences maps "name:suffix" keys to important messages.
     * buildDriveNotification reads both. populateNotificationData only adds, so callers clear the
     * maps first.
     */
    public HashMap<String, Integer> activityCounts = new HashMap<>();
    public HashMap<String, Integer> activityConfidences = new HashMap<>();
    /**
     * Cleared when a trip starts. Set when startCallForwarding with 2 requests deactivation, or
     * when a screen-off in Not Driving finds no activation to undo. endTrip reports it as
     * forwardingDeactivatedForThisTrip.
     */
    boolean autoStartEnabled = true;

    /**
     * Largest speed seen, truncated to int, in the units CLocation reports after setMetric(true).
     * scoreTrip bands it at 60 and 80.
     */
    int highestSpeedInTrip;
    int speedCount;
    int manualStartFlag;
    /**
     * Set by an unlock while driving. The next screen-off turns it into PHONE_USED_AT_DRIVE or, if
     * a stop began in between, into PHONE_USED_AT_IS_FROM_DRIVE.
     */
    Date unlockedWhileDriving;
    /**
     * Set with emergencyNumber by the EMERGENCY broadcast. In the "gb" country, the next screen-on
     * during a drive shows the emergency popup and clears the flag.
     */
    boolean emergencyCall = false;
    String emergencyNumber = "";
    private static StringBuilder messageBuffer = new StringBuilder();

    // value of Context.RECEIVER_NOT_EXPORTED, available from API level 33
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    private static final int API_LEVEL_RECEIVER_FLAGS = 33;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Running total and count of speed readings. They are averaged into averageSpeedText at trip
     * end and cleared by resetTripVariables.
     */
    float speedSum;
    /**
     * The "lat,long" text of every accepted fix. resetTripVariables clears it.
     */
    List<String> locationHistory = new ArrayList<>();
    private ActivityRecognitionClient activityClient;
    Boolean resumeMusicAfterBuzz = false;
    /**
     * Score of the last trip that was not a co-passenger trip. It is passed to updateSafetyScore.
     */
    private int lastSafetyScore = 0;
    String manufacturer;
    /**
     * Number of sends of the current IVR call record. onPushResult resends while it is below 4 and
     * resets it on success.
     */
    int ivrCallCount = 0;
    /**
     * Always assigned together with currentLocation2; posted with each LocationSample.
     */
    Location currentLocation3;
    String tripLocationDetails;
    String callerNumber;
    CircularBuffer circularBuffer;
    boolean accDataLogging = false;
    String accFileContent;
    String currentSpeed;
    Date lastCheckTime;
    String tripEndLocation;
    String stateLabel;
    NotificationManager.Policy savedDndPolicy;
    SharedPreferences userInfoPrefs;
    SharedPreferences.Editor userInfoEditor;
    private int savedRingVolume;
    String activityLabel;
    String sessionLabel;
    ArrayList<String> knownSsids = new ArrayList<>();
    /**
     * Whether playRingtone and stopRingtone act. unMuteDevice sets it true. muteDevice with Do Not
     * Disturb access on newer releases sets it true only when the ring volume was 0 in vibrate or
     * silent mode.
     */
    boolean shouldPlayCustomRingtone = true;
    int speedTickCount = 0;
    /**
     * Set when playRingtone paused music, so stopRingtone sends the play/pause key once more to
     * resume it.
     */
    boolean wasMusicActive = false;
    /**
     * From IPC message 3. True asks pushSummaryScreen to reopen the summary.
     */
    private Boolean pushOverlayBack = false;
    /**
     * These two hold the five-reading mean speed, not a battery reading. endBatteryLevel is taken
     * when a call rings and startBatteryLevel when a call goes off hook. Both are stored with call
     * events and reset at idle.
     */
    float startBatteryLevel = 0;
    float endBatteryLevel = 0;

    // IPC with the bound service: keeps its messenger while connected
    Messenger serviceMessenger = null;
    /**
     * Connection to SensorDataCollectionService, made by startSensorService. On connect it keeps
     * that service's Messenger and pushes the current state; sendStateToClient sends nothing
     * before then.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            isBound = true;
            sendStateToClient();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
            isBound = false;
        }
    };
    /**
     * Returned from onBind. The no-argument Handler takes the Looper of the thread that builds the
     * service, so client messages reach IpcHandler on the main thread.
     */
    Messenger messenger = new Messenger(new IpcHandler());
    Boolean alarmPlaying = false;
    boolean isAlertShown = false;
    int alertCount = 0;
    boolean isAlarmActive = false;
    String lastAlertMessage = "";

    /**
     * Central event handler. It is registered on the HandlerThread from
     * registerBroadcastReceivers, so every branch runs on that thread. It shares fields with the
     * location callback and CallStateListener without locking. Each broadcast takes at most one
     * branch, chosen by its action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonMethods.writeLog(logTag, "User is Feee = " + isCallHandled);
            String action = intent.getAction();
            CommonMethods.writeLog(logTag, "[onReceive]" + action);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Time text for the CSV row that the activity branch writes.
            String strCurrentDate = sdf.format(cal.getTime());

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                CommonMethods.writeLog(logTag, "BT found");
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                CommonMethods.writeLog(logTag, "BT Connected");
                bluetoothConnected = true;
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                CommonMethods.writeLog(logTag, "BT Disconnected");
                bluetoothConnected = false;
            } else if (action.equals("EMERGENCY")) {
                String number = intent.getStringExtra("number");
                CommonMethods.writeLog(logTag, "EMERGENCY call is coming from: " + number);

                // The full wake lock turns the screen on only while the EMERGENCY_CALL broadcast
                // is sent. The flag and number stay set until a screen-on during a drive consumes
                // them.
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock grabWakeLock;
                grabWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
                grabWakeLock.acquire();
                emergencyCall = true;
                emergencyNumber = number;
                Intent intent1 = new Intent("EMERGENCY_CALL");
                intent1.setPackage(getPackageName());
                intent1.putExtra("number", number);
                sendBroadcast(intent1);
                grabWakeLock.release();

            } else if (action.equalsIgnoreCase(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                switch (scoState) {
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        CommonMethods.writeLog(logTag, "SCO_AUDIO_STATE_DISCONNECTED");
                        break;
                    // When SCO audio reports connected, Bluetooth SCO is started explicitly.
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        audioManager.startBluetoothSco();
                        CommonMethods.writeLog(logTag, "SCO_AUDIO_STATE_CONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_ERROR:
                        CommonMethods.writeLog(logTag, "SCO_AUDIO_STATE_ERROR");
                        break;
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // Screen on clears alertPending. During a drive it first checks for stale updates,
                // which can move the trip to Final Stop, and counts the wake-up for scoring. Then,
                // if no call is active and this is not a co-passenger trip, it brings up the drive
                // overlay.
                alertPending = false;

                CommonMethods.writeLog(logTag, "Inside Screen On Event");

                if (driveState.equalsIgnoreCase("Driving")
                        || driveState.equalsIgnoreCase("Intermediate Stop")) {
                    // Skipped only when coPassenger and highAccuracy are both true. The 10 is a
                    // count of minutes for isNoRecentUpdate.
                    if (!coPassenger || !highAccuracy) {
                        handleNoUpdateTimeout(10, "Driving");
                    }
                    deviceOnCounter += 1;

                    CommonMethods.writeLog(logTag, "" + "state " + callState);
                    if (!coPassenger && callState.equals("idle")) {
                        // In the "gb" country the overlay appears only for a pending emergency
                        // call, with its popup; elsewhere it appears on every screen-on during a
                        // drive.
                        if (countryCode.equalsIgnoreCase("gb")) {
                            if (emergencyCall) {
                                showOverlayActivity(context, 0, false, true, emergencyNumber);
                                sendSpeedToDriveMode();
                                drivingDecisionTaken = true;
                                emergencyCall = false;
                            }
                        } else {
                            showOverlayActivity(context, 0, false, false, "");
                            sendSpeedToDriveMode();
                            drivingDecisionTaken = true;
                            emergencyCall = false;
                        }


                    }
                } else if (driveState.equalsIgnoreCase("Final Stop")) {
                    CommonMethods.writeLog(logTag, "current state in final stop = " + callState);
                    // In Final Stop the summary screen opens unless it was swiped away, the cab
                    // mode is on, or the phone is ringing (phoneState 1). The ringing case returns
                    // before the no-update check as well.
                    if (!dumpingActive && !highAccuracy) {
                        if (phoneState == 1) {
                            return;
                        }
                        if (!coPassenger && callState.equals("idle")) {
                            CommonMethods.writeLog(logTag, "push summary screen from MotionService");
                            // While the overlay's drive-mode screen is up, it is only sent fresh
                            // state instead of a new activity.
                            if (driveModeScreenOn) {
                                CommonMethods.writeLog(logTag, "driveModeScreenOn" + driveModeScreenOn);
                                sendSpeedToDriveMode();
                                return;
                            }
                            Intent notificationIntent = new Intent(context, OverlayActivity.class);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle args2 = new Bundle();
                            args2.putBoolean("SHOW_DRIVEMODE", false);
                            args2.putString("currentstate", driveState);
                            args2.putInt("speedstate", 0);
                            args2.putString("mode", driveMode);
                            args2.putString("TRIP_ID", tripId);
                            notificationIntent.putExtras(args2);
                            context.startActivity(notificationIntent);
                            sendSpeedToDriveMode();
                        }
                    }
                    // This 5-minute check can end the trip outright, because handleNoUpdateTimeout
                    // backdates finalStopDate past the 11-minute rule.
                    if (!coPassenger || !highAccuracy) {
                        handleNoUpdateTimeout(5, "Final Stop");
                    }
                }

            } else if (action.equalsIgnoreCase("HOME_BUTTON_PRESSED")) {
                CommonMethods.writeLog(logTag, "Insde HOME_BUTTON_PRESSED" + new Date());
                // Same overlay and summary logic as screen-on, but without the wake-up count, the
                // emergency case and the no-update checks.
                if (driveState.equalsIgnoreCase("Driving")
                        || driveState.equalsIgnoreCase("Intermediate Stop")) {
                    CommonMethods.writeLog(logTag, "" + "state " + callState);
                    if (!coPassenger && callState.equals("idle")) {

                        showOverlayActivity(context, 0, false, false, "");
                        sendSpeedToDriveMode();
                    }
                } else if (driveState.equalsIgnoreCase("Final Stop")) {
                    CommonMethods.writeLog(logTag, "current state in final stop = " + driveState);
                    if (!dumpingActive && !highAccuracy) {
                        if (phoneState != 1 && !coPassenger && callState.equals("idle")) {
                            CommonMethods.writeLog(logTag, "push summary screen from MotionService inside Home button broadcast");
                            Intent notificationIntent = new Intent(context, OverlayActivity.class);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle args2 = new Bundle();
                            args2.putBoolean("SHOW_DRIVEMODE", false);
                            args2.putString("currentstate", driveState);
                            args2.putInt("speedstate", 0);
                            args2.putString("mode", driveMode);
                            args2.putString("TRIP_ID", tripId);
                            notificationIntent.putExtras(args2);
                            context.startActivity(notificationIntent);
                            sendSpeedToDriveMode();
                        }
                    }
                }
            } else if (action.equalsIgnoreCase("RESTARTSERVICE")) {
                CommonMethods.writeLog(logTag, "Insde RESTARTSERVICE");
                // Recomputes isCallHandled from the stored plan, as onCreate does. "Free" turns
                // call handling off.
                if (tripDatabase.getStripePlan().equalsIgnoreCase("Free")) {
                    isCallHandled = true;
                } else {
                    isCallHandled = false;
                }
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                // An unlock records a zero-length usage row of the current stop or drive kind and
                // stamps the time. The next screen-off turns that stamp into a duration.
                if (driveState.equalsIgnoreCase("Intermediate Stop")) {
                    storeUsageRecord("PHONE_UNLOCKED_AT_IS", 0);
                    unlockedAtIntermediateStop = new Date();
                }
                if (driveState.equalsIgnoreCase("Driving")) {
                    storeUsageRecord("PHONE_UNLOCKED_AT_DRIVING", 0);
                    unlockedWhileDriving = new Date();
                }
                CommonMethods.writeLog(logTag, "inside device unlocked");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) { //Screen Off
                if (driveState.equalsIgnoreCase("Driving") || driveState.equalsIgnoreCase("Intermediate Stop")) {

                    CommonMethods.writeLog(logTag, "Device locked at:" + new Date());

                    // A drive's first screen-off, or any later one while no activation has gone
                    // out yet, requests forwarding unless the cab mode is on.
                    if (!callForwardingInactive) {//if call forwarding is not inactive then enable call forwarding
                        if (highAccuracy == false) { //if the drive is not taxi then enable the call forwarding
                            startCallForwarding(context, 1);
                        } else {
                            CommonMethods.writeLog(logTag, "Since its a taxi drive so not handling calls");
                        }
                    }

                    if (driveState.equalsIgnoreCase("Driving")) {
                        // Unlocked while driving with no resume stamp: the use runs from that
                        // unlock to now. Worked: unlocked at 10:00:00 and screen off at 10:00:25
                        // gives 25 s, which scoreTrip scores in its 20-or-more band.
                        if (unlockedWhileDriving != null && driveStartTime == null) { //Driving
                            Date currentTime = new Date();
                            long diff = (currentTime.getTime() - unlockedWhileDriving.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_DRIVE", diff);
                            unlockedWhileDriving = null;
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                        }

                        // Unlocked during a stop and the drive has since resumed: the time is
                        // counted from the resume stamp driveStartTime, not from the unlock. Both
                        // stamps are then cleared.
                        if (unlockedAtIntermediateStop != null && driveStartTime != null) { //Screen off after screen on
                            Date currentTime = new Date();
                            long diff = (currentTime.getTime() - driveStartTime.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_DRIVE_FROM_IS", diff);
                            unlockedAtIntermediateStop = null;
                            driveStartTime = null;
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                        }

                        // The first screen-off of a trip records the time since trip start, then
                        // flips the flag to true so this happens once per trip.
                        if (!initialUseLogged) {
                            Date currentTime = new Date();
                            long diff = (currentTime.getTime() - tripStartTime.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_DRIVE_FROM_START", diff);
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                            initialUseLogged = (initialUseLogged == false);
                        }
                    } else if (driveState.equalsIgnoreCase("Intermediate Stop")) {

                        // In a stop this fires only while intermediateStopEndedAt is null.
                        // enterIntermediateStop stamps that field when the stop begins.
                        if (unlockedAtIntermediateStop != null && intermediateStopEndedAt == null) { //Intermediate Stop
                            Date currentTime = new Date();
                            long diff = (currentTime.getTime() - unlockedAtIntermediateStop.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_IS", diff);
                            unlockedAtIntermediateStop = null;
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                        }

                        // An unlock made while driving that was still open when the stop began is
                        // measured from the unlock up to the start of the stop.
                        if (unlockedWhileDriving != null && intermediateStopEndedAt != null) {
                            long diff = (intermediateStopEndedAt.getTime() - unlockedWhileDriving.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_IS_FROM_DRIVE", diff);
                            unlockedWhileDriving = null;
                            intermediateStopEndedAt = null;
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                        }

                        if (!initialUseLogged) {
                            Date currentTime = new Date();
                            long diff = (currentTime.getTime() - tripStartTime.getTime()) / 1000;
                            storeUsageRecord("PHONE_USED_AT_IS_FROM_START", diff);
                            CommonMethods.writeLog(logTag, "Diff: " + diff);
                            initialUseLogged = (initialUseLogged == false);
                        }
                    }

                    if (!coPassenger || !highAccuracy) {
                        handleNoUpdateTimeout(10, "Driving");
                    }
                } else if (driveState.equalsIgnoreCase("Final Stop")) {
                    if (!coPassenger || !highAccuracy) {
                        handleNoUpdateTimeout(5, "Final Stop");
                    }
                } else if (driveState.equalsIgnoreCase("Not Driving")) {
                    if (!autoStartEnabled) {
                        if (callForwardingInactive) {
                            startCallForwarding(context, 2);
                        } else {
                            callForwardingInactive = true;
                            autoStartEnabled = true;

                            CommonMethods.writeLog(logTag, "Call forwarding was not activated so not deactivating it.");
                        }
                    }

                }

                CommonMethods.writeLog(logTag, "inside device screen off");
                // Set last, so the branches above still see the screen as it was before this
                // screen-off.
                alertPending = true;
            } else if (action.equalsIgnoreCase("SUMMRY_SWIPE")) {
                CommonMethods.writeLog(logTag, "Inside SUMMARY_SWIPE");
                // Suppresses the automatic summary screen until a state change clears the flag.
                dumpingActive = true;
            } else if (action.equalsIgnoreCase(Intent.ACTION_DATE_CHANGED)) {
                CommonMethods.writeLog(logTag, "Inside ACTION_DATE_CHANGED");
                // A new date starts a new location file name.
                locationFileName = "locationFile_" + (new Date()) + "_" + tripDatabase.getUserNameOrEmpty() + ".csv";
            } else if (action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)) {
                CommonMethods.writeLog(logTag, "Inside ACTION_TIME_CHANGED");
            } else if (action.equalsIgnoreCase("CHANGE_SPEED")) {
                // Test path. It builds a fix at fixed coordinates whose speed is the given km/h
                // value divided by 3.6 (m/s) and runs it through handleLocationUpdate. This skips
                // onLocationChanged's accuracy filter and distance tracking.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    float speed = bundle.getInt("speed");
                    CommonMethods.writeLog(logTag, "speed :" + speed);
                    Location loc = new Location("");
                    loc.setLatitude(12.913789);
                    loc.setLongitude(77.637315);
                    loc.setSpeed(speed / 3.6f);
                    CLocation location = new CLocation(loc, true);
                    handleLocationUpdate(location);
                }
                CommonMethods.writeLog(logTag, "Inside CHANGE_SPEED");
            } else if (action.equals("RETRY_CALL_FORWARDING")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    CommonMethods.writeLog(logTag, "call forwarding retrying");
                    int val = bundle.getInt("val");
                    int number = bundle.getInt("number");
                    boolean isFailure = bundle.getBoolean("isFailure", false);
                    // On failure, forwarding is retried while fewer than two retries have been
                    // made; after that screening is switched off for the trip. On success the kill
                    // activity is launched with the action and IVR index from the extras.
                    if (isFailure) {
                        CommonMethods.writeLog(logTag, "callForwardingFreshRetryCounter :" + callForwardingRetryCount);
                        if (callForwardingRetryCount < 2)
                            startCallForwarding(MotionDetectionService.this.context, 1);
                        else
                            callForwardingRetryEnabled = false;

                        callForwardingRetryCount++;
                    } else {
                        launchKillActivity(MotionDetectionService.this.context, val, number);
                    }
                }
            } else if (action.equalsIgnoreCase(actionStartStop) || action.equalsIgnoreCase(actionStartForwarding)) {
                // Manual start is refused in airplane mode, on a trusted SSID, or below 20 %
                // battery. getBatteryLevel reports 101 when the level is unknown, so an unknown
                // level passes.
                if (!isAirplaneModeOn(context) && !trustedWifiSsids.contains(CommonMethods.getWifiSsid(context))
                        && getBatteryLevel() >= 20) {
                    String ssid = CommonMethods.getWifiSsid(context);
                    CommonMethods.writeLog(logTag, "Current SSID = " + ssid);
                    if (trustedWifiSsids.size() == 0 && isWifiConnected()) {
                        CommonMethods.writeLog(logTag, "Wifi is connected so not starting the motion detection");
                        return;
                    }
                    // Manual start skips Determining and goes straight to Driving. handleTaxiCheck
                    // may then turn on co-passenger mode, which is why the mute below tests
                    // coPassenger after it.
                    coPassenger = false;
                    driveState = "Driving";
                    handleTaxiCheck();
                    determiningDone = true;
                    stopLogicCount = 0;
                    manualStartFlag = 1;
                    dumpingActive = false;
                    if (!highAccuracy && !coPassenger) {
                        muteDevice();
                    }


                    // An existing trip id is kept, so a manual start during a trip continues that
                    // trip. Unlike startTrip, this path does not seed the activity window or set
                    // initialUseLogged.
                    if (tripId.equalsIgnoreCase("")) {
                        tripStartTime = new Date();
                        tripId = "_trip_" + tripStartTime.getTime();
                        tripStartText = String.valueOf(tripStartTime);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int batLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        CommonMethods.writeLog(logTag, "battery level before drive start :" + batLevel);
                    }
                    if (coPassenger) {
                        updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                    } else {
                        updateTripEndNotification("Calculating your safety score. Hang tight!");
                    }

                    // startDumping runs before the sensor and location services start, so its
                    // analytics record the activity windows and speeds from before this start.
                    startDumping();
                    startSensorService();
                    startLocationServices();
                    handleContext(context);
                    callForwardingInactive = false;
                    autoStartEnabled = false;
                    CommonMethods.writeLog(logTag, "DeviceIsLocked = " + alertPending);
                    if (alertPending) {
                        startCallForwarding(MotionDetectionService.this.context, 1);
                    }
                    // The trip id and start time are persisted to Settings as well as kept in
                    // fields.
                    prefsEditor.putString("current_trip_id", tripId).commit();
                    prefsEditor.putLong("current_trip_start_time", tripStartTime.getTime()).commit();
                } else {
                    CommonMethods.writeLog(logTag, "Air plane mode detected, not going to determine driving");
                    CommonMethods.writeLog(logTag, "isAirplaneModeOn :" + isAirplaneModeOn(context) + "\n" +
                            "isWifiOn :" + trustedWifiSsids.contains(CommonMethods.getWifiSsid(context)) + "\n" +
                            "batLevel :" + getBatteryLevel());
                }
            } else if (action.equalsIgnoreCase(actionStopForwarding)) {
                // Co-passenger override: dumping stops, the phone is unmuted, and the summary
                // notification is posted at once. The trip keeps running for distance and timing.
                coPassenger = true;
                dumpingActive = false;
                drivingDecisionTaken = true;
                sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION_END"));
                if (coPassenger) {
                    updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                } else {
                    updateTripEndNotification("Calculating your safety score. Hang tight!");
                }


                // The two maps are cleared before populateNotificationData rebuilds them,
                // otherwise counts from earlier calls would add up.
                if (!highAccuracy) {
                    activityCounts.clear();
                    activityConfidences.clear();

                    unMuteDevice();
                    populateNotificationData();

                    sendSummaryNotification("Your trip has ended. Tap to see your Trip Summary", MotionDetectionService.this);
                }

                CommonMethods.writeLog(logTag, "dumping notification sent");
            } else if (action.equalsIgnoreCase("com.activity.moment")) {
                // Main detection path, run for each activity-recognition broadcast. The order
                // below matters: stale-GPS reset, start check, windows updated, state rules,
                // saved-place check, checkTripStop, then the CSV row.
                lastActivityTime = new Date();
                String act = "";
                int per = 0;

                CommonMethods.writeLog(logTag, "Last Updated Activity date is:" + lastActivityTime);
                CommonMethods.writeLog(logTag, "Last Updated Location date is:" + lastLocationTime);
                logThreadName();

                // getMinutesBetween2 truncates, so this needs at least two whole minutes without a
                // fix. It then zeroes the speed window and nulls lastLocationTime, which enables
                // the activity-only rules below. A null lastLocationTime gives 0 and resets
                // nothing.
                long differnce = getMinutesBetween2(lastLocationTime, new Date());
                if (differnce > 1) {
                    CommonMethods.writeLog(logTag, "last location update was more than 1 minute ago");
                    lastLocationTime = null;
                    accelValues = null;
                    accelValues = new float[]{0, 0, 0, 0, 0};
                    averageSpeedText = "0";
                }

                // Both extras must be numeric strings. getActivityName turns the code into the
                // label stored in the windows.
                int act2 = Integer.parseInt(intent.getStringExtra("activity"));
                act = getActivityName(act2);
                per = Integer.parseInt(intent.getStringExtra("percentage"));

                // A start needs IN_VEHICLE or ON_BICYCLE above a confidence that falls as the
                // sensor profile improves: over 70 on low, over 60 on mid, over 50 on high.
                // Worked: IN_VEHICLE at 65 opens a candidate drive on the mid and high profiles,
                // but not on the low one.
                if (((act == "ON_BICYCLE" || act == "IN_VEHICLE") && per > 70 && activityLevel == activityLevelLow)
                        || ((act == "ON_BICYCLE" || act == "IN_VEHICLE") && per > 60 && activityLevel == activityLevelMid)
                        || ((act == "ON_BICYCLE" || act == "IN_VEHICLE") && per > 50 && activityLevel == activityLevelHigh)) {

                    if (determiningDone == false) {
                        if (isAirplaneModeOn(context) || trustedWifiSsids.contains(CommonMethods.getWifiSsid(context)) || getBatteryLevel() < 20) {
                            CommonMethods.writeLog(logTag, "Air plane mode detected, not going to determine driving");
                            CommonMethods.writeLog(logTag, "isAirplaneModeOn :" + isAirplaneModeOn(context) + "\n" +
                                    "isWifiOn :" + trustedWifiSsids.contains(CommonMethods.getWifiSsid(context)) + "\n" +
                                    "batLevel :" + getBatteryLevel());
                        } else {
                            String ssid = CommonMethods.getWifiSsid(context);
                            CommonMethods.writeLog(logTag, "Current SSID = " + ssid);
                            if (trustedWifiSsids.size() == 0 && isWifiConnected()) {
                                CommonMethods.writeLog(logTag, "Wifi is connected so not starting the motion detection");
                            } else {
                                // Fresh windows for the new candidate drive, with the same sizes
                                // onStartCommand uses. driveState "Determining", beyond the four
                                // states named at its declaration, lasts until a start rule or a
                                // false alarm resolves it.
                                activityDetector = new CircularBuffer(8);
                                midActivityHistory = new CircularBuffer(8);
                                currentSession = new CircularBuffer(10);
                                driveState = "Determining";
                                handleTaxiCheck();

                                startLocationServices();

                                determiningDone = true;
                                dumpingActive = false;
                                stopLogicCount = 0;
                            }
                        }
                    }
                }

                // currentNumber is the five-reading mean speed as text and is parsed back below.
                // The current reading is added to all three windows before any rule looks at them,
                // so it counts toward this decision.
                currentNumber = String.valueOf(getAverageAcceleration());
                storeScore(act, per);
                logSensorProfile();

                if (determiningDone == true) { // Trip has started

                    // Activity Test
                    int act2_Cumulative = activityDetector.countOf("ON_BICYCLE") + activityDetector.countOf("IN_VEHICLE");
                    int per_Cumulative = activityDetector.countOf("IN_VEHICLE") + activityDetector.countOf("ON_BICYCLE");
                    float per_Average = (activityDetector.getAverageFor("IN_VEHICLE") + activityDetector.getAverageFor("ON_BICYCLE")) / 2;
                    float per_IV = activityDetector.getAverageFor("IN_VEHICLE");
                    float per_OB = activityDetector.getAverageFor("ON_BICYCLE");

                    int act2_Cumulative_m = midActivityHistory.countOf("ON_BICYCLE") + midActivityHistory.countOf("IN_VEHICLE");
                    int per_Cumulative_m = midActivityHistory.countOf("IN_VEHICLE") + midActivityHistory.countOf("ON_BICYCLE");
                    float per_IV_m = midActivityHistory.getAverageFor("IN_VEHICLE");
                    float per_OB_m = midActivityHistory.getAverageFor("ON_BICYCLE");
                    float per_Average_m = (midActivityHistory.getAverageFor("IN_VEHICLE") + midActivityHistory.getAverageFor("ON_BICYCLE")) / 2;

                    int act2_Cumulative_s = currentSession.countOf("ON_BICYCLE") + currentSession.countOf("IN_VEHICLE");
                    int per_Cumulative_s = currentSession.countOf("IN_VEHICLE") + currentSession.countOf("ON_BICYCLE");
                    float per_IV_s = currentSession.getAverageFor("IN_VEHICLE");
                    float per_OB_s = currentSession.getAverageFor("ON_BICYCLE");
                    float per_Average_s = (currentSession.getAverageFor("IN_VEHICLE") + currentSession.getAverageFor("ON_BICYCLE")) / 2;

                    // Driving holds or starts if, on some window, enough vehicle entries coincide
                    // with a mean speed over 15. It also holds if, with no recent fix, the window
                    // for the sensor profile has enough high-confidence entries. Worked: 7 vehicle
                    // entries in currentSession and a mean speed of 18 meet the first clause on
                    // any profile.
                    if ((act2_Cumulative_s >= 7 && Float.parseFloat(currentNumber) > 15) ||
                            (per_Cumulative_s >= 8 && (per_IV_s > 75 || per_OB_s > 75 || per_Average_s > 75) && lastLocationTime == null && activityLevel == activityLevelLow)
                            || (act2_Cumulative >= 5 && Float.parseFloat(currentNumber) > 15) || (per_Cumulative >= 6 && (per_IV > 80 || per_OB > 80 || per_Average > 80) && lastLocationTime == null && activityLevel == activityLevelHigh)
                            || (act2_Cumulative_m >= 5 && Float.parseFloat(currentNumber) > 15) || (per_Cumulative_m >= 6 && (per_IV_m > 80 || per_OB_m > 80 || per_Average_m > 80) && lastLocationTime == null && activityLevel == activityLevelMid)
                            ) {

                        if (driveState.equalsIgnoreCase("Driving")) {
                            CommonMethods.writeLog(logTag, "Current state is driving, updating values");
                            stopLogicCount = 0;

                            sendSpeedToDriveMode();
                        } else {
                            // Coming from Determining with no trip id, this starts the trip.
                            // Otherwise it is a resume after a stop, stamped in driveStartTime.
                            // The ringer is muted again only after a Final Stop, because that is
                            // where unMuteDevice ran.
                            String prevState = driveState;
                            driveState = "Driving";

                            if (tripId == "") {
                                startTrip();
                            } else {
                                CommonMethods.logDriveAnalytics(MotionDetectionService.this.context, "MotionDetectionService", "Driving",

                                        String.valueOf(getAverageAcceleration()), driveState, tripId, "INTERMEDIATE STOP to DRIVING");

                                intermediateStopEndedAt = null;
                                driveStartTime = new Date();

                                if (!highAccuracy) {
                                    if (prevState.equalsIgnoreCase("Final Stop") && !coPassenger) {

                                        muteDevice();
                                    }

                                }
                            }

                            sendSpeedToDriveMode();

                            stopLogicCount = 0;
                            dumpingActive = false;
                        }
                        finalStopDate = null;
                        intermediateStopDate = null;
                    } else if (driveState.equalsIgnoreCase("Final Stop")
                            || driveState.equalsIgnoreCase("Intermediate Stop")) {
                        // Lower bars than a fresh start: three vehicle entries plus a mean speed
                        // over 15 on any window, or the profile-matched confidence rule with no
                        // recent fix. endIntermediateStop handles both stop states.
                        if (((activityDetector.countOf("ON_BICYCLE") + activityDetector.countOf("IN_VEHICLE")) >= 3 && (Float.parseFloat(currentNumber) > 15))
                                || ((activityDetector.countOf("IN_VEHICLE") + activityDetector.countOf("ON_BICYCLE") >= 4) && ((activityDetector.getAverageFor("IN_VEHICLE") > 75 ||
                                activityDetector.getAverageFor("ON_BICYCLE") > 75
                        ) || (activityDetector.getAverageFor("IN_VEHICLE") + activityDetector.getAverageFor("ON_BICYCLE")) / 2 > 75)
                                && lastLocationTime == null && activityLevel == activityLevelHigh)
                                || (midActivityHistory.countOf("ON_BICYCLE") + midActivityHistory.countOf("IN_VEHICLE")) >= 3 && (Float.parseFloat(currentNumber) > 15)

                                || ((midActivityHistory.countOf("IN_VEHICLE") + midActivityHistory.countOf("ON_BICYCLE") >= 5)
                                && ((midActivityHistory.getAverageFor("IN_VEHICLE") > 70 || midActivityHistory.getAverageFor("ON_BICYCLE") > 70)
                                || (midActivityHistory.getAverageFor("IN_VEHICLE")
                                + midActivityHistory.getAverageFor("ON_BICYCLE")) / 2 > 70) && lastLocationTime == null && activityLevel == activityLevelMid)
                                || (currentSession.countOf("ON_BICYCLE") + currentSession.countOf("IN_VEHICLE")) >= 3 && (Float.parseFloat(currentNumber) > 15)
                                || ((currentSession.countOf("IN_VEHICLE") + currentSession.countOf("ON_BICYCLE") >= 8) && ((currentSession.getAverageFor("IN_VEHICLE") > 70 ||
                                currentSession.getAverageFor("ON_BICYCLE") > 70

                        ) || (currentSession.getAverageFor("IN_VEHICLE") + currentSession.getAverageFor("ON_BICYCLE")) / 2 > 70) && lastLocationTime == null && activityLevel == activityLevelLow)
                                ) {
                            CommonMethods.writeLog(logTag, "restarting drive from final/intermediate through google activity");
                            endIntermediateStop();
                        }
                    } else if (driveState.equalsIgnoreCase("Determining")) {
                        CommonMethods.writeLog(logTag, "Determining driving");
                        // Four or more ON_FOOT or STILL entries with an overall getAverage above
                        // 80 end the candidate drive. endTrip unregisters this receiver, quits its
                        // thread and stops the service.
                        if (((activityDetector.countOf("ON_FOOT") + activityDetector.countOf("STILL")) >= 4)
                                && (activityDetector.getAverage() > 80)) {
                            CommonMethods.writeLog(logTag, "False alarm");
                            driveState = "Not Driving";
                            stopLogicCount = 0;
                            manualStartFlag = 0;
                            determiningDone = false;
                            coPassenger = false;
                            accelValues = new float[]{0, 0, 0, 0, 0};
                            accelIndex = 0;
                            dumpingActive = false;
                            endTrip();
                        }
                    } else {
                        // Still driving, but the rules above failed: at most one vehicle entry,
                        // getAverage over 50 and a mean speed under 5 mean the car has stopped.
                        // Worked: 1 IN_VEHICLE entry, getAverage 70 and speed 2 enter an
                        // Intermediate Stop.
                        if (((activityDetector.countOf("ON_BICYCLE") + activityDetector.countOf("IN_VEHICLE")) <= 1)
                                && (activityDetector.getAverage() > 50) && (Float.parseFloat(currentNumber) < 5)
                                && determiningDone == true) {
                            CommonMethods.writeLog(logTag, "Inside if (isDeterminingDone == 1) ");

                            if (driveState.equalsIgnoreCase("Driving")) {
                                enterIntermediateStop();
                            }
                        }
                    }

                } else {
                    // No candidate drive is being tracked, so the state falls back to Not Driving.
                    driveState = "Not Driving";
                    stopLogicCount = 0;
                    manualStartFlag = 0;
                    coPassenger = false;
                }

                if (driveState.equalsIgnoreCase("Intermediate Stop")) {
                    // After the first five whole minutes of a trip, each update during a stop
                    // checks whether the last fix lies within 50 m of a saved place. If it does,
                    // the trip goes to Final Stop.
                    long diff = getMinutesBetween(tripStartTime, new Date());
                    if (diff > 5) {
                        determineEndLocation(currentLocation2);
                    }
                }

                CommonMethods.writeLog(logTag, "isDeterminingDone: " + determiningDone);
                CommonMethods.writeLog(logTag, "invoke_stopLogic: " + stopLogicCount);

                if (driveState.equalsIgnoreCase("Not Driving")) { // if the state is not driving
                    // With no drive, the sensor service is stopped, and the same false-alarm rule
                    // as in Determining can stop this service through endTrip.
                    if (CommonMethods.isServiceRunning(SensorDataCollectionService.class)) { // if the sensor service is running
                        CommonMethods.writeLog(logTag, "Stoppping sensor service");
                        stopSensorService();
                    }
                    if (((activityDetector.countOf("ON_FOOT") + activityDetector.countOf("STILL")) >= 4)
                            && (activityDetector.getAverage() > 80)) {
                        CommonMethods.writeLog(logTag, "False alarm");
                        driveState = "Not Driving";
                        stopLogicCount = 0;
                        manualStartFlag = 0;
                        determiningDone = false;
                        coPassenger = false;
                        accelValues = new float[]{0, 0, 0, 0, 0};
                        accelIndex = 0;
                        dumpingActive = false;
                        endTrip();
                    }

                    coPassenger = false;
                }

                // The timed stop rules run on every activity update as well as on every fix.
                checkTripStop();

                if (!determiningDone) {
                    // CSV row: time, activity, confidence, latest speed, mean speed, state and
                    // call-handling status. Before a drive is tracked, the two speed columns read
                    // NA.
                    currentTripId = "\n" + strCurrentDate + "," +
                            act + "," +
                            intent.getStringExtra("percentage") + "," +
                            "NA" + "," +
                            "NA" + "," +
                            driveState + "," +
                            callHandlingStatus;
                } else {
                    currentTripId = "\n" + strCurrentDate + "," +
                            act + "," +
                            intent.getStringExtra("percentage") + "," +
                            averageSpeedText + "," +
                            currentNumber + "," +
                            driveState + "," +
                            callHandlingStatus;
                }

                appendToCsv(currentTripId);
                CommonMethods.writeLog(logTag, currentTripId);

                if (!driveState.equalsIgnoreCase("Not Driving")) {
                    sendSpeedToDriveMode();
                }

            } else if (action.equals(NotificationReceiver.navigationStartedAction)) {
                CommonMethods.writeLog(logTag, "nav started recieved");
                navActive = true;
            } else if (action.equals(NotificationReceiver.navigationStoppedAction)) {
                CommonMethods.writeLog(logTag, "nav stopped recieved");
                navActive = false;
            } else if (action.equals("DRIVING_DECISION_TAKEN")) {
                CommonMethods.writeLog(logTag, "DRIVE_DECISION_TAKEN");
                // Cancels the summary notification (id 2), persists the flag in Settings, and
                // reposts the drive notification (id 1) carrying it.
                drivingDecisionTaken = true;
                notificationManager.cancel(2);

                prefsEditor.putBoolean("drivingDecisiontaken", drivingDecisionTaken).commit();

                sendDriveNotification("Roadwise has detected driving and is making your drive safe", MotionDetectionService.this, drivingDecisionTaken);
            } else if (action.equals("UPDATE_OVERLAY_ACTIVITY")) {
                CommonMethods.writeLog(logTag, "Updating overlay activity");
                sendSpeedToDriveMode();
            }


        }
    };


    /**
     * Only the last location of each result batch reaches onLocationChanged; earlier fixes in the
     * same batch are not processed.
     */
    private void createLocationCallback() {
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                CommonMethods.writeLog(logTag,"location update :"+locationResult.getLastLocation());
                onLocationChanged(locationResult.getLastLocation());
            }
        };

    }


    /**
     * An interval of 0 asks for activity updates as often as the platform gives them, delivered to
     * SpeedService through createPendingIntent. Success and failure are only logged.
     */
    private void registerActivityUpdates() {
        Task<Void> task = activityClient.requestActivityUpdates(0L, createPendingIntent());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                CommonMethods.writeLog(logTag,"success");

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CommonMethods.writeLog(logTag,"failure");

            }
        });
    }

    /**
     * Called from onStartCommand only when the start intent carries extras. Notification id 1 is
     * shared with sendDriveNotification and updateTripEndNotification, which later replace this
     * text. The channel id must match the one in ensureNotificationChannel.
     */
    private void makeServiceForeground() {
        CommonMethods.writeLog(logTag, "makeServiceForeground");
        ensureNotificationChannel();
        Bitmap icon;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(this.getResources(), R.mipmap.ic_launcher, this.getTheme())).getBitmap();

        } else {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(this.getResources(), R.mipmap.ic_launcher, null)).getBitmap();

        }
        String message = buildDriveNotification("BEFORE_DRIVE_START_NOTIFICATION");
        CommonMethods.writeLog(logTag,"message :"+ message);
        Notification notification = new NotificationCompat.Builder(this,"co.calvirio.drivesafe.notification")
                .setSmallIcon(R.mipmap.notification_icon)
                .setLargeIcon(icon)
                .setContentTitle("Calvirio")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .build();
        startForeground(1,notification);

    }
    /**
     * Each call starts a new HandlerThread and registers both receivers on it, so broadcast
     * handling runs off the main thread. On API 33 and later the main receiver is not exported;
     * below that, senders need the app's internal permission. The SMS receiver is registered
     * without either restriction.
     */
    private void registerBroadcastReceivers() {


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("com.activity.moment");
        intentFilter.addAction(actionStartStop);
        intentFilter.addAction(actionStopForwarding);
        intentFilter.addAction(actionStartForwarding);
        intentFilter.addAction("DRIVING_DECISION_TAKEN");
        intentFilter.addAction("UPDATE_OVERLAY_ACTIVITY");
        intentFilter.addAction(".lockoverlay.action.DEBUG");
        intentFilter.addAction("Map_Yes");
        intentFilter.addAction("Map_No");
        intentFilter.addAction("HOME_BUTTON_PRESSED");
        intentFilter.addAction("SUMMRY_SWIPE");
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        intentFilter.addAction(NotificationReceiver.navigationStartedAction);
        intentFilter.addAction(NotificationReceiver.navigationStoppedAction);
        intentFilter.addAction("RESTARTSERVICE");
        intentFilter.addAction("EMERGENCY");
        intentFilter.addAction("CHANGE_SPEED");
        intentFilter.addAction("RETRY_CALL_FORWARDING");

        handlerThread = new HandlerThread("BackgroundThread");
        handlerThread.start();
        Looper mRunLooper = handlerThread.getLooper();
        Handler mHandler = new Handler(mRunLooper);

        if (Build.VERSION.SDK_INT >= API_LEVEL_RECEIVER_FLAGS) {
            registerReceiver(broadcastReceiver, intentFilter, null, mHandler, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter, CommonMethods.INTERNAL_BROADCAST_PERMISSION, mHandler);
        }
        IntentFilter smsIntentFilter = new IntentFilter();
        smsIntentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        registerReceiver(smsReceiver, smsIntentFilter,null,mHandler);


    }
    /**
     * configureLocationRequest reads highAccuracy, so the start extras and handleTaxiCheck must be
     * applied first. stopLocationServices removes the previous callback before a new one is
     * created, so repeated starts do not stack location callbacks.
     */
    @SuppressLint("MissingPermission")
    private void startLocationServices() {
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        CommonMethods.writeLog(logTag, "Starting location services");
        currentLocation = null;
        configureLocationRequest();
        stopLocationServices();
        createLocationCallback();

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            CommonMethods.writeLog(logTag,"Location permission is not granted, will be asked next time when user opens the app");


        } else {
            CommonMethods.writeLog(logTag, "Starting location services started");
            fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback,null).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    CommonMethods.writeLog(logTag,"location request failure");

                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    CommonMethods.writeLog(logTag,"location request success");
                }
            });
            // With permission granted, a null update is processed at once. It records a zero speed
            // into the five-reading window and runs the stop rules.
            handleLocationUpdate((CLocation)null);
        }
        CommonMethods.writeLog(logTag, "locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER: " +
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        // overlayEnabled reflects whether the GPS provider is off, and is logged to analytics
        // below.
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            overlayEnabled = false;
        } else {
            overlayEnabled = true;
        }
        CommonMethods.writeLog(logTag , "gpsNotWorking:" + overlayEnabled);
        CommonMethods.logDrivingDetected(context, overlayEnabled);
    }


    private void stopLocationServices() {
        CommonMethods.writeLog(logTag, "stop_location_services");

        // Nothing to remove before the first createLocationCallback call.
        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private PendingIntent createPendingIntent() {
        // PendingIntent.getService with the same request code and an equal intent returns the same
        // PendingIntent. The one built in endTrip and onDestroy therefore matches the one
        // registered, and removal finds it.
        if (pendingIntent != null) {
            return pendingIntent;
        }

        Intent intent = new Intent(this, SpeedService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void unregisterOverlayReceiver() {
        // Nulling the field makes a second call, such as endTrip followed by onDestroy, do
        // nothing. A failed unregister keeps the field and is logged.
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                CommonMethods.writeLog(logTag, "unable to unregister overlayreciever " + broadcastReceiver);
            }
        }
    }
    private void unregisterSmsReceiver() {
        // Same pattern as unregisterOverlayReceiver: the field is nulled so a repeat call does
        // nothing.
        if (smsReceiver != null) {
            try {
                unregisterReceiver(smsReceiver);
                smsReceiver = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                CommonMethods.writeLog(logTag, "unable to unregister smsReciever " + broadcastReceiver);
            }
        }
    }


    private void buzzOnIntermediateStop() {
        // Plays the default notification sound once over the media stream: at full volume on the
        // speaker, or at savedMediaVolume with a wired headset. Music is paused first and resumed
        // on completion, when savedMediaVolume is restored. The local wake lock keeps the screen
        // on until then or until a failure.
        CommonMethods.writeLog(logTag, "buzzOnIntermediateStop : start");
        if (!coPassenger) {
            CommonMethods.logAnalyticsEvent(context, "Buzz Intermediate stop");
            PowerManager powerManager = (PowerManager) getSystemService( POWER_SERVICE );
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK |  PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock" );

            wakeLock.acquire();
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                if (audioManager.isMusicActive()) {
                    CommonMethods.writeLog(logTag, "music playing now");
                    resumeMusicAfterBuzz = true;
                    sendMediaKeyPress(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

                }
                // with headphones the saved volume is used, otherwise the maximum
                if (audioManager.isWiredHeadsetOn()) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            savedMediaVolume,
                            AudioManager.FLAG_VIBRATE);

                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_VIBRATE);
                }
                // mediaPlayer is a field that playRingtone also uses. The completion handler
                // releases whatever it refers to at that moment.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(getApplicationContext(), notification);
                    mediaPlayer.prepareAsync();
                    // The prepared listener is attached after prepareAsync; playback starts only
                    // from it.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        try {
                            CommonMethods.writeLog(logTag, "buzz completed , revert to old volume " + savedMediaVolume);
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMediaVolume, AudioManager.FLAG_VIBRATE);
                            if (resumeMusicAfterBuzz) {
                                resumeMusicAfterBuzz = false;
                                sendMediaKeyPress(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                            }
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            CommonMethods.writeLog(logTag, " finally:  releasing wakelock");
                            if (wakeLock != null && wakeLock.isHeld()) {
                                wakeLock.release();
                            }

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }

            CommonMethods.writeLog(logTag, "buzzOnIntermediateStop : end");

        }

    }

    private void startTrip() {
        CommonMethods.writeLog(logTag, "\n Trip Started");

        // The trip id is built from the start time in milliseconds and persisted in Settings along
        // with that time.
        tripStartTime = new Date();
        tripId = "_trip_" + tripStartTime.getTime();
        prefsEditor.putString("current_trip_id", tripId).commit();
        prefsEditor.putLong("current_trip_start_time", tripStartTime.getTime()).commit();

        tripStartText = String.valueOf(tripStartTime);

        // Sensor service and dumping start before the mute. startDumping's 10-second buzz timer
        // therefore fires well after muteDevice has saved the media volume.
        startSensorService();
        startDumping();
        callForwardingInactive = false;
        autoStartEnabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int currentLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            CommonMethods.writeLog(logTag, "battery level before drive start :" + currentLevel);
        }
        if(!highAccuracy && !coPassenger) {
            muteDevice();
            if(alertPending) {
               startCallForwarding(context, 1);
            }
        }
        if (coPassenger) {
            updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
        }else{
            updateTripEndNotification("Calculating your safety score. Hang tight!");
        }
        handleContext(context);
        // activityDetector gets five IN_VEHICLE entries at confidence 80, so its vehicle count
        // starts high right after a start. The false-alarm and stop rules on that window do not
        // fire at once.
        seedActivityWindow();
        initialUseLogged = alertPending;
        CommonMethods.logDriveAnalytics(context, "MotionDetectionService", "Trip_Started",
                String.valueOf(getAverageAcceleration()), "Driving", tripId, "Trip Started");
    }

    private void enterIntermediateStop() {
        // Order matters. determineEndLocation may go straight to Final Stop when the last fix is
        // near a saved place, and stopLogicCount is set to 1 after it, so checkTripStop handles
        // either state. intermediateStopDate times the three-minute rule and becomes tripEndTime.
        driveState = "Intermediate Stop"; //set trip state

        sendSpeedToDriveMode();
        intermediateStopDate = new Date();
        CommonMethods.writeLog(logTag, "\n waiting for 3 min for CALL HANDLING DISABLING");
        determineEndLocation(currentLocation2);
        stopLogicCount = 1;
        driveStartTime = null;
        intermediateStopEndedAt = new Date();
        CommonMethods.logDriveAnalytics(context, "MotionDetectionService", "INTERMEDIATE STOP",
                String.valueOf(getAverageAcceleration()), driveState, tripId, "DRIVING to INTERMEDIATE STOP ");

    }


    private void endIntermediateStop() {
        // Called from both stop states. The mute test reads driveState before it is overwritten
        // with Driving, so only a resume from Final Stop, where the phone was unmuted, mutes
        // again. Cancelling notification 2 removes the trip summary posted at the stop.
        notificationManager.cancel(2);
        if(!coPassenger && !highAccuracy) {
            sendDriveNotification("Calvirio has detected driving and is making your drive safe",
                    this, drivingDecisionTaken.booleanValue());
            Intent intent = new Intent();
            intent.setAction("START_DUMPING_NOTIFICATION");
            intent.putExtra("tripId", tripId);
            intent.putExtra(SplashScreen.chatBotKey, isChatbotOn);
            sendBroadcast(intent);

        }
        if(!highAccuracy && driveState.equalsIgnoreCase("Final Stop") && !coPassenger) {
            muteDevice();
        }
        dumpingActive = false;
        stopLogicCount = 0;
        driveState = "Driving";
        intermediateStopDate = null;
        finalStopDate = null;
        intermediateStopEndedAt = null;
        driveStartTime = new Date();
        sendSpeedToDriveMode();
        CommonMethods.logDriveAnalytics(context, "MotionDetectionService", "Driving",
                String.valueOf(getAverageAcceleration()), driveState, tripId, "INTERMEDIATE STOP to DRIVING");
    }

    private void logSensorProfile() {
        // Debug log of each window's per-label averages. It runs on every activity broadcast.
        CommonMethods.writeLog(logTag, "Device Profile  = " + activityLevel);
        CommonMethods.writeLog(logTag, "IN_VEHICLE = " + activityDetector.getAverageFor("IN_VEHICLE"));
        CommonMethods.writeLog(logTag, "ON_BICYCLE = " + activityDetector.getAverageFor("ON_BICYCLE"));
        CommonMethods.writeLog(logTag, "ON_FOOT = " + activityDetector.getAverageFor("ON_FOOT"));
        CommonMethods.writeLog(logTag, "STILL = " + activityDetector.getAverageFor("STILL"));
        CommonMethods.writeLog(logTag, "INVONB = " + (activityDetector.getAverageFor("IN_VEHICLE") + activityDetector.getAverageFor("ON_BICYCLE")) / 2.0f);


        CommonMethods.writeLog(logTag, "IN_VEHICLE Mid = " + midActivityHistory.getAverageFor("IN_VEHICLE"));
        CommonMethods.writeLog(logTag, "ON_BICYCLE Mid = " + midActivityHistory.getAverageFor("ON_BICYCLE"));
        CommonMethods.writeLog(logTag, "ON_FOOT Mid = " + midActivityHistory.getAverageFor("ON_FOOT"));
        CommonMethods.writeLog(logTag, "STILL Mid = " + midActivityHistory.getAverageFor("STILL"));
        CommonMethods.writeLog(logTag, "INVONB Mid = " + (midActivityHistory.getAverageFor("IN_VEHICLE") + midActivityHistory.getAverageFor("ON_BICYCLE")) / 2.0f);


        CommonMethods.writeLog(logTag, "IN_VEHICLE low = " + currentSession.getAverageFor("IN_VEHICLE"));
        CommonMethods.writeLog(logTag, "ON_BICYCLE low = " + currentSession.getAverageFor("ON_BICYCLE"));
        CommonMethods.writeLog(logTag, "ON_FOOT low = " + currentSession.getAverageFor("ON_FOOT"));
        CommonMethods.writeLog(logTag, "STILL low = " + currentSession.getAverageFor("STILL"));
        CommonMethods.writeLog(logTag, "INVONB low = " + (currentSession.getAverageFor("IN_VEHICLE") + currentSession.getAverageFor("ON_BICYCLE")) / 2.0f);
    }

    private void resetTripVariables() {
        // Last step of the post-trip chain. It clears per-trip counters and flags, then endTrip
        // stops the service.
        CommonMethods.writeLog(logTag, "resetting trip variables");

        highAccuracy = false;
        speedSum = 0;
        speedCount = 0;
        currentLocation2 = null;
        tripDistance = 0;
        tripId = "";
        finalStopDate = null;
        intermediateStopDate = null;
        deviceOnCounter = 0;
        coPassenger = false;
        drivingDecisionTaken = false;
        highestSpeedInTrip = 0;
        callDuration = 0;
        callForwardingRetryCount = 0;
        locationHistory.clear();

        activityCounts.clear();
        activityConfidences.clear();
        endTrip();
    }

    private String buildLocationSummary() {
        // Reports the parking position chosen by checkTripStop as "lat,long", or "NA" if there is
        // none.
        Location location = getCurrentLocation();
        String locationSummary = "NA";
        if (location != null) {
            locationSummary = location.getLatitude() + "," + location.getLongitude();
            CommonMethods.writeLog("Summary location", locationSummary);
        } else {
            CommonMethods.writeLog("Summary location", "NA");
        }

        return locationSummary;
    }

    /**
     * Records SMS that arrive during a drive or stop. Only the first part of the first message in
     * the intent is read, and a null sender drops the message.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        StringBuilder smsBuffer = new StringBuilder();

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("SMSBroadcastReceiver", "Intent recieved: " + intent.getAction());
           if(driveState.equalsIgnoreCase("Driving") || driveState.equalsIgnoreCase("Intermediate Stop")) {
               if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
                   String message = "";
                   Bundle intentExtras = intent.getExtras();
                   if (intentExtras != null) {
                       String name = "";
                       String phoneContact = "";
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                           SmsMessage[] smsMessage = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                           smsBuffer.append("You have Received SMS from ");
                           String number = smsMessage[0].getDisplayOriginatingAddress();
                           if (number == null) return;
                           phoneContact = PhoneUtils.getInstance(context).getContactNameByNumber(number);
                           CommonMethods.writeLog("SMSBroadcastReceiver", "Phonenumber: " + phoneContact);
                           name = phoneContact != null ? phoneContact : number;
                           smsBuffer.append(name);
                           smsBuffer.append("Messsage is ");
                           smsBuffer.append(smsMessage[0].getDisplayMessageBody());
                           message = smsMessage[0].getDisplayMessageBody();
                           CommonMethods.writeLog("SMSBroadcastReceiver", "buffer " + smsBuffer);
                       } else {
                           Object[] pdus = (Object[]) intentExtras.get("pdus");

                           SmsMessage[] msgs = new SmsMessage[pdus.length];
                           for (int i = 0; i < pdus.length; i++) {

                               msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                           }
                           if (msgs.length > -1) {
                               smsBuffer.append("You have Received SMS from ");
                               String number = msgs[0].getDisplayOriginatingAddress();
                               if (number == null) return;
                               phoneContact = PhoneUtils.getInstance(context).getContactNameByNumber(number);
                               smsBuffer.append(phoneContact != null ? phoneContact : number);
                               smsBuffer.append("Messsage is ");
                               smsBuffer.append(msgs[0].getDisplayMessageBody());
                               message = msgs[0].getDisplayMessageBody();
                               CommonMethods.writeLog("SMSBroadcastReceiver", "message recieved from " + msgs[0].getDisplayOriginatingAddress());
                               Toast.makeText(context, "Message recieved: " + smsBuffer, Toast.LENGTH_LONG).show();
                               name = phoneContact != null ? phoneContact : number;

                           }
                       }
                       // The entry's setters carry other data: setPhoneNumber gets the trip id or
                       // "NA", setDisplayName the contact name or number, setPhotoUri the message
                       // body. setFavorite is true when the sender is a contact. Readers of
                       // saveMessage rows must use the same mapping.
                       ContactEntry message_store = new ContactEntry();
                       message_store.setPhoneNumber(!tripId.equalsIgnoreCase("") ? tripId : "NA");
                       message_store.setDisplayName(name);
                       message_store.setPhotoUri(message);
                       CommonMethods.writeLog("SMSBroadcastReceiver", "name " + phoneContact);
                       message_store.setFavorite(phoneContact != null);
                       tripDatabase.saveMessage(message_store);

                       // Pushes fresh state so the drive screen can show the new message.
                       sendSpeedToDriveMode();
                   }
               }
           }
        }
    };

    private double getWeeklyScoreDifference() {
        // Splits all stored trips into the last 7 days, inclusive, and older, then returns the
        // older average minus the recent one. Worked: recent scores 80 and 90 average 85, an older
        // 70 averages 70, giving −15. With no older scores the result is 0.
        Cursor cursor = tripDatabase.getAllTrips();
        Calendar calendarCurrent = Calendar.getInstance();
        Date currentDate = calendarCurrent.getTime();
        CommonMethods.writeLog(logTag, "current date " + currentDate);
        Calendar calendarPrevious = Calendar.getInstance();
        calendarPrevious.add(Calendar.DATE, -7);
        Date previousDate = calendarPrevious.getTime();
        CommonMethods.writeLog(logTag, "last week " + previousDate);

        int recentCount = 0;
        int olderCount = 0;
        double recentTotal = 0;
        double olderTotal = 0;
        double recentAvg = 0;
        double olderAvg = 0;
        double weeklyScoreDifference = 0;

        if (cursor.moveToFirst()) {
            do {
                String timestampStr = cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_START_TIME));
                Date tripDate = new Date(Long.parseLong(timestampStr));
                if (isBetween(tripDate, previousDate, currentDate)) {
                    String scoreStr = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE));
                    if (scoreStr != null) {
                        double score = Double.parseDouble(scoreStr);
                        recentTotal += score;
                        recentCount++;
                    }
                } else {
                    String scoreStr = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE));
                    if (scoreStr != null) {
                        double score = Double.parseDouble(scoreStr);
                        olderTotal += score;
                        olderCount++;
                    }
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        CommonMethods.writeLog(logTag, "weekSafetyScore " + recentTotal);
        CommonMethods.writeLog(logTag, "weekCount " + recentCount);
        CommonMethods.writeLog(logTag, "beforeweekSafetyScore " + olderTotal);
        CommonMethods.writeLog(logTag, "weekCount " + olderCount);

        // The guards on the totals keep an empty bucket from dividing by zero.
        if (recentTotal != 0) {
            recentAvg = recentTotal / recentCount;
        }
        if (olderTotal != 0) {
            olderAvg = olderTotal / olderCount;
            CommonMethods.writeLog(logTag, "avgWeekScore " + recentAvg);
            CommonMethods.writeLog(logTag, "avgbeforeWeekScore " + olderAvg);
            weeklyScoreDifference = olderAvg - recentAvg;
        } else {
            CommonMethods.writeLog(logTag, "no data to process");
        }
        return weeklyScoreDifference;
    }

    private String getDeviceManufacturer() {
        String manufacturerName = Build.MANUFACTURER;
        CommonMethods.writeLog(logTag, "deviceManufacturer :" + manufacturerName);
        return manufacturerName;
    }

    private void ensureNotificationChannel() {
        // Called before each notification is built; the channel id must match the one used by
        // every builder here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_id = "co.calvirio.drivesafe.notification";
            CharSequence channelName = "Calvirio Drive Notification";
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, channelName, importance);
            notificationChannel.setDescription("Calvirio Notification");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setImportance(importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void endTrip() {
        // Order: location and activity updates stop, the notification leaves the foreground,
        // call-state listening ends, both receivers are unregistered, and then their HandlerThread
        // is quit. The completion broadcast carries the two forwarding flags and the trip id
        // before stopSelf.
        stopLocationServices();
        activityClient.removeActivityUpdates(createPendingIntent());
        stopForeground(true);
        // stop call screening, which sends unknown callers to the IVR number
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterOverlayReceiver();
        unregisterSmsReceiver();
        handlerThread.quitSafely();
        Intent tripCompleteIntent = new Intent("TRIP_COMPLETED_BROADCAST");
        tripCompleteIntent.putExtra("forwardingDeactivatedForThisTrip", autoStartEnabled);
        tripCompleteIntent.putExtra("forwardingActivatedForThisTrip", callForwardingInactive);
        tripCompleteIntent.putExtra("trip_id", tripId);
        sendBroadcast(tripCompleteIntent);
        stopSelf();
    }


    private void pushSummaryScreen() {
        CommonMethods.writeLog(logTag, "current state in final stop = " + driveState);
        // Opens the summary only when nothing blocks it: not swiped away, not cab mode, not
        // ringing, not co-passenger, and no call in progress.
        if (dumpingActive || highAccuracy || phoneState == 1 || coPassenger || !callState.equals("idle")) {
            return;
        }

        CommonMethods.writeLog(logTag, "push summary screen from MotionService inside Home button broadcast");

        Intent intent = new Intent(this, OverlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_DRIVEMODE", false);
        bundle.putString("currentstate", driveState);
        bundle.putInt("speedstate", 0);
        bundle.putString("mode", driveMode);
        bundle.putString("TRIP_ID", tripId);
        intent.putExtras(bundle);

        startActivity(intent);
        sendSpeedToDriveMode();
    }

    private void logThreadName() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CommonMethods.writeLog(logTag, "Mainthread");

        } else {
            CommonMethods.writeLog(logTag, Thread.currentThread().getName());
        }
    }

    private void storeTripEvent(int numTrips, String networkType, Boolean status, Boolean age, String machineLearningType, int machineLearningScore, String tripType, int numCalls) {
        // Callers pass call data in order: call duration, number, two flags, "Incoming" or
        // "Outgoing", a speed value, trip id, and the mean speed at ring time, which setScore
        // stores. The current state and the time now are added.
        TripSummary summary = new TripSummary(numTrips, machineLearningType, status, networkType, machineLearningScore, tripType, age);
        summary.setScore(numCalls);
        summary.setSummary(driveState);
        summary.setStartTime(System.currentTimeMillis());
        tripDatabase.saveCallDetails(summary);
    }

    private void startCallForwarding(Context ctx, int max) {
        // Requests forwarding on (max 1) or off (max 2) by launching DummyActivity. It returns
        // early without changing flags when the IVR number is "NA", call handling is off, or the
        // device is roaming.
        CommonMethods.writeLog(logTag, "startDisableCallForwarding");
        if (ivrNumber.equalsIgnoreCase("NA")) {
            CommonMethods.writeLog(logTag, "Not starting call forwarding");
            return;
        }

        if (!callHandlingEnabled) {
            CommonMethods.writeLog(logTag, "Call Handling is off.");
            return;
        }
        if (isNetworkRoaming()) {
            CommonMethods.writeLog(logTag, "User is in Roaming. Not handling his calls");
            return;
        }
        CommonMethods.writeLog(logTag, "Activating/Deactivating call forwarding");

        Intent i = new Intent(ctx, DummyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Activation sets callForwardingInactive and deactivation sets autoStartEnabled; endTrip
        // reports both. The KILL extra tells the activity which to do.
        if (max == 1) {
            callForwardingInactive = true;
            i.putExtra("KILL", "Kill");
            a_2.a(ApplicationClass.getAppContext()).a(
                    new s().a("Forwarding Activated", "True"));
        } else if (max == 2) {
            autoStartEnabled = true;
            i.putExtra("KILL", "Disable");
            a_2.a(ApplicationClass.getAppContext()).a(
                    new s().a("Forwarding Activated", "False"));
        }

        i.putExtra("TRIP_ID", !tripId.equalsIgnoreCase("") ? tripId : "NA");
        // One named operator gets the third IVR number; all others get the first.
        if (operatorName.contains("Jio") || operatorName.contains("jio") || operatorName.contains("JIO")) {
            i.putExtra("IVR_NUMBER", ivrNumber3);

        } else {
            i.putExtra("IVR_NUMBER", ivrNumber);
        }
        i.putExtra("OPERATOR", operatorName);
        ctx.startActivity(i);

        if (operatorName.contains("Jio") || operatorName.contains("jio") || operatorName.contains("JIO")) {

            // For that operator, endCall runs on a Timer thread 7 seconds after the activity is
            // launched.
            Timer timer = new Timer(); //At this line a new Thread will be created
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   MotionDetectionService.this.endCall();
                               }
                           },
                    1000 * 7);
        }
    }

    private void launchKillActivity(Context ctx, int ivrNo, int i) {
        // Like startCallForwarding but without guards or flag changes. ivrNo picks Kill or
        // Disable, and i picks the IVR number: 2 the second, 3 the third, anything else the first.
        Intent tempIntent = new Intent(ctx, DummyActivity.class);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ivrNo == 1) {
            tempIntent.putExtra("KILL", "Kill");
        } else if (ivrNo == 2) {
            tempIntent.putExtra("KILL", "Disable");
        }

        tempIntent.putExtra("TRIP_ID", !tripId.equalsIgnoreCase("") ? tripId : "NA");
        tempIntent.putExtra("OPERATOR", operatorName);
        if (i == 2) {
            tempIntent.putExtra("IVR_NUMBER", ivrNumber2);
        } else if (i == 3) {
            tempIntent.putExtra("IVR_NUMBER", ivrNumber3);
        } else {
            tempIntent.putExtra("IVR_NUMBER", ivrNumber);
        }

        ctx.startActivity(tempIntent);
    }

    private void showOverlayActivity(Context ctx, int i, Boolean driveModeScreenOn, boolean displayEmergencyPopup, String phone) {
        // The parameter driveModeScreenOn shadows the field. The field, set by the overlay over
        // IPC, is checked first, then navigation. Every call in this file passes false for the
        // parameter, so the broadcast branch is not reached from here.
        CommonMethods.writeLog(logTag, "DriveModeScreenState:" + driveModeScreenOn);
        CommonMethods.writeLog(logTag, "i " + i);
        CommonMethods.writeLog(logTag, "drivingDecisiontaken = " + drivingDecisionTaken);
        CommonMethods.writeLog(logTag, "displayEmergencyPopup = " + displayEmergencyPopup);

        if (this.driveModeScreenOn) {
            CommonMethods.writeLog(logTag, "driveModeScreenOn" + this.driveModeScreenOn);
        } else if (navActive) {
            CommonMethods.writeLog(logTag, "Navigation on so dont show overlayactivity");
        } else if (driveModeScreenOn) {
            // The drive mode screen is up, so signal it by broadcast instead
            Intent resultApproval = new Intent();
            if (i == 2) {
                // stop call forwarding
                resultApproval.setAction("DISABLE_CALL_FORWARDING");
            }
            sendBroadcast(resultApproval);
        } else {

            // driveModeScreenOn == false; show Overlay
            Intent overlayActIntent = new Intent(ctx, OverlayActivity.class);
            overlayActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            overlayActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The KILL extra follows i: 1 Kill, 0 Keep, 2 Disable. For 3 no extra is set, and any
            // other value adds REMOVE instead.
            if (i == 1) {
                overlayActIntent.putExtra("KILL", "Kill");
            } else if (i == 0) {
                overlayActIntent.putExtra("KILL", "Keep");
            } else if (i == 2) {
                overlayActIntent.putExtra("KILL", "Disable");
            } else if (i != 3) {
                overlayActIntent.putExtra("REMOVE", "remove");
            }

            overlayActIntent.putExtra("TRIP_ID", !tripId.equalsIgnoreCase("") ? tripId : "NA");
            overlayActIntent.putExtra("IVR_NUMBER", ivrNumber);
            overlayActIntent.putExtra("mode", driveMode);
            overlayActIntent.putExtra("SHOW_DRIVEMODE", true);
            overlayActIntent.putExtra("currentstate", driveState);
            overlayActIntent.putExtra("speedstate", 0);
            overlayActIntent.putExtra("drivingDecisiontaken", drivingDecisionTaken);
            overlayActIntent.putExtra("displayEmergencyPopup", displayEmergencyPopup);
            overlayActIntent.putExtra("phone", phone);
            ctx.startActivity(overlayActIntent);
        }
    }


    private void handleLocationUpdate(CLocation newLocation) {
        // Handles one speed reading, or null for none. Order: log the reading, apply start, stop
        // and restart rules using the mean of the five previous readings, run checkTripStop, then
        // store the reading in the window and totals.
        float currentSpeed = 0;
        if (newLocation != null) {
            newLocation.setMetric(true);
            currentSpeed = newLocation.getSpeed();
        }

        // The integer truncation happens after the comparison, so 60.9 becomes a top speed of 60.
        if (currentSpeed > highestSpeedInTrip) {
            highestSpeedInTrip = (int) currentSpeed;
        }
        Formatter averageFormatter = new Formatter(new StringBuilder());
        // "%5.1f" pads to five characters and the spaces then become zeros, so 7.34 becomes
        // "007.3" and parses back as 7.3. The rounded value is what enters the window, speedSum
        // and the CSV row.
        averageFormatter.format(Locale.US, "%5.1f", currentSpeed);
        averageSpeedText = averageFormatter.toString();
        averageSpeedText = averageSpeedText.replace(' ', '0');
        Calendar calendar = Calendar.getInstance();
        String log = "\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime())
                + ",-,-," + averageSpeedText + "," + String.valueOf(getAverageAcceleration()) + "," + driveState + "," + callHandlingStatus;

        if (newLocation != null) {
            // speedLogIndex cycles 0 to 4, so historyBuffer keeps the five latest fixes.
            String locationInfo = new Date() + "," + newLocation.getSpeed() + "," + newLocation.getLatitude() + "," + newLocation.getLongitude();
            historyBuffer[speedLogIndex] = "" + locationInfo;
            speedLogIndex = (speedLogIndex + 1) % 5;
        }
        appendToCsv(log);

        CommonMethods.writeLog(logTag, log);
        // The mean here covers the five readings before this one. Worked: two readings of 40 with
        // three zeros give 16, which is over 15 and starts a drive from Not Driving or
        // Determining.
        if (getAverageAcceleration() > 15) {
            CommonMethods.writeLog(logTag, "Average velocity: " + getAverageAcceleration());
            if (driveState.equalsIgnoreCase("Not Driving") || driveState.equalsIgnoreCase("Determining")) {
                CommonMethods.writeLog(logTag, "Average velocity when current state is !NotDriving: " + getAverageAcceleration());
                dumpingActive = false;
                intermediateStopDate = null;
                finalStopDate = null;
                stopLogicCount = 0;
                driveState = "Driving";
                sendSpeedToDriveMode();
                // As on the activity path, driveStartTime marks only a drive resumed after a stop.
                if (tripId == "") {
                    startTrip();
                } else {
                    driveStartTime = new Date();
                }
            }
        }

        // Requires sampleCount 1, so this rule waits for five readings. A mean of 1 or less then
        // enters an Intermediate Stop, with the last fix saved as the parking position first.
        if (driveState.equalsIgnoreCase("Driving") && getAverageAcceleration() <= 1 && sampleCount == 1) {
            CommonMethods.writeLog(logTag, "went to summary screen from location update method");
            currentLocation = currentLocation2;
            enterIntermediateStop();
        }

        // Uses the current reading, not the mean: a single reading over 10 resumes the drive from
        // either stop state.
        if ((driveState.equalsIgnoreCase("Intermediate Stop") || driveState.equalsIgnoreCase("Final Stop")) && Float.parseFloat(averageSpeedText) > 10.0) {
            // restart drive
            CommonMethods.writeLog(logTag, "restarting drive from final/intermediate through gps");
            endIntermediateStop();
        }

        checkTripStop();

        // The reading goes into the window last, so it first affects decisions on the next
        // reading.
        accelValues[accelIndex] = Float.parseFloat(averageSpeedText);
        if (accelIndex == 4)
            sampleCount = 1;
        accelIndex = (accelIndex + 1) % 5;

        speedSum += Float.parseFloat(averageSpeedText);
        speedCount++;
        if (driveState.equalsIgnoreCase("Driving") || driveState.equalsIgnoreCase("Intermediate Stop") || driveState.equalsIgnoreCase("Final Stop"))
            sendSpeedToDriveMode();
        if (driveState.equals("Intermediate Stop") || driveState.equals("Final Stop")) {
            CommonMethods.writeLog(logTag, "clearing chat sessiontimemap");
            // While stopped, pending chat sessions kept by NotificationReceiver are cleared.
            if (NotificationReceiver.pendingByKey != null) {
                NotificationReceiver.pendingByKey.clear();
            }
        }
    }

    private void storeUsageRecord(String routeKey, long timestamp) {
        // The second argument is a duration in seconds, 0 for unlock rows. The row also stores the
        // trip id, the mean speed and the state. scoreTrip scores rows by these same route-key
        // strings.
        CommonMethods.writeLog(logTag, "Store Usage : start");
        LogEntry logData = new LogEntry();
        logData.setCode(routeKey);
        logData.setMessage(tripId);
        logData.setTimestamp(timestamp);
        logData.setLevel((int) getAverageAcceleration());
        logData.setEnabled(false);
        logData.setDetail(driveState);
        DatabaseHandler.getInstance(this).savePhoneUsage(logData);
        CommonMethods.writeLog(logTag, "Store Usage : end");
    }

    private void sendSummaryNotification(String message, Context ctx) {
        // The displayed text comes from buildDriveNotification's SUMMARY_NOTIFICATION branch: the
        // missed important calls and messages gathered by populateNotificationData, or a greeting
        // by hour. Tapping opens the summary for this trip.
        CommonMethods.writeLog(logTag, "sendSummaryNotification");

        Intent summaryIntent = new Intent(ctx, OverlayActivity.class);
        summaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_DRIVEMODE", false);
        bundle.putString("currentstate", driveState);
        bundle.putInt("speedstate", 0);
        bundle.putString("mode", driveMode);
        bundle.putString("TRIP_ID", tripId);
        summaryIntent.putExtras(bundle);

        PendingIntent pi;
        Bitmap icon;
        ensureNotificationChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(ctx.getResources(), R.mipmap.ic_launcher, ctx.getTheme())).getBitmap();
            // Request code 101 with the same OverlayActivity target is also used by
            // sendDriveNotification. Under FLAG_UPDATE_CURRENT, the later call's extras replace
            // the earlier ones in the shared PendingIntent.
            pi = PendingIntent.getActivity(ctx, 101, summaryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(ctx.getResources(), R.mipmap.ic_launcher, null)).getBitmap();
            pi = PendingIntent.getActivity(ctx, 101, summaryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        String longMessage = buildDriveNotification("SUMMARY_NOTIFICATION");

        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(ctx, "co.calvirio.drivesafe.notification")
                .setSmallIcon(R.mipmap.notification_icon).setLargeIcon(icon)
                .setContentTitle("Calvirio").setContentText(longMessage)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(longMessage)).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(pi);

        // Id 2 is the summary slot; endIntermediateStop, startDumping and DRIVING_DECISION_TAKEN
        // cancel it.
        notificationManager.notify(2, builder1.build());
    }

    private void sendDriveNotification(String message, Context ctx, boolean drivingDecision) {
        // Replaces the ongoing notification (id 1) with the drive text. The text comes from
        // buildDriveNotification: navigation wording while navActive, otherwise normal wording.
        // Tapping opens the drive-mode overlay for this trip.
        CommonMethods.writeLog(logTag, "sendDriveNotification");
        Intent intent1 = new Intent(ctx, OverlayActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("KILL", "Keep");

        intent1.putExtra("TRIP_ID", !tripId.equalsIgnoreCase("") ? tripId : "NA");
        intent1.putExtra("IVR_NUMBER", ivrNumber);
        intent1.putExtra("mode", driveMode);
        intent1.putExtra("SHOW_DRIVEMODE", true);
        intent1.putExtra("currentstate", driveState);
        intent1.putExtra("speedstate", 0);
        intent1.putExtra("drivingDecisiontaken", drivingDecision);
        intent1.putExtra("displayEmergencyPopup", false);
        intent1.putExtra("phone", "");

        PendingIntent pendingIntent;
        Bitmap icon;

        ensureNotificationChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(ctx.getResources(), R.mipmap.ic_launcher, ctx.getTheme())).getBitmap();
            pendingIntent = PendingIntent.getActivity(ctx, 101, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(ctx.getResources(), R.mipmap.ic_launcher, null)).getBitmap();
            pendingIntent = PendingIntent.getActivity(ctx, 101, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        String longMessage;

        if (navActive) {
            longMessage = buildDriveNotification("NAVIGATION_DRIVE_NOTIFICATION");

        } else {
            longMessage = buildDriveNotification("NORMAL_DRIVE_NOTIFICATION");
        }
        CommonMethods.writeLog(logTag, "message :" + longMessage);

        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(ctx, "co.calvirio.drivesafe.notification")
                .setSmallIcon(R.mipmap.notification_icon).setLargeIcon(icon)
                .setContentTitle("Calvirio").setContentText(longMessage)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(longMessage)).setAutoCancel(false).setOngoing(true).setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(pendingIntent);

        notificationManager.notify(1, builder1.build());

    }

    private void handleNoUpdateTimeout(int milliSeconds, String state) {

        Boolean checkVal = isNoRecentUpdate(milliSeconds);
        CommonMethods.writeLog(logTag, "checkVal :" + checkVal);
        if (checkVal) {
            CommonMethods.writeLog(logTag, "stopTripForNoUpdates :" + state);
            if (state.equalsIgnoreCase("Final Stop")) {
                CommonMethods.writeLog(logTag, "Ending Trip : no update scenario");
                // Backdating by twelve minutes makes getMinutesBetween give 13, which passes
                // checkTripStop's 11-minute end rule immediately.
                finalStopDate = new Date(new Date().getTime() - (60 * 1000 * 12));
                checkTripStop();
            } else if (state.equalsIgnoreCase("Driving")) {
                CommonMethods.writeLog(logTag, "\nCALL HANDLING DISABLED and moved to final stop");
                if (!highAccuracy && !coPassenger) {
                    unMuteDevice();
                }
                // stopLogicCount must be 1 here, or checkTripStop below would skip the end rule.
                driveState = "Final Stop";
                stopLogicCount = 1;
                sendSpeedToDriveMode();
                finalStopDate = new Date(new Date().getTime() - (60 * 1000 * 12));
                CommonMethods.writeLog(logTag, " new disablecallfrwdstart :" + finalStopDate);
                sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION"));

                if (coPassenger) {
                    updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                } else {
                    updateTripEndNotification("Calculating your safety score. Hang tight!");
                }
                if (!highAccuracy && !coPassenger) {
                    activityCounts.clear();
                    activityConfidences.clear();
                    populateNotificationData();
                    sendSummaryNotification("Your trip has ended. Tap to see your Trip Summary", this);
                }
                CommonMethods.writeLog(logTag, "dumping notification sent");
                checkTripStop();
            }
        }
    }

    private void updateTripEvent(int maxAccel, String netType, Boolean networkStatus, Boolean freeze, String machineLearningType, int machineLearningScore, String tripType, int numTrips) {
        TripSummary summary = new TripSummary(maxAccel, machineLearningType, networkStatus, netType, machineLearningScore, tripType, freeze);

        summary.setScore(numTrips);
        summary.setSummary(driveState);
        tripDatabase.updateCallDetails(summary);
    }

    private void sendMediaKeyPress(int keyCode) {
        // Sends a full key press, down then up. From KitKat the events go through AudioManager;
        // older releases send an ordered ACTION_MEDIA_BUTTON broadcast.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audioManager.dispatchMediaKeyEvent(keyEvent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            context.sendOrderedBroadcast(intent, null);
        }
        keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audioManager.dispatchMediaKeyEvent(keyEvent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            context.sendOrderedBroadcast(intent, null);
        }
    }

    public static boolean isAirplaneModeOn(Context context) {
        boolean isAirplaneMode;
        // Airplane mode moved from Settings.System to Settings.Global in Jelly Bean MR1; an
        // unreadable value counts as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        else
            isAirplaneMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        return isAirplaneMode;
    }


    private boolean isNoRecentUpdate(int minutes) {

        // True only when every non-null source is older than the limit; both null gives false.
        // Worked, with limit 10: activity 12 minutes ago gives 13, location 3 minutes ago gives 4,
        // so the result is false.
        Boolean result = false;

        CommonMethods.writeLog(logTag, "lastActivityUpdate :" + lastActivityTime);
        CommonMethods.writeLog(logTag, "lastLocationUpdate :" + lastLocationTime);

        if (lastActivityTime != null && lastLocationTime != null) {
            result = getMinutesBetween(lastActivityTime, new Date()) > minutes && getMinutesBetween(lastLocationTime, new Date()) > minutes ? true : false;
        } else if (lastActivityTime == null && lastLocationTime != null) {
            result = getMinutesBetween(lastLocationTime, new Date()) > minutes ? true : false;
        } else if (lastActivityTime != null && lastLocationTime == null) {
            result = getMinutesBetween(lastActivityTime, new Date()) > minutes ? true : false;
        }

        return result;
    }

    private void runAsyncTask(String s) {

        CommonMethods.writeLog(logTag, "callAsync :" + s);

        // runAsyncTask is the only dispatcher for the chain's three steps. Each step is started
        // again from the callback of the step before it.
        switch (s) {
            case "ASYNC_SENDTRIPDATA": {

                tripDataTask = new SendTripDataAsyncTask();
                tripDataTask.listener = this;
                tripDataTask.execute(new Pair(context, tripId));

                break;
            }
            case "ASYNC_UPLOADDATAFILE": {
                uploadSensorFile(tripId);
                break;
            }
            case "ASYNC_UPDATESAFETYSCORETOSERVER": {
                // A co-passenger trip skips the safety-score update and goes straight to sending
                // trip data.
                if (!coPassenger) {
                    updateSafetyScore(lastSafetyScore);
                } else {

                    runAsyncTask(sendTripDataTask);
                    CommonMethods.writeLog(logTag, "removing async task : manual override");
                }
                break;
            }
        }

    }

    private void appendToCsv(String locationDetails) {
        try {
            FileOutputStream outputStream = null;
            String path = getExternalFilesDir(null).getAbsolutePath();
            // Rows go to Acc_Data_<fileIndex>.csv in the app's external files directory. If that
            // directory is unavailable, the exception is caught below and the row is lost.
            File file = new File(path + "/" + accDataPrefix + String.valueOf(fileIndex) + ".csv");

            if (!file.exists()) {
                file.createNewFile();
            } else if ((file.length() / 1048576) >= 100) {
                // roll over to a new file once the current one reaches 100 MB
                fileIndex = fileIndex + 1;
                // The row goes to the next file even if it too is already full. Worked: after a
                // restart with files 0 and 1 both over 100 MB, the first row lands in file 1 and
                // the second in file 2.
                file = new File(path + "/" + accDataPrefix + String.valueOf(fileIndex) + ".csv");
                file.createNewFile();
            }

            // Append mode. Callers start rows with "\n" and this method adds another, so rows in
            // the file are separated by an empty line.
            outputStream = new FileOutputStream(file, true);

            OutputStreamWriter oStreamWriter = new OutputStreamWriter(outputStream);
            try {
                oStreamWriter.append(locationDetails);
                oStreamWriter.append("\n");

                oStreamWriter.close();
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            CommonMethods.writeLog(logTag, "Failed to append trip data: " + e);
        }
    }

    private void updateTripEndNotification(String message) {
        // Replaces the ongoing notification (id 1) with a progress message that opens
        // HomeActivity. Its PendingIntent also uses request code 101 but targets a different
        // component, so it stays separate from the OverlayActivity one.
        CommonMethods.writeLog(logTag, "modifyNotificationTripEnd");

        PendingIntent pendingIntent;
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ensureNotificationChannel();

        Bitmap icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, getTheme())).getBitmap();
            pendingIntent = PendingIntent.getActivity(this, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else
        {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null)).getBitmap();
            pendingIntent = PendingIntent.getActivity(this, 101, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }


        CommonMethods.writeLog(logTag, "message :" + message);
        android.support.v4.app.NotificationCompat.Builder builder =
                new android.support.v4.app.NotificationCompat.Builder(this, "co.calvirio.drivesafe.notification")
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setLargeIcon(icon)
                        .setContentTitle("Calvirio")
                        .setContentText(message)
                        .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setContentIntent(pendingIntent);

        notificationManager.notify(1, builder.build());
    }

    public long getMinutesBetween(Date s2, Date s) {

        long different = 0;
        // A null on either side gives 0. Otherwise a minute is always added; a start after the
        // end, such as −30 s, still gives 1. The printf line writes the breakdown to standard
        // output.
        if (s2 != null && s != null) {
            different = s.getTime() - s2.getTime();
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;

            long elapsedSeconds = different / secondsInMilli;

            System.out.printf(
                    "%d days, %d hours, %d minutes, %d seconds%n",
                    elapsedDays,
                    elapsedHours, elapsedMinutes, elapsedSeconds);

            // Whole minutes of the gap, days included, plus the started minute, so 90 seconds
            // gives 2, 2 h 5 min gives 126, and 25 h 5 min gives 1506.
            different = elapsedDays * 24 * 60 + elapsedHours * 60 + elapsedMinutes + 1;
        }
        return different;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public IVRCallDetailsBean buildIvrCallDetails(String source, String destination) {
        // The trip id becomes "NA" before a trip exists. The user uid comes from the trip
        // database.
        IVRCallDetailsBean ivrCallDetails = new IVRCallDetailsBean();
        ivrCallDetails.setFromNumber(source);
        ivrCallDetails.setToNumber(destination);
        ivrCallDetails.setTripId(!tripId.equalsIgnoreCase("") ? tripId : "NA");
        ivrCallDetails.setUid(tripDatabase.getUserUid());
        return ivrCallDetails;

    }


    public void sendIvrCallDetails(IVRCallDetailsBean ivrCallDetails) {
        // Keeps the record in a field so onPushResult can resend it on failure. Each send
        // increments ivrCallCount.
        this.ivrCallDetails = ivrCallDetails;
        ivrCallTask = new PushIVRCallAsyncTask();
        ivrCallTask.listener = this;
        ivrCallTask.execute(new Pair(context, ivrCallDetails));
        ivrCallCount++;
    }

    public void updateSafetyScore(int currentScore) {

        // Averages every scored trip, including the current one, and stores the result against the
        // user. It then stores the weekly difference and starts the UserDataTask upload, whose
        // callback continues the chain.
        Cursor cursor = tripDatabase.getScoredTrips();
        int Week = 1;
        int prev_safety_score = 0;
        int safetyScore;
        if (cursor != null)
            Week = cursor.getCount();
        CommonMethods.writeLog(logTag, "" + Week);
        if (cursor.moveToFirst()) {
            do {
                safetyScore = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE)));
                String string = cursor.getString(cursor.getColumnIndex(DatabaseHandler.IS_COPASSENGER));
                CommonMethods.writeLog(logTag, "Is Copassenger: " + string);

                prev_safety_score += safetyScore;
                CommonMethods.writeLog(logTag, "" + prev_safety_score);
                CommonMethods.writeLog(logTag, "" + safetyScore);

            } while (cursor.moveToNext());
        }
        cursor.close();

        // scoreTrip has already stored the current trip's score, so the cursor holds it. Each score
        // is scaled down by 10. For stored scores 80, 90 and 70, this gives 240 / (3 * 10) = 8.0.
        double safetyScore2 = (double) prev_safety_score / (Week * 10.0D);
        CommonMethods.writeLog(logTag, "OverAllSafetyScore: " + safetyScore2);


        String userUid = tripDatabase.getUserUid();
        // "##.#" keeps one decimal with half-even rounding and drops a trailing zero: 8.0 is
        // stored as "8" and 7.25 as "7.2".
        DecimalFormat round = new DecimalFormat("##.#");

        tripDatabase.updateSafetyScore(userUid, round.format(safetyScore2));


        double weekSafetyScore = getWeeklyScoreDifference();
        tripDatabase.updateWeekSafetyScore(userUid, round.format(weekSafetyScore));
        uploadTripData();
    }

    public void notifyImportantContact(int code, String location) {
        // The second argument carries the caller's number. If a contact matches it, it is replaced
        // by that contact's display name, and the IVR number is saved as a contact named "<name>:
        // Important". It does nothing without contacts permissions or on two named manufacturers.
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED)) {


            CommonMethods.writeLog(logTag, "inside updateContact contact");
            String manufacturer = CommonMethods.getDeviceManufacturer();
            if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("LeMobile")) {
                CommonMethods.writeLog(logTag, "xiaomi/LeMobile found");
            } else {
                CommonMethods.writeLog(logTag, "Name:" + location);
                CommonMethods.writeLog(logTag, "number:" + location);

                Cursor cursor = null;
                try {
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(location));
                    cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        location = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // createContact adds nothing if a contact with the IVR number still exists.
                // CallStateListener therefore calls deleteContact first, so the label names the
                // most recent screened caller.
                createContact(ivrNumber, location + ": Important");
                return;
            }
        }
    }

    public void handleContext(Context context) {

    }


    public void onLocationChanged(Location location) {
        // Fixes are ignored in Not Driving. During Determining and the later states, each fix more
        // accurate than 25 m updates the distance and position and is passed to
        // handleLocationUpdate.
        if (location != null) {
            CommonMethods.writeLog(logTag, "onLocationChanged");

            if (!driveState.equalsIgnoreCase("Not Driving")) {
                float locationDistance = 0;
                CommonMethods.writeLog(logTag, "xx- Accuracy: " + location.getAccuracy());
                CommonMethods.writeLog(logTag, "xx- getLatitude value = " + location.getLatitude());
                CommonMethods.writeLog(logTag, "xx- getLongitude value = " + location.getLongitude());

                if (Float.valueOf(location.getAccuracy()) > 25) {
                    CommonMethods.writeLog(logTag, "onLocationChanged :Ignoring this reading");
                    return;
                } else {
                    // lastLocationTime is the fix's own timestamp, which the activity handler
                    // compares against the device clock.
                    lastLocationTime = new Date(location.getTime());
                    String locationProvider = location.getProvider();
                    CommonMethods.writeLog(logTag, "onLocationChanged :Provider - " + locationProvider);

                    if (currentLocation2 != null) {
                        locationDistance = currentLocation2.distanceTo(location);
                    }
                    CommonMethods.writeLog(logTag, "xx- locationDistance value = " + locationDistance);
                    CommonMethods.writeLog(logTag, "xx- getSpeed value = " + location.getSpeed());
                    // The first accepted fix of the trip sets the start location and
                    // firstLocation.
                    if (currentLocation2 == null) {
                        firstLocation = location;
                        tripStartLocation = String.valueOf(location.getLatitude() + "," + location.getLongitude());
                        currentLocation2 = location;
                        currentLocation3 = location;
                        locationHistory.add(tripStartLocation);

                    } else {
                        String locationText = String.valueOf(location.getLatitude() + "," + location.getLongitude());
                        locationHistory.add(locationText);
                        // Jumps of 100 m or more between accepted fixes are left out of tripDistance.
                        if (locationDistance < 100) {
                            // Compound assignment truncates into the int field, so a 30.7 m step
                            // adds 30. At the 1-second fastest interval, a 100 m step would mean
                            // 360 km/h.
                            tripDistance += locationDistance;
                        }
                        currentLocation2 = location;
                        currentLocation3 = location;

                    }
                    /*
                     * set the current location of user
                     */
                    CLocation myLocation = new CLocation(location, true);
                    String locationDetails = new Date() + "," + location.getLongitude() + "," + location.getLongitude() + "," + location.getAccuracy() + "," + location.getSpeed() + "," + driveState;

                    // CLocation wraps the fix with its metric flag set before the speed logic
                    // runs.
                    handleLocationUpdate(myLocation);
                }
            }
        }
    }

    /**
     * Computes the trip's safety score from speed, phone usage and calls,
     * stores it and starts the upload to the server.
     */
    void scoreTrip(String currentTripId) {

        // Starts from 75, adds or subtracts points per rule, then clamps the result to 30..97.
        // Worked: top speed 55 (+2), no phone-use rows (+15), no calls (+5) and 12 screen-ons (−1)
        // give 96.
        int score = 75;
        int phoneScrollingInDrive = 0;
        int phoneTextingInDrive = 0;

        int timeOut = 0;
        try {
            timeOut = Settings.System.getInt

                    (context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT)/1000;

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        CommonMethods.writeLog(logTag, "Timeout: "+timeOut);
        CommonMethods.writeLog(logTag, "deviceOnCounter = "+deviceOnCounter);

        int safetyScore = score;
        // Top-speed bands: 60 or less adds 2, 61–79 takes 1, 80 or more takes 2. The value is an
        // int, so it falls in exactly one band.
        if (highestSpeedInTrip>60 && highestSpeedInTrip<80) {
            safetyScore = safetyScore - 1;

            CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                    "highestSpeedInTrip>80 - safetyScore = safetyScore - 2;");
        }
        if (highestSpeedInTrip>=80) {
            safetyScore = safetyScore - 2;

            CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                    "highestSpeedInTrip>=80 - safetyScore = safetyScore - 2;");
        }
        if (highestSpeedInTrip<=60) {
            safetyScore = safetyScore + 2;

            CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                    "highestSpeedInTrip<=70 - safetyScore = safetyScore + 2;");
        }

        // One phone-use row can hit several rules below: one for its APP_USED kind, plus the
        // scrolling and texting rules. A null cursor or an empty one adds 15 instead. USE_TIME and
        // SPEED must hold numeric text.
        Cursor c1 = tripDatabase.getPhoneUsageForTrip(currentTripId);
        int totalPhoneUse = 0;
        if (c1 != null) {
            if (c1.moveToFirst()) {
                do {

                    String key_current_state, key_app_used, useTime, key_speed;
                    boolean is_scrolling, is_texting;
                    key_app_used = c1.getString(c1.getColumnIndex(DatabaseHandler.APP_USED));
                    useTime = c1.getString(c1.getColumnIndex(DatabaseHandler.USE_TIME));
                    key_current_state = c1.getString(c1.getColumnIndex(DatabaseHandler.KEY_CURRENT_STATE));
                    key_speed = c1.getString(c1.getColumnIndex(DatabaseHandler.SPEED));
                    int speedInt = Integer.parseInt(key_speed);

                    int useTimeInt = Integer.parseInt(useTime);
                    int isScrolling = c1.getInt(c1.getColumnIndex(DatabaseHandler.KEY_IS_SCROLLING));
                    int isTexting = c1.getInt(c1.getColumnIndex(DatabaseHandler.KEY_IS_TEXTING));
                    if (isScrolling > 0) {
                        is_scrolling = true;
                    } else {
                        is_scrolling = false;
                    }
                    if (isTexting > 0) {
                        is_texting = true;
                    } else {
                        is_texting = false;
                    }

                    // An unlock at a stop earns 2 and an unlock while driving costs 2. Both add
                    // their USE_TIME to totalPhoneUse.
                    if (key_app_used.equalsIgnoreCase("PHONE_UNLOCKED_AT_IS")) {

                        totalPhoneUse = totalPhoneUse + useTimeInt;
                        safetyScore = safetyScore + 2;
                        
                        CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                "PHONE_UNLOCKED_AT_IS " +
                                "-safetyScore = safetyScore + 1;");
                    }
                    if (key_app_used.equalsIgnoreCase("PHONE_UNLOCKED_AT_DRIVING")) {
                        totalPhoneUse = totalPhoneUse + useTimeInt;
                        safetyScore = safetyScore - 2;
                        
                        CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                "PHONE_UNLOCKED_AT_DRIVING " +
                                "-safetyScore = safetyScore - 2;");
                    }

                    // Drive-use bands: under 10 s costs 1, 10–19 s costs 2, 20 s or more costs 3.
                    // Worked: 25 s of use while driving costs 3.
                    if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_DRIVE")) {

                        totalPhoneUse = totalPhoneUse + useTimeInt;
                        
                        if (useTimeInt<10) {
                            safetyScore = safetyScore - 1;
                            
                            CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                    "PHONE_USED_AT_DRIVE " +
                                    "-useTimeInt < 10 - safetyScore = safetyScore - 1;");
                        } else
                            if (useTimeInt>=10 && useTimeInt<20) {
                                
                                safetyScore = safetyScore - 2;
                                
                                CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                        "PHONE_USED_AT_DRIVE " +
                                        "-useTimeInt > 10 && useTimeInt <20 " +
                                        "- safetyScore = safetyScore - 2;");
                            } else
                                if (useTimeInt>=20) {
                                safetyScore = safetyScore - 3;
                                
                                CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                        "PHONE_USED_AT_DRIVE " +
                                        "- useTimeInt >20 " +
                                        "- safetyScore = safetyScore - 3;");
                            }
                    }
                    // Short use at a stop, under 60 s, earns 2. Longer stop use neither scores nor
                    // counts toward totalPhoneUse.
                    if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_IS") && useTimeInt < 60) {
                        totalPhoneUse = totalPhoneUse + useTimeInt;

                        safetyScore = safetyScore + 2;
                        
                        CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                "PHONE_USED_AT_IS " +
                                "- useTimeInt < 60 " +
                                "- safetyScore = safetyScore + 1;");
                    }
                    // This uses the same bands as PHONE_USED_AT_DRIVE_FROM_START: short use adds
                    // 3, 15 up to 60 subtracts 1, and 60 or more subtracts 2.
                    if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_DRIVE_FROM_IS")) {
                        totalPhoneUse = totalPhoneUse + useTimeInt;
                        
                        if (useTimeInt<15) {
                            safetyScore = safetyScore + 3;
                            
                            CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                    "PHONE_USED_AT_DRIVE_FROM_IS " +
                                    "- useTimeInt < 15 " +
                                    "- safetyScore = safetyScore + 2;");
                        } else
                            if (useTimeInt>=15 && useTimeInt<60) {
                                safetyScore = safetyScore - 1;
                                
                                CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                        "PHONE_USED_AT_DRIVE_FROM_IS " +
                                        "- useTimeInt > 15 && useTimeInt <60 " +
                                        "- safetyScore = safetyScore - 1;");
                            } else
                                if (useTimeInt>=60) {
                                    safetyScore = safetyScore - 2;
                                    
                                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                            "PHONE_USED_AT_DRIVE_FROM_IS " +
                                            "- useTimeInt >60 " +
                                            "- safetyScore = safetyScore - 2;");
                                }

                    }
                    if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_DRIVE_FROM_START")) {

                        totalPhoneUse = totalPhoneUse + useTimeInt;

                        if (useTimeInt<15) {
                            safetyScore = safetyScore + 3;
                            
                            CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                    "PHONE_USED_AT_DRIVE_FROM_START " +
                                    "- useTimeInt < 15 " +
                                    "- safetyScore = safetyScore + 2;");
                        } else
                            if (useTimeInt>=15 && useTimeInt<60) {
                                safetyScore = safetyScore - 1;
                                
                                CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                        "PHONE_USED_AT_DRIVE_FROM_START " +
                                        "- useTimeInt > 15 && useTimeInt <60 " +
                                        "- safetyScore = safetyScore - 1;");
                            } else
                                if (useTimeInt>=60) {
                                    safetyScore = safetyScore - 2;
                                    
                                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                            "PHONE_USED_AT_DRIVE_FROM_START " +
                                            "- useTimeInt > 60 " +
                                        "- safetyScore = safetyScore - 2;");
                                }
                    }
                    // Use from driving into a stop: under 10 s earns 2, 10–19 s costs 1, 20–59 s
                    // costs 2, 60 s or more costs 3.
                    if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_IS_FROM_DRIVE")) {
                        totalPhoneUse = totalPhoneUse + useTimeInt;
                        
                        if (useTimeInt>=10 && useTimeInt<20) {
                            safetyScore = safetyScore - 1;
                            
                            CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                    "PHONE_USED_AT_IS_FROM_DRIVE " +
                                    "- useTimeInt > 10 && useTimeInt <20 " +
                                    "- safetyScore = safetyScore - 1;");
                        } else
                            if (useTimeInt>=20 && useTimeInt<60) {
                                
                                safetyScore = safetyScore - 2;
                                
                                CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                        "PHONE_USED_AT_IS_FROM_DRIVE " +
                                        "- useTimeInt > 20 && useTimeInt <60 " +
                                        "- safetyScore = safetyScore - 2;");
                            } else
                                if (useTimeInt>=60) {
                                    safetyScore = safetyScore - 3;
                                    
                                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                            "PHONE_USED_AT_IS_FROM_DRIVE " +
                                            "- useTimeInt >60 " +
                                            "- safetyScore = safetyScore - 3;");
                                } else
                                    if (useTimeInt<10) {
                                    safetyScore = safetyScore + 2;
                                    
                                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                            "PHONE_USED_AT_IS_FROM_DRIVE " +
                                            "- useTimeInt< 10 " +
                                            "- safetyScore = safetyScore + 2;");
                                }

                    }
                    // Any use between trip start and a stop costs a flat 5, whatever its length.
                    if (key_app_used.equalsIgnoreCase("PHONE_USED_AT_IS_FROM_START")) {
                        totalPhoneUse = totalPhoneUse + useTimeInt;

                        safetyScore = safetyScore - 5;
                        
                        CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                "PHONE_USED_AT_IS_FROM_START " +
                                "-safetyScore = safetyScore - 5");
                    }
                    // Scrolling during Driving or a stop adds to phoneScrollingInDrive. Only
                    // scrolling while Driving costs points: up to 10 s 1, 11–20 s 2, over 20 s 3.
                    if (is_scrolling) {
                        if (key_current_state.equalsIgnoreCase("Driving") ||
                                key_current_state.equalsIgnoreCase("Intermediate Stop")) {
                            phoneScrollingInDrive = phoneScrollingInDrive + useTimeInt;
                        }
                        if (key_current_state.equalsIgnoreCase("Driving")) {

                            if (useTimeInt <= 10) {
                                safetyScore = safetyScore - 1;
                                
                                CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                        "Scrolling " +
                                        "-useTimeInt <= 10 " +
                                        "- safetyScore = safetyScore - 1;");
                            } else
                                if (useTimeInt <= 20 && useTimeInt > 10) {
                                safetyScore = safetyScore - 2;
                                    
                                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                            "Scrolling " +
                                            "-useTimeInt <= 20 && useTimeInt>10 " +
                                            "- safetyScore = safetyScore - 2;");
                            } else
                                    if (useTimeInt > 20) {
                                safetyScore = safetyScore - 3;
                                    
                                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                            "Scrolling " +
                                            "-useTimeInt > 20 " +
                                            "- safetyScore = safetyScore - 5;");
                            }
                        } else {
                            
                            CommonMethods.writeLog(logTag, "reading at signal or at final stop");
                        }

                    }
                    // Texting during Driving or a stop adds to phoneTextingInDrive. While Driving,
                    // a SPEED value of 1, 2 or 3 costs that many points; 0 and other values cost
                    // none.
                    if (is_texting) {
                        if (key_current_state.equalsIgnoreCase("Driving") || key_current_state.equalsIgnoreCase("Intermediate Stop")) {
                            phoneTextingInDrive = phoneTextingInDrive + useTimeInt;
                        }
                        if (key_current_state.equalsIgnoreCase("Driving")) {

                            if (speedInt == 0) {
                                
                                CommonMethods.writeLog(logTag, "texting at signal or at IS stop");
                            }
                            else if (speedInt == 1) {
                                safetyScore = safetyScore - 1;
                                
                                CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                        "isTexting " +
                                        "-state == 1 " +
                                        "- safetyScore = safetyScore - 1;");
                            }
                            else if (speedInt == 2) {
                                safetyScore = safetyScore - 2;
                                
                                CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                        "isTexting " +
                                        "-state == 2 " +
                                        "- safetyScore = safetyScore - 2;");
                            }
                            else if (speedInt == 3) {

                                safetyScore = safetyScore - 3;
                                
                                CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                                        "isTexting " +
                                        "-state == 3 " +
                                        "- safetyScore = safetyScore - 3;");
                            }
                        } else {
                            
                            CommonMethods.writeLog(logTag, "texting at signal or at final stop");
                        }

                    }

                } while (c1.moveToNext());

            } else {
                // A trip with no phone-use rows gets the 15-point bonus.
                int score_temp = 15;

                safetyScore = safetyScore + score_temp;
                
                CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                        "No Phone Usage " +
                        "- safetyScore = safetyScore + 3;");
            }
        } else {
            int score_temp = 15;

            safetyScore = safetyScore + score_temp;
            
            CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                    "No Phone Usage " +
                    "- safetyScore = safetyScore + 3;");
        }
        if (c1 != null) {
            c1.close();
        }
        // Call rows are scored rule by rule, and one call can hit several rules. No call rows at
        // all adds 5. CALL_DURATION, SPEED and KEY_CALL_RECEIVED_AT must hold numeric text.
        int totalCallDuration = 0;
        int score_temp;
        Cursor c2 = tripDatabase.getCallsForTrip(currentTripId);
        if (c2.moveToFirst()) {
            do {
                String key_call_io, key_search_string, current_speed, received_time, outgoing_phone_num, key_current_state;
                int callDurationInt;
                boolean isCallDisconnected, isCallDialed;
                boolean isCallMissed;
                int key_call_received_at, speedDiff, speed;
                key_call_io = c2.getString(c2.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                callDurationInt = Integer.parseInt(c2.getString(c2.getColumnIndex(DatabaseHandler.CALL_DURATION)));
                current_speed = c2.getString(c2.getColumnIndex(DatabaseHandler.SPEED));
                speed = Integer.parseInt(current_speed);
                received_time = c2.getString(c2.getColumnIndex(DatabaseHandler.CALL_TIME));
                outgoing_phone_num = c2.getString(c2.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                int mDisconnect = c2.getInt(c2.getColumnIndex(DatabaseHandler.IS_DISCONNECTED));
                if (mDisconnect > 0) {
                    isCallDisconnected = true;
                } else {
                    isCallDisconnected = false;
                }
                int isMissed = c2.getInt(c2.getColumnIndex(DatabaseHandler.KEY_IS_CALL_MISSED));
                if (isMissed > 0) {
                    isCallMissed = true;
                } else {
                    isCallMissed = false;
                }
                int mDialed = c2.getInt(c2.getColumnIndex(DatabaseHandler.KEY_CALL_DIALED));
                if (mDialed > 0) {
                    isCallDialed = true;
                } else {
                    isCallDialed = false;
                }
                key_call_received_at = Integer.parseInt(c2.getString(c2.getColumnIndex(DatabaseHandler.KEY_CALL_RECEIVED_AT)));
                key_current_state = c2.getString(c2.getColumnIndex(DatabaseHandler.KEY_CURRENT_STATE));

                
                CommonMethods.writeLog(logTag, key_call_io);
                CommonMethods.writeLog(logTag, callDurationInt + "");
                CommonMethods.writeLog(logTag, received_time);
                CommonMethods.writeLog(logTag, outgoing_phone_num);
                CommonMethods.writeLog(logTag, "" + isCallDisconnected);
                CommonMethods.writeLog(logTag, "" + isCallMissed);
                CommonMethods.writeLog(logTag, "" + isCallDialed);
                CommonMethods.writeLog(logTag, key_call_received_at + "");
                CommonMethods.writeLog(logTag, speed + "");
                CommonMethods.writeLog(logTag, key_current_state);

                // speedDiff is the row's SPEED minus KEY_CALL_RECEIVED_AT; it is positive when
                // SPEED is the larger.
                speedDiff = speed - key_call_received_at;
                totalCallDuration = totalCallDuration + callDurationInt;
                
                // Outgoing calls: +2 at a stop, −1 while Driving. At SPEED over 20, a call longer
                // than 30 s costs 1 more, and one longer than 120 s costs a further 3. Worked: a
                // 150 s outgoing call while Driving at SPEED 25 costs 5.
                if (key_current_state.equalsIgnoreCase("Intermediate Stop") &&
                        key_call_io.equalsIgnoreCase("Outgoing")) {
                    safetyScore = safetyScore + 2;
                    
                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                            "Calls " +
                            "-key_current_state.equalsIgnoreCase" +
                            "(INTERMEDIATE_STATE) && io.equalsIgnoreCase(Outgoing) " +
                            "- safetyScore = safetyScore + 2;");
                }
                if (key_current_state.equalsIgnoreCase("Driving") &&
                        key_call_io.equalsIgnoreCase("Outgoing")) {
                    safetyScore = safetyScore - 1;
                    
                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                            "Calls " +
                            "-key_current_state.equalsIgnoreCase" +
                            "(DRIVING) && io.equalsIgnoreCase(Outgoing) " +
                            "- safetyScore = safetyScore - 1;");
                }
                if (key_call_io.equalsIgnoreCase("Outgoing") &&
                        speed > 20 && callDurationInt > 30) {
                    safetyScore = safetyScore - 1;
                    
                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                            "Calls " +
                            "-io.equalsIgnoreCase(Outgoing) && key_speed>20 && key_call_duration>30 " +
                            "- safetyScore = safetyScore - 1;");
                }
                if (key_call_io.equalsIgnoreCase("Outgoing") &&
                        speed > 20 && callDurationInt > 120) {
                    safetyScore = safetyScore - 3;
                    
                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                            "Calls " +
                            "-io.equalsIgnoreCase(Outgoing) && key_speed>20 && key_call_duration>120 " +
                            "- safetyScore = safetyScore - 3;");
                }
                // An answered incoming call with KEY_CALL_RECEIVED_AT over 30 costs 2, refunded
                // when SPEED is 1 or less. speedDiff over 20 earns 2 and under 5 costs 1. Worked:
                // SPEED 0, received at 40, answered: −2 +2 −1, net −1.
                if (key_call_io.equalsIgnoreCase("Incoming") &&
                        key_call_received_at > 30 && !isCallMissed) {
                    safetyScore = safetyScore - 2;
                    
                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                            "Calls " +
                            "-io.equalsIgnoreCase(Incoming) && key_call_received_at>30 && !key_is_call_missed " +
                            "- safetyScore = safetyScore - 2;");
                }
                if (key_call_io.equalsIgnoreCase("Incoming") &&
                        speed <= 1 && key_call_received_at > 30 && !isCallMissed) {
                    safetyScore = safetyScore + 2;
                    
                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                            "Calls " +
                            "-io.equalsIgnoreCase(\"Incoming\") " +
                            "&& key_speed<=1 && key_call_received_at>30 && !key_is_call_missed " +
                            "- safetyScore = safetyScore + 2;");
                }
                if (key_call_io.equalsIgnoreCase("Incoming") &&
                        speedDiff > 20 && !isCallMissed) {
                    safetyScore = safetyScore + 2;
                    
                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                            "Calls " +
                            "-io.equalsIgnoreCase(\"Incoming\") " +
                            "&& differenceInSpeed>20 && !key_is_call_missed " +
                            "- safetyScore = safetyScore + 2;");
                }
                if (key_call_io.equalsIgnoreCase("Incoming") && speedDiff < 5 && !isCallMissed) {
                    safetyScore = safetyScore - 1;
                    
                    CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                            "Calls " +
                            "-io.equalsIgnoreCase(\"Incoming\") " +
                            "&& differenceInSpeed<5 && !key_is_call_missed " +
                            "- safetyScore = safetyScore - 1;");
                }


            } while (c2.moveToNext());

        } else {
            score_temp = 5;

            safetyScore = safetyScore + score_temp;
            
            CommonMethods.writeLog(logTag, "Safety Score altered for: " +
                    "No Calls " +
                    "- safetyScore = safetyScore + 2;");
        }
        c2.close();
        // Waking the screen more than 10 times during the trip costs one point.
        if (deviceOnCounter > 10) {
            safetyScore = safetyScore - 1;
        }
        
        CommonMethods.writeLog(logTag, "Safety Score: " + safetyScore);
        // Clamp: anything under 30 becomes 30, and anything from 97 up becomes 97. For example,
        // 75+2+15+5 = 97 stays 97.
        if (safetyScore < 30) {
            safetyScore = 30;
        } else if (safetyScore >= 97) {
            safetyScore = 97;
        }
        // A co-passenger trip is stored with a fixed 95 under the field tripId, and
        // lastSafetyScore keeps its old value. Otherwise the computed score is stored under the
        // argument and kept for the upload.
        if (coPassenger) {
            tripDatabase.updateTripSafetyScore(tripId, 95);
        } else {

            tripDatabase.updateTripSafetyScore(currentTripId, safetyScore);

            lastSafetyScore = safetyScore;
        }
        CommonMethods.logDriveAnalytics(context, "MotionDetectionService", "Trip_Finished",
                String.valueOf(getAverageAcceleration()), "Not Driving", currentTripId, "Trip End");
        // saveTripSummary receives, in order: top speed, total phone-use seconds, total call
        // seconds, scrolling seconds and texting seconds. The upload chain then starts.
        saveTripSummary(currentTripId, highestSpeedInTrip, totalPhoneUse, totalCallDuration, phoneScrollingInDrive, phoneTextingInDrive);
        runAsyncTask(asyncUpdateAction);
    }

    void storeScore(String currentTripId, int safetyScore) {
        // Callers pass an activity label and its confidence. All three windows receive the same
        // entry and differ only in how many entries they keep.
        activityDetector.add(currentTripId, safetyScore);
        currentSession.add(currentTripId, safetyScore);
        midActivityHistory.add(currentTripId, safetyScore);
    }


    public void saveTripSummary(String tripId, int sScore, int rapidAcc, int stopCount, int rapidDec, int overSpeedingCount)
    {
        // Counts the trip's calls, voicemails, messages and app notifications. It passes them,
        // together with the five figures from scoreTrip, to logTripExtraData. Contact names are
        // looked up per row, but only the counts are used.
        String phoneNumber_;

        int numberOfCalls_incoming_important = 0;
        int numberOfCalls_incoming_nonImportant = 0;
        int numberOfCalls_outgoing_important = 0;
        int numberOfMessages = 0;
        int numberOfNotifications = 0;
        int numberOfVoicemails = 0;


        int numberOfNotifications_facebook = 0;
        int numberOfNotifications_mail = 0;
        int numberOfNotifications_whatsapp = 0;
        int numberOfNotifications_telegram = 0;

        String phoneNumber_database;

        {
            // Important calls are split into incoming and outgoing. The non-important query below
            // also adds its outgoing rows to the same outgoing counter.
            Cursor c = tripDatabase.getImportantCallsForTrip(tripId);
            String name;
            String callType;
            if (c.moveToFirst()) {
                do {
                    phoneNumber_database = c.getString(c.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                    name = PhoneUtils.getInstance(MotionDetectionService.this).getContactNameByNumber(phoneNumber_database);
                    callType = c.getString(c.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                    if (callType.equalsIgnoreCase("Incoming")) {
                        numberOfCalls_incoming_important++;

                    } else {
                        numberOfCalls_outgoing_important++;
                    }

                } while (c.moveToNext());
            }
            c.close();
        }

        {
            Cursor c = tripDatabase.getNonImportantCallsForTrip(tripId);


            if (c.moveToFirst()) {
                do {

                    phoneNumber_database = c.getString(c.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                    String name = PhoneUtils.getInstance(MotionDetectionService.this).getContactNameByNumber(phoneNumber_database);
                    String callType = c.getString(c.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));

                    if (callType.equalsIgnoreCase("Incoming")) {
                        numberOfCalls_incoming_nonImportant++;
                    } else {
                        numberOfCalls_outgoing_important++;
                    }

                } while (c.moveToNext());
            }
            c.close();
        }


        {
            // Every voicemail row counts; sender and link are only logged.
            Cursor c = tripDatabase.getVoicemailsForTrip(tripId);
            String voicemailLink;

            if (c.moveToFirst()) {
                do {
                    numberOfVoicemails++;

                    phoneNumber_ = c.getString(c.getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_SENDER));
                    voicemailLink = c.getString(c.getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_LINK));

                    String name = PhoneUtils.getInstance(MotionDetectionService.this).getContactNameByNumber(phoneNumber_);

                    CommonMethods.writeLog(logTag, "name: " + name);
                    CommonMethods.writeLog(logTag, "sender: " + phoneNumber_);
                } while (c.moveToNext());
            }
            c.close();
        }

        {
            Cursor c = tripDatabase.getMessagesForTrip(tripId);


            // The message count is the row count of the trip's stored SMS.
            if (c.moveToFirst()) {
                numberOfMessages = c.getCount();
            }

            c.close();
        }

        {

            Cursor c = tripDatabase.getNotificationsForTrip(tripId);

            // Notifications are counted per sender package into four buckets; other packages are
            // ignored. The total is the four buckets plus the SMS count.
            String senderApp = "";
            if (c.moveToFirst()) {
                do {
                    senderApp = c.getString(c.getColumnIndex(DatabaseHandler.KEY_NOTIFICATION_SENDERAPP));
                    if (senderApp.equalsIgnoreCase("com.whatsapp")) {
                        numberOfNotifications_whatsapp++;
                    } else if(senderApp.equalsIgnoreCase("com.google.android.gm")||
                            senderApp.equalsIgnoreCase("com.google.android.apps.inbox")){
                        numberOfNotifications_mail++;
                    } else if (senderApp.equalsIgnoreCase("com.facebook.orca")) {
                        numberOfNotifications_facebook++;
                    } else if (senderApp.equalsIgnoreCase("org.telegram.messenger")) {
                        numberOfNotifications_telegram++;
                    }

                } while (c.moveToNext());
            }

            c.close();


        }
        numberOfNotifications = numberOfNotifications_facebook+ numberOfNotifications_mail+
        numberOfNotifications_whatsapp + numberOfMessages+ numberOfNotifications_telegram;

        int unreadMessages = 0;

        // Loads the trip's chat list into the static SummaryScreen.pendingNotifications and counts
        // entries whose urgency contains "I" or equals one of four NotificationReceiver codes.
        // Every entry is removed as it is read, so the shared list ends up empty;
        // tripSummaryNotificationSize keeps the size from before.
        SummaryScreen.pendingNotifications = CommonMethods.getChatList(tripDatabase,tripId);// read for the current trip only
        int tripSummaryNotificationSize = SummaryScreen.pendingNotifications.size();

        Iterator<VehicleInfo> iter = SummaryScreen.pendingNotifications.iterator();
        String senderCode_;

        while (iter.hasNext()) {
            senderCode_ = iter.next().getUrgency();

            if(senderCode_.contains("I"))
            {
                unreadMessages++;

            }else if(senderCode_.equals(NotificationReceiver.defaultPriority)
                    ||senderCode_.equals(NotificationReceiver.fallbackSender)
                    ||senderCode_.equals(NotificationReceiver.fallbackTitle)
                    ||senderCode_.equals(NotificationReceiver.fallbackText))
            {
                unreadMessages++;

            }else{

                CommonMethods.writeLog(logTag,"Ignoring cs,ce and l4 messages");
            }
            iter.remove();
        }
        CommonMethods.logTripExtraData(context, tripId
                , sScore, rapidAcc, stopCount, rapidDec,
                overSpeedingCount, numberOfCalls_incoming_important
                , numberOfCalls_incoming_nonImportant
                , numberOfCalls_outgoing_important
                , unreadMessages
                , numberOfNotifications,
                numberOfVoicemails, tripSummaryNotificationSize);
    }

    @Override
    public void onIvrNumbersReceived(List<IVRNumberBean> output)
    {
    }

    public void geocodeLocations(List<Location> completeStops, String tripid) {

        // Matches or creates a saved place for the trip's start and end. Index 0 is the start stop
        // and index 1 the end stop, and counter follows that order.
        boolean type1 =  Geocoder.isPresent();
        CommonMethods.writeLog(logTag, "inside geocoder and if present"+type1);


        Geocoder geocoder = new Geocoder(this);


        // Both stops must be non-null; otherwise nothing is stored and firstLocation and
        // endLocation keep their values.
        if (completeStops.get(0)!= null &&completeStops.get(1)!= null) {
            float distanc = completeStops.get(0).distanceTo(completeStops.get(1));
            CommonMethods.writeLog(logTag,"distance between two points"+distanc);

            Iterator<Location> iter = completeStops.iterator();
            int counter = 0;
            int bridgingCase = 0;// 1 means the saved location may be matched with this stop

            while (iter.hasNext()) {

                Location stop = iter.next();
                CommonMethods.writeLog(logTag,"latitude "+stop.getLatitude());
                CommonMethods.writeLog(logTag,"longitude "+stop.getLongitude());

                if (stop == null) {
                    return;
                }

                int distanceFromAnyLocation_alreadyUserDefined_end = 1;// 1 means not present, 0 means present

                // A saved row matches when it is within 100 m and of the stop's kind:
                // KEY_START_LOC 1 for the start stop, 0 for the end stop. The first match gets its
                // counter raised with this trip id, and no new row is created for the stop.
                Cursor c = tripDatabase.getAllSpeedLocations();

                while (c.moveToNext()) {
                    Location savedLocation = new Location("");
                    String latitude = c.getString(c.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT));
                    String longitude = c.getString(c.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG));

                    savedLocation.setLatitude(Double.parseDouble(latitude));
                    savedLocation.setLongitude(Double.parseDouble(longitude));

                    int startLocation_from_database = c.getInt(c.getColumnIndex(DatabaseHandler.KEY_START_LOC));
                    CommonMethods.writeLog(logTag,"start location true? "+startLocation_from_database);
                    int locationCounter = c.getInt(c.getColumnIndex(DatabaseHandler.KEY_LOCATION_COUNTER));


                    // only a saved location of the same kind (start or end) as this stop counts as a match
                    if(counter==1)
                    {
                        if(startLocation_from_database == 0)
                        {
                            bridgingCase = 1;

                        }else
                        {
                            bridgingCase = 0;
                        }

                    }else if(counter==0)
                    {
                        if(startLocation_from_database == 1)
                        {
                            bridgingCase = 1;

                        }else
                        {
                            bridgingCase = 0;
                        }

                    }


                    float distance = stop.distanceTo(savedLocation);

                    if (distance < 100 && bridgingCase == 1) {
                        int id_speed = c.getInt(c.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_ID));
                        int locationCounter_user_defined = c.getInt(c.getColumnIndex(DatabaseHandler.KEY_LOCATION_COUNTER));
                        tripDatabase.updateSpeedLocationCounter(id_speed, locationCounter_user_defined + 1, tripid);


                        distanceFromAnyLocation_alreadyUserDefined_end = 0;
                        break;
                    }


                }
                c.close();

                try {
                    // Reverse geocoding blocks on I/O and asks for one address. An empty result
                    // stores nothing for this stop.
                    List<Address> found = geocoder.getFromLocation(stop.getLatitude(), stop.getLongitude(), 1);
                    Iterator<Address> iterator = (found != null ? found : new ArrayList<Address>()).iterator();

                    while (iterator.hasNext()) {
                        Address address = iterator.next();

                        CommonMethods.writeLog(logTag, "Address  : " + address.toString());
                        CommonMethods.writeLog(logTag,"AddLine 1:"+ address.getAddressLine(0));
                        CommonMethods.writeLog(logTag,"AddLine 2:"+ address.getAddressLine(1));
                        CommonMethods.writeLog(logTag,"AddLine 3:"+ address.getAddressLine(2));
                        CommonMethods.writeLog(logTag,"AddLine 4:"+ address.getAddressLine(3));
                        CommonMethods.writeLog(logTag,"getAdminArea:"+ address.getAdminArea());
                        CommonMethods.writeLog(logTag,"getCountryCode:"+ address.getCountryCode());
                        CommonMethods.writeLog(logTag,"getCountryName:"+ address.getCountryName());
                        CommonMethods.writeLog(logTag,"getFeatureName:"+ address.getFeatureName());
                        CommonMethods.writeLog(logTag,"getPostalCode:"+ address.getPostalCode());
                        CommonMethods.writeLog(logTag,"getPremises:"+ address.getPremises());
                        CommonMethods.writeLog(logTag,"getSubAdminArea:"+ address.getSubAdminArea());
                        CommonMethods.writeLog(logTag,"getSubLocality:"+ address.getSubLocality());
                        CommonMethods.writeLog(logTag,"getThoroughfare:"+ address.getThoroughfare());


                        MessageInfo loc = new MessageInfo();
                        // For an unmatched stop a new row is built. archived marks the start stop,
                        // body and sender carry latitude and longitude, address the trip id, and
                        // starred true marks a geocoded name.
                        if (distanceFromAnyLocation_alreadyUserDefined_end == 1) {
                            CommonMethods.writeLog(logTag,"new speed_loc creation");

                            if (counter == 0) {
                                loc.setArchived(true);
                            } else {

                                loc.setArchived(false);
                            }
                            loc.setBody(String.valueOf(stop.getLatitude()));
                            loc.setSender(String.valueOf(stop.getLongitude()));

                            loc.setRead(false);
                            loc.setAddress(tripid);
                            loc.setPriority(1);
                            loc.setStarred(Boolean.valueOf(true));
                            StringBuilder locationName = new StringBuilder();
                            boolean notPredefined = true;

                            // The name is taken from a user-defined saved place within 100 m, of
                            // either kind, if one exists.
                            Cursor predefinedCursor = tripDatabase.getAllSpeedLocations();

                            while (predefinedCursor.moveToNext()) {
                                Location savedLocation = new Location("");
                                String latitude = predefinedCursor.getString(predefinedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT));
                                String longitude = predefinedCursor.getString(predefinedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG));

                                savedLocation.setLatitude(Double.parseDouble(latitude));
                                savedLocation.setLongitude(Double.parseDouble(longitude));

                                float distance = stop.distanceTo(savedLocation);

                                if (distance < 100) {
                                    int user_defined = predefinedCursor.getInt(predefinedCursor.getColumnIndex(DatabaseHandler.KEY_USER_DEFINED));

                                    if (user_defined == 1) {
                                        locationName.append(predefinedCursor.getString(predefinedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME)));
                                        loc.setDate(locationName.toString());
                                        loc.setKey(locationName.toString());

                                        tripDatabase.addSpeedLocation(loc);

                                        notPredefined = false;
                                        break;
                                    }
                                }
                            }

                            predefinedCursor.close();


                            // Otherwise the first one or two address lines are used, or the
                            // address's own coordinates when it has no lines.
                            if(notPredefined) {
                                if (address.getAddressLine(0) == null) {
                                    locationName.append(String.valueOf(address.getLatitude()) + "," + String.valueOf(address.getLongitude()));

                                    loc.setDate(locationName.toString());
                                    loc.setKey(locationName.toString());

                                    tripDatabase.addSpeedLocation(loc);

                                    continue;
                                }

                                locationName.append(address.getAddressLine(0));

                                if (address.getAddressLine(1) != null) {
                                    locationName.append("," + address.getAddressLine(1));
                                }

                                loc.setDate(locationName.toString());
                                loc.setKey(locationName.toString());

                                tripDatabase.addSpeedLocation(loc);

                            }
                        }
                    }
                } catch (IOException e) {
                    // When the geocoder fails with an I/O error, an unmatched stop is still
                    // stored, named by its coordinates with starred false. That flag is what sets
                    // these rows apart from geocoded ones.
                    CommonMethods.writeLog(logTag,"Geocoder nA");

                    MessageInfo loc = new MessageInfo();
                    if (distanceFromAnyLocation_alreadyUserDefined_end == 1) {
                        CommonMethods.writeLog(logTag,"new speed_loc creation");

                        if (counter == 0) {
                            loc.setArchived(true);
                        } else {

                            loc.setArchived(false);
                        }
                        loc.setBody(String.valueOf(stop.getLatitude()));
                        loc.setSender(String.valueOf(stop.getLongitude()));

                        loc.setRead(false);
                        loc.setAddress(tripid);
                        loc.setPriority(1);
                        loc.setStarred(Boolean.valueOf(false));

                        StringBuilder locationName = new StringBuilder();
                        locationName.append(String.valueOf(stop.getLatitude()) + "," + String.valueOf(stop.getLongitude()));

                        loc.setDate(locationName.toString());
                        loc.setKey(locationName.toString());

                        tripDatabase.addSpeedLocation(loc);

                    }

                    e.printStackTrace();
                }
                counter++;

            }
            firstLocation = null;
            endLocation=null;
        }
    }


    @Override
    public void onPushResult(boolean result)
    {
        CommonMethods.writeLog(logTag,"Response from IVR PUSH:"+result);
        // Resends the stored record while ivrCallCount is below 4. Counting the first send, a
        // record goes out at most four times: counts 1, 2 and 3 resend, and count 4 stops. Success
        // resets the count for the next call.
        if(!result)
        {
            if(ivrCallCount<4)
            {
                sendIvrCallDetails(ivrCallDetails);

            }else
            {
                CommonMethods.writeLog(logTag,"Retried 3 times, time to go into fail safe mode");
            }
        }else
        {
            ivrCallCount = 0;

        }
    }

    boolean isBetween(Date candidate, Date start, Date end) {
        // Both ends are inclusive, so a trip stamped exactly seven days ago still counts as
        // recent.
        return candidate.getTime() >= start.getTime()
                && candidate.getTime() <= end.getTime();
    }

    /*To create contacts*/
    public int createContact(String phoneNumber,String name){
        int rawContactInsertIndex;
        CommonMethods.writeLog(logTag, "inside createContact contact");

        // The lookup uses ivrNumber, not the phoneNumber argument. If a contact already holds the
        // IVR number, nothing is created and 5555 is returned. Otherwise a local contact with the
        // given name and mobile number is inserted, and 0 is returned.
        Uri phoneLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ivrNumber));

        Cursor c = context.getContentResolver().query(phoneLookupUri, new String[] { ContactsContract.PhoneLookup._ID },    null, null, null);

        if (c.moveToFirst())
        {
            CommonMethods.writeLog(logTag, "Contact Already there, not creating new one.");
            rawContactInsertIndex = 5555;
        }else
        {
            CommonMethods.writeLog(logTag, "creating contact");
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // ops is still empty, so the index is 0: the raw-contact insert is operation 0, and the
        // two data rows refer back to it.
        rawContactInsertIndex = ops.size();
            CommonMethods.writeLog(logTag, "rawContactInsertIndex:"+rawContactInsertIndex);

        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());


        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name) // Name of the person

                .build());

        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        phoneNumber)
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)).build());

            ContentProviderResult[] res = null;

        // Batch failures are swallowed, so the return value is 0 whether or not the insert
        // succeeded.
        try {
            // We will do batch operation to insert all above data
             res = getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, ops);
            CommonMethods.writeLog(logTag, "res:"+res.toString());

        } catch (RemoteException exp) {
        } catch (OperationApplicationException exp) {
        }

            CommonMethods.writeLog(logTag, "outside create contact");
        }
        c.close();
            return rawContactInsertIndex;
    }

    /**
     * Returns the whole minutes of the gap: 3,723,000 ms (1 h 2 min 3 s) gives 62. A null date
     * gives 0.
     */
    public long getMinutesBetween2(Date d1, Date d2){
        long minutes=0;
        if(d1!=null&&d2!=null) {
            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            // Unlike getMinutesBetween, no minute is added, so 90 s gives 1. The activity
            // handler's "> 1" test therefore needs at least two whole minutes.
            minutes =  diff / (60 * 1000);
            CommonMethods.writeLog(logTag,
                    "Minutes: "+minutes);
        }
        return minutes;
    }
    String getActivityName(int code)
    {
        // Maps DetectedActivity codes to the labels stored in the activity windows. An unlisted
        // code gives "", which none of the rules count.
        String activity="";

        switch (code)
        {
            case DetectedActivity.IN_VEHICLE:
                activity = "IN_VEHICLE";
                break;

            case DetectedActivity.ON_BICYCLE:
                activity = "ON_BICYCLE";
                break;
            case DetectedActivity.STILL:
                activity = "STILL";
                break;
            case DetectedActivity.TILTING:
                activity = "TILTING";
                break;
            case DetectedActivity.ON_FOOT:
                activity = "ON_FOOT";
                break;
            case DetectedActivity.WALKING:
                activity = "WALKING";
                break;
            case DetectedActivity.RUNNING:
                activity = "RUNNING";
                break;
            case DetectedActivity.UNKNOWN:
                activity = "UNKNOWN";
                break;

        }

        return activity;
    }


    public void onContextAvailable(Context context)
    {

    }

    @Override
    public void onRequestFinished(Object bean, String calledMethod) {

        // Callback hub for the post-trip chain. A finished score update starts the trip-data send,
        // which in turn starts the sensor-file upload; the finished upload resets the trip and
        // stops the service. Each step starts only from the previous step's callback, so a task
        // that never reports back leaves the service running.
        if(calledMethod.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_SAFETY_SCORE)){

            CommonMethods.writeLog(logTag,"UPDATE_SAFETY_SCORE");
            runAsyncTask(sendTripDataTask);

        }else if(calledMethod.equalsIgnoreCase(LogUploadTask.notifyAction)){

            CommonMethods.writeLog(logTag, "safe to finish motionDetectionService");
            safeToFinish = true;
            resetTripVariables();


        }else if(calledMethod.equalsIgnoreCase(SendTripDataAsyncTask.notifyCompletedAction))
        {
            CommonMethods.writeLog(logTag, SendTripDataAsyncTask.notifyCompletedAction);

            //start upload Data File Task after the notify is complete

            runAsyncTask(uploadDataFileTask);

        }

    }

    //Sends the current state to the bound client
    public void sendStateToClient()
    {
        // Sends message 1 with the state and the five-fix history to SensorDataCollectionService.
        // Nothing is sent until onServiceConnected has stored its Messenger and set isBound.
        if(isBound) {
            Message msg = Message.obtain(null, 1);
            Bundle b = new Bundle();
            b.putString("currentState", driveState);
            b.putStringArray("locData", historyBuffer);
            msg.setData(b);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();

            }
        }
    }

    public void determineEndLocation(final Location thisLocation)
    {
        // Moves to Final Stop when the fix is within 50 m of any saved place, with the same
        // effects as the timed rule in checkTripStop. It does not set stopLogicCount;
        // enterIntermediateStop sets it afterwards. A null fix does nothing.
        if(thisLocation != null)
        {
            Cursor c = tripDatabase.getAllSpeedLocations();

            CommonMethods.writeLog(logTag, "Size of locations: "+c.getCount());
            if (c.moveToFirst()) {
                do {
                    CommonMethods.writeLog(logTag, "Inside determineEndLocation");
                    float distance;
                    Location savedLocation = new Location("");

                    savedLocation.setLatitude(Double.parseDouble(c.getString(c.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT))));
                    savedLocation.setLongitude(Double.parseDouble(c.getString(c.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG))));

                    distance = savedLocation.distanceTo(thisLocation);

                    if (distance < 50) {
                        CommonMethods.writeLog(logTag, "Distance: " + distance);
                        CommonMethods.writeLog(logTag,"\nCALL HANDLING DISABLED and moved to final stop");

                        if(!highAccuracy&&!coPassenger)
                            unMuteDevice();

                        driveState = "Final Stop";
                        sendSpeedToDriveMode();
                        finalStopDate= new Date();

                        sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION"));

                        if (coPassenger)
                            updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                        else {
                            updateTripEndNotification("Calculating your safety score. Hang tight!");

                        }


                        if(!highAccuracy)
                        {
                            if(!coPassenger) {

                                activityCounts.clear();
                                activityConfidences.clear();

                                populateNotificationData();
                                sendSummaryNotification("Your trip has ended. Tap to see your Trip Summary", this);


                            }

                        }
                        CommonMethods.writeLog(logTag,"dumping notification sent");


                        // Only the first saved place in range acts.
                        break;

                    }

                } while(c.moveToNext());
            }

            c.close();

        }
    }

    public void deleteCallLog(String phoneno_){


        // Deletes every call-log row whose NUMBER equals the argument exactly. Without
        // WRITE_CALL_LOG it does nothing.
        String strNumberFilter = "NUMBER=?";

        // erase the call log entries of this number
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            getContentResolver().delete(CallLog.Calls.CONTENT_URI, strNumberFilter, new String[] { phoneno_ });

        }
    }


    public String toLocalNumber(String receivedNumber)
    {
        // For country IN, the first three characters are replaced by "0", so "+91" followed by ten
        // digits becomes "0" followed by the same ten digits. Other countries are unchanged. Null
        // or fewer than 4 characters gives "".
        if(receivedNumber!=null&&receivedNumber.length()>=4) {
            if (countryCode.equalsIgnoreCase("IN")||countryCode.equalsIgnoreCase("in"))
               receivedNumber = "0"+receivedNumber.substring(3);

        }else
        {
            receivedNumber="";
        }
        return receivedNumber;

    }


    protected void configureLocationRequest() {
        // Cab mode uses a 20 s interval (10 s fastest) at balanced power; otherwise it is 2 s (1 s
        // fastest) at high accuracy.
        locationRequest = new LocationRequest();

        if(highAccuracy) {
            locationRequest.setInterval(20000);
            locationRequest.setFastestInterval(10000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }else
        {
            locationRequest.setInterval(2000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }


    public String toInternationalNumber(String receivedNumber)
    {
        // For IN this matches toLocalNumber; elsewhere it only adds "+", so "4420" becomes
        // "+4420". Null or fewer than 4 characters gives "".
        if(receivedNumber!=null&&receivedNumber.length()>=4) {
            if (countryCode.equalsIgnoreCase("IN")||countryCode.equalsIgnoreCase("in"))
            {
                receivedNumber = "0" + receivedNumber.substring(3);

            }
                else
            {
                receivedNumber = "+" + receivedNumber;

            }


        }else
        {
            receivedNumber="";
        }
        return receivedNumber;

    }

    public void detectSensors() {

        // The plain accelerometer is only logged. The profile depends on the linear accelerometer
        // and, for high, also on the gravity, magnetic field and rotation vector sensors.
        boolean accelerometerExists = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        boolean linearAccelerometerExists = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null;
        boolean gravityExists = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;
        boolean magenticFieldExists = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
        boolean rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;


        if (!linearAccelerometerExists) {
            activityLevel = activityLevelLow;
        } else if (linearAccelerometerExists && gravityExists && magenticFieldExists && rotationVector) {
            activityLevel = activityLevelHigh;
        } else {
            activityLevel = activityLevelMid;
        }

        CommonMethods.writeLog(logTag, "TYPE_ACCELEROMETER = " +accelerometerExists);
        CommonMethods.writeLog(logTag,"TYPE_LINEAR_ACCELERATION = " +linearAccelerometerExists);
        CommonMethods.writeLog(logTag,"TYPE_GRAVITY = " +gravityExists);
        CommonMethods.writeLog(logTag,"TYPE_MAGNETIC_FIELD = " +magenticFieldExists);
        CommonMethods.writeLog(logTag,"TYPE_ROTATION_VECTOR = " +rotationVector);

        CommonMethods.writeLog(logTag,"Device Profile = "+activityLevel);
    }


    public void handleTaxiCheck(){
        // Needs highAccuracy already set by onStartCommand. It only turns co-passenger mode on,
        // never off, and the callers' later mute and forwarding steps then see coPassenger and
        // skip.
        CommonMethods.writeLog(logTag,"cab service inside check taxi  :"+highAccuracy);
        if (highAccuracy) {
            //Turn off dumping.
            coPassenger = true;
            dumpingActive = false;
            sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION_END"));
            CommonMethods.writeLog(logTag, "dumping notification sent");
        }
    }

    /**
     * Uploads the sensor file with the given name.
     * @param fileName name part of the sensor file
     */
    public void uploadSensorFile(String fileName) {
        CommonMethods.writeLog(logTag, "inside upload file");
        CommonMethods.writeLog(logTag, "Wifi is available");
        LogUploadTask logUploadTask = new LogUploadTask();
        logUploadTask.listener = this;
        // The task receives "sensor_" plus the trip id. Its completion callback resets the trip
        // and stops the service.
        logUploadTask.execute(new Pair(this, "sensor_" + fileName));
    }

    /**
     * Builds the notification message for the given notification type from the pending calls and messages.
     *
     * @param notificationType type of the notification
     * @return notification message
     */
    public String buildDriveNotification(String notificationType) {
        // Builds the text from the two maps filled by populateNotificationData. Message keys are
        // "name:suffix", and only the part before the first colon is shown. If nothing was missed,
        // it falls back to a fixed text chosen by notificationType.
        StringBuffer notification = new StringBuffer();
        Boolean callAndMessageFound = false;
        HashMap<String, Integer> caller = this.activityCounts;
        HashMap<String, Integer> messg = this.activityConfidences;
        CommonMethods.writeLog(logTag, "generateDriveNotificationMessage start");

        if (messg.size() !=0 || caller.size() != 0) {
            // One caller and one message sender with the same name give a single sentence, such as
            // "You have 2 important calls and an important message from Ann"; different names fall
            // through to the separate parts.
            if(messg.size()==1 && caller.size()==1) {
                String callSenderName = caller.keySet().iterator().next();
                String msgEntry = messg.keySet().iterator().next();
                String msgSenderName = msgEntry.substring(0,msgEntry.indexOf(":"));
                CommonMethods.writeLog(logTag, "msgSenderName " + msgSenderName);
                CommonMethods.writeLog(logTag, "callSenderName " + callSenderName);
                if (callSenderName.equalsIgnoreCase(msgSenderName)) {
                    callAndMessageFound = true;
                    String sender_name = caller.keySet().iterator().next();
                    Integer call_count = caller.get(sender_name);
                    if (call_count > 1) {
                        notification.append("You have " + call_count + " important calls and ");
                    } else {
                        notification.append("You have an important call and ");
                    }

                    String key = messg.keySet().iterator().next();
                    Integer msg_count = messg.get(key);
                    String msg_sender_name = key.substring(0, key.indexOf(":"));
                    if (msg_count > 1) {
                        notification.append(msg_count + " important messages from " + msg_sender_name);
                    } else {
                        notification.append("an important message from " + msg_sender_name);
                    }
                }
            }
            if(!callAndMessageFound){
                // Several callers give a total and a name list in HashMap order, with the trailing
                // comma removed: {Ann:2, Bob:1} gives "You have 3 important calls from Ann, Bob".
                if (caller.size() > 1) {
                    StringBuffer senderBuffer = new StringBuffer();
                    Integer call_count = 0;
                    for (String sender_name : caller.keySet()) {
                        call_count = caller.get(sender_name) + call_count;
                        if (!senderBuffer.toString().contains(sender_name)) {
                            senderBuffer.append(" " + sender_name + ",");
                        }
                    }
                    int lastIndex = senderBuffer.length() - 1;
                    CommonMethods.writeLog(logTag, "nameBuffer :" + senderBuffer.toString());
                    CommonMethods.writeLog(logTag, "nameBuffer length :" + lastIndex);
                    String lastChar = Character.toString(senderBuffer.charAt(lastIndex));
                    if (lastChar.equalsIgnoreCase(",")) {
                        senderBuffer.deleteCharAt(lastIndex);
                    }
                    notification.append("You have " + call_count + " important calls from" + senderBuffer.toString());
                } else if (caller.size() == 1) {
                    String sender_name = caller.keySet().iterator().next();
                    Integer call_count = caller.get(sender_name);
                    if (call_count > 1) {
                        notification.append("You have " + call_count + " important calls from " + sender_name);
                    } else {
                        notification.append("You have an important call from " + sender_name);
                    }
                }

                // Messages form their own sentence when there were no calls, and are appended with
                // " and …" to the call sentence otherwise.
                if (caller.size() == 0 && messg.size() > 0) {
                    if (messg.size() > 1) {
                        Integer msg_count = 0;
                        StringBuffer senderBuffer = new StringBuffer();
                        for (String key : messg.keySet()) {
                            msg_count = messg.get(key) + msg_count;
                            String msg_sender_name = key.substring(0, key.indexOf(":"));
                            if (!senderBuffer.toString().contains(msg_sender_name)) {
                                senderBuffer.append(" " + msg_sender_name + ",");
                            }
                        }
                        int lastIndex = senderBuffer.length() - 1;
                        CommonMethods.writeLog(logTag, "nameBuffer :" + senderBuffer.toString());
                        CommonMethods.writeLog(logTag, "nameBuffer length :" + lastIndex);
                        String lastChar = Character.toString(senderBuffer.charAt(lastIndex));
                        if (lastChar.equalsIgnoreCase(",")) {
                            senderBuffer.deleteCharAt(lastIndex);
                        }
                        notification.append("You have " + msg_count + " important messages from" + senderBuffer.toString());
                    } else if (messg.size() == 1) {
                        String key = messg.keySet().iterator().next();
                        Integer msg_count = messg.get(key);
                        String msg_sender_name = key.substring(0, key.indexOf(":"));
                        CommonMethods.writeLog(logTag, "sender name msg 1:" + msg_sender_name);
                        if (msg_count > 1) {
                            notification.append("You have " + msg_count + " important messages from " + msg_sender_name);
                        } else {
                            notification.append("You have an important message from " + msg_sender_name);
                        }
                    }
                } else if (caller.size() > 0 && messg.size() > 0) {
                    if (messg.size() > 1) {
                        StringBuffer senderBuffer = new StringBuffer();
                        Integer msg_count = 0;
                        for (String key : messg.keySet()) {
                            msg_count = messg.get(key) + msg_count;
                            String msg_sender_name = key.substring(0, key.indexOf(":"));
                            if (!senderBuffer.toString().contains(msg_sender_name)) {
                                senderBuffer.append(" " + msg_sender_name + ",");
                            }
                        }
                        int lastIndex = senderBuffer.length() - 1;
                        CommonMethods.writeLog(logTag, "nameBuffer :" + senderBuffer.toString());
                        CommonMethods.writeLog(logTag, "nameBuffer length :" + lastIndex);
                        String lastChar = Character.toString(senderBuffer.charAt(lastIndex));
                        if (lastChar.equalsIgnoreCase(",")) {
                            senderBuffer.deleteCharAt(lastIndex);
                        }
                        notification.append(" and " + msg_count + " important messages from" + senderBuffer.toString());
                    } else if (messg.size() == 1) {
                        String msg_sender_name = messg.keySet().iterator().next();
                        CommonMethods.writeLog(logTag, "sender name when size 1:" + msg_sender_name);
                        Integer msg_count = messg.get(msg_sender_name);
                        msg_sender_name = msg_sender_name.substring(0, msg_sender_name.indexOf(":"));
                        if (msg_count > 1) {
                            notification.append(" and " + msg_count + " important messages from " + msg_sender_name);
                        } else {
                            notification.append(" and an important message from " + msg_sender_name);
                        }
                    }
                }

            }
        }
        // The fallback is used only when no calls or messages produced text. Unknown types give
        // "".
        if(notification.length()==0){
        if (notificationType.equalsIgnoreCase("NORMAL_DRIVE_NOTIFICATION")) {
            if (callHandlingEnabled && isChatbotOn) {
                notification.append("Calvirio has detected driving and will handle your calls and messages. Have a safe trip");
            } else if (callHandlingEnabled) {
                notification.append("Calvirio has detected driving and will handle your calls. Have a safe trip. Message handling is turned off");
            } else if (isChatbotOn) {
                notification.append("Calvirio has detected driving and will handle your messages. Have a safe trip. Call handling is turned off");
            } else {
                notification.append("Calvirio has detected driving. Have a safe trip. Call and Message handling are turned off.");
            }
        } else if (notificationType.equalsIgnoreCase("SUMMARY_NOTIFICATION")) {
            // Greeting by hour of day: 4–15 day, 16–19 evening, 20–23 and 0–3 night.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            CommonMethods.writeLog(logTag, "hour :" + hour);
            if (hour >= 4 && hour <= 15) {
                notification.append("You missed nothing important during your trip. Have a great day!!");
            }
            if (hour >= 16 && hour <= 19) {
                notification.append("You missed nothing important during your trip. Good Evening!!");
            }
            if (hour >= 20 && hour <= 23) {
                notification.append("You missed nothing important during your trip. Goodnight !!");
            }
            if (hour >= 0 && hour <= 3) {
                notification.append("You missed nothing important during your trip. Goodnight !!");
            }
        } else if (notificationType.equalsIgnoreCase("NAVIGATION_DRIVE_NOTIFICATION")) {
            if (callHandlingEnabled && isChatbotOn) {
                notification.append("Calvirio has detected driving and will handle your calls and messages. Have a safe trip");
            } else if (callHandlingEnabled) {
                notification.append("Calvirio has detected driving and will handle your calls. Have a safe trip. Message handling is turned off");
            } else if (isChatbotOn) {
                notification.append("Calvirio has detected driving and will handle your messages. Have a safe trip. Call handling is turned off");
            } else {
                notification.append("Calvirio has detected driving. Have a safe trip. Call and Message handling are turned off.");
            }
        } else if (notificationType.equalsIgnoreCase("BEFORE_DRIVE_START_NOTIFICATION")) {
            notification.append("Calvirio is checking if you are driving.");
        }
    }
    CommonMethods.writeLog(logTag,"final msg :"+notification.toString());
        return notification.toString();
    }

    /**
     * Check if Wifi is connected or not.
     * @return boolean value for wifi availability.
     */
    public boolean isWifiConnected(){
        boolean isWifi = false;
        // Looks only at the active network's type; no active network gives false.
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectionManager.getActiveNetworkInfo();
        if(activeNetwork != null){
            isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return isWifi;
    }

    /**
     * Checks for intermediate stops and final stops.
     */
    public void checkTripStop() {
        CommonMethods.writeLog(logTag, "stop logic :" + driveState + " " + intermediateStopDate);
        CommonMethods.writeLog(logTag, "isDeterminingDone :" + determiningDone);
        // Runs after every activity update and every fix, but does nothing unless a drive is
        // tracked and stopLogicCount is 1. Its four blocks run in order in one call, so a stop
        // that became Final Stop above also gets its parking position refreshed in the same call.
        if (determiningDone) {
            if (stopLogicCount == 1) {
                // getMinutesBetween adds a minute, so "> 3" means at least three whole minutes in
                // the stop: 3 min 0 s gives 4, 2 min 59 s gives 3.
                if (getMinutesBetween(intermediateStopDate, new Date()) > 3 && driveState.equalsIgnoreCase("Intermediate Stop")) {
                    // The saved parking position is kept if the last fix is within 500 m of it;
                    // otherwise the last fix replaces it.
                    if (currentLocation != null && currentLocation2 != null) {
                        if (currentLocation2.distanceTo(currentLocation) < 500) {
                            CommonMethods.writeLog(logTag, "Resuing same location saved when intermediate stop");
                        } else {
                            currentLocation = currentLocation2;
                        }
                    } else {
                        CommonMethods.writeLog(logTag, "Parking location is null");
                    }
                     sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION"));
                      driveState = "Final Stop";
                    if (coPassenger) {
                      updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                    } else {
                        updateTripEndNotification("Calculating your safety score. Hang tight!");
                    }
                    if (!highAccuracy && !coPassenger) {
                        activityCounts.clear();
                        activityConfidences.clear();
                        unMuteDevice();
                        populateNotificationData();
                        sendSummaryNotification("Your trip has ended. Tap to see your Trip Summary", this);
                    }
                    CommonMethods.writeLog(logTag, "dumping notification sent from intermediate stop");
                    CommonMethods.writeLog(logTag, "\nCALL HANDLING DISABLED");
                     finalStopDate = new Date();
                    sendSpeedToDriveMode();
                    CommonMethods.logDriveAnalytics(context, "MotionDetectionService", "Trip", String.valueOf(getAverageAcceleration()), driveState, tripId, "Trip moved to Final Stop");

                }
                // Walking ends a stop early: more than four ON_FOOT entries with getAverage over
                // 60 go to Final Stop without waiting three minutes.
                if (activityDetector.countOf("ON_FOOT") > 4 && activityDetector.getAverage() > 60.0F && driveState.equalsIgnoreCase("Intermediate Stop")) {
                    if (currentLocation != null && currentLocation2 != null) {
                        if (currentLocation2.distanceTo(currentLocation) < 500) {
                            CommonMethods.writeLog(logTag, "Resuing same location saved when intermediate stop");
                        } else {
                            currentLocation = currentLocation2;
                        }
                    } else {
                        CommonMethods.writeLog(logTag, "Parking location is null");
                    }
                    driveState = "Final Stop";
                    CommonMethods.writeLog(logTag, "\nCALL HANDLING DISABLED");
                    sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION"));
                    if (coPassenger) {
                        updateTripEndNotification("Keeping you safe even when you are the co-passenger.");
                    } else {
                        updateTripEndNotification("Calculating your safety score. Hang tight!");
                    }
                    if (!highAccuracy && !coPassenger) {
                        activityCounts.clear();
                        activityConfidences.clear();
                        unMuteDevice();
                        populateNotificationData();
                        sendSummaryNotification("Your trip has ended. Tap to see your Trip Summary", this);
                    }
                    CommonMethods.writeLog(logTag, "dumping notification sent from intermediate stop");
                    sendSpeedToDriveMode();
                    finalStopDate = new Date();
                }
                // In Final Stop the parking position is refreshed, falling back to the last fix
                // when none was saved.
                if(driveState.equalsIgnoreCase("Final Stop")){
                    CommonMethods.writeLog(logTag, "Parking location is null");
                    if(currentLocation != null && currentLocation2 !=null) {
                        if (currentLocation2.distanceTo(currentLocation) < 500) {
                            CommonMethods.writeLog(logTag, "Resuing same location saved when intermediate stop");
                        } else {
                            currentLocation = currentLocation2;
                        }
                    }else{
                        CommonMethods.writeLog(logTag, "Parking location is null");
                        if(currentLocation2 != null){
                            currentLocation = currentLocation2;
                        }
                    }
                }
                // 11 from getMinutesBetween means ten whole minutes in Final Stop, with no restart
                // in between. Everything below closes the trip, and scoreTrip at the end starts
                // the upload chain.
                if (getMinutesBetween(finalStopDate, new Date()) >= 11 && driveState.equalsIgnoreCase("Final Stop")) {
                    sendBroadcast(new Intent("STOP_DUMPING_NOTIFICATION_END"));
                    sendBroadcast(new Intent("STOP_DUMPING"));
                    CommonMethods.writeLog(logTag, "dumping notification sent");
                    CommonMethods.writeLog(logTag, "\nCALL FORWARDING DISABLED");
                    int batLevelEnd = 0;
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        batLevelEnd = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        CommonMethods.writeLog(logTag, "battery level after drive end :" + batLevelEnd);
                    }

                    buzzSent = false;
                    stopLogicCount = 0;
                    accelValues = new float[]{0, 0, 0, 0, 0};
                    accelIndex = 0;
                    determiningDone = false;
                    sampleCount = 0;
                    driveState = "Not Driving";
                    dumpingActive = false;
                    // Duration and average speed are measured from tripStartTime to tripEndTime,
                    // when the car stopped: the start of the stop that became the Final Stop. A
                    // drive that went straight to Final Stop (no updates) has none and ends now.
                    tripEndTime = intermediateStopDate != null ? intermediateStopDate : new Date();
                    tripEndText = String.valueOf(tripEndTime);

                     if (currentLocation2 != null) {
                        tripEndLocation = String.valueOf(currentLocation2.getLatitude() + "," + currentLocation2.getLongitude());
                    } else {
                        tripEndLocation = "";
                    }
                 endLocation = currentLocation2;
                    tripDistanceText = String.valueOf(tripDistance);
                    // Worked: start at 10:00:00 and stop began at 10:24:30 give 24 + 1 = 25
                    // minutes.
                    tripDuration = String.valueOf(getMinutesBetween(tripStartTime, tripEndTime));
                    if (coPassenger) {
                        driveTag = "Y";
                    } else {
                        driveTag = "N";
                    }
                        averageSpeedText = String.valueOf(speedSum / speedCount);
                        int tempTime = (int) getMinutesBetween(tripStartTime, tripEndTime);
                        String Average_Speed = "0";
                        // Distance in metres over the duration in seconds, times 3.6 for km/h.
                        // Worked: 12000 m over 25 minutes is 12000 / 1500 × 3.6 = 28.8.
                        if (tempTime != 0 && Integer.parseInt(tripDistanceText) > 0) {
                            // distance per second converted to km/h
                            Average_Speed = String.valueOf(Integer.parseInt(tripDistanceText) / (tempTime * 60.0) * 3.6);
                            CommonMethods.writeLog(logTag, "Average_Speed = " + Average_Speed);
                        }
                        MessageDetails details = new MessageDetails(tripId, String.valueOf(tripStartTime.getTime()), String.valueOf(tripEndTime.getTime()), tripDuration, tripStartLocation, tripEndLocation, tripDistanceText, Average_Speed, driveTag);
                        // Commas inside the locations become spaces so the row keeps its nine CSV
                        // columns.
                        tripRecord = "\ntrip_id,trip_start_time,trip_end_time,trip_duration,trip_start_location,trip_end_location,trip_distance, trip_avg_speed,is_copassenger\n" + tripId + "," + tripStartText + "," + tripEndText
                                + "," + tripDuration + "," + String.valueOf(tripStartLocation).replace(",", " ") + "," + tripEndLocation.replace(",", " ") + "," + tripDistanceText + "," + Average_Speed + "," + driveTag;
                        CommonMethods.writeLog(logTag, "Details = " + tripRecord);
                        CommonMethods.writeLog(logTag, "trip_id = " + tripId);

                        appendToCsv(tripRecord);
                        CommonMethods.logDriveModeEnd(context, tripId, String.valueOf(tripStartTime.getTime()), String.valueOf(tripEndTime.getTime()), Average_Speed, tripDistanceText, driveTag, batLevelEnd);
                        sendSpeedToDriveMode();
                        tripDatabase.saveTrip(details, false);
                    // A parking row is written only if none exists yet for this trip.
                    if (!tripDatabase.hasParkingForTrip(tripId)) {
                        tripDatabase.saveParkingLocation(tripId, buildLocationSummary(), "");
                    }
                    // LAST_TRIP_ID in UserInfo points readers at the trip that just ended.
                    SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("LAST_TRIP_ID", tripId);
                    editor.commit();

                     List<Location> locationList = new ArrayList<>();
                    locationList.add(firstLocation);
                    locationList.add(endLocation);

                     // Start and end fixes are matched to saved places or stored as new ones.
                     geocodeLocations(locationList,tripId);
                     onContextAvailable(context);
                    CommonMethods.writeLog(logTag, "\nTrip ends");
                    lastSampleTime = null;
                    lastCheckTime = null;
                    accelValues = null;
                    accelValues = new float[]{0, 0, 0, 0, 0};
                    currentSpeed = "0";
                    // Forwarding is turned off at trip end only when the screen is off.
                    if (!highAccuracy) {
                        if (alertPending) {
                            startCallForwarding(context, 2);
                        }
                    }
                    stopSensorService();
                    sendBroadcast(new Intent("KILL_OVERLAY_ON_TRIP_END"));
                    // The trip must already be saved, with its call and usage rows, before scoring
                    // reads them.
                    scoreTrip(tripId);
                }
            }
        }
    }

    /**
     * Upload data needed for safety score calculation.
     */
    public void uploadTripData(){
        // SummaryEntry carries other data in its setters: subtitle the stored safety score,
        // ringtone the uid, description the session key. The callback continues the chain with the
        // trip-data send.
        UserDataTask userDataTask1 = new UserDataTask(UserDataTask.REQUEST_UPDATE_SAFETY_SCORE);
        userDataTask1.listener = this;
        SummaryEntry entry = new SummaryEntry("NA");
        entry.setSubtitle(tripDatabase.getSafetyScore());
        entry.setRingtone(tripDatabase.getUserUid());
        entry.setDescription(tripDatabase.getSessionKey());
        userDataTask1.execute(new Pair(this, entry));
    }

    /**
     * Starts call dumping and the drive notifications once driving is detected.
     */
    public void startDumping(){
        Intent dumpIntent = new Intent();
        // START_DUMPING carries the trip id and all three IVR numbers. Analytics record the drive
        // start with battery, network, settings and the activity figures from getActivityValues.
        dumpIntent.setAction("START_DUMPING");
        dumpIntent.putExtra("tripId",tripId);
        dumpIntent.putExtra("ivrNumber",ivrNumber);
        dumpIntent.putExtra("ivrNumber2",ivrNumber2);
        dumpIntent.putExtra("ivrNumber3",ivrNumber3);
        sendBroadcast(dumpIntent);
        CommonMethods.writeLog(logTag,"ivrNumber "+ivrNumber);
        CommonMethods.writeLog(logTag,"ivrNumber2 "+ivrNumber2);
        CommonMethods.writeLog(logTag,"ivrNumber3 "+ivrNumber3);
        int tempBatLevelStart = -1;
        Boolean networkAvailable = CommonMethods.isInternetAvailable(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tempBatLevelStart = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        float[] activityValues = getActivityValues();
        for(float value:activityValues)
            CommonMethods.writeLog(logTag,"value ::"+value);
        CommonMethods.logDriveModeStarted(context, getAverageAcceleration(), tempBatLevelStart, highAccuracy, networkAvailable, tripId, isChatbotOn, callHandlingEnabled, overlayEnabled,activityValues[0],activityValues[1],activityValues[2],activityValues[3]);
         // Cab mode skips the dumping notification, the drive notification and the buzz.
         // Co-passenger mode skips only the drive notification.
         if (!highAccuracy) {
            Intent intent = new Intent();
            intent.setAction("START_DUMPING_NOTIFICATION");
            intent.putExtra("tripId", tripId);
            intent.putExtra(SplashScreen.chatBotKey, isChatbotOn);
            sendBroadcast(intent);
            notificationManager.cancel(2);
            if(!coPassenger){
                sendDriveNotification("Calvirio has detected driving and is making your drive safe",this,drivingDecisionTaken);
            }
            // CountDownTimer posts to the Looper of the thread that creates it, so when it is
            // started from the receiver, onFinish runs on the receiver's HandlerThread. buzzSent
            // keeps the buzz to once per trip.
            new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    CommonMethods.writeLog(logTag, "buzz message");
                    if (!buzzSent) {
                        buzzSent = true;
                        buzzOnIntermediateStop();
                    }
                }
            }.start();
        }
    }

    /**
     * Creates a confidence list for ON_BICYCLE and IN_VEHICLE.
     * @return the confidence list based on current activity state
     */
    public float[] getActivityValues() {
        float[] values = new float[4];
        // Each case reads the window that matches the profile set by detectSensors. An unexpected
        // level leaves all four values at 0.
        switch (activityLevel) {
            case 0:
                values[0] = currentSession.countOf("IN_VEHICLE");
                values[1] = currentSession.countOf("ON_BICYCLE");
                values[2] = currentSession.getAverageFor("IN_VEHICLE");
                values[3] = currentSession.getAverageFor("ON_BICYCLE");
                break;
            case 1:
                values[0] = midActivityHistory.countOf("IN_VEHICLE");
                values[1] = midActivityHistory.countOf("ON_BICYCLE");
                values[2] = midActivityHistory.getAverageFor("IN_VEHICLE");
                values[3] = midActivityHistory.getAverageFor("ON_BICYCLE");
                break;
            case 2:
                values[0] = activityDetector.countOf("IN_VEHICLE");
                values[1] = activityDetector.countOf("ON_BICYCLE");
                values[2] = activityDetector.getAverageFor("IN_VEHICLE");
                values[3] = activityDetector.getAverageFor("ON_BICYCLE");
                break;

        }
            return values;

    }

    /**
     * Finds avg acceleration of last 5 events.
     *
     * @return the average acceleration
     */
    float getAverageAcceleration(){
        // The slots hold speed readings, and the divisor is fixed at 5, so empty slots count as
        // zero: readings 20 and 30 with three zeros give 10.
        float totalValue = 0;
        for(int i=0;i<5;i++){
            totalValue+=accelValues[i];
        }
        return totalValue/5;
    }

    /**
     * Checks whether the device is roaming on its mobile network.
     */
    public boolean isNetworkRoaming() {
        boolean isRoaming = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        // A null TelephonyManager counts as not roaming.
        if (tm != null)
            if (tm.isNetworkRoaming()) {
                isRoaming = true;
            }
        return isRoaming;
    }

    /***
     * Ends the ongoing call through reflection on ITelephony.
     */
    public void endCall() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    getSystemService(Context.TELEPHONY_SERVICE);
            // Uses reflection on the TelephonyManager's internal telephony object. The listed
            // reflection failures are only printed.
            Class<?> classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method telephonyMethod = classTelephony.getDeclaredMethod("getITelephony");
            telephonyMethod.setAccessible(true);
            Object objTelephony = telephonyMethod.invoke(telephonyManager);
            Class<?> classITelephony = Class.forName(objTelephony.getClass().getName());
            Method methodTelephonyMethod = classITelephony.getDeclaredMethod("endCall");
            methodTelephonyMethod.setAccessible(true);
            methodTelephonyMethod.invoke(objTelephony);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void muteDevice() {
        CommonMethods.writeLog(logTag, "Inside MuteDevice");
        // The media volume is saved first because both branches below, and the buzz, restore it.
        // unMuteDevice must run between two calls, or the second call saves the muted settings as
        // the ones to restore.
        savedMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // With Do Not Disturb access on Marshmallow or later, the current filter and policy are
        // saved and dndChanged is set, so unMuteDevice knows to put them back.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted()) {
            CommonMethods.writeLog(logTag, "setting dnd mode priority");
            savedInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
            savedDndPolicy = notificationManager.getNotificationPolicy();
            CommonMethods.writeLog(logTag, "currentInterruptionFilter before " + savedInterruptionFilter);
            CommonMethods.writeLog(logTag, "notification policy " + notificationManager.getNotificationPolicy());

            String deviceName = getDeviceManufacturer();

            CommonMethods.writeLog(logTag, "device :" + deviceName);
            // From Android 7.1, and on one named manufacturer, the policy puts calls in the
            // priority category. The custom ringtone is then kept only if the ring stream was
            // already silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 || deviceName.equalsIgnoreCase("xiaomi")) {

                CommonMethods.writeLog(logTag, "inside 7.1 and above and for xiaomi");

                savedRingerMode = audioManager.getRingerMode();
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                CommonMethods.writeLog(logTag, "volume before " + volume);
                CommonMethods.writeLog(logTag, "ringer mode :" + savedRingerMode);

                notificationManager.setNotificationPolicy(new NotificationManager.Policy(NotificationManager.Policy.PRIORITY_CATEGORY_CALLS, 0, 9));
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
                CommonMethods.writeLog(logTag, "currentInterruptionFilter after :" + notificationManager.getCurrentInterruptionFilter());

                if (volume == 0 && (savedRingerMode == AudioManager.RINGER_MODE_VIBRATE || savedRingerMode == AudioManager.RINGER_MODE_SILENT)) {
                    shouldPlayCustomRingtone = true;
                } else {
                    shouldPlayCustomRingtone = false;
                }
            } else {
                CommonMethods.writeLog(logTag, "between api level 23-24");
                notificationManager.setNotificationPolicy(new NotificationManager.Policy(32, 9, 9));
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
            }

            dndChanged = true;
        } else {
            // zen_mode is read directly. A failed read is marked with 99 and then saved as 0,
            // meaning off.
            int mode = 0;
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mode = Settings.Global.getInt(getContentResolver(), "zen_mode");
                }
                CommonMethods.writeLog(logTag, "DND mode mute " + mode);
            } catch (Exception e) {
                e.printStackTrace();
                mode = 99;
            }

            savedZenMode = mode;

            // If zen mode is already on, nothing is changed.
            if (mode != 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                CommonMethods.writeLog(logTag, "Android N");
                if (mode == 99) {
                    savedZenMode = 0;
                }

            } else {
                try {
                    // Ringer mode and ring volume are saved before the ringer goes to vibrate.
                    savedRingerMode = audioManager.getRingerMode();
                    savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    CommonMethods.writeLog(logTag, "ringerMode :" + savedRingerMode);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    if (mode == 99) {
                        savedZenMode = 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // restores the media volume a second after the ringer mode change
                    new CountDownTimer(1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            CommonMethods.writeLog(logTag, "revert to old volume for mi");
                            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            CommonMethods.writeLog(logTag, "currentVolume " + currentVolume);
                            if (savedMediaVolume != currentVolume) {

                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMediaVolume, AudioManager.FLAG_VIBRATE);
                            }
                        }
                    }.start();
                }
            }
        }
    }

    public void unMuteDevice() {
        // Reverses muteDevice and re-enables the custom ringtone. With Do Not Disturb access it
        // restores the saved policy and filter, but only if muteDevice changed them.
        shouldPlayCustomRingtone = true;
        CommonMethods.writeLog(logTag, "Inside unMuteDevice");
        CommonMethods.writeLog(logTag, "DND mode umute " + savedZenMode);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted()) {
            CommonMethods.writeLog(logTag, "setting dnd mode " + savedInterruptionFilter);
            if (dndChanged) {
                CommonMethods.writeLog(logTag, "setting previous priority mode");
                notificationManager.setNotificationPolicy(savedDndPolicy);
                if (savedInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_UNKNOWN) {
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                } else {
                    notificationManager.setInterruptionFilter(savedInterruptionFilter);
                }
                dndChanged = false;
            }
        } else {
            try {
                // Mirrors muteDevice's no-access branch. With zen on, nothing is restored on
                // Marshmallow or later. On older releases a non-zero saved zen mode sets the
                // ringer to normal and restores the ring volume; otherwise only the ringer mode is
                // restored.
                if (savedZenMode != 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    CommonMethods.writeLog(logTag, "Android N");
                } else {
                    if (savedZenMode != 0) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        CommonMethods.writeLog(logTag, "ringer mode" + audioManager.getRingerMode());
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, AudioManager.FLAG_VIBRATE);
                    } else {
                        CommonMethods.writeLog(logTag, "setting ringer mode");
                        audioManager.setRingerMode(savedRingerMode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service through this Messenger, handled by IpcHandler.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        // Sets up the system services, the database, the preferences and the call-state listener.
        // Nothing trip-specific happens here: the trip fields, windows and receivers are set up in
        // onStartCommand.
        super.onCreate();
        CommonMethods.writeLog(logTag, "Oncreate : MotionDetetctionService");
        CommonMethods.logAnalyticsEvent(context, "MotionDetection Service Started");
        activityClient = new ActivityRecognitionClient(this);
        phoneStateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        tripDatabase = DatabaseHandler.getInstance(context);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        historyBuffer = new String[]{"", "", "", "", ""};

        locationFileName = "locationFile_" + new Date() + "_" + tripDatabase.getUserNameOrEmpty() + ".csv";

        settingsPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
        prefsEditor = settingsPrefs.edit();

        userInfoPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        userInfoEditor = userInfoPrefs.edit();

        countryCode = userInfoPrefs.getString("COUNTRY", "in");
        operatorName = userInfoPrefs.getString("OPERATOR", "NA");

        // The preference values win; the literal defaults apply only when a key is absent.
        ivrNumber = settingsPrefs.getString("ivrNumber", "+915550100200");
        ivrNumber2 = settingsPrefs.getString("ivrNumber2", "05550100200");
        ivrNumber3 = settingsPrefs.getString("ivrNumber3", "5550100200");

        CommonMethods.writeLog(logTag, "locale: " + countryCode);
        CommonMethods.writeLog(logTag, "operator: " + operatorName);
        CommonMethods.writeLog(logTag, "From Settings IVRNumber: " + ivrNumber);
        CommonMethods.writeLog(logTag, "From Settings ivrNumber2: " + ivrNumber2);
        CommonMethods.writeLog(logTag, "From Settings ivrNumber3: " + ivrNumber3);

        knownSsids.add("0x");
        knownSsids.add("<unknown ssid>");

        // On the Free plan, CallStateListener skips all call handling.
        if (tripDatabase.getStripePlan().equalsIgnoreCase("Free")) {
            isCallHandled = true;
            CommonMethods.writeLog(logTag, "This user is free user");
        }

        batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //clearing out existing notification if any
        notificationManager.cancel(1);
        // Cancelling both ids clears the drive and summary notifications left from an earlier run.
        notificationManager.cancel(2);
    }

    @Override
    public void onDestroy() {
        // Releases the receivers, activity updates and sensor service. Location updates and the
        // HandlerThread are released by endTrip instead.
        CommonMethods.writeLog(logTag, "Service onDestroy");
        unregisterOverlayReceiver();
        unregisterSmsReceiver();
        activityClient.removeActivityUpdates(createPendingIntent());
        stopSensorService();
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Call handling and chatbot settings are re-read from Settings on every start.
        CommonMethods.writeLog(logTag, "onStartCommand : MotionDetectionService");

        callHandlingEnabled = settingsPrefs.getBoolean(SplashScreen.callHandlingKey, false);
        isChatbotOn = settingsPrefs.getBoolean(SplashScreen.chatBotKey, false);

        Bundle b = intent.getExtras();

        // The extras carry the trusted SSID list and the cab flag. Only when they are present does
        // the service go foreground.
        if (b != null) {

            trustedWifiSsids = b.getStringArrayList("wifiList");
            for (String s : trustedWifiSsids) {
                CommonMethods.writeLog(logTag, " wifi :" + s);
            }

            highAccuracy = b.getBoolean("cabServiceState", false);
            CommonMethods.writeLog(logTag, " isCabService :" + highAccuracy);
            CommonMethods.writeLog(logTag, " isCallHandlingOn :" + callHandlingEnabled);
            CommonMethods.writeLog(logTag, " isChatbotOn :" + isChatbotOn);
            CommonMethods.writeLog(logTag, "Making service foreground with notification");
            makeServiceForeground();
        }

        // Registration, the activity request and sensor detection run on every start command.
        registerBroadcastReceivers();
        registerActivityUpdates();
        detectSensors();

        callHandlingStatus = callHandlingEnabled ? "Enabled" : "Disabled";
        // Per-trip fields and the three activity windows are reset here, so a second start command
        // during a trip discards that trip's progress.
        stopLogicCount = 0;
        currentLocation2 = null;
        tripDistance = 0;
        tripId = "";
        sampleCount = 0;
        determiningDone = false;

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        accelValues = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f};

        activityDetector = new CircularBuffer(8);
        currentSession = new CircularBuffer(10);
        midActivityHistory = new CircularBuffer(8);

        lastMotionTime = null;

        CommonMethods.writeLog(logTag, "OverlayServie : onStartCommand : end");
        // START_NOT_STICKY: if the process is killed, the service is not recreated until something
        // starts it again.
        return START_NOT_STICKY;

    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // Removing the app's task closes the overlay and marks the main activity closed; the
        // service itself keeps running.
        sendBroadcast(new Intent("KILL_OVERLAY_ON_TRIP_END"));
        CommonMethods.writeLog(logTag, "Rootintent: " + intent);
        OverlayFragment.setMainActivityOpen(false);
    }

    public void playRingtone() {
        CommonMethods.writeLog(logTag, "Inside Playing Ringtone");
        // Plays an alert at full media volume under a full wake lock, pausing music first. With Do
        // Not Disturb access it plays the bundled asset. Without access it plays the system
        // ringtone when zen mode is on and the bundled asset otherwise. Completion calls
        // stopRingtone.
        if (!shouldPlayCustomRingtone) {
            CommonMethods.writeLog(logTag, "Not playing custom ringtone");
        } else {

            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            // The media volume saved here is what stopRingtone restores.
            savedRingtoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            CommonMethods.writeLog(logTag, "volume " + savedRingtoneVolume);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_VIBRATE);
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
            wakeLock.acquire();
            if (audioManager.isMusicActive()) {
                wasMusicActive = true;
                sendMediaKeyPress(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted()) {
                CommonMethods.writeLog(logTag, "isNotificationPolicyAccessGranted mode playing custom ringtone");

                try {
                    mediaPlayer = new MediaPlayer();
                    AssetFileDescriptor afd = getAssets().openFd("imp_call_male.mp3");
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    mediaPlayer.prepare();

                    mediaPlayer.setVolume(1, 1);
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        CommonMethods.writeLog(logTag, "setOnCompletionListener started");
                        stopRingtone();
                    }
                });
            } else {
                int mode = 0;
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mode = Settings.Global.getInt(getContentResolver(), "zen_mode");
                    }

                    CommonMethods.writeLog(logTag, "DND mode mute " + mode);
                } catch (Exception e) {
                    e.printStackTrace();
                    mode = 99;
                }

                if (mode == 99) {
                    mode = 0;
                }

                if (mode != 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    CommonMethods.writeLog(logTag, "dnd mode playing default ringtone");
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mediaPlayer.setDataSource(getApplicationContext(), uri);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            CommonMethods.writeLog(logTag, "setOnCompletionListener started");
                            stopRingtone();
                        }
                    });
                } else {
                    CommonMethods.writeLog(logTag, "normal mode playing custom ringtone");

                    try {
                        mediaPlayer = new MediaPlayer();
                        AssetFileDescriptor afd = getAssets().openFd("imp_call_male.mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mediaPlayer.prepare();
                        mediaPlayer.setVolume(1, 1);
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            CommonMethods.writeLog(logTag, "setOnCompletionListener started");
                            stopRingtone();
                        }
                    });
                }

            }
        }
    }

    public void stopRingtone() {
        CommonMethods.writeLog(logTag, "stopRingTone : start");
        // When shouldPlayCustomRingtone is false it returns before stopping anything.
        if (!shouldPlayCustomRingtone) {
            CommonMethods.writeLog(logTag, "shouldPlayCustomRingtone : false : returning");
        } else {
            // Undoes playRingtone: stops and releases the player, resumes music that was paused,
            // and restores the saved media volume. The wake lock is released in finally, even if
            // stopping throws IllegalStateException.
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;

                    if (wasMusicActive) {
                        wasMusicActive = false;
                        sendMediaKeyPress(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    }
                    CommonMethods.writeLog(logTag, "volume before setting " + savedRingtoneVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedRingtoneVolume, AudioManager.FLAG_VIBRATE);
                    CommonMethods.writeLog(logTag, "volume after setting  " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    CommonMethods.writeLog(logTag, "stopRingTone : end");
                } else {
                    CommonMethods.writeLog(logTag, "stopRingTone : mp already stopped");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    public void sendSpeedToDriveMode() {
        CommonMethods.writeLog(logTag, "inside sendSpeedToDriveMode");
        logThreadName();
        // In co-passenger mode nothing is sent or posted; the method only logs.
        if (coPassenger) {
            CommonMethods.writeLog(logTag, " sendSpeedToDriveMode : manualOverrideDrive :true ");
        } else {
            sendStateToClient();
            // speedTickCount steps by 5 and returns to 0 when it reaches 60, after twelve calls.
            speedTickCount += 5;

            int driveHour = GregorianCalendar.getInstance().get(GregorianCalendar.HOUR_OF_DAY);

            CommonMethods.writeLog(logTag, "Hours = " + driveHour);
            if ((driveHour < 19) && (driveHour >= 7)) {
                driveMode = "day";
            } else {
                driveMode = "night";
            }

            if (driveState.equals("Intermediate Stop") || driveState.equals("Final Stop")) {
                CommonMethods.writeLog(logTag, "sendSpeedToDriveMode : clearing chat sessiontimemap");
                if (NotificationReceiver.pendingByKey != null) {
                    NotificationReceiver.pendingByKey.clear();
                }
            }

            // During a drive or stop the notification data is rebuilt and the drive notification
            // reposted on every call. handleLocationUpdate calls this method for each fix in those
            // states.
            if (driveState.equalsIgnoreCase("Intermediate Stop") || driveState.equalsIgnoreCase("Driving")) {
                //Clear activity hashmap here
                activityCounts.clear();
                activityConfidences.clear();
                populateNotificationData();
                sendDriveNotification("DriveGuard has detected driving and is making your drive safe", this, drivingDecisionTaken);
            }

            // Buckets are below 5 → 0, 5 up to 20 → 1, 20 up to 40 → 2, 40 and above → 3.
            if (getAverageAcceleration() < 5) {
                EventBus.getDefault().post(new LocationSample(driveState, driveMode, 0, currentLocation3));
            } else if (getAverageAcceleration() >= 5 && getAverageAcceleration() < 20) {
                EventBus.getDefault().post(new LocationSample(driveState, driveMode, 1, currentLocation3));
            } else if (getAverageAcceleration() >= 20 && getAverageAcceleration() < 40) {
                EventBus.getDefault().post(new LocationSample(driveState, driveMode, 2, currentLocation3));
            } else if (getAverageAcceleration() >= 40) {
                EventBus.getDefault().post(new LocationSample(driveState, driveMode, 3, currentLocation3));
            }

            // The state is also broadcast for NotificationReceiver's listeners.
            Intent intent = new Intent(NotificationReceiver.currentStateAction);
            intent.putExtra("currentState", driveState);
            sendBroadcast(intent);

            if (speedTickCount == 60) {
                speedTickCount = 0;
            }
        }
    }

    public void deleteContact() {
        // Removes the whole contact holding ivrNumber, found by phone lookup, so a later
        // createContact can add it again under a new name. It is skipped without contacts
        // permissions and on two named manufacturers. Only the first match is deleted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        final String deviceManufacturer = CommonMethods.getDeviceManufacturer();
        if (deviceManufacturer.equalsIgnoreCase("xiaomi") || deviceManufacturer.equalsIgnoreCase("LeMobile")) {
            CommonMethods.writeLog(logTag, "xiaomi/LeMobile found");
        } else {
            CommonMethods.writeLog(logTag, "inside delete contact");
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(ivrNumber));
            CommonMethods.writeLog(logTag, "LookupURI:" + lookupUri);

            ContentResolver cr = getContentResolver();
            Cursor mcursor = cr.query(lookupUri, null, null, null, null);
            if (mcursor.moveToNext()) {
                try {
                    String lookupKey = mcursor.getString(mcursor
                            .getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));

                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    CommonMethods.writeLog(logTag, "The uri is " + uri.toString());
                    cr.delete(uri, null, null);
                } catch (Exception e) {
                    CommonMethods.writeLog(logTag, e.getStackTrace().toString());
                }
            }
            mcursor.close();
        }
    }

    public void seedActivityWindow() {
        // Pre-fills only activityDetector, the high-profile window; the other two windows start
        // from their current contents.
        for (int i = 0; i < 5; i++) {
            activityDetector.add("IN_VEHICLE", 80);
        }
    }

    public void startSensorService() {
        // The service is started and also bound. Binding sets isBound through serviceConnection,
        // which then pushes the current state.
        startService(new Intent(context, SensorDataCollectionService.class));
        bindService(new Intent(this, SensorDataCollectionService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopSensorService() {
        // Unbinds first when bound, then stops the service, so it can finish once both the start
        // and the binding are gone.
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
        stopService(new Intent(context, SensorDataCollectionService.class));
    }

    public int getBatteryLevel() {
        // 101 stands for an unknown level: before Lollipop, or when the capacity reads 0. It is
        // above the 20 % thresholds, so an unknown level does not block drive detection.
        int batteryLevel = 101;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            batteryLevel = batteryManager
                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            CommonMethods.writeLog(logTag, "battery level check:"
                    + batteryLevel);
        }
        if (batteryLevel == 0) {
            batteryLevel = 101;
        }
        return batteryLevel;
    }


    public void populateNotificationData() {
        CommonMethods.writeLog(logTag, "populateDriveNotificationData");
        // Adds counts to the two maps without clearing them; callers clear the maps first. From
        // the important calls, only missed incoming ones count, keyed by contact name or number.
        Cursor c = tripDatabase.getImportantCallsForTrip(tripId);

        if (c.moveToFirst()) {
            do {
                String phNumber = c.getString(c
                        .getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                String contactName = PhoneUtils.getInstance(context)
                        .getContactNameByNumber(
                                c.getString(c
                                        .getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER)));
                if (contactName != null) {
                    phNumber = contactName;
                }
                String callType = c.getString(c
                        .getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                Boolean isCallMissed = c.getInt(c
                        .getColumnIndex(DatabaseHandler.KEY_IS_CALL_MISSED)) > 0 ? true
                        : false;
                CommonMethods.writeLog(logTag, "isCallMissed" + isCallMissed);
                if (!isCallMissed) {
                    CommonMethods.writeLog(logTag, "call has been received");
                } else if (callType.equalsIgnoreCase("Incoming")) {
                    if (activityCounts.containsKey(phNumber)) {
                        int count = activityCounts.get(phNumber);
                        activityCounts.put(phNumber, count + 1);
                    } else {
                        activityCounts.put(phNumber, 1);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();

        // The chat list replaces the static SummaryScreen.pendingNotifications, and this loop
        // empties it again.
        SummaryScreen.pendingNotifications = CommonMethods.getChatList(tripDatabase, tripId);
        for (Iterator<VehicleInfo> it = SummaryScreen.pendingNotifications.iterator(); it
                .hasNext();) {
            VehicleInfo info = it.next();
            String category = info.getUrgency();
            String vehicleNo = info.getVehicleColor().substring(
                    0,
                    info.getVehicleColor().indexOf(info.getPlateNumber()))
                    .trim()
                    + ":" + info.getPlateNumber();
            if (category.contains("I")
                    || category.equals(NotificationReceiver.defaultPriority)
                    || category.equals(NotificationReceiver.fallbackSender)
                    || category.equals(NotificationReceiver.fallbackTitle)
                    || category.equals(NotificationReceiver.fallbackText)) {
                if (activityConfidences.containsKey(vehicleNo)) {
                    int count = activityConfidences.get(vehicleNo);
                    activityConfidences.put(vehicleNo, count + 1);
                } else {
                    activityConfidences.put(vehicleNo, 1);
                }
            }
            // Every entry is removed whether it matched or not, so pendingNotifications is empty
            // after the loop.
            it.remove();
        }
    }


    private class CallStateListener extends PhoneStateListener {
        private boolean wasRinging = false;
        private boolean wasOutgoing = false;
        String lastNumber = "";

        CallStateListener() {
            CommonMethods.writeLog(logTag, "PhoneCallListener created ");
        }

        public void endCall(String incomingnum) {
            try {
                lastNumber = incomingnum;
                Object telephonyObject;
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                Class c = Class.forName(telephonyManager.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                telephonyObject = m.invoke(telephonyManager);

                c = Class.forName(telephonyObject.getClass().getName());
                m = c.getDeclaredMethod("endCall");
                m.setAccessible(true);
                m.invoke(telephonyObject);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            CommonMethods.writeLog(logTag, "Call State + " + state);
            CommonMethods.writeLog(logTag, "Call incomingNumber + "
                    + incomingNumber);

            phoneState = state;

            // stop the ringtone if it is still playing once the drive has finished
            if (driveState.equalsIgnoreCase("Final Stop")) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

            }

            if (isCallHandled) {
                // do nothing
            } else {

                // incomingnumber will be null sometimes
                if (incomingNumber != null) {
                    if (incomingNumber.length() < 4) {
                        return;
                    }
                } else {
                    return;
                }
                if (driveState.equalsIgnoreCase("Driving")
                        || driveState.equalsIgnoreCase("Intermediate Stop")) {
                    if (coPassenger) {
                        return;
                    } else {
                        if (callHandlingEnabled && callForwardingRetryEnabled
                                && !isNetworkRoaming()) {

                            if (TelephonyManager.CALL_STATE_RINGING == state) {
                                CommonMethods.writeLog(logTag,
                                        "onCallStateChanged : state is ringing ");
                                CommonMethods
                                .writeLog(
                                        logTag,
                                        "onCallStateChanged : prev state "
                                                + callState);
                                CommonMethods.writeLog(logTag,
                                        "onCallStateChanged : state is ringing "
                                                + incomingNumber);
                                if (incomingNumber
                                        .equalsIgnoreCase(ivrNumber)
                                        || incomingNumber
                                        .equalsIgnoreCase(ivrNumber2)
                                        || incomingNumber
                                        .equalsIgnoreCase(ivrNumber3)
                                        || incomingNumber
                                        .equalsIgnoreCase("+911234567890")
                                        || incomingNumber
                                        .equalsIgnoreCase("01234567890")
                                        || incomingNumber
                                        .equalsIgnoreCase("1234567890")) {
                                    callState = "Ringing";
                                    isImportantCall = true;
                                    CommonMethods.writeLog(logTag,
                                            "Important Call coming");
                                    endBatteryLevel = getAverageAcceleration();
                                    playRingtone();
                                } else {
                                    callState = "Ringing";
                                    if (incomingNumber == null) {
                                        return;
                                    }
                                    Cursor mCur = null, mCur2 = null, mCur3 = null;
                                    try {

                                        if (incomingNumber.length() < 4) {
                                            return;
                                        }
                                        mCur = tripDatabase
                                                .getCallsForNumber(
                                                        toLocalNumber(incomingNumber),
                                                        !tripId
                                                        .equalsIgnoreCase("") ? tripId
                                                                : "NA");
                                        mCur2 = tripDatabase
                                                .getCallsForNumber(
                                                        toInternationalNumber(incomingNumber),
                                                        !tripId
                                                        .equalsIgnoreCase("") ? tripId
                                                                : "NA");

                                        // filter check
                                        mCur3 = tripDatabase
                                                .getExcludedNumbersForTrip(tripId);
                                        while (mCur3.moveToNext()) {
                                            if (incomingNumber
                                                    .contains(mCur3.getString(mCur3
                                                            .getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER)))) {
                                                CommonMethods.writeLog(
                                                        logTag,
                                                        "number important");
                                                return;
                                            }
                                        }
                                        mCur3.close();

                                        CommonMethods
                                        .writeLog(logTag,
                                                "mCur Count:"
                                                        + mCur.getCount());
                                        CommonMethods.writeLog(logTag,
                                                "mCur2 Count:"
                                                        + mCur2.getCount());
                                        if (mCur.getCount() > 0) {
                                            mCur.moveToFirst();

                                            isImportantCall = true;
                                            tripDatabase
                                            .markCallImportant(
                                                    toLocalNumber(incomingNumber),
                                                    !tripId
                                                    .equalsIgnoreCase("") ? tripId
                                                            : "NA");
                                            endBatteryLevel = getAverageAcceleration();
                                            playRingtone();

                                        } else if (mCur2.getCount() > 0) {
                                            mCur2.moveToFirst();

                                            isImportantCall = true;
                                            tripDatabase
                                            .markCallImportant(
                                                    toLocalNumber(incomingNumber),
                                                    !tripId
                                                    .equalsIgnoreCase("") ? tripId
                                                            : "NA");
                                            endBatteryLevel = getAverageAcceleration();
                                            playRingtone();

                                        } else {

                                            // phone number is not important
                                            isImportantCall = false;
                                            // silence the call

                                            endCall(incomingNumber);
                                            if (countryCode
                                                    .equalsIgnoreCase("in")
                                                    || countryCode
                                                    .equalsIgnoreCase("IN")) {
                                                sendIvrCallDetails(buildIvrCallDetails(
                                                        "0"+incomingNumber
                                                        .substring(
                                                                3,
                                                                incomingNumber
                                                                .length()),
                                                                tripDatabase
                                                                .getUserMobileNo()));
                                                deleteContact();
                                                notifyImportantContact(
                                                        0,
                                                        incomingNumber);
                                            } else {
                                                sendIvrCallDetails(buildIvrCallDetails(incomingNumber,tripDatabase
                                                        .getUserMobileNo()));
                                            }

                                            // add to trip event list
                                            storeTripEvent(
                                                    (int) callDuration,
                                                    toLocalNumber(incomingNumber),
                                                    false,
                                                    true,
                                                    "Incoming",
                                                    0,
                                                    !tripId
                                                    .equalsIgnoreCase("") ? tripId
                                                            : "NA",
                                                            (int) endBatteryLevel);

                                        }
                                        mCur.close();
                                        mCur2.close();
                                        return;
                                    } catch (Exception e) {

                                        e.printStackTrace();

                                    } finally {
                                        if (mCur != null) {
                                            mCur.close();
                                        }
                                        if (mCur2 != null) {
                                            mCur2.close();
                                        }
                                        if (mCur3 != null) {
                                            mCur3.close();
                                        }
                                    }
                                }

                                return;

                            }
                            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {

                                CommonMethods.writeLog(logTag,
                                        "onCallStateChanged : state is off hook ");
                                audioManager.setMode(AudioManager.MODE_IN_CALL);
                                CommonMethods.writeLog(
                                        logTag,
                                        "headset "
                                                + audioManager.isWiredHeadsetOn());
                                CommonMethods.writeLog(logTag,
                                        "bluetooth sco "
                                                + audioManager
                                                .isBluetoothScoOn());
                                CommonMethods.writeLog(logTag,
                                        "bluetootha2b "
                                                + audioManager
                                                .isBluetoothA2dpOn());

                                if (bluetoothConnected) {
                                    audioManager.startBluetoothSco();
                                    audioManager.setBluetoothScoOn(true);
                                }

                                startBatteryLevel = getAverageAcceleration();
                                if (callState != null
                                        && callState.equals("Ringing")) {
                                    wasRinging = true;
                                    callStartTime = new Date();
                                    stopRingtone();
                                    CommonMethods.writeLog(logTag,"important call picked up");
                                    if (incomingNumber
                                            .equalsIgnoreCase(ivrNumber)
                                            || incomingNumber
                                            .equalsIgnoreCase(ivrNumber2)
                                            || incomingNumber
                                            .equalsIgnoreCase(ivrNumber3)
                                            || incomingNumber
                                            .equalsIgnoreCase("+911234567890")
                                            || incomingNumber
                                            .equalsIgnoreCase("01234567890")) {

                                        tripDatabase
                                        .markCallNotMissed(
                                                toLocalNumber(lastNumber),
                                                !tripId
                                                .equalsIgnoreCase("") ? tripId
                                                        : "NA");

                                        CommonMethods
                                        .writeLog(logTag,
                                                "onCallStateChanged : OFFHOOK : call from IVR");
                                    } else {
                                        CommonMethods
                                        .writeLog(logTag,
                                                "onCallStateChanged : OFFHOOK : call within 5 min");

                                        tripDatabase
                                        .markCallNotMissed(
                                                toLocalNumber(incomingNumber),
                                                !tripId
                                                .equalsIgnoreCase("") ? tripId
                                                        : "NA");
                                    }
                                    sendSpeedToDriveMode();

                                }
                                if (callState != null
                                        && callState.equals("idle")) {

                                    wasOutgoing = true;
                                    callStartTime = new Date();
                                    CommonMethods.writeLog(logTag,
                                            "its an outgoing call");

                                    CommonMethods
                                    .writeLog(
                                            logTag,
                                            "Outgoing phone Number: "
                                                    + incomingNumber);

                                    storeTripEvent(
                                            (int) (callDuration),
                                            incomingNumber,
                                            false,
                                            true,
                                            "Outgoing",
                                            (int) getAverageAcceleration(),
                                            !tripId.equalsIgnoreCase("") ? tripId
                                                    : "NA",
                                                    (int) endBatteryLevel);
                                }
                                isImportantCall = false;
                                callState = "offhook";

                            }
                            if (TelephonyManager.CALL_STATE_IDLE == state) {
                                CommonMethods.writeLog(logTag,
                                        "onCallStateChanged : state is idle "
                                                + incomingNumber);

                                if (bluetoothConnected) {
                                    audioManager.stopBluetoothSco();
                                    audioManager.setBluetoothScoOn(false);
                                }
                                // Check if it is an incoming call
                                if (wasRinging) {
                                    if (callStartTime != null) {
                                        callEndTime = new Date();
                                    }
                                    callDuration = (callEndTime.getTime() - callStartTime
                                            .getTime()) / 1000;
                                    if (incomingNumber
                                            .equalsIgnoreCase(ivrNumber)
                                            || incomingNumber
                                            .equalsIgnoreCase(ivrNumber2)
                                            || incomingNumber
                                            .equalsIgnoreCase(ivrNumber3)
                                            || incomingNumber
                                            .equalsIgnoreCase("+911234567890")
                                            || incomingNumber
                                            .equalsIgnoreCase("01234567890")
                                            || incomingNumber
                                            .equalsIgnoreCase("1234567890")) {
                                        updateTripEvent(
                                                (int) callDuration,
                                                toLocalNumber(lastNumber),
                                                true,
                                                false,
                                                "Incoming",
                                                (int) startBatteryLevel,
                                                tripId,
                                                (int) endBatteryLevel);
                                    }
                                    updateTripEvent(
                                            (int) callDuration,
                                            toLocalNumber(incomingNumber),
                                            true,
                                            false,
                                            "Incoming",
                                            (int) startBatteryLevel,
                                            tripId,
                                            (int) endBatteryLevel);
                                    wasRinging = false;
                                }
                                // Check if it is an outgoing call
                                if (wasOutgoing) {
                                    if (callStartTime != null) {
                                        callEndTime = new Date();
                                    }
                                    callDuration = (callEndTime.getTime() - callStartTime
                                            .getTime()) / 1000;

                                    CommonMethods.writeLog(logTag,
                                            "Outgoing call completed"
                                                    + callDuration);

                                    updateTripEvent(
                                            (int) callDuration,
                                            toLocalNumber(incomingNumber),
                                            true,
                                            false,
                                            "Outgoing",
                                            (int) startBatteryLevel,
                                            tripId,
                                            (int) endBatteryLevel);

                                    wasOutgoing = false;
                                }
                                if (callState != null
                                        && callState.equals("Ringing")) {
                                    tripDatabase.markCallMissed(
                                            toLocalNumber(incomingNumber),
                                            !tripId.equalsIgnoreCase("") ? tripId
                                                    : "NA");
                                    sendSpeedToDriveMode();

                                }

                                if (isImportantCall) {
                                    stopRingtone();
                                }
                                isImportantCall = false;

                                callState = "idle";
                                if (incomingNumber.equals(ivrNumber)
                                        || incomingNumber.equals(ivrNumber2)
                                        || incomingNumber.equals(ivrNumber3)) {
                                    CommonMethods.writeLog(logTag,
                                            "inside incoming phone number");
                                    deleteCallLog(ivrNumber);
                                    stopRingtone();
                                }

                                startBatteryLevel = 0;
                                endBatteryLevel = 0;
                                callStartTime = null;
                            }

                        } else {
                            if (TelephonyManager.CALL_STATE_RINGING == state) {
                                playRingtone();
                                callState = "Ringing";
                            } else if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                                if (callState != null
                                        && callState.equals("Ringing")) {
                                    stopRingtone();
                                    callState = "offhook";
                                }
                            } else if (TelephonyManager.CALL_STATE_IDLE == state) {
                                if (callState != null
                                        && callState.equals("Ringing")) {
                                    stopRingtone();
                                    callState = "idle";
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * IPC Messaging
     */
    class IpcHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2: {
                CommonMethods.writeLog(logTag, "IPC succesful dummy");
                callForwardingRetryEnabled = msg.getData().getBoolean(
                        "isForwardingActivated");
                CommonMethods.writeLog(logTag, "isForwardingActivated"
                        + callForwardingRetryEnabled);
                break;
            }
            case 3: {
                CommonMethods.writeLog(logTag, "IPC succesful  overlay");
                driveModeScreenOn = msg.getData().getBoolean(
                        "driveModeScreenOn", true);
                pushOverlayBack = msg.getData().getBoolean("pushOverlayBack",
                        false);

                CommonMethods.writeLog(logTag, "driveModeScreenOn"
                        + driveModeScreenOn);
                if (pushOverlayBack) {
                    pushSummaryScreen();
                }
                break;
            }

            default:
                super.handleMessage(msg);
            }

        }

    }
}
