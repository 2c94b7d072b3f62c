package co.calvirio.drivesafe.services;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import co.calvirio.drivesafe.activity.CircularBuffer;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.tasks.PushIVRCallAsyncTask;
import co.calvirio.drivesafe.tasks.SendTripDataAsyncTask;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.PushResultListener;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.c_2;
import ids.life.pushCallData.model.IVRCallDetailsBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MotionDetectionService extends Service implements
        SensorEventListener,

        DataCallback,
        PushResultListener {

    /**
     * These static fields belong to the class, so they outlive a single service instance while the
     * process lives and are shared if the service is recreated.
     */
    private static int fileIndex=0;
    private static final String logTag = MotionDetectionService.class.getSimpleName();
    private static StringBuilder logBuilder = new StringBuilder();
    private static String asyncUpdateAction = "ASYNC_UPDATESAFETYSCORETOSERVER";
    private static String sendTripDataTask="ASYNC_SENDTRIPDATA";
    private static String uploadDataFileTask="ASYNC_UPLOADDATAFILE";
    Date tripEndTime;
    Date lastSampleTime;
    Date lastActivityTime;
    Date intermediateStopDate;
    int totalDuration;
    float averageSpeed;
    int highestSpeed;
    String tripId;
    String tripStartText;
    String locationFileName;
    String locationText;
    String tripSummary;
    String averageSpeedText;
    String tripDuration;
    String driveTag;
    String lastNotice;
    String currentNumber;
    int idleCount;
    CallStateListener phoneStateListener;
    BatteryManager batteryManager;
    NotificationManager notificationManager;
    String lastNumber;
    NotificationManager.Policy savedNotificationPolicy;
    protected LocationRequest locationRequest;
    int activityLevel;
    HandlerThread handlerThread;
    Date finalStopDate;
    Date intermediateStopEndedAt;
    Date unlockedAtIntermediateStop;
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
    private String[] historyBuffer;
    private Location currentLocation;
    private c_2 locationClient;
    private PendingIntent pendingIntent;
    private com.google.android.gms.location.e locationCallback;
    private com.google.android.gms.location.g locationSettingsRequest;
    boolean isBound;
    MediaPlayer mediaPlayer;
    MediaPlayer alertPlayer;
    PowerManager.WakeLock wakeLock;
    IVRCallDetailsBean ivrCallDetails;
    private int savedZenMode;
    private int savedRingtoneVolume;
    private int savedRingerMode;
    private int savedMediaVolume;
    private int savedNotificationVolume;
    private SensorManager sensorManager;
    Location firstLocation;
    Location endLocation;
    Location lastLocation;
    Location previousLocation;
    int stopLogicCount;
    /**
     * determiningDone starts as null rather than false, and unboxing it before it is assigned
     * throws NullPointerException.
     */
    Boolean determiningDone;
    String lastEventTag;
    LocationManager locationManager;
    int sampleCount;
    float[] accelValues;
    String accDataFileName;
    String tripTag;
    Date lastMotionTime;
    Date lastLocationTime;
    CircularBuffer speedBuffer;
    CircularBuffer locationBuffer;
    CircularBuffer accelBuffer;
    Date driveStartTime;
    Date tripStartTime;
    String ivrNumber = "";
    String ivrNumber2 = "";
    String ivrNumber3 = "";
    int accelIndex = 0;
    String callHandlingStatus  = "Disabled";
    String accDataPrefix ="Acc_Data_";
    boolean isDriveStarted = false;
    boolean alertPending = false;
    boolean callForwardingInactive = true;
    boolean trackingEnabled = true;
    boolean initialUseLogged = false;
    /**
     * These Boolean fields are boxed, so compare them with equals or by unboxing rather than with
     * ==.
     */
    Boolean isImportantCall = false;
    Boolean isCoPassengerCall = false;
    public Boolean driveModeScreenOn = false;
    private Boolean coPassenger = false;
    Boolean dumpingActive = false;
    Boolean overlayEnabled = false;
    Boolean buzzSent = false;
    Boolean drivingDecisionTaken = false;
    String callState = "idle";
    int phoneState = 0;
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must not be used from two
     * threads at once. HH gives 24-hour time, so half past one in the afternoon prints as
     * 13:30:00.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The field initializer runs in the constructor, before the Service is attached to its base
     * context, so context calls through this field only work from onCreate onward.
     */
    Context context = this;
    private String driveState  = "Not Driving";
    SendTripDataAsyncTask tripDataTask = null;
    int speedLogIndex = 0;
    int deviceOnCounter = 0;
    int callForwardingRetryCount = 0;
    ArrayList<String> pendingNotifications = new ArrayList<>();
    private boolean bluetoothConnected = false;
    private Boolean highAccuracy =  false;
    private String countryCode = "IN";
    private String operatorName = "NA";
    String  driveMode = "day";
    private boolean navActive = false;
    private int savedInterruptionFilter = 99;
    boolean isCallHandled = false;
    ArrayList<String> trustedWifiSsids = new ArrayList<>();
    ArrayList<String> allowedPackages  = new ArrayList<>();
    List<String> recentNumbers = new ArrayList<>();
    boolean notifyUser = true;
    Boolean dndChanged = false;
    String defaultNumber = "+910000000000";
    public boolean callForwardingRetryEnabled = true;
    private boolean callHandlingEnabled = false;
    private boolean isChatbotOn = false;
    /**
     * These are plain instance fields rather than constants. Their values rise 0, 1, 2 with the
     * level names for comparison against activityLevel.
     */
    int activityLevelLow = 0;
    int activityLevelMid = 1;
    int activityLevelHigh = 2;
    int importance = 2;
    Boolean safeToFinish = false;
    String actionStartStop = "START_STOP";
    String actionStopForwarding = "STOP_FORWARDING";
    String actionStartForwarding = "START_FORWARDING";

    // IPC with the bound service: keeps its messenger while connected
    Messenger serviceMessenger = null;
    /**
     * Android delivers ServiceConnection callbacks on the main thread, so these fields change
     * there.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // serviceMessenger and isBound are set first so that sendStateToClient, which runs
            // last, sees the connection as live.
            serviceMessenger = new Messenger(service);
            isBound = true;
            sendStateToClient();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Both fields are cleared together, so a null serviceMessenger and a false isBound
            // mean the same thing; anything sending through serviceMessenger has to expect null.
            serviceMessenger = null;
            isBound = false;
        }
    };
    /**
     * This messenger receives messages through IpcHandler; serviceMessenger is only the outgoing
     * side and exists only while bound.
     */
    Messenger messenger = new Messenger(new IpcHandler());
    Boolean alarmPlaying = false;
    boolean isAlertShown = false;
    int alertCount = 0;
    boolean isAlarmActive = false;
    String lastAlertMessage = "";
}
