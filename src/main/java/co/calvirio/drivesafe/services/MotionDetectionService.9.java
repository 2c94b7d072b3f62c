package co.calvirio.drivesafe.services;
import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import co.calvirio.drivesafe.activity.CircularBuffer;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.PushResultListener;
import co.calvirio.drivesafe.chatbot.NotificationReceiver;
import co.calvirio.drivesafe.events.LocationSample;
import co.calvirio.drivesafe.overlay.OverlayFragment;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.google.android.gms.location.c_2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Foreground service that follows a drive and changes the phone's audio around it. It mutes and
 * unmutes the ringer or Do Not Disturb, plays a call alert, and posts the drive state to the event
 * bus and by broadcast. Clients bind through the Messenger returned by onBind.
 */
public class MotionDetectionService extends Service implements SensorEventListener, DataCallback, PushResultListener {

    private static final String logTag = MotionDetectionService.class.getSimpleName();

    Date tripStartTime;

    Date driveStartTime;

    Date intermediateStopEndedAt;

    String tripId;

    String stateLabel;

    int stopLogicCount;

    CallStateListener phoneStateListener;

    BatteryManager batteryManager;

    NotificationManager notificationManager;

    String locationFileName;

    NotificationManager.Policy savedDndPolicy;

    Date lastMotionTime;

    AudioManager audioManager;

    DatabaseHandler tripDatabase;

    SharedPreferences settingsPrefs;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences userInfoPrefs;
    SharedPreferences.Editor userInfoEditor;

    TelephonyManager telephonyManager;

    private String[] sampleLabels;

    private c_2 activityClient;

    private com.google.android.gms.location.e fusedLocationClient;

    boolean isBound;

    MediaPlayer mediaPlayer;

    PowerManager.WakeLock wakeLock;

    private int savedRingerMode;

    private int savedRingVolume;

    private int savedMediaVolume;

    private int savedZenMode;

    private int savedRingtoneVolume;

    private SensorManager sensorManager;

    Location firstLocation;
    Location currentLocation2;
    Location currentLocation3;

    int idleCount;

    Boolean determiningDone;

    LocationManager locationManager;

    int sampleCount;

    float[] accelValues;

    String activityLabel;

    String sessionLabel;

    Date lastSampleTime, lastCheckTime;

    CircularBuffer activityDetector;

    CircularBuffer currentSession;

    CircularBuffer midActivityHistory;

    String ivrNumber = "", ivrNumber2 = "", ivrNumber3 = "";

    String callHandlingStatus = "Disabled";

    String accelFilePrefix = "Acc_Data_";

    boolean isDriveStarted = false;

    boolean autoStartEnabled = true;

    boolean initialUseLogged = false;

    Boolean coPassenger = false;

    Boolean drivingDecisionTaken = false;

    Context context = this;

    private String driveState = "Not Driving";

    private Boolean highAccuracy = false;

    private String countryCode = "IN";

    private String operatorName = "NA";

    String driveMode = "day";

    private int savedInterruptionFilter = 99;

    boolean isCallHandled = false;

    ArrayList<String> trustedWifiSsids = new ArrayList<>();

    ArrayList<String> knownSsids = new ArrayList<>();

    boolean shouldPlayCustomRingtone = true;

    Boolean dndChanged = false;

    private boolean callHandlingEnabled = false;

    private boolean isChatbotOn = false;

    Messenger messenger = new Messenger(new IpcHandler());

    int speedTickCount = 0;

    boolean wasMusicActive = false;

    public HashMap<String, Integer> activityCounts = new HashMap<>();

    public HashMap<String, Integer> activityConfidences = new HashMap<>();

    /**
     * Saves the current audio or DND state before changing it, so unMuteDevice can put it back. It
     * also decides whether playRingtone should sound its own alert.
     */
    public void muteDevice() {
        CommonMethods.writeLog(logTag, "Inside MuteDevice");
        // Saved before any change so the one-second timer further down can restore the media
        // volume after the ringer-mode switch.
        savedMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The DND path needs API 23 and notification policy access. Without them it falls back to
        // the ringer mode, which needs neither.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted()) {
            CommonMethods.writeLog(logTag, "setting dnd mode priority");
            // Both the filter and the policy are kept so unMuteDevice can restore them exactly.
            savedInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
            savedDndPolicy = notificationManager.getNotificationPolicy();
            CommonMethods.writeLog(logTag, "currentInterruptionFilter before " + savedInterruptionFilter);
            CommonMethods.writeLog(logTag, "notification policy " + notificationManager.getNotificationPolicy());

            String deviceName = getDeviceName();

            CommonMethods.writeLog(logTag, "device :" + deviceName);
            // On API 25+ or a matching device name, priority mode lets calls through. Otherwise
            // only alarms are allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 || deviceName.equalsIgnoreCase("xiaomi")) {

                CommonMethods.writeLog(logTag, "inside 7.1 and above and for xiaomi");

                savedRingerMode = audioManager.getRingerMode();
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                CommonMethods.writeLog(logTag, "volume before " + volume);
                CommonMethods.writeLog(logTag, "ringer mode :" + savedRingerMode);

                notificationManager.setNotificationPolicy(new NotificationManager.Policy(NotificationManager.Policy.PRIORITY_CATEGORY_CALLS, 0, 9));
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
                CommonMethods.writeLog(logTag, "currentInterruptionFilter after :" + notificationManager.getCurrentInterruptionFilter());

                // The custom alert plays only when the phone would not ring audibly: ring volume 0
                // and ringer on vibrate or silent. In every other case the system ring is left to
                // sound on its own.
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

            // Only this branch sets the flag, and unMuteDevice restores the DND policy only when
            // it is set.
            dndChanged = true;
        } else {
            // Stays 0 below API 17, where the setting is not read. 99 marks a failed read.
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

            // If DND is already on at API 23+, the ringer is left alone. A failed read (99) also
            // takes this branch and is recorded as 0.
            if (mode != 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                CommonMethods.writeLog(logTag, "Android N");
                if (mode == 99) {
                    savedZenMode = 0;
                }

            } else {
                try {
                    savedRingerMode = audioManager.getRingerMode();
                    savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    CommonMethods.writeLog(logTag, "ringerMode :" + savedRingerMode);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    // A failed read is stored as 0 so unMuteDevice restores the saved ringer mode
                    // instead of forcing normal.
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
                            // The volume is only written back when the ringer change actually
                            // moved the media volume.
                            if (savedMediaVolume != currentVolume) {

                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMediaVolume, AudioManager.FLAG_VIBRATE);
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Reverses muteDevice using the values it saved. The flag is reset first so later alerts are
     * not suppressed by the last mute.
     */
    public void unMuteDevice() {
        shouldPlayCustomRingtone = true;
        CommonMethods.writeLog(logTag, "Inside unMuteDevice");
        CommonMethods.writeLog(logTag, "DND mode umute " + savedZenMode);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted()) {
            CommonMethods.writeLog(logTag, "setting dnd mode " + savedInterruptionFilter);
            // Guards against restoring a policy that muteDevice never saved. That happens if
            // access was granted after the mute.
            if (dndChanged) {
                CommonMethods.writeLog(logTag, "setting previous priority mode");
                notificationManager.setNotificationPolicy(savedDndPolicy);
                // An unknown filter cannot be set back, so full interruptions are restored
                // instead.
                if (savedInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_UNKNOWN) {
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                } else {
                    notificationManager.setInterruptionFilter(savedInterruptionFilter);
                }
                dndChanged = false;
            }
        } else {
            try {
                if (savedZenMode != 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    CommonMethods.writeLog(logTag, "Android N");
                } else {
                    // A nonzero saved zen mode below API 23 forces the normal ringer and the saved
                    // ring volume, not the saved ringer mode.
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
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonMethods.writeLog(logTag, "Oncreate : MotionDetetctionService");
        CommonMethods.logAnalyticsEvent(context, "MotionDetection Service Started");
        // Runs once per service instance. The state below is reset on every start command instead.
        activityClient = new c_2(this);
        phoneStateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        tripDatabase = DatabaseHandler.getInstance(context);
        fusedLocationClient = com.google.android.gms.location.i.a(this);
        sampleLabels = new String[]{"", "", "", "", ""};

        // Built from Date.toString() and the user name, so it contains spaces and colons. An empty
        // user name leaves "_.csv" at the end.
        locationFileName = "locationFile_" + new Date() + "_" + tripDatabase.getUserNameOrEmpty() + ".csv";

        settingsPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
        prefsEditor = settingsPrefs.edit();

        userInfoPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        userInfoEditor = userInfoPrefs.edit();

        countryCode = userInfoPrefs.getString("COUNTRY", "in");
        operatorName = userInfoPrefs.getString("OPERATOR", "NA");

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

        // The plan name is compared without regard to case. Only the "Free" plan marks the call as
        // already handled.
        if (tripDatabase.getStripePlan().equalsIgnoreCase("Free")) {
            isCallHandled = true;
            CommonMethods.writeLog(logTag, "This user is free user");
        }

        batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //clearing out existing notification if any
        notificationManager.cancel(1);
        notificationManager.cancel(2);
    }

    @Override
    public void onDestroy() {
        CommonMethods.writeLog(logTag, "Service onDestroy");
        // Teardown runs before super.onDestroy() so monitoring, activity updates and the sensor
        // service are stopped while the context is still valid.
        stopMonitoring();
        stopActivityUpdates();
        stopSensorService();
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonMethods.writeLog(logTag, "onStartCommand : MotionDetectionService");

        // Read on every start so a settings change takes effect the next time the service is
        // started.
        callHandlingEnabled = settingsPrefs.getBoolean(SplashScreen.callHandlingKey, false);
        isChatbotOn = settingsPrefs.getBoolean(SplashScreen.chatBotKey, false);

        // The intent is used without a null check. START_NOT_STICKY below means the system does
        // not restart the service with a null intent.
        Bundle b = intent.getExtras();

        // The foreground notification is only posted when extras are present. A missing "wifiList"
        // makes the loop below throw.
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
            startForegroundNotification();
        }

        startMonitoring();
        startDetection();
        detectSensors();

        // Per-trip state is reset after monitoring and detection have been started.
        callHandlingStatus = callHandlingEnabled ? "Enabled" : "Disabled";
        stopLogicCount = 0;
        currentLocation2 = null;
        idleCount = 0;
        tripId = "";
        sampleCount = 0;
        determiningDone = false;

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        accelValues = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f};

        // Window sizes are 8 for activity detection, 10 for the session and 8 for mid-activity
        // history. seedActivityWindow assumes the first of these.
        activityDetector = new CircularBuffer(8);
        currentSession = new CircularBuffer(10);
        midActivityHistory = new CircularBuffer(8);

        lastMotionTime = null;

        CommonMethods.writeLog(logTag, "OverlayServie : onStartCommand : end");
        return START_NOT_STICKY;

    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // When the app's task is swiped away, the overlay is told to close and marked inactive.
        // The service itself keeps running.
        sendBroadcast(new Intent("KILL_OVERLAY_ON_TRIP_END"));
        CommonMethods.writeLog(logTag, "Rootintent: " + intent);
        OverlayFragment.setActive(false);
    }

    /**
     * Raises music to full volume, wakes the screen, pauses any playing music and plays an alert.
     * stopRingtone undoes all of these, and playback completion triggers it.
     */
    public void playRingtone() {
        CommonMethods.writeLog(logTag, "Inside Playing Ringtone");
        if (!shouldPlayCustomRingtone) {
            CommonMethods.writeLog(logTag, "Not playing custom ringtone");
        } else {

            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            // Saved for stopRingtone to restore after the alert.
            savedRingtoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            CommonMethods.writeLog(logTag, "volume " + savedRingtoneVolume);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_VIBRATE);
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on. ON_AFTER_RELEASE keeps it on briefly
            // after release.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
            // Acquired without a timeout. Only stopRingtone releases it.
            wakeLock.acquire();
            // The flag makes stopRingtone resume playback only if this method paused it.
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

                // mediaPlayer is already non-null here even if preparation failed, because it is
                // created before the asset is opened.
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

                // Here a failed read counts as DND off, so the custom alert plays.
                if (mode == 99) {
                    mode = 0;
                }

                // DND on at API 23+ without policy access: the system default ringtone plays on
                // the music stream instead of the asset.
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
        // When muteDevice chose not to play the alert, nothing was started or acquired, so there
        // is nothing to stop.
        if (!shouldPlayCustomRingtone) {
            CommonMethods.writeLog(logTag, "shouldPlayCustomRingtone : false : returning");
        } else {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    // Nulled so repeated calls, such as from completion and from an explicit stop,
                    // only log.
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
                // The wake lock is released even when stop() throws IllegalStateException.
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Called repeatedly while a trip is tracked. Each call publishes the current state, unless a
     * co-passenger override is set.
     */
    public void sendSpeedToDriveMode() {
        CommonMethods.writeLog(logTag, "inside sendSpeedToDriveMode");
        logThreadName();
        if (coPassenger) {
            CommonMethods.writeLog(logTag, " sendSpeedToDriveMode : manualOverrideDrive :true ");
        } else {
            sendStateToClient();
            // Steps of 5 reach exactly 60 after 12 calls, and the counter wraps to 0 below.
            speedTickCount += 5;

            int driveHour = GregorianCalendar.getInstance().get(GregorianCalendar.HOUR_OF_DAY);

            CommonMethods.writeLog(logTag, "Hours = " + driveHour);
            // "day" covers 07:00 to 18:59 in device local time. All other hours are "night".
            if ((driveHour < 19) && (driveHour >= 7)) {
                driveMode = "day";
            } else {
                driveMode = "night";
            }

            // Pending chat replies are dropped whenever the drive stops.
            if (driveState.equals("Intermediate Stop") || driveState.equals("Final Stop")) {
                CommonMethods.writeLog(logTag, "sendSpeedToDriveMode : clearing chat sessiontimemap");
                if (NotificationReceiver.pendingByKey != null) {
                    NotificationReceiver.pendingByKey.clear();
                }
            }

            if (driveState.equalsIgnoreCase("Intermediate Stop") || driveState.equalsIgnoreCase("Driving")) {
                //Clear activity hashmap here
                activityCounts.clear();
                activityConfidences.clear();
                populateNotificationData();
                sendDriveNotification("DriveGuard has detected driving and is making your drive safe", this, drivingDecisionTaken);
            }

            // Buckets are below 5 → 0, 5–20 → 1, 20–40 → 2, above 40 → 3. Values of exactly 5, 20
            // or 40 fall in no bucket and post no sample.
            if (getAverageAcceleration() < 5) {
                org.greenrobot.eventbus.c_2.a().d(new LocationSample(driveState, driveMode, 0, currentLocation3));
            } else if (getAverageAcceleration() > 5 && getAverageAcceleration() < 20) {
                org.greenrobot.eventbus.c_2.a().d(new LocationSample(driveState, driveMode, 1, currentLocation3));
            } else if (getAverageAcceleration() > 20 && getAverageAcceleration() < 40) {
                org.greenrobot.eventbus.c_2.a().d(new LocationSample(driveState, driveMode, 2, currentLocation3));
            } else if (getAverageAcceleration() > 40) {
                org.greenrobot.eventbus.c_2.a().d(new LocationSample(driveState, driveMode, 3, currentLocation3));
            }

            // Broadcast on every call, whether or not the state changed.
            Intent intent = new Intent(NotificationReceiver.currentStateAction);
            intent.putExtra("currentState", driveState);
            sendBroadcast(intent);

            if (speedTickCount == 60) {
                speedTickCount = 0;
            }
        }
    }

    /**
     * Deletes the contact whose number matches ivrNumber. It needs both contact permissions and is
     * skipped for the two manufacturers checked below.
     */
    public void deleteContact() {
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
            // Only the first matching contact is deleted.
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

    /**
     * Adds five "IN_VEHICLE" entries at 80 to the 8-slot window, so five of eight slots already
     * favour driving.
     */
    public void seedActivityWindow() {
        for (int i = 0; i < 5; i++) {
            activityDetector.add("IN_VEHICLE", 80);
        }
    }

    /**
     * The service is both started and bound. Starting keeps it alive independently of the binding,
     * so stopSensorService must both unbind and stop it.
     */
    public void startSensorService() {
        startService(new Intent(context, SensorDataCollectionService.class));
        bindService(new Intent(this, SensorDataCollectionService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopSensorService() {
        // unbindService throws IllegalArgumentException when not bound, so the flag guards it.
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
        stopService(new Intent(context, SensorDataCollectionService.class));
    }
}
