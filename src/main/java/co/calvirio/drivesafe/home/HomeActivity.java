/*
 * Runs the signed-in home screen. onCreate sends deregistered, cancelled, logged-out users and
 * users with no stored email to the signup activity. For everyone else it builds the toolbar, the
 * drawer header and the home fragment, then either seeds speed dials and trip points or starts the
 * driving detection service and asks for permissions. Drawer clicks go through onClick, which
 * swaps screens in one container above the home fragment. A receiver registered in onCreate and
 * removed in onDestroy handles setup and loading broadcasts. Permission answers and the picked
 * profile picture come back through onRequestPermissionsResult and onActivityResult, matched by
 * request code.
 */
package co.calvirio.drivesafe.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.MessageInfo;
import co.calvirio.drivesafe.new_setup.New_Signup_Activity;
import co.calvirio.drivesafe.overlay.OverlayFragment;
import co.calvirio.drivesafe.overlay.SummaryScreen;
import co.calvirio.drivesafe.services.DetectDrivingService;
import co.calvirio.drivesafe.services.RegistrationIntentService;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.tasks.AddressGeocodeTask;
import co.calvirio.drivesafe.tasks.UploadProfilePictureAsyncTask;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;
import co.calvirio.drivesafe.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragments shown in fragment_container can reach this activity through the listener interfaces it
 * declares. Drawer rows and the header picture are wired to this class's onClick.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        AddDisplaySavedLocationFragment.OnFragmentInteractionListener, HomeFragmentV2.FragmentInteractionListener, SaveContactsFragment.OnFragmentInteractionListener, SelectEmergencyContactFragment.OnFragmentInteractionListener, SelectMusicPlayerFragment.MusicPlayerListener, SelectNavigationAppFragment.NavigationAppListener, TripsListViewFragment.OnFragmentInteractionListener, FeedbackFragment.FeedbackListener, ProfileFragment.ProfileListener, TripDetailFragment.OnFragmentInteractionListener, SettingsFragment.OnSettingsInteractionListener{
    public static boolean isActive = false;
    /**
     * Request codes that tell the two permission flows apart in onRequestPermissionsResult: 7 for
     * the telephony set from requestTelephonyPermissions, 2 for the storage pair asked before
     * picking a profile picture.
     */
    public static int telephonyPermissionRequestCode = 7;
    public static int storagePermissionRequestCode = 2;
    /**
     * Opened in onCreate, userPrefs from the UserInfo file and settingsPrefs from the Settings
     * file. The stored editors are used by saveDualSimState; the receiver makes fresh editors
     * instead.
     */
    SharedPreferences userPrefs, settingsPrefs;
    SharedPreferences.Editor userPrefsEditor, settingsPrefsEditor;
    /**
     * Shared handler from DatabaseHandler.getInstance. It holds speed dials, trips and the user's
     * name, gender, uid and image, and onDestroy cleans it up.
     */
    DatabaseHandler tripDatabase;
    /**
     * Last instance shown for each drawer screen. The show methods check it so that a tap on an
     * entry whose screen is already visible adds nothing. homeFragment is the one created or
     * restored in onCreate.
     */
    FeedbackFragment feedbackFragment;
    FaqFragment faqFragment;
    AboutUsFragment aboutUsFragment;
    HomeFragmentV2 homeFragment;
    ProfileFragment profileFragment;
    Typeface montserratLight, montserratSemiBold, montserratExtraLight;
    /**
     * Storage rationale dialog built in onClick for the profile picture. It is kept so that the
     * continue_setup click can dismiss it.
     */
    Dialog permissionDialog;
    /**
     * Drawer header, which holds every drawer row as well as the user name and profile picture.
     * onActivityResult reuses it to show a newly picked picture.
     */
    View navHeaderView;
    DrawerLayout drawerLayout = null;
    ImageButton attentionButton;
    private String logTag = "HomeActivity";
    private String country = "in";
    /**
     * Handles the three actions registered in onCreate. Each one either restarts this activity or
     * finishes the loading step.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonMethods.writeLog(logTag, intent.getAction());
            // Notification access: only the first report counts. It records NlSetupComplete, turns
            // on the chat bot setting and restarts this activity on a cleared task, so the home
            // screen is rebuilt with the new state. Later reports do nothing.
            if (intent.getAction().equalsIgnoreCase(notificationAccessAction)) {
                if (!userPrefs.getBoolean("NlSetupComplete", false)) {
                    userPrefs.edit().putBoolean("NlSetupComplete", true).commit();
                    settingsPrefs.edit().putBoolean(SplashScreen.chatBotKey, true).commit();
                    Intent openActivity = new Intent(HomeActivity.this, HomeActivity.class);
                    // The three flags are distinct bits, so adding them gives the same value as
                    // OR-ing them.
                    openActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(openActivity);
                }
            } else if (intent.getAction().equalsIgnoreCase(accessibilityAccessAction)) {
                // Accessibility access restarts the activity in the same way, with no guard, on
                // every broadcast.
                Intent openActivity = new Intent(HomeActivity.this, HomeActivity.class);
                openActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(openActivity);
            } else if (intent.getAction().equalsIgnoreCase("LOADING")) {
                // seedDatabase sends LOADING when speed dials already exist. The handler dismisses
                // the spinner that populateData shows and makes sure the detection service runs.
                // The work is posted to the UI thread because it touches a dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonMethods.writeLog(logTag, "loading complete");

                        if (CommonMethods.dialog != null) {
                            CommonMethods.dismissDialog();
                        }
                        startDrivingDetection();

                    }
                });
            }
        }
    };
    /**
     * Read from the uid entry of UserInfo in onCreate and passed to the registration service.
     */
    private String userId;
    /**
     * Static uid taken from the database in onCreate. onActivityResult uses it as the row key when
     * it stores a new picture.
     */
    private static String userKey;
    com.google.android.gms.analytics.Tracker tracker;

    /**
     * Set in onCreate and cleared in onDestroy, so other code can reach the live instance; it is
     * null when none exists. requestTelephonyPermissions passes it to the permission logger.
     */
    private static Activity currentActivity = null;
    /**
     * Comes from the populateRecentCalls intent extra. Because it is static it outlives the
     * instance, and populateData resets it after seeding so that the contacts are seeded once.
     */
    private static boolean populateRecentCalls = false;
    /**
     * One-shot flag set by setShouldMoveToBack. The next onCreate sends the task to the background
     * and clears the flag.
     */
    private static boolean shouldMoveToBack = false;

    /**
     * Request code matched in onActivityResult for the image picker, which onClick or a storage
     * grant starts.
     */
    private static int imagePickRequestCode = 1;

    /**
     * Broadcast actions, besides LOADING, that actionReceiver listens for.
     */
    public static String notificationAccessAction = "NOTIFICATION_ACCESS_COMPLETE";
    public static String accessibilityAccessAction = "ACCECIBILITY_ACCESS_COMPLETE";

    /**
     * Shows a two-button alert. The same listener gets both buttons, so callers tell them apart by
     * the which argument and act only on the positive one.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener okCancelListner){
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("OK",okCancelListner)
                .setNegativeButton("Cancel", okCancelListner)
                .create()
                .show();
    }

    /**
     * Takes effect only at the next onCreate, which reads the flag and resets it.
     */
    public static void setShouldMoveToBack(boolean move){
        shouldMoveToBack = move;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Drawer rows are plain header views handled in onClick, so this menu callback does nothing
     * and returns false.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    /**
     * This method will pop TripDetailFragment if visible
     */
    private void popTripDetailFragment() {
        // Acts only when the trip detail fragment is on screen. It then pops the back stack down
        // to and including its first entry, which brings back the home fragment.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("tripDetailViewFragment");
        if (frag != null && frag.isVisible()) {
            CommonMethods.writeLog(logTag, "Visible");
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Returns true when both storage permissions are already granted, and never prompts. It builds
     * the same missing list as requestStoragePermissions but only tests it for emptiness.
     */
    private boolean hasStoragePermissions(){
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> permissions = new ArrayList<>();


            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }


            return permissions.isEmpty();

    }

    /**
     * Asks only for the storage permissions still missing and returns whether none were missing.
     * When it returns false, the answer arrives later in onRequestPermissionsResult under
     * storagePermissionRequestCode.
     */
    private boolean requestStoragePermissions(){
        boolean allPermissionsGranted = true;
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<>();


        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if(!permissions.isEmpty()) {
            allPermissionsGranted = false;
            requestPermissions(permissions.toArray(new String[permissions.size()]), storagePermissionRequestCode);
        }

        return allPermissionsGranted;
    }

    /**
     * DATA POPULATION
     */
    private void populateData() {
        // Called from onCreate only when populateRecentCalls is set.
        CommonMethods.writeLog(logTag, "populateData : start");
        // Runs off the UI thread because seedDatabase reads the call log and contacts and writes
        // the database. The permission request returns at once, so seeding does not wait for the
        // user's answer.
        Thread populateCallLogAsync = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CommonMethods.writeLog(logTag, "Android M permission check");
                    requestTelephonyPermissions();
                }
                if (populateRecentCalls) {
                    // The spinner is a dialog, so it has to be shown on the UI thread. The LOADING
                    // handler in actionReceiver dismisses it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonMethods.showFetchingOtpDialog(HomeActivity.this, "Hang tight!!\nSetting up your Roadly profile.This might take a minute. Please wait.");
                            CommonMethods.writeLog(logTag, "ShowSpinner");
                        }
                    });
                    CommonMethods.writeLog(logTag, "populate calls");
                    seedDatabase();
                    populateRecentCalls = false;
                }
            }
        });
        populateCallLogAsync.start();

        CommonMethods.writeLog(logTag, "populateData : end");
    }

    /**
     * Checks ten runtime permissions, logs the state of each through CommonMethods.logPermissions,
     * and asks for the denied ones in one request. Returns true only when nothing had to be asked.
     * Otherwise the answer arrives in onRequestPermissionsResult under
     * telephonyPermissionRequestCode. Called from onCreate, populateData and the rationale dialog.
     */
    private boolean requestTelephonyPermissions() {
        boolean allPermissionsGranted = true;

        int sendSms = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int readSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int receiveSms = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int locationAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int readContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int writeContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int callLogReadAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        int callLogWriteAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG);
        int phoneCallAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int phoneStateAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> permissions = new ArrayList<>();

        // Every permission with its current state, used for logging only. The request list below
        // is built separately.
        HashMap<String, Integer> optional = new HashMap<>();

        optional.put(Manifest.permission.SEND_SMS, sendSms);
        optional.put(Manifest.permission.READ_SMS, readSms);
        optional.put(Manifest.permission.RECEIVE_SMS, receiveSms);
        optional.put(Manifest.permission.ACCESS_FINE_LOCATION, locationAccess);
        optional.put(Manifest.permission.READ_CONTACTS, readContacts);
        optional.put(Manifest.permission.WRITE_CONTACTS, writeContacts);
        optional.put(Manifest.permission.READ_CALL_LOG, callLogReadAccess);
        optional.put(Manifest.permission.WRITE_CALL_LOG, callLogWriteAccess);
        optional.put(Manifest.permission.CALL_PHONE, phoneCallAccess);
        optional.put(Manifest.permission.READ_PHONE_STATE, phoneStateAccess);

        CommonMethods.logPermissions(currentActivity, optional);

        if (locationAccess != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (sendSms != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.SEND_SMS);
        if (readContacts != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_CONTACTS);
        if (writeContacts != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_CONTACTS);
        if (callLogReadAccess != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_CALL_LOG);
        if (callLogWriteAccess != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_CALL_LOG);
        if (phoneCallAccess != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CALL_PHONE);
        if (phoneStateAccess != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        if (readSms != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_SMS);
        if (receiveSms != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.RECEIVE_SMS);


        // Example: if only location and SEND_SMS are denied, the request holds just those two and
        // the method returns false.
        if(!permissions.isEmpty()) {
            allPermissionsGranted = false;
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), telephonyPermissionRequestCode);
        }

        return allPermissionsGranted;
    }

    /**
     * Seeds speed dials after signup or reinstall. If the table already has at least one row,
     * nothing is seeded: detection starts, the cursor is closed and LOADING is broadcast so that
     * the receiver dismisses the spinner.
     */
    private void seedDatabase() {
        Cursor crs = tripDatabase.getSpeedDials();
        if (crs.getCount() >= 1) {
            startDrivingDetection();
            crs.close();
            sendBroadcast(new Intent("LOADING"));
        } else {
            crs.close();
            // For an empty table, the most recent call numbers, in the order PhoneUtils returns
            // them, become speed dials, and then the trip points are rebuilt. This branch does not
            // broadcast LOADING itself.
            PhoneUtils otpMethods = new PhoneUtils(this);
            List<String> contacts1 = otpMethods.getRecentCallNumbers();
            // At most six entries. Nine recent numbers give lim 6, four give lim 4, and none gives
            // 0, so the loop is skipped.
            int lim = contacts1.size() >= 6 ? 6 : contacts1.size();
            for(int i = 0; i < lim; i++) {
                String contactNumber = contacts1.get(i);
                String contactName = otpMethods.getContactNameByNumber(contactNumber);
                CommonMethods.writeLog(logTag, "otp name " + contactName + " = " + contactNumber);

                // A failed insert is logged and skipped so that the remaining numbers still get
                // saved.
                try {
                    tripDatabase.saveSpeedDial(contactName, contactNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateTripsForReinstall();
        }
    }

    /**
     * Replaces the container content with a new feedback screen and adds it to the back stack.
     * Nothing happens if one is already visible, so repeated taps do not pile up copies. The FAQ,
     * about and profile methods below follow the same pattern.
     */
    public void showFeedbackFragment() {
        if (feedbackFragment == null || !feedbackFragment.isVisible()) {
            feedbackFragment = new FeedbackFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, feedbackFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public void showFaqFragment() {
        if (faqFragment == null || !faqFragment.isVisible()) {
            faqFragment = new FaqFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, faqFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public void showAboutUsFragment() {
        if (aboutUsFragment == null || !aboutUsFragment.isVisible()) {
            aboutUsFragment = new AboutUsFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, aboutUsFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * When another screen covers the home fragment, onBackPressed clears the back stack. That
     * uncovers home, because home has no back-stack entry of its own. When home is already
     * visible, this only closes the drawer.
     */
    public void goHome() {
        if(homeFragment == null || !homeFragment.isVisible()){
            onBackPressed();
        }else{
            CommonMethods.writeLog(logTag, "already open");
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    public void showProfileFragment(){
        if(profileFragment == null || !profileFragment.isVisible()){
            profileFragment = new ProfileFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, profileFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Stores DUAL_SIM as true only when the device reports exactly two phone slots; a count of 1
     * or 3 gives false. Below Android M getPhoneCount is not available, nothing is put, and the
     * commit writes no change.
     */
    public void saveDualSimState(){
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CommonMethods.writeLog(logTag, "PhoneType: " + telephonyManager.getPhoneCount());
            if(telephonyManager.getPhoneCount() == 2)
                userPrefsEditor.putBoolean("DUAL_SIM", true);
            else
                userPrefsEditor.putBoolean("DUAL_SIM", false);
        }
        userPrefsEditor.commit();
    }

    /**
     * Starts DetectDrivingService only when CommonMethods reports it is not running. onCreate,
     * seedDatabase and the LOADING handler can all call it.
     */
    public void startDrivingDetection(){
        if(!CommonMethods.isServiceRunning(DetectDrivingService.class)){
            Intent detectDrivingService = new Intent(this, DetectDrivingService.class);
            CommonMethods.writeLog(logTag, "Starting service " + " - DetectDrivingService Detection");
            startService(detectDrivingService);
        }
    }

    /**
     * Rebuilds frequent places from stored trips. Each trip whose start and end are both
     * latitude,longitude strings gives two points. Points are merged by distance, and up to six
     * results go to AddressGeocodeTask on a new thread. seedDatabase calls this after it seeds the
     * speed dials.
     */
    public void updateTripsForReinstall(){
        List<MessageInfo> newLocationTrip = new ArrayList<MessageInfo>();
        CommonMethods.writeLog(logTag, "inside update speed table for reinstallation");
        Cursor crs = tripDatabase.getAllTrips();
        while (crs.moveToNext()) {
            String tripId = crs.getString(crs.getColumnIndex(DatabaseHandler.TRIP_ID));
            String startLocation = crs.getString(crs.getColumnIndex(DatabaseHandler.TRIP_START_LOCATION));
            String endLocation = crs.getString(crs.getColumnIndex(DatabaseHandler.TRIP_END_LOCATION));
            CommonMethods.writeLog(logTag, "startlocation =" + startLocation);
            CommonMethods.writeLog(logTag, "endlocation =" + endLocation);

            // A trip with either location missing, or without a comma in it, gives no points. The
            // split is at the first comma: 12.97,77.59 gives latitude 12.97 and longitude 77.59.
            if (startLocation != null && endLocation != null && endLocation.contains(",") && startLocation.contains(",")) {

                String startLatitude = startLocation.substring(0, startLocation.indexOf(","));
                String startLongitude = startLocation.substring(startLocation.indexOf(",") + 1);

                String endLatitude = endLocation.substring(0, endLocation.indexOf(","));
                String endLongitude = endLocation.substring(endLocation.indexOf(",") + 1);

                // MessageInfo fields are reused here. body holds the latitude, sender the
                // longitude and address the trip id. archived is true for a start point and false
                // for an end point. priority counts how many points were merged into this one and
                // starts at 1.
                MessageInfo info = new MessageInfo();
                info.setBody(startLatitude);
                info.setSender((startLongitude));
                info.setArchived(true);
                info.setAddress(tripId);
                info.setPriority(1);
                info.setStarred(false);

                MessageInfo infoOne = new MessageInfo();
                infoOne.setBody(endLatitude);
                infoOne.setSender(endLongitude);
                infoOne.setArchived(false);
                infoOne.setAddress(tripId);
                infoOne.setPriority(1);
                infoOne.setStarred(false);

                newLocationTrip.add(info);
                newLocationTrip.add(infoOne);
            }

        }
        crs.close();
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Id of the latest trip, or NA when none is stored. A kept point that absorbs a point of
        // this trip takes over this id.
        String currentTrip = sharedPreferences.getString("LAST_TRIP_ID", "NA");

        // No usable trip points means a fresh signup; any point means an earlier account was
        // restored.
        if(newLocationTrip.size() == 0){
            CommonMethods.logAnalyticsEvent(this, "SIGNUP_COMPLETED");
        }else{
            CommonMethods.logAnalyticsEvent(this,"LOGIN_COMPLETED");
        }

        // Merge points closer than 100 m of the same kind, keeping at most 6
        final List<MessageInfo> tripsToSync = new ArrayList<MessageInfo>();
        // processTrip is cleared for each outer point and set when that point absorbs a point of
        // currentTrip. Only then is the kept point's trip id replaced with currentTrip.
        boolean processTrip = false;
        for (int i = 0; i < newLocationTrip.size(); i++) {
            processTrip = false;
            Location outerPoint = new Location("");
            outerPoint.setLatitude(Double.parseDouble(newLocationTrip.get(i).getBody()));
            outerPoint.setLongitude(Double.parseDouble(newLocationTrip.get(i).getSender()));
            Boolean outerIsStart = newLocationTrip.get(i).isArchived();
            CommonMethods.writeLog(logTag, "outer location " + i + " check " + outerIsStart);
            // Compares point i with every later point j that is still in the list.
            for (int j = i + 1; j < newLocationTrip.size(); j++) {
                Location innerPoint = new Location("");
                innerPoint.setLatitude(Double.parseDouble(newLocationTrip.get(j).getBody()));
                innerPoint.setLongitude(Double.parseDouble(newLocationTrip.get(j).getSender()));
                Boolean innerIsStart = newLocationTrip.get(j).isArchived();
                CommonMethods.writeLog(logTag, "inner location " + j + " check " + innerIsStart);
                if (newLocationTrip.get(j).getAddress().equals(currentTrip)) {
                }
                // Worked example with start points A, B 40 m from A, and C 300 m from A. For i on
                // A, B is within 100 m and is also a start, so A's priority goes from 1 to 2 and B
                // is removed. C stays. A start point and an end point are never merged with each
                // other.
                if (outerPoint.distanceTo(innerPoint) < 100) {

                    if(outerIsStart.equals(innerIsStart)) {
                        CommonMethods.writeLog(logTag, "boolean check " + outerIsStart.equals(innerIsStart));
                        int counter = newLocationTrip.get(i).getPriority();
                        newLocationTrip.get(i).setPriority(counter + 1);
                        if (newLocationTrip.get(j).getAddress().equals(currentTrip)) {
                            processTrip = true;
                        }
                        // After the removal the next point shifts into index j, so j is stepped
                        // back to check that point too. The outer loop then sees only the points
                        // that survived.
                        newLocationTrip.remove(j);
                        j--;
                    }
                }
            }
            if (processTrip == true) {
                newLocationTrip.get(i).setAddress(currentTrip);
            }
            // Points are kept in list order, not by priority. The loop stops at the sixth, so
            // later points are neither merged further nor sent.
            tripsToSync.add(newLocationTrip.get(i));
            if(tripsToSync.size() == 6){
                CommonMethods.writeLog(logTag, "Size == 6");
                break;
            }
        }

        // The geocode task receives the final list. The list is declared final so that the
        // runnable can capture it.
        Thread addressTripSetThread = new Thread(new Runnable() {
            @Override
            public void run() {
                new AddressGeocodeTask(HomeActivity.this).execute(tripsToSync);
                CommonMethods.writeLog(logTag, "newLocationTrip Size = " + tripsToSync.size());
            }
        });

        addressTripSetThread.start();
    }

    /**
     * Handles only the image picker result. Cancelled picks and results without data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent result) {

        super.onActivityResult(requestCode, resultCode, result);
        if(requestCode == imagePickRequestCode){
            if(resultCode == RESULT_OK){
                if(result != null && result.getData() != null) {
                    CommonMethods.writeLog(logTag, "started onActivityResult");

                    // Loads the picked image scaled, crops it to a circle and saves it as PNG
                    // bytes in the database under userKey. It then shows the picture in the drawer
                    // header and uploads it. The outer handler catches any failure in these steps,
                    // logs it and asks the user to try again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final Uri imageUri = result.getData();
                                Bitmap selectedImage = null;
                                try {
                                    selectedImage = CommonMethods.toCircleBitmap(CommonMethods.loadScaledBitmap(HomeActivity.this, imageUri));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                CommonMethods.writeLog(logTag, "databasehandler " + tripDatabase);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument of 100 does not change
                                // the output.
                                selectedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] b = baos.toByteArray();
                                tripDatabase.updateUserImage(b, userKey);
                                ImageView imageView = (ImageView) navHeaderView.findViewById(R.id.imageView);
                                imageView.setBackground(new BitmapDrawable(getResources(), selectedImage));
                                if (selectedImage != null){
                                    new UploadProfilePictureAsyncTask().execute(new Pair(HomeActivity.this,selectedImage));
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                Toast.makeText(HomeActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    CommonMethods.writeLog(logTag, "end : onActivityResult");

                }
            }
        }
    }

    /**
     * There are three cases. If the trip detail fragment is in the manager, the default back pops
     * one step. If there is any other back-stack entry, everything down to the first entry is
     * popped, which returns straight to the home fragment at any depth. If the stack is empty, an
     * open drawer is closed first, and otherwise the default back leaves the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        CommonMethods.writeLog(logTag, "onBackPressed : MainActivity");
        // instanceof is false for null, so this branch runs only when the fragment exists.
        if (getSupportFragmentManager().findFragmentByTag("tripDetailViewFragment") instanceof TripDetailFragment) {
            super.onBackPressed();
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            CommonMethods.writeLog(logTag, "more than 1");
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        } else {
            CommonMethods.writeLog(logTag, "else");
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }


    }

    @Override
    public void onClick(View v) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        // Any visible trip detail is removed first, so the chosen screen replaces the home stack
        // rather than stacking on top of the detail.
        popTripDetailFragment();

        switch (v.getId()) {
            case R.id.about_us:
                drawerLayout.closeDrawer(GravityCompat.START);
                showAboutUsFragment();
                break;
            case R.id.faq:
                drawerLayout.closeDrawer(GravityCompat.START);
                showFaqFragment();
                break;
            // Home opens no new fragment; goHome clears the stack instead.
            case R.id.home:
                drawerLayout.closeDrawer(GravityCompat.START);
                goHome();
                break;
            case R.id.profile:
                drawerLayout.closeDrawer(GravityCompat.START);
                showProfileFragment();
                break;
            case R.id.feedback:
                drawerLayout.closeDrawer(GravityCompat.START);
                showFeedbackFragment();
                break;
            case R.id.profile_setup:
                // The setup form (profile, vehicle, health and life insurance) pops itself off the back stack when done.
                drawerLayout.closeDrawer(GravityCompat.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new co.calvirio.drivesafe.setup.ProfileFragment()).addToBackStack(null).commit();
                break;
            case R.id.settings:
                drawerLayout.closeDrawer(GravityCompat.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsFragment()).addToBackStack(null).commit();
                break;
            case R.id.drive_summary:
                // The last ride, weekly score and account, which open the trip summary, drive stats and account screens.
                drawerLayout.closeDrawer(GravityCompat.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeScreenFragment()).addToBackStack(null).commit();
                break;
            case R.id.invite:
                drawerLayout.closeDrawer(GravityCompat.START);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Invite()).addToBackStack(null).commit();
                break;
            case R.id.video:
                drawerLayout.closeDrawer(GravityCompat.START);
                CommonMethods.writeLog(logTag, "Playing video");
                startActivity(new Intent(this, YoutubeActivity.class));
                break;
            // The continue button of the storage dialog built below leads here. The dialog is
            // dismissed first, and only then are the storage permissions requested.
            case R.id.continue_setup:
                if(permissionDialog != null)
                    permissionDialog.dismiss();
                requestStoragePermissions();
                break;
            // A tap on the profile picture opens the gallery picker at once when storage access is
            // already granted, and the result comes back in onActivityResult. Otherwise, on
            // Android M and later, a permission dialog is shown first.
            case R.id.imageView:
                if(hasStoragePermissions()){
                    Intent imageSelect = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(imageSelect, imagePickRequestCode);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Typeface montserratLight = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
                        permissionDialog = new Dialog(HomeActivity.this);
                        LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                        View permissionsView = inflater.inflate(R.layout.permission_dialog_2, null);

                        ViewGroup container = ((ViewGroup) permissionsView.findViewById(R.id.container));

                        // Only direct TextView children of the container get the font; nested
                        // views keep their own.
                        for (int i = 0; i < container.getChildCount(); i++) {
                            View v1 = container.getChildAt(i);
                            if (v1 instanceof TextView) {
                                ((TextView) v1).setTypeface(montserratLight);
                            }
                        }
                        Button continueButton = (Button) permissionsView.findViewById(R.id.continue_setup);
                        continueButton.setOnClickListener(this);
                        TextView permissionInfo = (TextView) permissionsView.findViewById(R.id.permission_info);
                        permissionInfo.setText(R.string.permmssion_3);
                        ImageView cImage = (ImageView) permissionsView.findViewById(R.id.contact_permission);
                        // For this request the shared permission layout hides the contact picture
                        // and shows the storage picture.
                        cImage.setVisibility(View.GONE);
                        ImageView sImage = (ImageView) permissionsView.findViewById(R.id.storage_permision);
                        sImage.setVisibility(View.VISIBLE);

                        // A transparent window background lets the layout's own shape show.
                        // Touching outside does not close the dialog.
                        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        permissionDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                        permissionDialog.setCanceledOnTouchOutside(false);
                        permissionDialog.setContentView(permissionsView);
                        permissionDialog.show();
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Order matters here. The receiver is registered and the database is opened before the early
     * returns, because onDestroy unregisters the receiver and cleans up the database on every exit
     * path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonMethods.writeLog(logTag, "oncreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Set before the typefaces below are loaded, because they load their assets through it.
        currentActivity = this;

        tracker = ((ApplicationClass) getApplication()).getTracker();

        montserratLight = Typeface.createFromAsset(HomeActivity.currentActivity.getAssets(), "fonts/Montserrat-Light.ttf");
        montserratSemiBold = Typeface.createFromAsset(HomeActivity.currentActivity.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        montserratExtraLight = Typeface.createFromAsset(HomeActivity.currentActivity.getAssets(), "fonts/Montserrat-ExtraLight.ttf");


        IntentFilter filter = new IntentFilter();
        filter.addAction("LOADING");
        filter.addAction(notificationAccessAction);
        filter.addAction(accessibilityAccessAction);
        // From Android 13 (TIRAMISU) the export flag can be given, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }

        // Extras are optional. Without them both flags stay false, and nlSetupComplete is only
        // logged.
        Bundle b = getIntent().getExtras();
        boolean nlSetupComplete = false;
        if(b != null){
            populateRecentCalls = b.getBoolean("populateRecentCalls", false);
            nlSetupComplete = b.getBoolean("NlSetupComplete", false);
        }

        CommonMethods.writeLog(logTag, "populate calls " + populateRecentCalls);
        CommonMethods.writeLog(logTag, "NlSetupComplete " + nlSetupComplete);
        CommonMethods.writeLog(logTag, "should min " + shouldMoveToBack);
        // The rest of onCreate still runs after the task moves back, so the screen is ready when
        // the user returns.
        if(shouldMoveToBack){
            moveTaskToBack(true);
            shouldMoveToBack = false;
        }

        tripDatabase = DatabaseHandler.getInstance(this);
        // readAgain is false, so the defaults from pref_settings are applied only once and never
        // overwrite the user's changes.
        PreferenceManager.setDefaultValues(this, R.xml.pref_settings, false);

        userPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        userPrefsEditor = userPrefs.edit();
        String emailAddress = userPrefs.getString("Email", "").toString();
        userId = userPrefs.getString("uid", "").toString();
        country = userPrefs.getString("COUNTRY", "in");

        CommonMethods.writeLog(logTag, "Email = " + emailAddress);
        CommonMethods.writeLog(logTag, "Email = " + emailAddress);
        boolean isLoggedOut = userPrefs.getBoolean("isLogOut", false);
        CommonMethods.writeLog(logTag, "isLoggedOut = " + isLoggedOut);

        settingsPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
        settingsPrefsEditor = settingsPrefs.edit();

        // Deregistered, cancelled, logged-out users and users with no stored email go to signup,
        // and this activity finishes. The first two return at once. The last two skip the rest of
        // onCreate through the else branch, so no UI is built for them.
        if(userPrefs.getBoolean("deregistred", false)){
            Toast.makeText(HomeActivity.this, "This device is deregistred", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(HomeActivity.this,New_Signup_Activity.class));
            finish();
            return;
        }

        if(userPrefs.getBoolean("CANCELLED", false)){
            startActivity(new Intent(HomeActivity.this, New_Signup_Activity.class));
            finish();
            return;
        }

        if ("".equals(emailAddress)) {
            startActivity(new Intent(HomeActivity.this, New_Signup_Activity.class));
            finish();
        } else if(isLoggedOut){
            startActivity(new Intent(HomeActivity.this, New_Signup_Activity.class));
            finish();
        } else {

            saveDualSimState();

            // The push token is registered once: RegistrationIntentService runs only while
            // sentTokenToServer in the default preferences is false.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
            CommonMethods.writeLog(logTag, "Registration: " + sentToken);
            if (!sentToken) {
                Intent registratinIntent = new Intent(this, RegistrationIntentService.class);
                registratinIntent.putExtra("userid", userId);
                startService(registratinIntent);
            }

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.hamicon);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            attentionButton = (ImageButton) toolbar.findViewById(R.id.iattention);
            // The attention button acts only on the home screen, where it broadcasts SCROLL. On
            // other screens it shows a hint instead.
            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethods.writeLog(logTag, "attention required");
                    if(homeFragment == null || !homeFragment.isVisible())
                        Toast.makeText(HomeActivity.this, "Please enable chatbot and call handling from home screen.", Toast.LENGTH_LONG).show();
                    else
                        sendBroadcast(new Intent("SCROLL"));
                }
            });
            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText("Roadly");
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle ties the navigation icon to the drawer, and syncState puts the icon in
            // the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            toggle.setDrawerIndicatorEnabled(true);
            drawerLayout.setDrawerListener(toggle);
            toggle.syncState();

//        Nav Drawer
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            navHeaderView = navigationView.getHeaderView(0);
            TextView home = (TextView) navHeaderView.findViewById(R.id.home);
            home.setTypeface(montserratLight);
            TextView userNameTV = ((TextView) navHeaderView.findViewById(R.id.user_name));
            userNameTV.setTypeface(montserratExtraLight);

            // An empty or missing name leaves the label blank.
            String userName = tripDatabase.getUserNameOrEmpty();
            if (StringUtils.isEmpty(userName))
                userNameTV.setText("");
            else
                userNameTV.setText(userName);

            TextView profile = (TextView) navHeaderView.findViewById(R.id.profile);
            profile.setTypeface(montserratLight);
            TextView aboutUs = (TextView) navHeaderView.findViewById(R.id.about_us);
            aboutUs.setTypeface(montserratLight);
            TextView faq = (TextView) navHeaderView.findViewById(R.id.faq);
            faq.setTypeface(montserratLight);
            TextView video = (TextView) navHeaderView.findViewById(R.id.video);
            video.setTypeface(montserratLight);
            TextView feedback = (TextView) navHeaderView.findViewById(R.id.feedback);
            feedback.setTypeface(montserratLight);

            // Each drawer row, and the picture below, goes to this activity's onClick, which
            // dispatches by view id.
            home.setOnClickListener(this);
            profile.setOnClickListener(this);
            aboutUs.setOnClickListener(this);
            faq.setOnClickListener(this);
            video.setOnClickListener(this);
            feedback.setOnClickListener(this);
            navHeaderView.findViewById(R.id.settings).setOnClickListener(this);
            navHeaderView.findViewById(R.id.profile_setup).setOnClickListener(this);
            navHeaderView.findViewById(R.id.drive_summary).setOnClickListener(this);
            navHeaderView.findViewById(R.id.invite).setOnClickListener(this);

            // Kept static for onActivityResult, which stores a new picture under this uid.
            userKey = tripDatabase.getUserUid();

            byte[] imageBytes = tripDatabase.getUserImage();
            ImageView imageView = (ImageView) navHeaderView.findViewById(R.id.imageView);
            imageView.setOnClickListener(this);

            // A stored picture is shown as a circle. Without one, the gender picks a default
            // picture, and an empty gender gets the male one. A gender that is neither male nor
            // female leaves the background unset.
            if (imageBytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                BitmapDrawable bDrawable = new BitmapDrawable(getResources(), CommonMethods.toCircleBitmap(bitmap));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(bDrawable);
                }
            } else {
                String gender = tripDatabase.getUserGenderOrEmpty();
                CommonMethods.writeLog(logTag, "gender " + gender);
                if (gender != null && !StringUtils.isEmpty(gender)) {
                    if (gender.equalsIgnoreCase("male")) {
                        imageView.setBackgroundResource(R.mipmap.male_profile);
                    } else if (gender.equalsIgnoreCase("female")) {
                        imageView.setBackgroundResource(R.mipmap.female_profile);
                    }

                } else {
                    imageView.setBackgroundResource(R.mipmap.male_profile);
                }

            }

            // The home fragment is added without a back-stack entry. Popping the whole back stack
            // therefore always returns to it. A recreated activity finds the restored one.
            if (savedInstanceState == null) {
                homeFragment = new HomeFragmentV2();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment, "home").commit();
            } else {
                homeFragment = (HomeFragmentV2) getSupportFragmentManager().findFragmentByTag("home");
            }

            // On the first run after signup, populateData asks for permissions and seeds the speed
            // dials. Otherwise detection starts now, and missing permissions are requested on
            // Android M and later.
            if (populateRecentCalls) {
                populateData();
            } else {
                startDrivingDetection();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CommonMethods.writeLog(logTag, "Android M permission check");
                    requestTelephonyPermissions();
                }
            }
        }
    }

    /**
     * Undoes what onCreate set up: it cleans up the database, removes the receiver and clears the
     * static currentActivity. It also sets the SummaryScreen and OverlayFragment flags to false.
     */
    @Override
    protected void onDestroy() {

        tripDatabase.cleanupDatabase();
        unregisterReceiver(actionReceiver);
        SummaryScreen.setReturnToHome(false);
        OverlayFragment.setMainActivityOpen(false);
        currentActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonMethods.writeLog(logTag, "onPause");
    }

    /**
     * Both branches preset every permission to 0, which is PackageManager.PERMISSION_GRANTED, then
     * overwrite the ones actually asked. Permissions left out of the request because they were
     * already granted therefore count as granted. For example, if only WRITE_EXTERNAL_STORAGE was
     * asked and granted, READ keeps its preset 0 and the picker opens. An empty grantResults, as
     * when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CommonMethods.writeLog(logTag, "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storagePermissionRequestCode) {
            CommonMethods.writeLog(logTag, "mulitple request : Fragment");
            Map<String, Integer> permissionResults = new HashMap<>();

            int storageReadPermission = 0;
            int storageWritePermission = 0;

            permissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, storageReadPermission);
            permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, storageWritePermission);



            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    permissionResults.put(permissions[i], grantResults[i]);
                    CommonMethods.writeLog(logTag, "permision " + permissions[i] + " = " + grantResults[i]);
                }

                if (permissionResults.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Roadly", "Storage permissions granted");

                    Intent imageSelect = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(imageSelect, imagePickRequestCode);

                } else {
                    Log.d("Roadly", "Some permissions are not granted ask again ");
                    // When neither permission is due a rationale, for example after the user chose
                    // not to be asked again, only a toast points to the settings. Otherwise a
                    // confirm dialog offers to ask again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this,"Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                    } else {
                        showConfirmDialog("This permission is required to help you select profile pic of your own choice.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch(which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        requestStoragePermissions();
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        }
        else if (requestCode == telephonyPermissionRequestCode) {
            CommonMethods.writeLog(logTag, "mulitple request");
            Map<String, Integer> permissionResults = new HashMap<>();

            int sendSmsPermission = 0;
            int readSmsPermission = 0;
            int receiveSmsPermission = 0;
            int accessLocationPermission = 0;
            int callLogReadPermission = 0;
            int callLogWritePermission = 0;
            int phoneCallPermission = 0;
            int phoneStatePermission = 0;
            int contactsReadPermission = 0;
            int contactsWritePermission = 0;

            permissionResults.put(Manifest.permission.SEND_SMS, sendSmsPermission);
            permissionResults.put(Manifest.permission.RECEIVE_SMS, receiveSmsPermission);
            permissionResults.put(Manifest.permission.READ_SMS, readSmsPermission);
            permissionResults.put(Manifest.permission.ACCESS_FINE_LOCATION, accessLocationPermission);
            permissionResults.put(Manifest.permission.READ_CALL_LOG, callLogReadPermission);
            permissionResults.put(Manifest.permission.WRITE_CALL_LOG, callLogWritePermission);
            permissionResults.put(Manifest.permission.CALL_PHONE, phoneCallPermission);
            permissionResults.put(Manifest.permission.READ_PHONE_STATE, phoneStatePermission);
            permissionResults.put(Manifest.permission.READ_CONTACTS, contactsReadPermission);
            permissionResults.put(Manifest.permission.WRITE_CONTACTS, contactsWritePermission);



            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    permissionResults.put(permissions[i], grantResults[i]);
                    CommonMethods.writeLog(logTag, "permision " + permissions[i] + " = " + grantResults[i]);
                }

                // The success branch only logs; nothing else runs when all ten are granted.
                if(permissionResults.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Roadly", "all permission granted");

                } else {
                    Log.d("Roadly", "Some permissions are not granted ask again ");
                    // The same rule as for storage, over all ten permissions: the settings toast
                    // appears only when none of them is due a rationale.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALL_LOG)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                        Toast.makeText(this,"Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                    } else {
                        showConfirmDialog("Permission required for this app to work properly", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        requestTelephonyPermissions();
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Each resume reports a screen view to the analytics tracker set up in onCreate and logs a
     * HomeActivity event.
     */
    @Override
    protected void onResume() {
        CommonMethods.writeLog(logTag, "onResume");
        super.onResume();
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("HomeActivity~HomeActivity");
        tracker.send(
                new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        CommonMethods.logAnalyticsEvent(this, "HomeActivity");
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonMethods.writeLog(logTag, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonMethods.writeLog(logTag, "onStop");
    }
}
