/*
 * Runs the in-car overlay screen shown during a trip: a clock and date over the dimmed wallpaper,
 * a list of important missed calls, message and chat notifications, music controls, a draggable
 * emergency-call button and a use-phone/summary button. updateState, called from onStart, reloads
 * the trip's calls and messages from DatabaseHandler through loadCallsAndMessages, rebuilds
 * displayItems in refreshList and restyles the button for the current drive state. Taps go to
 * onClick and onItemClick, which dial numbers, speak through the shared TextToSpeech, send media
 * keys or switch fragments. Drive state and stop type live in static fields that other classes
 * read through static getters.
 */
package co.calvirio.drivesafe.overlay;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.ContactEntry;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.TripSummary;
import co.calvirio.drivesafe.activity.UserDetails;
import co.calvirio.drivesafe.activity.VehicleInfo;
import co.calvirio.drivesafe.chatbot.NotificationReceiver;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own sensor listener for the proximity sensor, its own click listener for the
 * buttons wired in onCreateView and showEmergencyDialog, and its own item-click listener for the
 * notifications list, so those events all arrive in the callbacks below.
 */
public class DriveMode extends Fragment implements SensorEventListener,View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Bundle keys under which newInstance stores its two strings; onCreate reads them back with
     * the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    /**
     * Static, so every instance and the static getters share one stop type and one drive state;
     * updateState overwrites both, and onStart passes the current values back into updateState.
     */
    private static String stopType="";
    private static int driveState =0;

    private FragmentInteractionListener listener;
    Button usePhoneButton;
    View rootView;

    /**
     * Trip mode given to updateState; it is passed on to SummaryScreenFragment when the summary is
     * opened.
     */
    String tripMode="";

    AudioManager audioManager;

    TextClock digitalClock1;

    Typeface semiBoldFont;
    Typeface workSansFont;
    Typeface lightFont;
    Typeface workSansSemiBoldFont;

    TextView noImportantText;

    TextView importantNotificationsLabel;
    ImageView pushNotificationIcon;

    FloatingActionButton fab;
    Context context;

    Tracker analyticsTracker;

    /**
     * Trip key read from the host activity's TRIP_ID extra; the database queries, the dialed-call
     * marking and most analytics events use it.
     */
    public String tripId;

    /**
     * Either "play" or "pause"; togglePlayback reads it to choose between launching the music app
     * and sending a media key, and sets it to "pause" when it finds music playing or starts a
     * launch.
     */
    String playMode = "play";
    TextView musicTrackText;
    private Dialog emergencyDialog;

    private String logTag = "DriveMode";

    /**
     * True when this app is among the enabled notification listeners; refreshList then leaves out
     * the SMS summary row.
     */
    Boolean chatbotEnabled = false;

    /**
     * Two-second delay before launching the music app; playerTimerRunning is set on each tick and
     * cleared on finish, so onDestroy cancels the timer only while it is counting down.
     */
    CountDownTimer playerTimer;

    /**
     * Package that media keys and the launch intent target; null until togglePlayback picks one,
     * and reset to null in onDestroy.
     */
    String defaultMusicPackage=null;

    Boolean playerTimerRunning=false;

    private SensorManager mSensorManager;
    private Sensor mProximity;
    boolean hasProximity=false;

    /**
     * Missed calls that have not been dialed back; title holds the contact name or, for an unknown
     * caller, the number itself, and mode holds the number.
     */
    List<TripSummary> importantCalls = new ArrayList<>();

    /**
     * Trip messages: displayName holds the sender, photoUri carries the message text and favorite
     * marks a sender saved as a contact.
     */
    List<ContactEntry> messages = new ArrayList<>();

    /**
     * Chat notifications for the trip from CommonMethods.getChatList; refreshList empties this
     * list while turning its entries into rows.
     */
    List<VehicleInfo> chatbotNotifications = new ArrayList<>();

    /**
     * Maps a caller's number to whether speakImportantCalls has announced it; entries survive
     * reloads, so each caller is announced once per fragment instance.
     */
    HashMap<String, Boolean> spokenCallers = new HashMap<>();
    ListView notificationsList;

    /**
     * Rows of the notifications list in display order: up to two TripSummary calls, an optional
     * MessageSummary, then UserDetails chat rows; the adapter holds this same list object.
     */
    List<Object> displayItems = new ArrayList<>();

    private static TextToSpeech textToSpeech;

    int pendingCount = 0;

    SharedPreferences userPrefs;

    DatabaseHandler callDatabase = null;

    ImageButton callShortcut;
    ImageButton mapShortcut;

    /**
     * Country code from the UserInfo preference COUNTRY, default "in"; it hides the use-phone
     * button for gb and chooses the fallback emergency number.
     */
    String countryCode = "in";

    CustomAdapter adapter = null;

    /**
     * Puts both strings in the argument bundle, which the fragment framework keeps when it
     * recreates the fragment, so onCreate can read them back.
     */
    public static DriveMode newInstance(String param1, String param2) {
        DriveMode fragment = new DriveMode();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DriveMode() {
        // Required empty public constructor
    }

    /**
     * Handles local broadcasts with action TaxiNotification (registered in onActivityCreated) and
     * shows the track title only when the sending package equals defaultMusicPackage, so titles
     * from other players are ignored.
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            CommonMethods.writeLog(logTag, "inside local broadcast for music");

            String packageName = intent.getStringExtra("package");
            String trackName = intent.getStringExtra("title");

            CommonMethods.writeLog(logTag,"defaultMusicAppPackage: " + defaultMusicPackage);
            CommonMethods.writeLog(logTag,"pack: " + packageName);

            if(defaultMusicPackage != null && packageName != null && (defaultMusicPackage.equals(packageName) || packageName.equals(defaultMusicPackage))){ // check if it is default music player
                musicTrackText.setText(trackName);
                musicTrackText.setSelected(true);
                musicTrackText.setSingleLine(true);
            }
        }
    };

    /**
     * Returns the stop type last passed to updateState on any instance; an empty string until
     * then.
     */
    public static String getStopType(){
        return stopType;
    }

    /**
     * Handles play/pause, next and previous. It first settles defaultMusicPackage: with music
     * playing and a package recorded by NotificationReceiver, that package is taken and playMode
     * becomes "pause"; with nothing playing and no package known, the stored preference is used.
     * Then, in play mode with no music active, it waits two seconds and launches the app; in every
     * other case it forwards keyCode through sendMediaKey.
     */
    private void togglePlayback(final int keyCode){
        CommonMethods.writeLog(logTag, "sendMediaButton : start ");

        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // Precondition: NotificationReceiver.currentMusicPackage must be non-null; an empty value
        // means no player package has been seen yet.
        if(audioManager.isMusicActive() && !NotificationReceiver.currentMusicPackage.equals("")) { // music is playing
            defaultMusicPackage = NotificationReceiver.currentMusicPackage; // grab default music package
            playMode = "pause";
        }
        if(!audioManager.isMusicActive()){
            CommonMethods.writeLog(logTag, " music playing");
            // A package chosen earlier is kept, so the stored preference applies only when none
            // has been picked during this fragment's life.
            if(defaultMusicPackage == null) { // is nobody has started music
                // default music package is the stored package
                defaultMusicPackage = prefs.getString(SplashScreen.defaultMusicPackageKey, "com.google.android.music");
            }

            CommonMethods.writeLog(logTag, "default music player package " + defaultMusicPackage);
        }

        CommonMethods.writeLog(logTag, "default music player package outside " + defaultMusicPackage);

        CommonMethods.writeLog(logTag, " audioManager.isMusicActive() " +audioManager.isMusicActive());
        CommonMethods.writeLog(logTag,"playMode "+playMode);

        // Example: a first tap with nothing playing and playMode "play" starts the timer and sets
        // "pause", so a second tap within the two seconds goes to sendMediaKey instead of starting
        // another timer.
        if(playMode.equals("play") && !audioManager.isMusicActive()){ // if play button clicked and music player not active
            if(defaultMusicPackage == null){
                defaultMusicPackage = "com.google.android.music";
            }
            // A final copy for the timer callbacks, so a change to defaultMusicPackage during the
            // countdown does not change which app is launched.
            final String packageName = defaultMusicPackage; // trigger music player
            // The delay gives a player that is already starting time to become active; onFinish
            // checks isMusicActive again and launches the app only if audio is still silent.
            playerTimer = new CountDownTimer(2000L, 200L) { // launch player

                public void onTick(long millisUntilFinished) {
                    //called every 200 milliseconds with remaining milliseconds
                    CommonMethods.writeLog(logTag, "tick " + millisUntilFinished);
                    playerTimerRunning = true;
                }

                public void onFinish() {
                    playerTimerRunning = false;
                    if(!audioManager.isMusicActive()) { // check again if music player is active and start intent
                        CommonMethods.writeLog(logTag, "launch player");

                        if (packageName != null) {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                            if (intent != null) {
                                // We found the activity now start the activity
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Request code 201 is matched in onActivityResult, which then
                                // sends a play/pause press to the same package.
                                startActivityForResult(intent, 201);

                                CommonMethods.writeLog(logTag, "sendMediaButton keycode :" + keyCode);

                                // Posted on rootView so the mode change runs on the UI thread two
                                // seconds after the launch.
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playMode = "pause";
                                    }
                                }, 2000);
                            }
                        }
                    }
                }
            };

            playMode = "pause";
            playerTimer.start();
        } else {
            sendMediaKey(keyCode,defaultMusicPackage); // send media keys
        }
        CommonMethods.writeLog(logTag, "sendMediaButton : end");
    }

    /**
     * Sends one full key press, a down event followed by an up event. On API 19 and later
     * AudioManager.dispatchMediaKeyEvent hands the key to the system's current media receiver and
     * packageName is not used; on older versions each event goes out as an ordered
     * ACTION_MEDIA_BUTTON broadcast limited to packageName.
     */
    private void sendMediaKey(int keyCode,String packageName){

        CommonMethods.writeLog(logTag, "sendMediaButton keycode :" + keyCode);

        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audioManager.dispatchMediaKeyEvent(keyEvent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            context.getApplicationContext().sendOrderedBroadcast(intent, null);
        }

        keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audioManager.dispatchMediaKeyEvent(keyEvent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            context.getApplicationContext().sendOrderedBroadcast(intent, null);
        }
    }

    /**
     * Stores the new mode, state and stop type, reloads calls and messages, rebuilds the list,
     * then styles the use-phone button: state 0 uses the radius drawable with black text, states
     * 1, 2 and 3 use the normal, medium and high drawables with white text, and any other value
     * keeps the previous style. Needs the views created in onCreateView.
     */
    public void updateState(String mode,int state,String s){

        this.tripMode = mode;
        this.driveState = state;
        this.stopType = s;

        loadCallsAndMessages();
        refreshList();

        CommonMethods.writeLog(logTag,"State = "+ driveState);

        if(driveState == 0) {
            usePhoneButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.use_phone_radius, null));
            usePhoneButton.setTextColor(Color.parseColor("#000000"));
        } else if(driveState == 1) {
            usePhoneButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.use_phone_normalstate, null));
            usePhoneButton.setTextColor(Color.parseColor("#ffffff"));
        } else if(driveState == 2) {
            usePhoneButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.use_phone_mediumstate, null));
            usePhoneButton.setTextColor(Color.parseColor("#ffffff"));
        } else if(driveState == 3) {
            usePhoneButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.use_phone_highstate, null));
            usePhoneButton.setTextColor(Color.parseColor("#ffffff"));
        }

        // The button text doubles as the action switch read by onClick: "SHOW SUMMARY" opens
        // SummaryScreenFragment and "USE PHONE" leaves for the home screen.
        if(stopType.equalsIgnoreCase("Intermediate Stop")){
            usePhoneButton.setVisibility(View.VISIBLE);
            usePhoneButton.setText("SHOW SUMMARY");
        } else {
            // For gb the button is hidden, except at an intermediate stop, where the branch above
            // shows it for the summary.
            if(countryCode.equalsIgnoreCase("gb") || countryCode.equalsIgnoreCase("GB")){
                usePhoneButton.setVisibility(View.GONE);
            } else {
                usePhoneButton.setText("USE PHONE");
            }
        }
    }

    /**
     * Reads back the strings stored by newInstance; without arguments both fields stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethods.writeLog(logTag, "onCreate : DriveMode");
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Relies on context set in onAttach, which the fragment lifecycle runs first. Builds the view,
     * loads fonts and the database handle, wires all listeners and checks device features; the
     * list itself is filled later when onStart calls updateState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
        rootView = inflater.inflate(R.layout.ids_drive_mode, container, false);
        rootView.setSystemUiVisibility(2);

        // The country code is read here, before the button visibility check below and before any
        // emergency call uses it.
        userPrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        countryCode = userPrefs.getString("COUNTRY", "in");

        // Any exception while reading the wallpaper is printed and leaves the layout's own
        // background in place.
        try{
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            final Drawable wallpaperDrawable = wallpaperManager.getDrawable();

            if (wallpaperDrawable != null) {

                // Drawable alpha runs from 0 to 255, so 100 dims the wallpaper to about 40
                // percent; setting the background is posted to the view's message queue.
                wallpaperDrawable.setAlpha(100); // dim wallpaper

                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setBackground(wallpaperDrawable);
                    }
                });

            }

        } catch (Exception e){
            e.printStackTrace();
        }

        semiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        workSansFont = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf");
        workSansSemiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-SemiBold.ttf");

        callDatabase = DatabaseHandler.getInstance(context);

        usePhoneButton = (Button) rootView.findViewById(R.id.button2);
        usePhoneButton.setTypeface(lightFont);

        if(countryCode.equalsIgnoreCase("gb") || countryCode.equalsIgnoreCase("GB")){
            usePhoneButton.setVisibility(View.GONE);
        }

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        View overlay = rootView.findViewById(R.id.ids_drive_mode);

        SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, MMM d, yyyy");
        Calendar calendar = Calendar.getInstance();

        // Precondition: the host activity's intent must carry extras, with TRIP_ID naming the trip
        // whose calls and messages are shown.
        tripId = getActivity().getIntent().getExtras().getString("TRIP_ID");

        // On API 17 and later the clock view is cast as TextClock, on older versions as
        // DigitalClock.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((TextClock) rootView.findViewById(R.id.digital_clock)).setTypeface(semiBoldFont);
        } else {
            ((DigitalClock) rootView.findViewById(R.id.digital_clock)).setTypeface(semiBoldFont);
        }
        TextView dateText = (TextView) rootView.findViewById(R.id.date_dm);
        dateText.setTypeface(semiBoldFont);
        dateText.setText(sdf1.format(calendar.getTime()));

        noImportantText = (TextView) rootView.findViewById(R.id.no_imp_notificationtext);
        noImportantText.setTypeface(semiBoldFont);
        pushNotificationIcon = (ImageView) rootView.findViewById(R.id.push_notification);

        importantNotificationsLabel = (TextView) rootView.findViewById(R.id.important_notifications);
        importantNotificationsLabel.setTypeface(semiBoldFont);
        notificationsList = (ListView) rootView.findViewById(R.id.notifications);
        notificationsList.setOnItemClickListener(this);

        fab = (FloatingActionButton) rootView.findViewById(R.id.myFAB);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethods.writeLog(logTag,"onclick");

                showEmergencyDialog();
            }
        });

        // Makes the emergency button draggable: ACTION_DOWN stores the offset between the view
        // position and the finger, ACTION_MOVE keeps that offset while moving the view, and
        // ACTION_UP treats the release as a tap when the horizontal travel is under 5 pixels.
        fab.setOnTouchListener(new View.OnTouchListener() {
            float dX;
            float dY;

            float distance;
            float downX;
            int touchState;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                CommonMethods.writeLog(logTag,"action "+ event.getActionMasked());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        downX = event.getRawX();
                        touchState = MotionEvent.ACTION_DOWN;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        view.setY(event.getRawY() + dY);
                        view.setX(event.getRawX() + dX);
                        touchState = MotionEvent.ACTION_MOVE;
                        break;
                    case MotionEvent.ACTION_UP:
                        distance = event.getRawX() -  downX;
                        CommonMethods.writeLog(logTag,"distance "+ distance);

                        // Only horizontal travel is measured: a drag straight down by 200 pixels
                        // gives distance 0 and still opens the dialog, while a drag 10 pixels
                        // sideways does not.
                        if(Math.abs(distance) < 5 ){
                            showEmergencyDialog();
                        }

                        break;
                    default:
                        // Other actions, such as cancel, are not consumed by this listener.
                        return false;
                }
                return true;
            }
        });

        musicTrackText = (TextView) rootView.findViewById(R.id.music_track);
        musicTrackText.setTypeface(workSansFont);

        mapShortcut = (ImageButton) rootView.findViewById(R.id.map_shortcut);
        callShortcut = (ImageButton) rootView.findViewById(R.id.call_shortcut);

        mapShortcut.setOnClickListener(DriveMode.this);
        callShortcut.setOnClickListener(DriveMode.this);

        usePhoneButton.setOnClickListener(DriveMode.this);

        setupMusicControls();

        // The speech engine belongs to OverlayActivity and is kept in a static field here;
        // speakImportantCalls and readMessagesAloud speak through it.
        textToSpeech = OverlayActivity.getTextToSpeech();

        CommonMethods.logDriveAnalytics(context,"DriveModeFragment","oncreate",String.valueOf(driveState),DriveMode.stopType,tripId,"Drive Mode Fragment created");

        // Checks whether this app's package is among the packages allowed to read notifications;
        // refreshList uses the result to decide whether the SMS summary row is added.
        if(NotificationManagerCompat.getEnabledListenerPackages(context) != null) {
            if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
                chatbotEnabled = true;
            // Notification listener enabled for this app.
            } else {
                chatbotEnabled = false;
                // Notification listener not enabled.
            }
        }

        digitalClock1 = (TextClock) rootView.findViewById(R.id.digital_clock);
        // In 12-hour mode the format has no AM/PM, so 14:05 shows as 2:05; in 24-hour mode it
        // shows 14:05.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(digitalClock1.is24HourModeEnabled()){
                digitalClock1.setFormat24Hour("HH:mm");
            } else {
                digitalClock1.setFormat12Hour("h:mm");
            }
        }


        // The sensor objects are set only when the device reports a proximity sensor; onResume and
        // onPause check hasProximity before registering and unregistering this listener.
        hasProximity = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
        CommonMethods.writeLog(logTag,"hasProximity :"+hasProximity);
        if(hasProximity) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            CommonMethods.writeLog(logTag,"range:"+mProximity.getMaximumRange());
        }

        checkScreenDensity();
        return rootView;
    }

    /**
     * Asks whether to call the stored emergency contact name, default "Police". The yes and no
     * buttons use this fragment as click listener, so the choice is handled in onClick under
     * R.id.yes and R.id.no, which dismiss the dialog and clear the field.
     */
    private void showEmergencyDialog(){
        CommonMethods.writeLog(logTag,"fab Clicked");

        Typeface montserratSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");

        String name;

        SharedPreferences settings = context.getSharedPreferences("Settings",Context.MODE_PRIVATE);
        name = settings.getString(SplashScreen.defaultEmergencyContactKey,"Police");
        CommonMethods.writeLog(logTag,"name "+ name);

        emergencyDialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View emergencyView = inflater.inflate(R.layout.emergency_dialog_view, null);

        TextView topic = (TextView) emergencyView.findViewById(R.id.topic);
        topic.setTypeface(montserratSemiBold);
        topic.setText("Do you want to call "+ name +" ?");

        Button yesButton = (Button) emergencyView.findViewById(R.id.yes);
        yesButton.setOnClickListener(DriveMode.this);

        Button noButton = (Button) emergencyView.findViewById(R.id.no);
        noButton.setOnClickListener(DriveMode.this);

        // The transparent window background lets the layout's own shape show; a touch outside does
        // not dismiss the dialog, though the back key still can, since the dialog stays
        // cancelable.
        emergencyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        emergencyDialog.setCanceledOnTouchOutside(false);
        emergencyDialog.setContentView(emergencyView);
        emergencyDialog.show();
        // Pins the dialog to the bottom edge at full screen width, with a height that fits its
        // content.
        Window window = emergencyDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        CommonMethods.writeLog(logTag, "showDrivingDecisionDialog : end");
    }

    // load important calls and messages from Trip

    public void loadCallsAndMessages() {

        // Rebuilds importantCalls and messages from the database for tripId, adds unseen numbers
        // to spokenCallers and replaces chatbotNotifications. Both lists are cleared first, so
        // repeated calls do not duplicate entries.
        importantCalls.clear();
        messages.clear();
        // Important incoming calls

        Cursor callCursor = callDatabase.getImportantCallsForTrip(tripId);

        if(callCursor.moveToFirst()){
            do{
                TripSummary incomingCallsDto = new TripSummary();
                // The contact lookup turns the number into a name; when none is found the number
                // becomes the title, and a title equal to the mode is how later code recognises an
                // unknown caller.
                String phoneNumber = callCursor.getString(callCursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));

                String contactName = PhoneUtils.getInstance(context).getContactNameByNumber(callCursor.getString(callCursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER)));

                if(contactName == null){ // if contact name is null show caller number
                    contactName = phoneNumber;
                }

                incomingCallsDto.setTitle(contactName);
                incomingCallsDto.setMode(phoneNumber);

                // A call is listed only when it was missed (flag above zero) and has not been
                // dialed back; received calls are dropped. The click paths call markCallDialed, so
                // a number called back does not return on the next reload.
                int value = callCursor.getInt(callCursor.getColumnIndex(DatabaseHandler.KEY_IS_CALL_MISSED));

                Boolean isCallMissed;
                if (value > 0) {
                    isCallMissed = true;
                } else {
                    isCallMissed = false;
                }

                CommonMethods.writeLog(logTag, "isCallMissed" + isCallMissed);

                if (!isCallMissed) { // if call has been received.
                    CommonMethods.writeLog(logTag, "call has been received");
                } else {
                    int isDialedValue = callCursor.getInt((callCursor.getColumnIndex(DatabaseHandler.KEY_CALL_DIALED)));
                    boolean isCallDialed;
                    if (isDialedValue > 0) {
                        isCallDialed = true;
                    } else {
                        isCallDialed = false;
                    }

                    if (!isCallDialed) { // if missed call has not been dialed yet.
                        importantCalls.add(incomingCallsDto);
                    }
                }
            } while(callCursor.moveToNext());
        }

        callCursor.close();

        Cursor messageCursor = callDatabase.getMessagesForTrip(tripId);

        ContactEntry contactEntry;

        if(messageCursor.moveToFirst()){
            do{
                contactEntry = new ContactEntry();

                // The message text is kept in the photoUri field and the sender in displayName;
                // refreshList and readMessagesAloud read them back from these fields.
                contactEntry.setPhotoUri(messageCursor.getString(messageCursor.getColumnIndex(DatabaseHandler.KEY_MESSAGE_MESSAGE)));

                contactEntry.setDisplayName(messageCursor.getString(messageCursor.getColumnIndex(DatabaseHandler.KEY_MESSAGE_SENDER)));

                // A value above zero marks the sender as a saved contact; readMessagesAloud skips
                // senders without this flag.
                int value = messageCursor.getInt(messageCursor.getColumnIndex(DatabaseHandler.KEY_IS_CONTACT_NAME));

                CommonMethods.writeLog(logTag,"value "+value);

                if(value > 0){
                    contactEntry.setFavorite(true);
                } else {
                    contactEntry.setFavorite(false);
                }

                messages.add(contactEntry);
            } while(messageCursor.moveToNext());
        }

        messageCursor.close();
        // Only numbers not yet in the map are added with false, so a caller already announced
        // stays marked true after a reload.
        for (TripSummary summary : importantCalls) {
            String mode = summary.getMode();
            if (!spokenCallers.containsKey(mode)) {
                spokenCallers.put(summary.getMode(), false);
            }
        }

        chatbotNotifications = CommonMethods.getChatList(callDatabase, tripId);
    }

    /**
     * Builds displayItems in order: the first two important calls, then one message summary when
     * the notification listener is off, then one row per usable chat notification. Then it sets a
     * new adapter over displayItems and shows the empty-state icon when no rows exist.
     */
    public void refreshList(){
        int callSize = importantCalls.size();
        int messageSize = messages.size();

        displayItems.clear();

        // Example: with three missed calls only the first two are shown; with one call, one row;
        // with none, no call rows.
        if(callSize >= 2){ // At least 2 calls to display
            displayItems.add(importantCalls.get(0));
            displayItems.add(importantCalls.get(1));
        } else if(callSize != 0){
            displayItems.add(importantCalls.get(0));
        }

        adapter = new CustomAdapter(displayItems);

        if(!chatbotEnabled){
            CommonMethods.writeLog(logTag, "chatbot not enabled");

            // Collects up to two distinct sender names, each followed by a comma. Example: senders
            // A, B, A, C give "A,B," and the loop stops at the third message because count has
            // reached 2; with these four messages the summary reads "A,B..." with count 4.
            StringBuilder senderName = new StringBuilder();
            int count = 0;
            for(ContactEntry contact: messages){
                if(count == 2){
                    break;
                }

                CommonMethods.writeLog(logTag,"Sender: "+contact.getDisplayName());
                CommonMethods.writeLog(logTag,"message: "+contact.getPhotoUri());

                // The check is a substring search over the joined names, so a name contained in an
                // earlier name counts as already present.
                if(senderName.indexOf(contact.getDisplayName()) == -1) { // if name not present append
                    senderName.append(contact.getDisplayName());
                    senderName.append(",");
                    count++;
                }
            }

            if(messages.size() > 0) { // atleast one message
                MessageSummary messageSummary = new MessageSummary();

                if (messages.size() > 2) {
                    // The last character, the trailing comma, is cut off; "..." is added whenever
                    // more than two messages exist, even when they all come from the listed
                    // senders.
                    if(senderName.length() >= 2)
                        messageSummary.setText(senderName.substring(0, senderName.length() - 1).toString()+ "...");
                } else {
                    if(senderName.length() >= 2)
                        messageSummary.setText(senderName.substring(0, senderName.length() - 1).toString());
                }
                messageSummary.setCount(messages.size());
                displayItems.add(messageSummary);
            }
        }

        VehicleInfo vehicleInfo;
        Iterator<VehicleInfo> iterator = chatbotNotifications.iterator();

        // Each chat notification is removed after it is handled, whether shown or skipped, so
        // chatbotNotifications is empty after every refresh until loadCallsAndMessages fills it
        // again.
        while(iterator.hasNext()){ // use iterator to avoid ConcurrentModificationException
            vehicleInfo = iterator.next();

            String priority = vehicleInfo.getUrgency();

            // Entries whose urgency contains "I" but not "L4" become a row whose text is the
            // policy number cut before its first "*"; entries equal to one of
            // NotificationReceiver's three constants become a row whose text is the insurer field;
            // all others are skipped.
            if(priority.contains("I") && !priority.contains("L4")) {
                UserDetails ud = new UserDetails();
                String contactName = vehicleInfo.getVehicleColor();

                // Precondition: the vehicle-colour text must contain the plate number, since
                // substring with an index of -1 throws. Example: text "Sender a.b" with plate
                // "a.b" gives "Sender " and, after trim, "Sender".
                String name = contactName.substring(0,contactName.indexOf(vehicleInfo.getPlateNumber()));

                CommonMethods.writeLog(logTag,"priority "+priority);

                ud.setName(name.trim());
                String intentString = vehicleInfo.getPolicyNumber();
                // Likewise the policy number must contain "*"; the message is the part before the
                // first one, so "hi there*x" gives "hi there".
                String msg = intentString.substring(0,intentString.indexOf("*"));
                ud.setEmail(msg);
                // The plate number carries the package of the app that posted the chat; getView
                // picks the row icon from it.
                ud.setPhone(vehicleInfo.getPlateNumber());

                displayItems.add(ud);
            } else if (priority.equals(NotificationReceiver.defaultPriority) ||
                    priority.equals(NotificationReceiver.fallbackSender) ||
                    priority.equals(NotificationReceiver.fallbackTitle)) {
                UserDetails ud1 = new UserDetails();

                String contactName = vehicleInfo.getVehicleColor();
                String name = contactName.substring(0, contactName.indexOf(vehicleInfo.getPlateNumber())).trim();

                CommonMethods.writeLog(logTag, "sender " + name);

                ud1.setName(name);
                ud1.setEmail(vehicleInfo.getInsurer());
                ud1.setPhone(vehicleInfo.getPlateNumber());
                displayItems.add(ud1);
            } else {
                CommonMethods.writeLog(logTag, "Ignoring cs,ce and l4 messages");
            }
            iterator.remove();
        }

        if(displayItems.isEmpty()){
            pushNotificationIcon.setVisibility(View.VISIBLE);
        } else {
            pushNotificationIcon.setVisibility(View.GONE);
        }

        // A new adapter is set on each refresh; since it wraps displayItems itself, the rows match
        // the list just built.
        notificationsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With more than three rows the scrollbar stops fading out.
        if(displayItems.size() > 3){
            notificationsList.setScrollbarFadingEnabled(false);
        }
    }

    /**
     * Marker interface the host activity must implement; onAttach throws otherwise. It declares no
     * methods.
     */
    public interface FragmentInteractionListener {

    }

    /**
     * Returns the drive state last given to updateState on any instance; 0 before any call.
     */
    public static int getDriveState() {
        return driveState;
    }

    /**
     * Sets the play button icon from whether audio is playing now and stores the icon id as the
     * view tag; onClick compares that tag to decide which icon comes next.
     */
    private void setupMusicControls(){
        ImageButton playButton = (ImageButton) rootView.findViewById(R.id.play);
        ImageButton nextButton = (ImageButton) rootView.findViewById(R.id.next);
        ImageButton prevButton = (ImageButton) rootView.findViewById(R.id.prev);

        CommonMethods.writeLog(logTag, "isMusicActive :" + audioManager.isMusicActive());

        if(audioManager.isMusicActive()){
            playButton.setBackgroundResource(R.mipmap.pause_new);
            playButton.setTag(R.mipmap.pause_new);
        } else {
            playButton.setBackgroundResource(R.mipmap.play_new);
            playButton.setTag(R.mipmap.play_new);
        }

        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Readings from -2 to 2 count as near and hide the emergency button; any other reading
        // shows it again. Example: a reading of 0 hides the button and a reading of 5 shows it.
        if(sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (sensorEvent.values[0] >= -2 && sensorEvent.values[0] <= 2) {
                //near
                fab.hide();
            } else {
                fab.show();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Requires the application object to be ApplicationClass for the tracker cast. Registers
     * musicReceiver for local TaxiNotification broadcasts; onDestroy unregisters it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CommonMethods.writeLog(logTag, "onActivityCreated");

        android.app.Application application = getActivity().getApplication();
        analyticsTracker = ((ApplicationClass) application).getTracker();

        LocalBroadcastManager.getInstance(context).registerReceiver(musicReceiver, new IntentFilter("TaxiNotification"));
    }

    /**
     * Answers the player launch made in togglePlayback with request code 201 by sending a
     * play/pause press, down then up, as ordered ACTION_MEDIA_BUTTON broadcasts to
     * defaultMusicPackage. Because the launch intent carries FLAG_ACTIVITY_NEW_TASK, the platform
     * returns a cancelled result at once, so this runs right after the launch; resultCode is not
     * checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 201){
            CommonMethods.writeLog(logTag, "inside music player activity" + defaultMusicPackage);
            KeyEvent mediaKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaIntent.setPackage(defaultMusicPackage);
            mediaIntent.putExtra(Intent.EXTRA_KEY_EVENT, mediaKeyEvent);
            context.getApplicationContext().sendOrderedBroadcast(mediaIntent, null);

            mediaKeyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaIntent.setPackage(defaultMusicPackage);
            mediaIntent.putExtra(Intent.EXTRA_KEY_EVENT, mediaKeyEvent);
            context.getApplicationContext().sendOrderedBroadcast(mediaIntent, null);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Keeps the context for later use; the host must implement FragmentInteractionListener or a
     * RuntimeException stops the attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        CommonMethods.writeLog(logTag, "onAttach Drivemode");

        this.context = context;

        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Dispatches each click wired to this fragment by view id: the use-phone button, the emergency
     * dialog's yes and no, the three music buttons and the two shortcuts.
     */
    @Override
    public void onClick(View v) {
        ImageButton playButton = (ImageButton) rootView.findViewById(R.id.play);
        switch(v.getId()){
            case R.id.button2:
                // setLeavingOverlay(true) is called before each path here and in the dial paths
                // that leaves the overlay; onResume sets it back to false.
                OverlayActivity.setLeavingOverlay(true);
                String name = usePhoneButton.getText().toString().trim();
                // The action follows the text set by updateState: "use phone" opens the home
                // screen in a new task and finishes the activity; "show summary" swaps
                // SummaryScreenFragment into super_fragment_continer and broadcasts
                // USE_SUMMARY_INSTANCE. commitAllowingStateLoss lets the swap go through even
                // after the activity state has been saved.
                if(name.equalsIgnoreCase("use phone")) {
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                launcherIntent.addCategory(Intent.CATEGORY_HOME);
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launcherIntent);
                getActivity().finish();

                CommonMethods.logDriveAnalytics(context, "DriveModeFragment", "Unlock Device", String.valueOf(driveState), DriveMode.stopType, "", "Device unlocked");
                } else if(name.equalsIgnoreCase("show summary")) {
                    SummaryScreenFragment ssf = SummaryScreenFragment.newInstance(stopType, driveState, tripMode,tripId);

                    android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.super_fragment_continer, ssf).commitAllowingStateLoss();

                    context.sendBroadcast(new Intent("USE_SUMMARY_INSTANCE"));
                }
                break;
            case R.id.no:
                CommonMethods.writeLog(logTag,"dont make call");
                if(emergencyDialog != null && emergencyDialog.isShowing()){
                    emergencyDialog.dismiss();
                    emergencyDialog = null;
                }
                break;
            case R.id.yes:
                CommonMethods.writeLog(logTag,"make call");
                if(emergencyDialog != null && emergencyDialog.isShowing()){
                    emergencyDialog.dismiss();
                    emergencyDialog = null;
                }

                SharedPreferences prefs = context.getSharedPreferences("Settings",Context.MODE_PRIVATE);
                // The fallback number is chosen by country: 100 for in and for any unlisted code,
                // 911 for us, 999 for gb. A number stored under the emergency-number preference
                // replaces it; for example, country "us" with nothing stored dials 911.
                String number = "100";

                if(countryCode.equalsIgnoreCase("in")){ // India
                    number = "100";
                } else if(countryCode.equalsIgnoreCase("us")){ // US
                    number = "911";
                } else if(countryCode.equalsIgnoreCase("gb")){ // UK
                    number = "999";
                }

                name = prefs.getString(SplashScreen.defaultEmergencyContactKey,"Police");
                number = prefs.getString(SplashScreen.defaultEmergencyContactNumberKey,number);

                OverlayActivity.setLeavingOverlay(true);
                PhoneUtils.getInstance(context).dialNumber(number);

                break;
            case R.id.play:
                Object  tag = playButton.getTag();
                CommonMethods.writeLog(logTag,""+tag);
                // The tag holds the icon id set in setupMusicControls or here; the icon flips at
                // once, before and regardless of what togglePlayback achieves.
                if((Integer)tag == R.mipmap.play_new){ // music not playing
                    CommonMethods.writeLog(logTag,"Playing");
                    playButton.setBackgroundResource(R.mipmap.pause_new);
                    playButton.setTag(R.mipmap.pause_new);
                } else { // music playing
                    CommonMethods.writeLog(logTag,"Pause");
                    playButton.setBackgroundResource(R.mipmap.play_new);
                    playButton.setTag(R.mipmap.play_new);
                }

                playButton.invalidate();
                togglePlayback(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

                CommonMethods.logDriveAnalytics(context,"DriveModeFragment","play",String.valueOf(driveState),DriveMode.stopType,tripId,"play/pause music button clicked");
                break;
            case R.id.prev:
                togglePlayback(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                // After a skip the button shows the pause icon whatever the player's state.
                playButton.setBackgroundResource(R.mipmap.pause_new);
                playButton.setTag(R.mipmap.pause_new);

                CommonMethods.logDriveAnalytics(context,"DriveModeFragment","play",String.valueOf(driveState),DriveMode.stopType,tripId,"previous music button clicked");
                break;
            case R.id.next:
                togglePlayback(KeyEvent.KEYCODE_MEDIA_NEXT);
                playButton.setBackgroundResource(R.mipmap.pause_new);
                playButton.setTag(R.mipmap.pause_new);

                CommonMethods.logDriveAnalytics(context,"DriveModeFragment","play",String.valueOf(driveState),DriveMode.stopType,tripId,"next music button clicked");
                break;
            // Switches MasterDriveModeFragment's pager with smooth scrolling: page 2 for the map
            // shortcut, page 0 for the call shortcut.
            case R.id.map_shortcut:
                CommonMethods.logDriveAnalytics(context,"DriveModeFragment","MapShortcut",String.valueOf(driveState),DriveMode.stopType,tripId,"MapShortcut clicked");
                MasterDriveModeFragment.getViewPager().setCurrentItem(2,true);
                break;
            case R.id.call_shortcut:
                MasterDriveModeFragment.getViewPager().setCurrentItem(0,true);
                CommonMethods.logDriveAnalytics(context,"DriveModeFragment","CallShortcut",String.valueOf(driveState),DriveMode.stopType,tripId,"CallShortcut clicked");
                break;
        }
    }

    public void speakImportantCalls() {
        CommonMethods.writeLog(logTag,"speak imp calls");

        // Announces missed calls from saved contacts, each once, when the auto-read calls setting
        // (default true) is on. With one call, it is spoken only if the caller is a contact not
        // yet announced; with several, the names of unannounced contacts are joined after "You
        // have important calls from". QUEUE_FLUSH cuts off any speech already playing.
        Context applicationContext = ApplicationClass.getAppContext();

        SharedPreferences prefs = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        if(prefs != null) {
            boolean isAutoReadImportantCalls = prefs.getBoolean(SplashScreen.autoReadCallsKey, true);
            CommonMethods.writeLog(logTag, "isAutoReadImportantCalls " + isAutoReadImportantCalls);

            if (isAutoReadImportantCalls) {
                StringBuilder message = new StringBuilder();

                if (!importantCalls.isEmpty()) {
                    if (importantCalls.size() == 1) { // only 1 call
                        TripSummary call = importantCalls.get(0);
                        // A title equal to the number means the contact lookup found no name, so
                        // nothing is announced.
                        if (call == null || call.getTitle().equals(call.getMode())) { // caller not in your contact
                            return;
                        }
                        // check if this call has been spoken before
                        if (!spokenCallers.get(call.getMode())) {
                            message.append("You have important call from " + call.getTitle());
                            spokenCallers.put(call.getMode(), true);
                        }
                    } else { // more than 1 calls
                        message.append("You have important calls from ");
                        int counter = 1;
                        // spokenCallers.get must find each number, which loadCallsAndMessages
                        // ensures by adding every listed call; an absent key would fail when its
                        // null value is unboxed.
                        for (TripSummary callDto : importantCalls) { // iterate through call
                            String title = callDto.getTitle();

                            if (!title.equals(callDto.getMode())) { // caller in contacts
                                // Example: calls from contacts A and B, neither announced: A has
                                // counter 1 of 2, gets no " and " and adds "A "; B has counter 2,
                                // equal to the size, so " and " then "B " are added, giving "You
                                // have important calls from A  and B ". An unknown caller is
                                // skipped without advancing the counter.
                                if (!spokenCallers.get(callDto.getMode()) && counter == importantCalls.size()) {
                                    message.append(" and ");
                                }
                                ++counter;
                                if (!spokenCallers.get(callDto.getMode())) {
                                    message.append(callDto.getTitle() + " ");
                                    spokenCallers.put(callDto.getMode(), true);
                                }
                            }
                        }
                    }
                }

                CommonMethods.writeLog(logTag, "message " + message);

                if(message.length() > 0){
                    String trimmed = message.toString().trim();

                    CommonMethods.writeLog(logTag, trimmed);
                    // When every contact was already announced only the prefix remains and nothing
                    // is spoken; otherwise the untrimmed text is spoken.
                    if (!trimmed.equals("You have important calls from")) {
                        textToSpeech.speak(String.valueOf(message), TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
        }
    }

    /**
     * Reads messages aloud when the auto-read SMS setting (default true) is on. Messages are
     * grouped by sender in cursor order, and senders not marked as contacts are skipped. A sender
     * with one message becomes "S says text"; with two or more, a count sentence is followed by
     * the numbered messages from last stored to first. HashMap order decides which sender is read
     * first.
     */
    private void readMessagesAloud(){
        SharedPreferences prefs = context.getSharedPreferences("Settings",Context.MODE_PRIVATE);
        boolean isAutoReadSMS = prefs.getBoolean(SplashScreen.autoReadSmsKey,true);

        CommonMethods.writeLog(logTag,"isAutoReadSMS "+isAutoReadSMS);

        if(isAutoReadSMS) {
            StringBuilder message = new StringBuilder();

            HashMap<String,List<String>> entry = new HashMap<>();
            HashMap<String,Boolean> senderNameExist = new HashMap<>();

            String sender;
            String msg;

            for (ContactEntry contactEntry : messages) {

                sender = contactEntry.getDisplayName();
                msg = contactEntry.getPhotoUri();

                // The flag kept for a sender is that of its last message in the list; every sender
                // key used below has an entry here.
                senderNameExist.put(sender,contactEntry.getFavorite());
                if (sender != null && msg != null) {

                    if (entry.containsKey(sender)) {
                        List<String> msgList = entry.get(sender);
                        msgList.add(msg);
                        entry.put(sender, msgList);
                    } else {
                        List<String> msgList = new ArrayList<>();
                        msgList.add(msg);
                        entry.put(sender, msgList);
                    }
                }
            }

            if(!entry.isEmpty()){

                Iterator<Map.Entry<String, List<String>>> iterator = entry.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, List<String>> pair = (Map.Entry) iterator.next();
                    String key = pair.getKey(); // sender
                    List<String> msgList = pair.getValue();

                    // senderNameExist gets an entry for every message, so it is non-empty whenever
                    // entry is, and the contact check applies to each sender.
                    if (!senderNameExist.isEmpty()) {
                        CommonMethods.writeLog(logTag,"sender name exist " + senderNameExist.get(key));
                        if (!senderNameExist.get(key)) { // sender name dont exist
                            continue;
                        }
                    }

                    if (msgList.size() >= 2) {
                        message.append("You have " + msgList.size() + " messages from " + key);
                        int startIndex = msgList.size();
                        int counter = 1;
                        // Example: stored messages m1, m2, m3 are read as Message 1 m3, Message 2
                        // m2, Message 3 m1.
                        for (int i = startIndex - 1; i >= 0; i--) {
                            message.append("Message " + counter + msgList.get(i) + "\n");
                            ++counter;
                        }
                    } else {
                        message.append(key + " says " + msgList.get(0) + "\n");
                    }

                    iterator.remove();
                }
            }

            if(message.length() != 0) {
                textToSpeech.speak(message.toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * Cancels a pending player launch, forgets the music package and unregisters the music
     * receiver. The receiver is unregistered while context is still set and before its own field
     * is cleared, so these steps must keep this order.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonMethods.writeLog(logTag,"onDestroy : DriveMode");

        if(playerTimerRunning){
            playerTimer.cancel();
        }

        defaultMusicPackage = null;

        LocalBroadcastManager.getInstance(context).unregisterReceiver(musicReceiver);
        context = null;//avoid memory leaks
        musicReceiver = null;
    }

    /**
     * Drops the host listener set in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        CommonMethods.writeLog(logTag,"onDetach : DriveMode");
        listener = null;
    }

    /**
     * Dispatches by row type: a call row is removed, marked dialed and dialed; the message summary
     * is read aloud; a chat row only logs analytics. position indexes displayItems, the same list
     * the adapter shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        CommonMethods.writeLog(logTag, "onItemClick" + o);

        Object displayItem = displayItems.get(position);

        if (displayItem instanceof TripSummary) {
            CommonMethods.writeLog(logTag, "onItemClick inside insatnce of" + o);
            TripSummary callDTO = (TripSummary) displayItem;
            if (callDTO.getTitle() != "No Important Calls") {
                // Removing the call and refreshing first drops its row at once; the database flag
                // set next keeps it out of later loadCallsAndMessages results.
                importantCalls.remove(callDTO);
                refreshList();
                callDatabase.markCallDialed(tripId, callDTO.getMode());
                OverlayActivity.setLeavingOverlay(true);
                PhoneUtils.getInstance(context).dialNumber(callDTO.getMode());
                CommonMethods.logDriveAnalytics(context, "DriveModeFragment", "Call", String.valueOf(driveState), DriveMode.stopType, "", "Clicked on Important Call from Drive Mode");
            } else {
                // nothing as this is case with no important calls.
            }
        } else if (displayItem instanceof MessageSummary) {
            CommonMethods.writeLog(logTag, "tts active");
            readMessagesAloud();
            CommonMethods.logDriveAnalytics(context, "DriveModeFragment", "Message", String.valueOf(driveState), DriveMode.stopType, "", "Clicked on Message read out from Drive Mode");
        } else if (displayItem instanceof UserDetails) { // chatbot messages
            CommonMethods.writeLog(logTag, "chat message display object clicked ");
            CommonMethods.logDriveAnalytics(context, "DriveModeFragment", "ChatbotMessage", String.valueOf(driveState), DriveMode.stopType, "", "Clicked on ChatbotMessage for some action");
            ((UserDetails) displayItem).getPhone();
        }
    }

    /**
     * Row model for the single message summary: text holds up to two sender names and count the
     * number of messages.
     */
    public class MessageSummary{
        String text;
        int count;

        public String getText() {
            return text;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setText(String text) {

            this.text = text;
        }
    }

    /**
     * Unregisters the proximity listener registered in onResume, so the sensor is not read while
     * the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        CommonMethods.writeLog(logTag, "DriveMode : onPause");

        if(hasProximity) {
            // unregister sensor listener
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Clears the leaving flag, sends an analytics screen view and registers for proximity readings
     * at normal delay; onPause undoes the registration.
     */
    @Override
    public void onResume() {
        CommonMethods.writeLog(logTag, "DriveMode : onResume");

        OverlayActivity.setLeavingOverlay(false);

        analyticsTracker.enableAdvertisingIdCollection(true);

        analyticsTracker.setScreenName("DriveMode~DriveMode");

        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // register listening for sensor event
        if(hasProximity) {
            mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }

    /**
     * Refreshes the screen each time the fragment starts by passing the current static state back
     * into updateState, which reloads the trip's calls and messages.
     */
    @Override
    public void onStart() {
        CommonMethods.writeLog(logTag, " onStart : start");
        super.onStart();
        CommonMethods.logDriveAnalytics(context, "DriveModeFragment", "onStart", String.valueOf(driveState), DriveMode.stopType, tripId, "Drive Mode Fragment onStart");

        updateState(tripMode,driveState,stopType);
        CommonMethods.writeLog(logTag, " onStart : end");
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonMethods.writeLog(logTag, "onStop");
        CommonMethods.logDriveAnalytics(context, "DriveModeFragment", "onStop", String.valueOf(driveState), DriveMode.stopType, tripId, "Drive Mode Fragment onStop");

    }

    /**
     * Adapter over the list it is given, here displayItems itself, so clearing and refilling that
     * list followed by notifyDataSetChanged updates the rows. Each getView inflates a new row for
     * the item's type.
     */
    public class CustomAdapter extends BaseAdapter{

        private LayoutInflater inflater=null;

        List<Object> items;

        public CustomAdapter(List<Object> items){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            CommonMethods.writeLog(logTag, "inflater");
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Types 0, 1 and 2 stand for call, message summary and chat rows, matching the three
            // view types declared above; getView switches on the same numbers.
            Object item = items.get(position);

            if(item instanceof TripSummary){
                return 0;
            } else if(item instanceof MessageSummary){
                return 1;
            } else if(item instanceof UserDetails){
                return 2;
            }
            return 3;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Row contents are filled for every row, so a recycled view never keeps old content.
            {
                int type = getItemViewType(position);

                switch (type) {
                    case 0: // important call item
                        view = inflater.inflate(R.layout.imp_calls, null);

                        TextView text = (TextView) view.findViewById(R.id.textView);
                        TextView noImpCallTextView = (TextView) view.findViewById(R.id.no_notif);

                        text.setTypeface(workSansFont);

                        TripSummary dto = (TripSummary) items.get(position);
                        text.setText(dto.getTitle());

                        Button call = (Button) view.findViewById(R.id.call);
                        View callLayout = view.findViewById(R.id.view);

                        ImageButton callBack = (ImageButton) view.findViewById(R.id.call_back);

                        // "No Important Calls" is a placeholder title: such a row shows only the
                        // no_notif text.
                        if (dto.getTitle().equalsIgnoreCase("No Important Calls")) {
                            text.setVisibility(View.GONE);
                            call.setVisibility(View.GONE);
                            callBack.setVisibility(View.GONE);
                            noImpCallTextView.setVisibility(View.VISIBLE);
                            callLayout.setVisibility(View.GONE);
                        } else {
                            String name = dto.getTitle();

                            if (!StringUtils.isEmpty(name)) {
                                // The call button shows the first character of the title, for
                                // example "S" for "Sam"; for an unknown caller that is the first
                                // character of the number.
                                String initialsOfName = "" + name.charAt(0);
                                CommonMethods.writeLog(logTag, "initials " + initialsOfName);
                                call.setText(initialsOfName);
                            }
                        }

                        // Focusable children in a list row stop the ListView from passing row
                        // clicks to onItemClick, so both buttons are made non-focusable while the
                        // call button stays clickable.
                        call.setFocusable(false);
                        call.setFocusableInTouchMode(false);

                        callBack.setFocusable(false);
                        callBack.setFocusableInTouchMode(false);


                        call.setClickable(true);

                        // Repeats the call-row steps of onItemClick: remove, refresh, mark dialed,
                        // then dial.
                        call.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TripSummary callDTO = (TripSummary) items.get(position);
                                importantCalls.remove(callDTO);
                                refreshList();
                                callDatabase.markCallDialed(tripId, callDTO.getMode());
                                OverlayActivity.setLeavingOverlay(true);
                                PhoneUtils.getInstance(context).dialNumber(callDTO.getMode());
                                CommonMethods.logDriveAnalytics(context, "DriveModeFragment", "Call", String.valueOf(driveState), DriveMode.stopType, "", "Clicked on Important Call from Drive Mode");

                            }
                        });

                        break;
                    case 1: // message
                        // The message summary reuses the call layout, hiding its call part and
                        // showing its message part.
                        view = inflater.inflate(R.layout.imp_calls, null);

                        View impCallLayout = view.findViewById(R.id.imp_call_layout);
                        View msgLayout = view.findViewById(R.id.msg);

                        impCallLayout.setVisibility(View.GONE);
                        msgLayout.setVisibility(View.VISIBLE);

                        final TextView messageTextView = (TextView) view.findViewById(R.id.message);
                        messageTextView.setTypeface(workSansFont);

                        messageTextView.setText(((MessageSummary) items.get(position)).getText());

                        ImageButton readButton = (ImageButton) view.findViewById(R.id.read_msg);

                        readButton.setFocusable(false);
                        readButton.setFocusableInTouchMode(false);
                        readButton.setClickable(true);
                        readButton.setBackgroundResource(R.mipmap.messages_nightmode);
                        readButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonMethods.writeLog(logTag,"message "+ messageTextView.getText());
                            }
                        });

                        break;

                    case 2: // chatbot msges
                        view = inflater.inflate(R.layout.imp_message_entry, null);

                        TextView chatMessage = (TextView) view.findViewById(R.id.chat_message);
                        TextView senderName = (TextView) view.findViewById(R.id.chat_sender_name);
                        ImageView iconView = (ImageView) view.findViewById(R.id.chat_app_icon);
                        chatMessage.setTypeface(workSansFont);
                        senderName.setTypeface(workSansFont);

                        UserDetails userDetails = (UserDetails) items.get(position);

                        chatMessage.setText(userDetails.getEmail());
                        senderName.setText(userDetails.getName());

                        // The phone field carries the source app's package, set in refreshList
                        // from the plate number, and selects one of four bundled icons.
                        String packageName = userDetails.getPhone();

                        if (packageName.equals("com.android.mms")) { // messaging
                            appIcon = ContextCompat.getDrawable(context, R.mipmap.messages);

                        } else if (packageName.equals("com.whatsapp")) { // whatsapp
                            appIcon = ContextCompat.getDrawable(context, R.mipmap.whatsappicon);

                        } else if (packageName.equals("com.facebook.orca")) { // facebook messenger
                            appIcon = ContextCompat.getDrawable(context, R.mipmap.fb_messenger);

                        } else if (packageName.equals("org.telegram.messenger")) { // telegram
                            appIcon = ContextCompat.getDrawable(context, R.mipmap.telegram_logo);
                        }

                        if (appIcon != null) {
                            iconView.setBackground(appIcon);
                        }

                        break;
                }
            }
            return view;
        }
    }

    Drawable appIcon;

    /**
     * Only logs the screen density bucket; a density not listed here logs just the entry line.
     */
    public void checkScreenDensity(){
        CommonMethods.writeLog(logTag, "checkScreenDensity:");

        // Determine screen density
        int density = getResources().getDisplayMetrics().densityDpi;
        switch (density)
        {
            case DisplayMetrics.DENSITY_LOW:
                CommonMethods.writeLog(logTag, "DENSITY_LOW");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                CommonMethods.writeLog(logTag, "DENSITY_MEDIUM");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                CommonMethods.writeLog(logTag, "DENSITY_HIGH");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                CommonMethods.writeLog(logTag, "DENSITY_XHIGH");
                break;
            case DisplayMetrics.DENSITY_400:
                CommonMethods.writeLog(logTag, "DENSITY_400");
                break;
            case DisplayMetrics.DENSITY_360:
                CommonMethods.writeLog(logTag, "DENSITY_360");
                break;
            case DisplayMetrics.DENSITY_420:
                CommonMethods.writeLog(logTag, "DENSITY_420");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                CommonMethods.writeLog(logTag, "DENSITY_XXHIGH");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                CommonMethods.writeLog(logTag, "DENSITY_XXXHIGH");
                break;
        }
    }
}
