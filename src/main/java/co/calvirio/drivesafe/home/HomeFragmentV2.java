/*
 * Builds and drives the app's home screen: it shows a map of the last parking spot, two toggles
 * (chatbot and call handling), a notification-permission prompt and two fixed three-row lists that
 * open sub-screens. onCreateView inflates the layout, looks up every view, loads typefaces and the
 * "Settings" preferences, and wires views to this fragment's single onClick. It then calls
 * updateToggleStates to style the toggles from stored preferences and populateParkingLocation to
 * read the newest parking row and request the map. onResume repeats both calls after rechecking
 * notification-listener access. Toggle taps write a preference, commit it and call
 * updateToggleStates again, so stored values decide what is drawn. A receiver for the "SCROLL"
 * action is registered in onCreateView and unregistered in onDestroyView.
 */
package co.calvirio.drivesafe.home;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;

/**
 * The fragment is its own click listener for every view and dialog button wired below, so onClick
 * branches on view id. It is also the map callback for the child SupportMapFragment, and onAttach
 * requires its host to implement FragmentInteractionListener.
 */
public class HomeFragmentV2 extends android.support.v4.app.Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Video promo panel; updateToggleStates hides it once the VIDEO_COMPLETED preference is true
     * and never shows it again.
     */
    RelativeLayout videoLayout;
    ScrollView scrollView;

    /**
     * Shows how long ago the car was parked, using text built in populateParkingLocation.
     */
    TextView parkingTimeText;
    /**
     * The sub-screen fragments are kept in fields so the show methods and list listeners can skip
     * opening a second copy while one is visible.
     */
    SelectMusicPlayerFragment musicPlayerFragment;
    SelectNavigationAppFragment navigationAppFragment;
    SelectEmergencyContactFragment emergencyContactFragment;
    AddDisplaySavedLocationFragment savedLocationFragment;
    SaveContactsFragment saveContactsFragment;
    TripsListViewFragment tripsListFragment;
    RelativeLayout parkingLayout;
    ImageButton startNavigationButton;
    /**
     * Single editor created from settings in onCreateView; every write below is followed by
     * commit() so the new value is stored before it is read back.
     */
    SharedPreferences.Editor settingsEditor;
    /**
     * Copy of the call-handling preference, refreshed on each updateToggleStates call.
     */
    boolean callHandlingEnabled;
    /**
     * Database helper that supplies the parking-history cursor read by populateParkingLocation.
     */
    DatabaseHandler parkingLocationStore;
    TextView ridesAndParkingText;
    TextView parkingDetailText;
    TextView parkingTitleText;
    /**
     * Last parsed parking position. It stays null until a non-empty location string is read, keeps
     * its old value when a later row has an empty location, and is what the marker and the
     * navigation buttons use.
     */
    Location parkedLocation;
    /**
     * Parking note text from the KEY_PARKING_NOTE column, shown under the parking title.
     */
    String parkingAddress;
    TextView customiseAssistantText;
    TextView chatbotDetailsText;
    TextView callHandlingDetailsText;
    TextView chatAndCallHandlingText;
    String timeAgoText;
    String defaultMusicPackage;
    /**
     * Raw KEY_PARKING_DATE value, parsed with Long.parseLong into a Date, so it must hold epoch
     * milliseconds as digits.
     */
    String savedTimestamp;
    boolean chatbotEnabled;
    /**
     * Kept across onCreateView calls so an earlier view can be detached from its old parent, and
     * returned unchanged if re-inflation throws.
     */
    View rootView;
    /**
     * Child map fragment found in the inflated layout; onResume re-adds it under the tag "MAP"
     * when it is not attached.
     */
    SupportMapFragment mapFragment;
    /**
     * Panels whose background colour updateToggleStates and onClick change to show on or off
     * state.
     */
    RelativeLayout chatbotSettingLayout,callHandlingLayout,notificationPermissionLayout;
    /**
     * Permission prompt panel; updateToggleStates hides it once notification access is known to be
     * granted.
     */
    RelativeLayout attentionLayout;
    RelativeLayout chatAndCallHandlingLayout;
    NavigationView navigationView;
    View navHeaderView;
    SharedPreferences settings;
    /**
     * Fonts loaded from assets in onCreateView; lightTypeface is applied to the drawer's home item
     * when this view is destroyed.
     */
    Typeface titleTypeface,bodyTypeface,boldTypeface,lightTypeface,dialogTypeface;
    DrawerLayout drawerLayout = null;
    /**
     * Null until onMapReady runs; populateParkingLocation clears it before asking for a fresh
     * callback.
     */
    private GoogleMap googleMap;
    ListView tripsListView = null;
    ListView assistantListView = null;
    CustomAdapterTrips tripsAdapter = null;
    CustomAdapterCustomizeAssistant assistantAdapter = null;
    SwitchCompat chatbotSwitch;
    SwitchCompat callHandlingSwitch;
    TextView chatbotText;
    TextView callHandlingText;
    TextView enableAccessibilityText;
    TextView enableNotificationText;
    TextView welcomeText;
    TextView welcomeDetailText;
    TextView attentionText,attentionDetailText;
    TextView accessibilityDescText;
    TextView notificationDescText;
    Button declineButton,acceptButton;
    /**
     * Shared analytics tracker obtained from the application object in onCreate and used for
     * screen hits in onResume.
     */
    Tracker analyticsTracker;
    /**
     * Values read from the "param1" and "param2" argument keys in onCreate.
     */
    private String firstArgument,secondArgument;
    private String logTag = "HomeFragmentV2";
    private FragmentInteractionListener fragmentListener;
    /**
     * Attention icon that lives in the activity toolbar, not in this fragment's view; it is
     * visible while either toggle is off.
     */
    ImageButton attentionButton;
    ImageButton playButton;
    private Context appContext;
    boolean videoCompleted = false;
    /**
     * Starts true. onCreateView sets it false only when the listener package list excludes this
     * app, while onResume reassigns it both ways from the current list.
     */
    boolean notificationPermissionGiven = true;
    ImageView callIcon,chatIcon;

    /**
     * Most recent call-forwarding dialog; the accept and decline handlers dismiss it. Each
     * showCallForwardingDialog call replaces the reference.
     */
    AlertDialog callForwardingDialog = null;
    /**
     * State sets for the switch tint ColorStateLists built at the end of onCreateView; entry i
     * pairs with entry i of thumbColors or trackColors.
     */
    int[][] switchStates = {};
    /**
     * Thumb colours, index-matched with switchStates.
     */
    int[] thumbColors = {};

    /**
     * Track colours, index-matched with switchStates.
     */
    int[] trackColors = {};

    /*
     * Method to setup the dialog to prompt the user for permission for call forwarding
     */

    private void showCallForwardingDialog() {
        // Builds a new dialog on each call. Its two buttons report to this fragment's onClick
        // under callForwarding_accept and callForwarding_decline, which store the call-handling
        // preference and dismiss the dialog.
        CommonMethods.writeLog(logTag,"showing call forwarding permission");
        // The builder needs an activity context; appContext is the host activity received in
        // onAttach.
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        // get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The dialog font is loaded again from assets on each call.
        dialogTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/WorkSans-Regular.ttf");

        // Inflate the custom layout and pass null as the root
        View dialogView = inflater.inflate(R.layout.callforwardingpermissiondialog, null);
        // The layout is inflated with a null root, so it is only attached through setView and its
        // root layout params are not resolved against a parent.
        builder.setView(dialogView);

        declineButton = (Button) dialogView.findViewById(R.id.callForwarding_decline);
        acceptButton = (Button) dialogView.findViewById(R.id.callForwarding_accept);

        acceptButton.setTypeface(dialogTypeface);
        declineButton.setTypeface(dialogTypeface);

        // Routing both buttons to this fragment keeps all preference writes in onClick.
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);

        callForwardingDialog = builder.create();

        // A ColorDrawable of colour 0 has zero alpha, so only the custom layout is drawn and the
        // default dialog frame is not.
        callForwardingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Back press and outside taps cannot close the dialog; it goes away only through accept or
        // decline, so one of them always stores a choice.
        callForwardingDialog.setCancelable(false);

        callForwardingDialog.show();


    }


    /*
     * Method to setup fragment for setting up saved locations
     */
    public void showSavedLocationFragment() {
        // A new fragment is created only when none exists yet or the existing one is not visible,
        // so repeated taps while it is showing do not stack duplicate back-stack entries.
        if (!(savedLocationFragment!=null && savedLocationFragment.isVisible())) {
            savedLocationFragment = new AddDisplaySavedLocationFragment();
            FragmentTransaction savedLocationFragFrag = getActivity().getSupportFragmentManager().beginTransaction();
            // Replaces whatever fills the activity's fragment_container; adding the transaction to
            // the back stack lets back return to the home screen.
            savedLocationFragFrag.replace(R.id.fragment_container, savedLocationFragment);
            savedLocationFragFrag.addToBackStack(null);
            savedLocationFragFrag.commit();
        }
    }

    /*
    * Method to start Google maps navigation to the specified location
    * Google maps app must be installed for this to work
     */
    public void navigateToLocation(Location destination) {
        // Builds a navigation URI from the coordinates; a destination at 12.5, 77.3 gives
        // "google.navigation:q=12.5,77.3". Callers pass parkedLocation, which must be set first.
        Uri navigationIntentUri = Uri.parse("google.navigation:q=" + destination.getLatitude() + "," + destination.getLongitude());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
        // Pinning the package sends the intent only to the maps app instead of letting the system
        // offer a chooser.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // This can run more than once, because populateParkingLocation calls getMapAsync on each
        // call that finds a parking row. Each run stores the map and draws a marker from whatever
        // parkedLocation holds at that moment.
        CommonMethods.writeLog(logTag,"Inside map ready");
        if (googleMap == null) {

            CommonMethods.writeLog(logTag,"Map is null");
        }
        else
            CommonMethods.writeLog(logTag,"Map is not null");


        this.googleMap = googleMap;
        // With no parsed parking position the map is left without a marker and at its default
        // camera.
        if (parkedLocation!=null) {
            LatLng locationPos = new LatLng(parkedLocation.getLatitude(), parkedLocation.getLongitude());
            this.googleMap.addMarker(new MarkerOptions().position(locationPos).title("Your Parking Location")
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_place)));
            // The camera is centred on the spot first and then animated to zoom level 12.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(locationPos));
            this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(12.0F));
        }


    }

    /*
    * Method to show saved contacts fragment where the user can setup saved contacts
     */
    public void showSaveContactsFragment() {
        if (!(saveContactsFragment!=null && saveContactsFragment.isVisible())) {
            saveContactsFragment = new SaveContactsFragment();
            FragmentTransaction savedContactsFragFrag = getActivity().getSupportFragmentManager().beginTransaction();
            savedContactsFragFrag.replace(R.id.fragment_container, saveContactsFragment);
            savedContactsFragFrag.addToBackStack(null);
            savedContactsFragFrag.commit();
        }
    }

    /*
    * Method to show trips list fragment
     */
    public void showTripsFragment() {
        if (!(tripsListFragment!=null && tripsListFragment.isVisible())) {
            tripsListFragment = new TripsListViewFragment();
            FragmentTransaction tripsListViewFrag = getActivity().getSupportFragmentManager().beginTransaction();
            tripsListViewFrag.replace(R.id.fragment_container, tripsListFragment);
            tripsListViewFrag.addToBackStack(null);
            tripsListViewFrag.commit();
        }
    }

    /*
* Method which uses the parking location from the database and populates its location
* on the map
     */
    public void populateParkingLocation() {
        // Only the first row of the returned cursor is read; getParkingHistory decides which
        // record comes first.
        Cursor parkingData = parkingLocationStore.getParkingHistory();

        CommonMethods.writeLog(logTag,"Inside populate parking location");
        if (parkingData.moveToFirst()) {
            CommonMethods.writeLog(logTag,"data not null");
            // Clearing removes the marker drawn by an earlier onMapReady, since onCreateView and
            // onResume both run this method and each call re-adds a marker.
            if (googleMap!=null) {
                googleMap.clear();
            }
            // Requests a callback so onMapReady redraws the marker for the position parsed below.
            mapFragment.getMapAsync(this);
            savedTimestamp = parkingData.getString(parkingData.getColumnIndex(DatabaseHandler.KEY_PARKING_DATE));
            Date dateNow = new Date();
            // Minutes between the saved timestamp and now, computed by
            // CommonMethods.minutesBetween.
            long minutesAgo = CommonMethods.minutesBetween(new Date(Long.parseLong(savedTimestamp)), dateNow);
            // The test is strict. At 135 minutes, hours = 2 and minutesOnly = 15, giving "2 hour
            // and 15 Minutes ago", while exactly 60 minutes gives "60 Minutes ago".
            if (minutesAgo>60) {

                // The cast applies to minutesAgo before the division, so both lines use integer
                // division and remainder.
                int hours = (int)minutesAgo/60;
                int minutesOnly = (int)minutesAgo%60;
                timeAgoText = hours+" hour and "+minutesOnly+" Minutes ago";
            }
            else
                timeAgoText = minutesAgo+" Minutes ago";

            parkingTimeText.setText(timeAgoText);
            String parkingLocation = parkingData.getString(parkingData.getColumnIndex(DatabaseHandler.KEY_PARKING_LOCATION));
            parkingAddress = parkingData.getString(parkingData.getColumnIndex(DatabaseHandler.KEY_PARKING_NOTE));

            parkingDetailText.setText(parkingAddress);
            // An empty location string hides the parking panel and leaves parkedLocation at its
            // previous value.
            if (parkingLocation.equalsIgnoreCase(""))
                parkingLayout.setVisibility(View.GONE);
            else {
                parkingLayout.setVisibility(View.VISIBLE);
                // The stored value must be "latitude,longitude" split at its first comma;
                // "12.5,77.3" yields "12.5" and "77.3", and each part must parse as a double.
                String latitude = parkingLocation.substring(0, parkingLocation.indexOf(","));
                String longitude = parkingLocation.substring(parkingLocation.indexOf(",") + 1, parkingLocation.length());
                Location parkingLoc = new Location("");
                parkingLoc.setLatitude(Double.parseDouble(latitude));
                parkingLoc.setLongitude(Double.parseDouble(longitude));
                parkedLocation = parkingLoc;
            }
        } else {
            // No parking history hides the whole parking panel.
            parkingLayout.setVisibility(View.GONE);
        }
        // The cursor is closed after the single row is read, on both the found and the empty path.
        parkingData.close();

    }

    /*
    * Method to update the home screen panel and user settings as a result of an enable/disable action by the user
     */
    public void updateToggleStates() {

        // The preferences are re-read on every call, so this method always draws the state last
        // committed through settingsEditor. The music package falls back to
        // "com.google.android.music" when none is stored.
        defaultMusicPackage = settings.getString(SplashScreen.defaultMusicPackageKey, "com.google.android.music");
        chatbotEnabled = settings.getBoolean(SplashScreen.chatBotKey,false);
        callHandlingEnabled = settings.getBoolean(SplashScreen.callHandlingKey,false);
        videoCompleted=settings.getBoolean("VIDEO_COMPLETED", false);
        // Set to 1 when either feature is off, which decides whether the toolbar attention icon is
        // shown.
        int attentionNeeded =0;

        CommonMethods.writeLog(logTag,"isChatbotOn :"+chatbotEnabled);
        CommonMethods.writeLog(logTag,"isNotificationPermissionGiven :"+notificationPermissionGiven);
        CommonMethods.writeLog(logTag,"ISCALLHANDLINGON :"+callHandlingEnabled);

        // The chatbot is drawn as on only if both the preference and notification access hold. A
        // stored true without access still shows the off style and unchecks the switch.
        if(chatbotEnabled && notificationPermissionGiven){
            chatbotSettingLayout.setBackgroundColor(Color.parseColor(""));
            chatbotText.setTextColor(Color.parseColor(""));
            // setChecked does not reach onClick, because the switches use click listeners rather
            // than checked-change listeners, so redrawing here cannot loop back into the toggle
            // handlers.
            chatbotSwitch.setChecked(true);
            chatbotDetailsText.setTextColor(Color.parseColor(""));
            chatbotDetailsText.setText("Your messages will be \nhandled during Drive.");
            chatIcon.setImageResource(R.mipmap.ichat);
        }
        else {
            chatbotSettingLayout.setBackgroundColor(Color.parseColor(""));
            chatbotText.setTextColor(Color.parseColor(""));
            chatbotSwitch.setChecked(false);
            chatbotDetailsText.setTextColor(Color.parseColor(""));
            chatbotDetailsText.setText("Enable to handle your \nmessages during drive");
            chatIcon.setImageResource(R.mipmap.attention);
            attentionNeeded=1;
        }

        // Call handling depends only on its preference; the dialog in onClick decides when it
        // becomes true.
        if(callHandlingEnabled){
            callHandlingLayout.setBackgroundColor(Color.parseColor(""));
            callHandlingText.setTextColor(Color.parseColor(""));
            callHandlingSwitch.setChecked(true);
            callHandlingDetailsText.setTextColor(Color.parseColor(""));
            callHandlingDetailsText.setText("Your calls will be \nhandled during drive.");
            callIcon.setImageResource(R.mipmap.icall);
        }
        else {
            callHandlingLayout.setBackgroundColor(Color.parseColor(""));
            callHandlingText.setTextColor(Color.parseColor(""));
            callHandlingSwitch.setChecked(false);
            callHandlingDetailsText.setTextColor(Color.parseColor(""));
            callHandlingDetailsText.setText("Enable to handle your \ncalls during drive");
            callIcon.setImageResource(R.mipmap.attention);
            attentionNeeded=1;
        }



        // The video panel is only ever hidden here; nothing in this method makes it visible again.
        if(videoCompleted){
            videoLayout.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the icon's space in the toolbar, while VISIBLE signals that at least one
        // feature is off.
        if(attentionNeeded==0){
            attentionButton.setVisibility(View.INVISIBLE);
        }else{
            attentionButton.setVisibility(View.VISIBLE);
        }

        // The permission panel is hidden once access is granted and is not re-shown by this method
        // if access is later revoked.
        if(notificationPermissionGiven){
            attentionLayout.setVisibility(View.GONE);
        }

    }

    /*
    * Method to check if the app has notification access and to open the settings screen if it doesn't
     */
    public void checkNotificationListener() {
        // getEnabledListenerPackages returns the package names that hold notification-listener
        // access. When this app is already among them, the method only logs.
        if (NotificationManagerCompat.getEnabledListenerPackages(appContext) != null) {
            if (NotificationManagerCompat.getEnabledListenerPackages (appContext).contains(appContext.getPackageName())) {
                CommonMethods.writeLog(logTag,"notif listner enabled");
            } else {
                CommonMethods.writeLog(logTag,"notif listner not enabled , so enabling it");
                // The request code 0 result is not acted on, since onActivityResult only calls
                // super; onResume rechecks access when the user comes back.
                startActivityForResult(new Intent ("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 0);


                // onTick fires about once a second and onFinish after 2000 ms, when the system
                // settings screen is in front, so the hint toast appears over it.
                new CountDownTimer(2000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        System.out.println("tick "+millisUntilFinished);
                    }

                    // TargetApi only silences lint for the block below; it adds no runtime version
                    // check.
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onFinish() {

                        // Any exception while building or showing the hint is printed and the hint
                        // is skipped, leaving the settings screen open without it.
                        try {
                            LayoutInflater li = LayoutInflater.from(appContext);
                            View view = li.inflate(R.layout.accesisibilty_hint,
                                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_container));
                            TextView text = (TextView) view.findViewById(R.id.textDefinition);
                            text.setText(R.string.toast_text);
                            RelativeLayout relativeLayout = new RelativeLayout(appContext);

                            // The wrapper spans the full width and is 200 pixels tall.
                            RelativeLayout.LayoutParams layoutParams =
                                    new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            200
                                    );

                            relativeLayout.setLayoutParams(layoutParams);

                            relativeLayout.addView(
                                    view,
                                    new LinearLayout.LayoutParams(
                                         ViewGroup.LayoutParams.MATCH_PARENT,
                                            200
                                    )
                            );

                            Toast toast = new Toast(appContext);
                            // The toast sits at the bottom, stretched horizontally, for the long
                            // duration.
                            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(relativeLayout);
                            toast.show();
                        }
                        catch(Exception e){

                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag is a one-shot trigger. It is cleared and committed before the dialog opens, so
        // later recreations of the fragment do not show it again. settings is available here
        // because onCreateView runs before onActivityCreated.
        Boolean value = settings.getBoolean("CALL_FORWARDING_DIALOG_ON_UPGRADE",false);
        if(value){
            settingsEditor.putBoolean("CALL_FORWARDING_DIALOG_ON_UPGRADE", false);
            settingsEditor.commit();
            showCallForwardingDialog();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of the notification-settings screen is passed on without handling; state is
        // rechecked in onResume.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context stored here is the host activity, which appContext later supplies to
        // dialogs, receivers, preferences and inflaters.
        this.appContext = context;
        CommonMethods.writeLog(logTag, "On Attach of Home Fragment v2");
        // Attaching to a host that does not implement FragmentInteractionListener fails at once
        // with a RuntimeException.
        if (context instanceof FragmentInteractionListener) {
            fragmentListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /*
    * Click handling for the views on this screen
     */

    @Override
    public void onClick(View view) {
        // Single dispatcher for all views that registered this fragment as their listener; unknown
        // ids fall through to default and do nothing.
        switch(view.getId()) {
            // The video panel and the play button both start the same video activity.
            case R.id.videoViewLayout:
            CommonMethods.writeLog(logTag, "Playing video");
            Intent videointent = new Intent(appContext, YoutubeActivity.class);
            startActivity(videointent);
                break;
            case R.id.iattention:
                // Posting runs the scroll after the pending layout pass, so fullScroll sees the
                // final content height and reaches the bottom.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.playButton: {
                CommonMethods.writeLog(logTag, "Playing video");
                Intent playIntent = new Intent(appContext, YoutubeActivity.class);
                startActivity(playIntent);
                break;
            }
            case R.id.enableNotification:
                checkNotificationListener();
                break;
            case R.id.startNavigation:
                // The parking panel is visible only after populateParkingLocation has parsed a
                // position into parkedLocation, which this call needs.
                navigateToLocation(parkedLocation);
                break;
            case R.id.parkingLayoutNavigation:
                navigateToLocation(parkedLocation);
                break;
            case R.id.notificationPermissionLayout:
                checkNotificationListener();
                break;
            case R.id.hamicon:
                // Opens the activity's navigation drawer from the left edge.
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            // Decline forces the switch off and stores false. updateToggleStates then runs and
            // redraws these same views from the stored value, so its detail text is the one left
            // on screen.
            case R.id.callForwarding_decline:
                callHandlingSwitch.setChecked(false);
                settingsEditor.putBoolean(SplashScreen.callHandlingKey, false);
                callHandlingLayout.setBackgroundColor(Color.parseColor(""));
                callHandlingText.setTextColor(Color.parseColor(""));
                callHandlingDetailsText.setTextColor(Color.parseColor(""));
                callHandlingDetailsText.setText("Please enable for Roadpal \nto handle your calls \nduring drive");
                callIcon.setImageResource(R.mipmap.attention);
                // Committed before updateToggleStates re-reads the preference.
                settingsEditor.commit();
                updateToggleStates();
                if(callForwardingDialog!=null)
                    callForwardingDialog.dismiss();
                CommonMethods.writeLog(logTag,"call forwarding disabled");
                break;
            // Accept stores true and styles the section as on; updateToggleStates then confirms
            // the same state from the preference.
            case R.id.callForwarding_accept:
                callHandlingSwitch.setChecked(true);
                settingsEditor.putBoolean(SplashScreen.callHandlingKey, true);
                callHandlingLayout.setBackgroundColor(Color.parseColor(""));
                callHandlingText.setTextColor(Color.parseColor(""));
                callHandlingDetailsText.setTextColor(Color.parseColor(""));
                callHandlingDetailsText.setText("Your calls will be \nhandled during drive.");
                callIcon.setImageResource(R.mipmap.icall);
                settingsEditor.commit();
                updateToggleStates();
                if(callForwardingDialog!=null)
                    callForwardingDialog.dismiss();
                CommonMethods.writeLog(logTag,"call forwarding enabled");
                break;
            // By the time this click listener runs, SwitchCompat has already toggled, so
            // isChecked() reports the new state the user chose.
            case R.id.chatbotSwitch:
                CommonMethods.writeLog(logTag, "Switching Chatbot");

                if (chatbotSwitch.isChecked()) {
                    CommonMethods.logAnalyticsEvent(appContext,"Chatbot Enabled -HomeFrag");
                    settingsEditor.putBoolean(SplashScreen.chatBotKey, true);
                    chatbotSettingLayout.setBackgroundColor(Color.parseColor(""));
                    chatbotText.setTextColor(Color.parseColor(""));
                    chatbotDetailsText.setTextColor(Color.parseColor(""));
                    chatbotDetailsText.setText("Your messages will be \nhandled during Drive.");
                    chatIcon.setImageResource(R.mipmap.ichat);

                    // Turning the chatbot on without notification access opens the settings
                    // screen. Until access is granted, updateToggleStates below still draws it as
                    // off, and onResume redraws it after the user returns.
                    if (notificationPermissionGiven==false)
                        checkNotificationListener();
                }
                else {
                    CommonMethods.logAnalyticsEvent(appContext,"Chatbot Disabled -HomeFrag");
                    settingsEditor.putBoolean(SplashScreen.chatBotKey, false);
                    chatbotSettingLayout.setBackgroundColor(Color.parseColor(""));
                    chatbotText.setTextColor(Color.parseColor(""));
                    chatbotDetailsText.setTextColor(Color.parseColor(""));
                    chatbotDetailsText.setText("Please enable to help us \nhandle your messages \nduring drive");
                    chatIcon.setImageResource(R.mipmap.attention);
                }
                settingsEditor.commit();
                updateToggleStates();
                break;
            // Switching on does not store anything yet; it opens the dialog, and only its accept
            // button writes true.
            case R.id.callHandlingSwitch:
                CommonMethods.writeLog(logTag, "Switching CallHandling :"+callHandlingSwitch.isChecked());
                if(callHandlingSwitch.isChecked()){
                    showCallForwardingDialog();
                }
                else {
                    settingsEditor.putBoolean(SplashScreen.callHandlingKey, false);
                    callHandlingLayout.setBackgroundColor(Color.parseColor(""));
                    callHandlingText.setTextColor(Color.parseColor(""));
                    callHandlingDetailsText.setTextColor(Color.parseColor(""));
                    callHandlingDetailsText.setText("Please enable for Roadpal \nto handle your calls \nduring drive");
                    callIcon.setImageResource(R.mipmap.attention);
                    settingsEditor.commit();
                }
                // This runs right after the dialog opens and resets the switch to the stored
                // value, so turning on from an off state leaves the switch unchecked until the
                // user accepts.
                updateToggleStates();
                break;
            default:
                break;

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both values stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
        //Obtain the shared Tracker instance.
        ApplicationClass applicationClass = (ApplicationClass) getActivity().getApplication();
        analyticsTracker = applicationClass.getTracker();
    }

    /**
     * Any broadcast with the action "SCROLL" sent while the view exists scrolls the home screen to
     * its bottom, in the same way as the toolbar attention icon.
     */
    BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            CommonMethods.writeLog(logTag,intent.getAction());

            // The filter registered in onCreateView accepts only "SCROLL", so the comparison
            // normally matches; it ignores case either way.
            if (intent.getAction().equalsIgnoreCase("SCROLL")) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        CommonMethods.writeLog(logTag,"onCreateView");

        // The receiver is registered on each onCreateView and paired with one unregister in
        // onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SCROLL");
        appContext.registerReceiver(scrollReceiver, intentFilter);


        // A previous view still attached to a parent is removed from it. A new view is then
        // inflated below, and the old one is returned only if inflation throws InflateException.
        if(rootView!=null)
        {
            ViewGroup rootViewParent = (ViewGroup)rootView.getParent();
            if(rootViewParent!=null)
                rootViewParent.removeView(rootView);

        }
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_home_fragment_v2, container, false);

            scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

            titleTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/Montserrat-SemiBold.ttf");
            bodyTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/WorkSans-Regular.ttf");
            boldTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/WorkSans-Bold.ttf");
            lightTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/Montserrat-Light.ttf");
            //Database holding the saved parking location
            parkingLocationStore = DatabaseHandler.getInstance(appContext);

            CommonMethods.writeLog(logTag, "setting tittle");
            // The title belongs to the activity toolbar, so each time this screen appears it
            // resets the font and text there.
            Toolbar tbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            TextView toolbar_title = (TextView) tbar.findViewById(R.id.toolbar_title);
            toolbar_title.setTypeface(titleTypeface);
            toolbar_title.setText("");

            navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
            // Header view 0 holds the drawer's home entry, which this screen restyles while it is
            // showing and onDestroyView restores.
            navHeaderView = navigationView.getHeaderView(0);
            ((TextView) navHeaderView.findViewById(R.id.home)).setTextColor(Color.parseColor(""));
            ((TextView) navHeaderView.findViewById(R.id.home)).setTypeface(titleTypeface);


            //Setting up the googlemaps fragment
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
            // Setting OnMapReadyCallback that will be triggered when
            // the map is ready to be used.
            mapFragment.getMapAsync(this);

            welcomeText = (TextView) rootView.findViewById(R.id.welcomeText);
            welcomeText.setTypeface(titleTypeface);
            welcomeDetailText = (TextView) rootView.findViewById(R.id.welcomeDetailText);
            welcomeDetailText.setTypeface(bodyTypeface);
            attentionText = (TextView) rootView.findViewById(R.id.attentionText);
            attentionText.setTypeface(titleTypeface);
            attentionDetailText = (TextView) rootView.findViewById(R.id.attentionTextDetail);
            attentionDetailText.setTypeface(bodyTypeface);
            accessibilityDescText = (TextView) rootView.findViewById(R.id.accesibilityPermission_desc);
            accessibilityDescText.setTypeface(titleTypeface);
            notificationDescText = (TextView) rootView.findViewById(R.id.notificationPermission_desc);
            notificationDescText.setTypeface(titleTypeface);
            ridesAndParkingText = (TextView) rootView.findViewById(R.id.ridesAndParking);
            ridesAndParkingText.setTypeface(titleTypeface);
            customiseAssistantText = (TextView) rootView.findViewById(R.id.customiseAssistant);
            customiseAssistantText.setTypeface(titleTypeface);
            chatAndCallHandlingText = (TextView) rootView.findViewById(R.id.chatAndCallHandlingText);
            chatAndCallHandlingText.setTypeface(titleTypeface);

            parkingLayout = (RelativeLayout) rootView.findViewById(R.id.parkingLayout);


            parkingTitleText = (TextView) rootView.findViewById(R.id.parkingtext);
            parkingTitleText.setTypeface(titleTypeface);
            parkingDetailText = (TextView) rootView.findViewById(R.id.parkingDetailText);
            parkingDetailText.setTypeface(bodyTypeface);
            parkingTimeText = (TextView) rootView.findViewById(R.id.parkingDetailTextTIme);
            parkingTimeText.setTypeface(bodyTypeface);
            startNavigationButton = (ImageButton)rootView.findViewById(R.id.startNavigation);
            startNavigationButton.setOnClickListener(this);
            callIcon = (ImageView)rootView.findViewById(R.id.callicon);
            chatIcon = (ImageView)rootView.findViewById(R.id.chaticon);

            RelativeLayout nav_layout = (RelativeLayout)rootView.findViewById(R.id.parkingLayoutNavigation);
            nav_layout.setOnClickListener(this);
            // settings and settingsEditor are assigned here, before updateToggleStates and
            // onActivityCreated, which both read them.
            settings = appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            settingsEditor = settings.edit();

            //Setting the global notification listener state
            if (NotificationManagerCompat.getEnabledListenerPackages(appContext) != null) {
                if (!NotificationManagerCompat.getEnabledListenerPackages(appContext).contains(appContext.getPackageName())) {
                    notificationPermissionGiven = false;
                }
            }

            drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
            // The attention icon is looked up in the toolbar, because updateToggleStates toggles
            // its visibility from this fragment.
            attentionButton = (ImageButton) tbar.findViewById(R.id.iattention);

            videoLayout=(RelativeLayout)rootView.findViewById(R.id.videoLayout);


            tripsListView = (ListView)rootView.findViewById(R.id.tripsData);
            tripsAdapter = new CustomAdapterTrips();
            tripsListView.setAdapter(tripsAdapter);
            CommonMethods.setListViewHeight(tripsListView);

            assistantListView = (ListView)rootView.findViewById(R.id.customiseAssistantList);
            assistantAdapter = new CustomAdapterCustomizeAssistant();
            assistantListView.setAdapter(assistantAdapter);
            CommonMethods.setListViewHeight(assistantListView);

            // Rows 0, 1 and 2 open the music player, navigation app and emergency contact screens.
            // Each opens only when its fragment is absent or not visible, which avoids duplicate
            // back-stack entries.
            assistantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    if (i==0) {
                        if (musicPlayerFragment==null || !musicPlayerFragment.isVisible()) {
                            musicPlayerFragment = new SelectMusicPlayerFragment();
                            FragmentTransaction musicPlayerFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            musicPlayerFrag.replace(R.id.fragment_container, musicPlayerFragment);
                            musicPlayerFrag.addToBackStack(null);
                            musicPlayerFrag.commit();

                        }
                    }
                    else if(i==1){
                        if (navigationAppFragment==null || !navigationAppFragment.isVisible()) {
                            navigationAppFragment = new SelectNavigationAppFragment();
                            FragmentTransaction navigationAppFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            navigationAppFrag.replace(R.id.fragment_container, navigationAppFragment);
                            navigationAppFrag.addToBackStack(null);
                            navigationAppFrag.commit();
                        }

                    }
                    else if(i==2){
                        if (emergencyContactFragment==null || !emergencyContactFragment.isVisible()) {
                            emergencyContactFragment = new SelectEmergencyContactFragment();
                            FragmentTransaction emergencyContactFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            emergencyContactFrag.replace(R.id.fragment_container, emergencyContactFragment);
                            emergencyContactFrag.addToBackStack(null);
                            emergencyContactFrag.commit();
                        }
                    }
                }
            });

            // Rows 0, 1 and 2 go through the show methods, which carry the same visibility guard.
            tripsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    if (i==0) {
                        showTripsFragment();
                    }
                    else if (i==1){
                        showSaveContactsFragment();

                    }
                    else if(i==2){
                        showSavedLocationFragment();
                    }
                }
            });

            //Toggle switches for chatbot and call handling
            chatbotSwitch = (SwitchCompat) rootView.findViewById(R.id.chatbotSwitch);
            callHandlingSwitch = (SwitchCompat) rootView.findViewById(R.id.callHandlingSwitch);

            // Click listeners, unlike checked-change listeners, fire only on user taps, so
            // programmatic setChecked calls in updateToggleStates never reach onClick.
            chatbotSwitch.setOnClickListener(this);
            callHandlingSwitch.setOnClickListener(this);

            LinearLayout videoViewLayout = (LinearLayout)rootView.findViewById(R.id.videoViewLayout);
            videoViewLayout.setOnClickListener(this);

            //Setting the layout for video
            playButton =(ImageButton)rootView.findViewById(R.id.playButton);
            playButton.setOnClickListener(this);

            //Setting the relative layout in case the user changes state of the switches so that we can change the background color as a result of that
            chatbotSettingLayout = (RelativeLayout) rootView.findViewById(R.id.chatbotSetting);
            callHandlingLayout = (RelativeLayout) rootView.findViewById(R.id.callHandlingSetting);
            chatAndCallHandlingLayout = (RelativeLayout)rootView.findViewById(R.id.chatAndCallHandlingLayout);
            chatAndCallHandlingLayout.setFocusable(true);
            chatAndCallHandlingLayout.setFocusableInTouchMode(true);

            chatbotText = (TextView) rootView.findViewById(R.id.chatbotText);
            chatbotText.setTypeface(titleTypeface);
            callHandlingText = (TextView) rootView.findViewById(R.id.callHandlingText);
            callHandlingText.setTypeface(titleTypeface);
            callHandlingDetailsText = (TextView) rootView.findViewById(R.id.callHandlingTextDetails);
            callHandlingDetailsText.setTypeface(bodyTypeface);
            chatbotDetailsText = (TextView) rootView.findViewById(R.id.chatbotTextDetails);
            chatbotDetailsText.setTypeface(bodyTypeface);
            tripsListView.setFocusable(false);
            assistantListView.setFocusable(false);

            notificationPermissionLayout = (RelativeLayout) rootView.findViewById(R.id.notificationPermissionLayout);
            attentionLayout = (RelativeLayout) rootView.findViewById(R.id.attentionLayout);

            enableAccessibilityText = (TextView) rootView.findViewById(R.id.enableAccessibility);
            enableAccessibilityText.setTypeface(boldTypeface);
            enableNotificationText = (TextView) rootView.findViewById(R.id.enableNotification);
            enableNotificationText.setTypeface(boldTypeface);

            enableAccessibilityText.setOnClickListener(this);
            enableNotificationText.setOnClickListener(this);
            // The whole permission panel and its enable link both lead to
            // checkNotificationListener.
            notificationPermissionLayout.setOnClickListener(this);

            //Updating the panel depending on the enabled state of user's settings
            updateToggleStates();

            // This needs parkingLocationStore, mapFragment and the parking views, all assigned
            // above.
            populateParkingLocation();

            // The SIM operator name and roaming state are only written to the log.
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = telephonyManager.getSimOperatorName();
            boolean cn = telephonyManager.isNetworkRoaming();
            CommonMethods.writeLog(logTag, "Operator Name: " + operatorName);
            CommonMethods.writeLog(logTag, "Roaming status = "+cn);
        } catch (InflateException e) {
            // Keep the existing view if inflation fails
        }
        // Tinting runs outside the try block and wraps each switch's thumb and track drawables,
        // pairing switchStates with the thumb and track colour arrays.
        DrawableCompat.setTintList(DrawableCompat.wrap(chatbotSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(chatbotSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(callHandlingSwitch.getThumbDrawable()), new ColorStateList(switchStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(callHandlingSwitch.getTrackDrawable()), new ColorStateList(switchStates, trackColors));

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This restores the drawer home entry to the light font, undoing the title font set in
        // onCreateView and onResume.
        CommonMethods.writeLog(logTag, "onDestroyView");
        ((TextView) navHeaderView.findViewById(R.id.home)).setTextColor(Color.parseColor(""));
        ((TextView) navHeaderView.findViewById(R.id.home)).setTypeface(lightTypeface);
        // Matches the registration made in onCreateView, so each created view registers and
        // unregisters once.
        appContext.unregisterReceiver(scrollReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is dropped so the detached fragment no longer refers to its activity.
        fragmentListener = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        CommonMethods.writeLog(logTag, "On Pause of Home Screen Fragment");

    }

    @Override
    public void onResume() {
        super.onResume();

        CommonMethods.writeLog(logTag, "Inside on Resume of HomeScreenFragmentV2");


        // If the map fragment is not attached to the child manager, it is added without a
        // container under the tag "MAP".
        if (!mapFragment.isAdded()) {
            CommonMethods.writeLog(logTag, "Fragment is not added");
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(mapFragment, "MAP").commit();
        }
        else
            CommonMethods.writeLog(logTag, "Fragment is added");


        CommonMethods.writeLog(logTag, "setting tittle");
        Toolbar tbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) tbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(titleTypeface);
        toolbar_title.setText("");

        // The drawer header is fetched again because the activity may have restyled it while
        // another screen was shown.
        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        navHeaderView = navigationView.getHeaderView(0);

        ((TextView) navHeaderView.findViewById(R.id.home)).setTextColor(Color.parseColor(""));
        ((TextView) navHeaderView.findViewById(R.id.home)).setTypeface(titleTypeface);

        // access may have been granted in the system settings while this screen was away
        notificationPermissionGiven = NotificationManagerCompat.getEnabledListenerPackages(appContext).contains(appContext.getPackageName());
        // The panels are redrawn and the parking record re-read with the fresh permission flag.
        updateToggleStates();
        populateParkingLocation();

        // Setting the adapter again clears the ListView's recycled rows, so getView inflates new
        // ones and the music row shows the icon for the defaultMusicPackage just read. Since rows
        // are bound only on inflation, notifyDataSetChanged alone could reuse the old rows
        // unchanged.
        assistantListView.setAdapter(assistantAdapter);
        assistantAdapter.notifyDataSetChanged();

        //Google analytics screen tracking
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.setScreenName("");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        CommonMethods.logAnalyticsEvent(appContext,"HomeScreenFragV2");
    }


    /**
     * Marker interface with no methods that the host activity must implement; onAttach enforces
     * it.
     */
    public interface FragmentInteractionListener {

    }

    /* Adapters for listViews on the page
    * CustomAdapterCustomizeAssistant is for list of panels in "Customize Assistant" section of the page
    * CustomAdapterTrips is for the various panels in "Rides and Parking" section of the page
     */

    public class CustomAdapterCustomizeAssistant extends BaseAdapter {
        /**
         * Row inflater for the three assistant rows: music player, navigation and emergency
         * contact.
         */
        private LayoutInflater inflater = null;
        /**
         * Used to look up app icons for the music and navigation rows.
         */
        final PackageManager packageManager;

        public CustomAdapterCustomizeAssistant() {
            inflater = (LayoutInflater) appContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            CommonMethods.writeLog(logTag, "inside inflator of Quick Contacts");
            packageManager = appContext.getPackageManager();
        }

        @Override
        public int getCount() {
            // The row count is fixed at three, matching the three positions handled in getView and
            // in the item listener.
            return 3;
        }

        @Override
        public Object getItem(int i) {
            // Items carry no data; the position itself is returned as both item and id.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            // All rows share one layout, so a single view type is reported, consistent with
            // getViewTypeCount.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View row;
            // Content and listeners are bound only when a row is inflated. A recycled convertView
            // is returned as is and keeps whatever position it was first built for.
            if (convertView == null) {
                row = inflater.inflate(R.layout.tripdatalayout, null);
                TextView headerText = (TextView) row.findViewById(R.id.headerData);
                TextView detailText = (TextView) row.findViewById(R.id.headerDetails);
                ImageButton arrowButton = (ImageButton) row.findViewById(R.id.arrowRight);
                ImageView icon_img = (ImageView) row.findViewById(R.id.icon);
                headerText.setTypeface(titleTypeface);
                detailText.setTypeface(bodyTypeface);


                if (position==0) {
                    try {
                        // Shows the icon of the stored music app, or of the fallback package when
                        // none is stored. If the package is not installed, NameNotFoundException
                        // is printed and the layout's default icon stays.
                        if(defaultMusicPackage!=null)

                            icon_img.setImageDrawable(packageManager.getApplicationIcon(defaultMusicPackage));
                        else
                            icon_img.setImageDrawable(packageManager.getApplicationIcon("com.google.android.music"));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    headerText.setText("Music player");
                    detailText.setText("Change your default \nmusic player here");
                }
                else if(position==1){
                    try {
                        // Shows the maps app icon; if it is not installed, the default icon
                        // remains.
                        icon_img.setImageDrawable(packageManager.getApplicationIcon("com.google.android.apps.maps"));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    headerText.setText("Navigation");
                    detailText.setText("Change your default \nnavigation app here");

                }
                else if (position==2) {
                    icon_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.sos, null));

                    headerText.setText("Emergency Contact");
                    detailText.setText("Change your emergency \ncontact number here");
                }


                arrowButton.setClickable(true);
                // The arrow, icon, detail text and header each open the matching sub-screen
                // directly. Unlike the list item listener they skip the visibility check, so every
                // tap commits a new fragment and back-stack entry.
                arrowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==0) {
                            musicPlayerFragment = new SelectMusicPlayerFragment();
                            FragmentTransaction musicPlayerFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            musicPlayerFrag.replace(R.id.fragment_container, musicPlayerFragment);
                            musicPlayerFrag.addToBackStack(null);
                            musicPlayerFrag.commit();
                        }
                        else if(position==1){
                            navigationAppFragment = new SelectNavigationAppFragment();
                            FragmentTransaction navigationAppFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            navigationAppFrag.replace(R.id.fragment_container, navigationAppFragment);
                            navigationAppFrag.addToBackStack(null);
                            navigationAppFrag.commit();
                        }
                        else if(position==2){
                            emergencyContactFragment = new SelectEmergencyContactFragment();
                            FragmentTransaction emergencyContactFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            emergencyContactFrag.replace(R.id.fragment_container, emergencyContactFragment);
                            emergencyContactFrag.addToBackStack(null);
                            emergencyContactFrag.commit();
                        }

                    }
                });

                icon_img.setClickable(true);
                // Same position-to-screen mapping as the arrow listener above.
                icon_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==0) {
                            musicPlayerFragment = new SelectMusicPlayerFragment();
                            FragmentTransaction musicPlayerFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            musicPlayerFrag.replace(R.id.fragment_container, musicPlayerFragment);
                            musicPlayerFrag.addToBackStack(null);
                            musicPlayerFrag.commit();
                        }
                        else if(position==1){
                            navigationAppFragment = new SelectNavigationAppFragment();
                            FragmentTransaction navigationAppFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            navigationAppFrag.replace(R.id.fragment_container, navigationAppFragment);
                            navigationAppFrag.addToBackStack(null);
                            navigationAppFrag.commit();
                        }
                        else if(position==2){
                            emergencyContactFragment = new SelectEmergencyContactFragment();
                            FragmentTransaction emergencyContactFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            emergencyContactFrag.replace(R.id.fragment_container, emergencyContactFragment);
                            emergencyContactFrag.addToBackStack(null);
                            emergencyContactFrag.commit();
                        }
                    }
                });
                detailText.setClickable(true);
                // Same mapping again for taps on the detail text.
                detailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==0) {
                            musicPlayerFragment = new SelectMusicPlayerFragment();
                            FragmentTransaction musicPlayerFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            musicPlayerFrag.replace(R.id.fragment_container, musicPlayerFragment);
                            musicPlayerFrag.addToBackStack(null);
                            musicPlayerFrag.commit();
                        }
                        else if(position==1){
                            navigationAppFragment = new SelectNavigationAppFragment();
                            FragmentTransaction navigationAppFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            navigationAppFrag.replace(R.id.fragment_container, navigationAppFragment);
                            navigationAppFrag.addToBackStack(null);
                            navigationAppFrag.commit();
                        }
                        else if(position==2){
                            emergencyContactFragment = new SelectEmergencyContactFragment();
                            FragmentTransaction emergencyContactFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            emergencyContactFrag.replace(R.id.fragment_container, emergencyContactFragment);
                            emergencyContactFrag.addToBackStack(null);
                            emergencyContactFrag.commit();
                        }
                    }
                });

                headerText.setClickable(true);
                // Same mapping again for taps on the header text.
                headerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==0) {
                            musicPlayerFragment = new SelectMusicPlayerFragment();
                            FragmentTransaction musicPlayerFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            musicPlayerFrag.replace(R.id.fragment_container, musicPlayerFragment);
                            musicPlayerFrag.addToBackStack(null);
                            musicPlayerFrag.commit();
                        }
                        else if(position==1){
                            navigationAppFragment = new SelectNavigationAppFragment();
                            FragmentTransaction navigationAppFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            navigationAppFrag.replace(R.id.fragment_container, navigationAppFragment);
                            navigationAppFrag.addToBackStack(null);
                            navigationAppFrag.commit();
                        }
                        else if(position==2){
                            emergencyContactFragment = new SelectEmergencyContactFragment();
                            FragmentTransaction emergencyContactFrag = getActivity().getSupportFragmentManager().beginTransaction();
                            emergencyContactFrag.replace(R.id.fragment_container, emergencyContactFragment);
                            emergencyContactFrag.addToBackStack(null);
                            emergencyContactFrag.commit();
                        }
                    }
                });
            } else {
                row = convertView;
            }

            CommonMethods.writeLog(logTag, "getview");
            return row;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }

    public class CustomAdapterTrips extends BaseAdapter {
        /**
         * Row inflater for the three rides-and-parking rows: rides, saved contacts and saved
         * destinations.
         */
        private LayoutInflater inflater = null;

        public CustomAdapterTrips() {
            inflater = (LayoutInflater) appContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
           CommonMethods.writeLog(logTag, "inside inflator of Quick Contacts");
        }

        @Override
        public int getCount() {
            // Fixed at three rows, matching the positions mapped to show methods in getView and in
            // the item listener.
            return 3;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View row;
            // As in the assistant adapter, rows are bound only on inflation and recycled views are
            // returned unchanged.
            if (convertView == null) {
                row = inflater.inflate(R.layout.tripdatalayout, null);
                TextView headerText = (TextView) row.findViewById(R.id.headerData);
                TextView detailText = (TextView) row.findViewById(R.id.headerDetails);
                ImageButton arrowButton = (ImageButton) row.findViewById(R.id.arrowRight);
                ImageView icon_img = (ImageView) row.findViewById(R.id.icon);
                headerText.setTypeface(titleTypeface);
                detailText.setTypeface(bodyTypeface);


                // Row 0 is rides, row 1 saved contacts, row 2 saved destinations, each with its
                // own icon and two text lines.
                if (position==0) {
                    icon_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.car, null));

                    headerText.setText("Your rides");
                    detailText.setText("Details about all your \nrides and notifications");
                }
                else if(position==1){
                    icon_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.quickcontacts, null));
                    headerText.setText("Saved Contacts");
                    detailText.setText("Add/remove your default \nsaved contacts");

                }
                else if (position==2) {

                    icon_img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.wlocation, null));

                    headerText.setText("Saved destinations");
                    detailText.setText("Add/remove your default \nsaved destinations");


                }


                arrowButton.setClickable(true);
                // Every click target delegates to a show method, so, unlike the assistant rows,
                // repeated taps while a sub-screen is visible open nothing new.
                arrowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==0) {
                           showTripsFragment();
                        }
                        else if(position==1){
                            showSaveContactsFragment();
                        }
                        else if(position==2){
                            showSavedLocationFragment();
                        }

                    }
                });

                icon_img.setClickable(true);
                // Icon taps use the same mapping as the arrow.
                icon_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==0) {
                            showTripsFragment();

                        }
                        else if(position==1){
                            showSaveContactsFragment();
                        }
                        else if(position==2){
                            showSavedLocationFragment();
                        }
                    }
                });
                detailText.setClickable(true);
                // Detail text taps use the same mapping.
                detailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==0) {
                            showTripsFragment();

                        }
                        else if(position==1){
                            showSaveContactsFragment();
                        }
                        else if(position==2){
                            showSavedLocationFragment();
                        }
                    }
                });

                headerText.setClickable(true);
                // Header taps use the same mapping.
                headerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==0) {
                            showTripsFragment();

                        }
                        else if(position==1){
                            showSaveContactsFragment();
                        }
                        else if(position==2){
                            showSavedLocationFragment();
                        }
                    }
                });
            } else {
                row = convertView;
            }

            CommonMethods.writeLog(logTag, "getview");
            return row;
        }

        @Override
        public int getViewTypeCount() {
            // One view type, matching getItemViewType's constant 0.
            return 1;
        }
    }
}
