package co.calvirio.drivesafe.services;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.CLocation;
import co.calvirio.drivesafe.activity.CircularBuffer;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.ContactEntry;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.PushResultListener;
import co.calvirio.drivesafe.chatbot.NotificationReceiver;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class MotionDetectionService extends Service implements SensorEventListener, DataCallback,PushResultListener {


    private static final String logTag = MotionDetectionService.class.getSimpleName();
    private static StringBuilder messageBuffer = new StringBuilder();
    // value of Context.RECEIVER_NOT_EXPORTED, available from API level 33
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    private static final int API_LEVEL_RECEIVER_FLAGS = 33;


    TelephonyManager telephonyManager;
    CallStateListener phoneStateListener;
    SharedPreferences.Editor prefsEditor;
    BatteryManager batteryManager;
    LocationManager locationManager;
    protected LocationRequest locationRequest;
    private Location currentLocation;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    NotificationManager notificationManager;
    HandlerThread handlerThread;
    int stopLogicCount,ivrCallCount = 0;

    boolean alertPending = false,callForwardingInactive = true,
            autoStartEnabled = true,initialUseLogged = false;
    Boolean coPassenger = false,dumpingActive = false,overlayEnabled = false,drivingDecisionTaken = false;

    MediaPlayer mediaPlayer;
    long callDuration;

    String ivrNumber = "",tripDuration,lastNotice,lastNumber,ivrNumber2 = "",ivrNumber3 = "";
    String callHandlingStatus = "Disabled",locationText,tripStartText,lastEventTag,accDataPrefix = "Acc_Data_",tripId;

    boolean isDriveStarted = false, wasMusicActive = false;
    int highestSpeedInTrip;
    int callForwardingRetryCount = 0;
    private Boolean lessAccuracy = false;
    float speedSum;
    int speedCount;
    Context context = this;
    private String driveState = "Not Driving"; // "Not Driving","Driving","Intermediate Stop","Final Stop".


    int deviceOnCounter = 0;
    int idleCount;
    private int savedMediaVolume;
    float startBatteryLevel = 0.0F,endBatteryLevel = 0.0F;

    Date lastCheckTime,lastSampleTime,tripStartTime,intermediateStopDate,finalStopDate,
            driveStartTime,intermediateStopEndedAt,unlockedAtIntermediateStop;

    Location currentLocation2;
    List<String> locationHistory = new ArrayList<>();

    private ActivityRecognitionClient activityClient;
    private PendingIntent pendingIntent;
    CircularBuffer activityDetector,currentSession,midActivityHistory;
    int activityLevel;

    private boolean isChatbotOn = false;

    String actionStartStop = "START_STOP",actionStopForwarding = "STOP_FORWARDING",
            actionStartForwarding = "START_FORWARDING";

    Boolean resumeMusicAfterBuzz = false;
    private int lastSafetyScore = 0;
    DatabaseHandler tripDatabase;

    public HashMap<String, Integer> activityCounts = new HashMap<>();
    public HashMap<String, Integer> activityConfidences = new HashMap<>();


    private void createLocationCallback() {
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                CommonMethods.writeLog(logTag,"location update :"+locationResult.getLastLocation());
                handleLocationUpdate(locationResult.getLastLocation());
            }
        };

    }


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
            registerReceiver(broadcastReceiver, intentFilter, null, mHandler);
        }
        IntentFilter smsIntentFilter = new IntentFilter();
        smsIntentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        registerReceiver(smsReceiver, smsIntentFilter,null,mHandler);


    }
    @SuppressLint("MissingPermission")
    private void startLocationServices() {
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        CommonMethods.writeLog(logTag, "Starting location services");
        currentLocation = null;
        configureLocationRequest();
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
            handleLocationUpdate((CLocation)null);
        }
        CommonMethods.writeLog(logTag, "locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER: " +
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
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

        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private PendingIntent createPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }

        Intent intent = new Intent(this, SpeedService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void unregisterOverlayReceiver() {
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
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(getApplicationContext(), notification);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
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
            }

            CommonMethods.writeLog(logTag, "buzzOnIntermediateStop : end");

        }

    }

    private void startTrip() {
        CommonMethods.writeLog(logTag, "\n Trip Started");

        tripStartTime = new Date();
        tripId = "_trip_" + tripStartTime.getTime();
        prefsEditor.putString("current_trip_id", tripId).commit();
        prefsEditor.putLong("current_trip_start_time", tripStartTime.getTime()).commit();

        tripStartText = String.valueOf(tripStartTime);

        startSensorService();
        startDumping();
        callForwardingInactive = false;
        autoStartEnabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int currentLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            CommonMethods.writeLog(logTag, "battery level before drive start :" + currentLevel);
        }
        if(!lessAccuracy && !coPassenger) {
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
        seedActivityWindow();
        initialUseLogged = alertPending;
        CommonMethods.logDriveAnalytics(context, "MotionDetectionService", "Trip_Started",
                String.valueOf(getAverageAcceleration()), "Driving", tripId, "Trip Started");
    }

    private void enterIntermediateStop() {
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
        notificationManager.cancel(2);
        if(!coPassenger && !lessAccuracy) {
            sendDriveNotification("Calvirio has detected driving and is making your drive safe",
                    this, drivingDecisionTaken.booleanValue());
            Intent intent = new Intent();
            intent.setAction("START_DUMPING_NOTIFICATION");
            intent.putExtra("tripId", tripId);
            intent.putExtra(SplashScreen.chatBotKey, isChatbotOn);
            sendBroadcast(intent);

        }
        if(!lessAccuracy && driveState.equalsIgnoreCase("Final Stop") && !coPassenger) {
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
        CommonMethods.writeLog(logTag, "resetting trip variables");

        lessAccuracy = false;
        speedSum = 0;
        speedCount = 0;
        currentLocation2 = null;
        idleCount = 0;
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
                               Toast.makeText(context, "Message recieved: " + messageBuffer, Toast.LENGTH_LONG).show();
                               name = "";

                           }
                       }
                       ContactEntry message_store = new ContactEntry();
                       message_store.setPhoneNumber(!tripId.equalsIgnoreCase("") ? tripId : "NA");
                       message_store.setDisplayName(name);
                       message_store.setPhotoUri(message);
                       CommonMethods.writeLog("SMSBroadcastReceiver", "name " + phoneContact);
                       message_store.setFavorite(phoneContact != null);
                       tripDatabase.saveMessage(message_store);

                       sendSpeedToDriveMode();
                   }
               }
           }
        }
    };
}
