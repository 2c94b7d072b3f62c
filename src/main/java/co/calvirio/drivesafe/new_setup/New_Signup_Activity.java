/*
 * Hosts the sign-up fragments and holds back the location check and a one-time volte question
 * until runtime permissions are settled. On first creation, onCreate adds the landing fragment and
 * requests any of ten missing permissions. If all are already granted on Android M or later, it
 * goes straight to the location step; otherwise onRequestPermissionsResult continues the flow, and
 * below M onResume runs the location step on every resume. The location step either shows the
 * volte dialog when location is on, or runs checkLocationSettings, whose answer reaches onResult
 * and possibly a system resolution that returns to onActivityResult with request code 1. The
 * GoogleApiClient is built in onCreate, connected in onStart and disconnected in onStop and
 * onDestroy, and the volte answer lands in the "Settings" and "UserInfo" preferences.
 */
package co.calvirio.drivesafe.new_setup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-up activity. It is responsible to check for all permissions, the location settings
 * and for volte compatibility.
 * <p>
 * The sign-up Fragments are loaded into the fragment container of this activity.
 */
public class New_Signup_Activity extends AppCompatActivity implements
        LandingScreenFragment.OnFragmentInteractionListener,
        OtpFragment.OnFragmentInteractionListener,
        SignupFragment.OnFragmentInteractionListener,
        SignupLoginFragment.OnFragmentInteractionListener,
        TermsFragment.OnFragmentInteractionListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, LocationListener {
    /**
     * Key in the "Settings" preferences; showVolteDialog tests only its presence, so a stored
     * false counts as answered just as true does. Being public static, it can be read from other
     * classes.
     */
    public static String volteNetworkKey = "ISONVOLTENETWORK";
    /**
     * Assigned in onCreate after the permission request, so it is null before that;
     * showVolteDialog dereferences it and must only run once onCreate has reached that assignment.
     */
    SharedPreferences preferences;
    /**
     * Created once in onCreate and reused; each volte button writes and commits through it
     * synchronously.
     */
    SharedPreferences.Editor preferencesEditor;

    /**
     * Built in onCreate, connected in onStart, disconnected in onStop, and in onDestroy
     * disconnected again and set to null; onStart and onStop use it without a null check and rely
     * on onCreate having built it.
     */
    protected GoogleApiClient googleApiClient;

    /**
     * LocationRequest that has high priority and suitable for short interval location updates.
     */
    protected LocationRequest locationRequest;

    /**
     * The LocationSettingsRequest object that needs to be built using the
     * LocationSettingsRequest.Builder
     */
    protected LocationSettingsRequest locationSettingsRequest;
    /**
     * Set by onLocationChanged, or by onConnected from the fused provider's last known fix when
     * still null; it stays null if neither supplies a location.
     */
    protected Location lastLocation;
    /**
     * Time-of-day text, in the default locale's format, of when lastLocation was stored on this
     * device, not the time the fix itself was taken.
     */
    protected String lastLocationTime;
    /**
     * Kept so showVolteDialog can see whether its own dialog is still on screen; the dialog is
     * reachable from onCreate, onResume, onResult, onActivityResult and the permission result, and
     * this avoids stacking a second copy.
     */
    private android.support.v7.app.AlertDialog volteDialog;


    /**
     * Displays the confirmation dialog.
     */
    private void showDialog(String msg, DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, which tells them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE), as the listener in onRequestPermissionsResult
        // does.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(New_Signup_Activity.this);
        builder.setMessage(msg)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", onClickListener)
                .create()
                .show();
    }


    /**
     * Reads Build.MANUFACTURER and logs it before returning it; the callers here only put the
     * result into log text.
     */
    private String getDeviceManufacturer() {
        String deviceManufacturer;
        // Obtain the manufacturer of the user's device
        deviceManufacturer = android.os.Build.MANUFACTURER;
        CommonMethods.writeLog("New_Signup_Activity", "deviceManufacturer :" + deviceManufacturer);

        return deviceManufacturer;
    }

    /*
    Asks the user once whether the device is on a volte network. The answer goes to OPERATOR in
    UserInfo, where the services read the operator.
     */
    private void showVolteDialog() {
        CommonMethods.writeLog("New_Signup_Activity", "showVolteDialog : start");


        boolean isVolteCheckDone = preferences.contains(volteNetworkKey);
        CommonMethods.writeLog("New_Signup_Activity", "ISONVOLTENETWORK present " + isVolteCheckDone);
        // Skips when an answer is already stored or when the dialog from an earlier call is still
        // showing; volteDialog is null only before the first call.
        if (!isVolteCheckDone && (volteDialog == null || !volteDialog.isShowing())) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(New_Signup_Activity.this);
            builder.setTitle("Are you on a volte network ?");
            // setCancelable(false) means back or an outside touch cannot close the dialog, so it
            // only goes away after one of the three buttons stores an answer.
            volteDialog = builder.setMessage("Please confirm whether you are on Volte network?")
                    .setCancelable(false)
                    .setNeutralButton("I don't know", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            preferencesEditor.putBoolean(volteNetworkKey, false).commit();
                            getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putString("OPERATOR", "other").commit();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            preferencesEditor.putBoolean(volteNetworkKey, false).commit();
                            getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putString("OPERATOR", "other").commit();
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        // Only "Yes" stores true and a different OPERATOR string; the commits
                        // finish before the dialog closes.
                        public void onClick(DialogInterface dialog, int id) {
                            CommonMethods.writeLog("New_Signup_Activity", "yes on volte network");
                            preferencesEditor.putBoolean(volteNetworkKey, true).commit();
                            getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putString("OPERATOR", "jio").commit();
                            dialog.cancel();
                        }
                    })
                    .create();
            volteDialog.show();

            CommonMethods.writeLog("New_Signup_Activity", "showVolteDialog : end");

        } else {
            CommonMethods.writeLog("New_Signup_Activity", "ISONVOLTENETWORK already asked from user " + isVolteCheckDone);

        }

    }

    /**
     * Shown by onBackPressed everywhere except over the terms fragment; "Yes" ends the task and
     * the process, "No" just closes the dialog and setup goes on.
     */
    private void showCancelDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(New_Signup_Activity.this);
        builder.setTitle("Alert!");
        builder.setMessage(Html.fromHtml("Do you want to cancel setup process for Wayfarer"));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(DialogInterface dialog, int id) {

                        CommonMethods.writeLog("New_Signup_Activity", "User canceled setup");
                        CommonMethods.logAnalyticsEvent(New_Signup_Activity.this, "User canceled setup");
                        // finishAndRemoveTask, available from Lollipop, also takes the task out of
                        // recents; older devices only finish, and the @TargetApi on onClick covers
                        // this guarded call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            finishAndRemoveTask();
                        else
                            finish();
                        // Ends the whole process straight after finishing, so nothing queued on
                        // the main thread after this point runs.
                        System.exit(0);

                    }
                }
        );
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CommonMethods.writeLog("New_Signup_Activity", "User did not cancel setup");
                        dialog.dismiss();
                    }
                }
        );

        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        //+ change the font of message
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/WorkSans-Regular.ttf");
        messageText.setTypeface(tf);
    }


    /**
     * Check if the permissions has been provided already. Otherwise
     * dialog will pop up asking for permissions.
     *
     * @return true if all permissions are already granted
     */
    private boolean checkAndRequestPermissions() {

        // Each check returns PERMISSION_GRANTED or PERMISSION_DENIED; all ten results are taken
        // before any request is made.
        final int REQUEST_SEND_SMS = ContextCompat.checkSelfPermission(New_Signup_Activity.this, Manifest.permission.SEND_SMS);
        final int REQUEST_READ_SMS = ContextCompat.checkSelfPermission(New_Signup_Activity.this, Manifest.permission.READ_SMS);
        final int REQUEST_RECEIVE_SMS = ContextCompat.checkSelfPermission(New_Signup_Activity.this, Manifest.permission.RECEIVE_SMS);
        final int REQUEST_ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(New_Signup_Activity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        final int REQUEST_READ_CONTACTS = ContextCompat.checkSelfPermission(New_Signup_Activity.this, Manifest.permission.READ_CONTACTS);
        final int REQUEST_WRITE_CONTACTS = ContextCompat.checkSelfPermission(New_Signup_Activity.this, Manifest.permission.WRITE_CONTACTS);

        final int NUDGE_READ_CALL_LOG = ContextCompat.checkSelfPermission(New_Signup_Activity.this, Manifest.permission.READ_CALL_LOG);
        final int NUDGE_WRITE_CALL_LOG = ContextCompat.checkSelfPermission(New_Signup_Activity.this, Manifest.permission.WRITE_CALL_LOG);
        final int NUDGE_CALL_PHONE = ContextCompat.checkSelfPermission(New_Signup_Activity.this, Manifest.permission.CALL_PHONE);
        final int NUDGE_READ_PHONE_STATE = ContextCompat.checkSelfPermission(New_Signup_Activity.this, Manifest.permission.READ_PHONE_STATE);

        //List of Permissions needed by the app
        final List<String> permissionsList = new ArrayList<>();
        final Map<String, Integer> permissionsCheckMap = new HashMap<>();

        permissionsCheckMap.put(Manifest.permission.SEND_SMS, REQUEST_SEND_SMS);
        permissionsCheckMap.put(Manifest.permission.READ_SMS, REQUEST_READ_SMS);
        permissionsCheckMap.put(Manifest.permission.RECEIVE_SMS, REQUEST_RECEIVE_SMS);
        permissionsCheckMap.put(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_ACCESS_FINE_LOCATION);
        permissionsCheckMap.put(Manifest.permission.READ_CONTACTS, REQUEST_READ_CONTACTS);
        permissionsCheckMap.put(Manifest.permission.WRITE_CONTACTS, REQUEST_WRITE_CONTACTS);

        permissionsCheckMap.put(Manifest.permission.READ_CALL_LOG, NUDGE_READ_CALL_LOG);
        permissionsCheckMap.put(Manifest.permission.WRITE_CALL_LOG, NUDGE_WRITE_CALL_LOG);
        permissionsCheckMap.put(Manifest.permission.CALL_PHONE, NUDGE_CALL_PHONE);
        permissionsCheckMap.put(Manifest.permission.READ_PHONE_STATE, NUDGE_READ_PHONE_STATE);

        // Only missing permissions go into the request, in a fixed order with location first; for
        // example, if only READ_SMS and CALL_PHONE are missing, the array sent is [CALL_PHONE,
        // READ_SMS].
        if (REQUEST_ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (REQUEST_SEND_SMS != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.SEND_SMS);
        }
        if (REQUEST_READ_CONTACTS != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_CONTACTS);
        }
        if (REQUEST_WRITE_CONTACTS != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (NUDGE_READ_CALL_LOG != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_CALL_LOG);
        }
        if (NUDGE_WRITE_CALL_LOG != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (NUDGE_CALL_PHONE != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.CALL_PHONE);
        }
        if (NUDGE_READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (REQUEST_READ_SMS != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_SMS);
        }
        if (REQUEST_RECEIVE_SMS != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.RECEIVE_SMS);
        }

        // A false return means a system permission dialog is pending. Its outcome arrives in
        // onRequestPermissionsResult with HomeActivity.telephonyPermissionRequestCode, which must match the
        // check there.
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(New_Signup_Activity.this,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    HomeActivity.telephonyPermissionRequestCode);
            return false;
        } else
            return true;
    }


    /**
     * Only logs; no reconnect is attempted here, and the client is next connected by onStart.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i("New_Signup_Activity", "Connection Susspended");

    }

    /**
     * Each call overwrites both the location and its time stamp together.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        lastLocationTime = DateFormat.getTimeInstance().format(new Date());
    }

    /**
     * Runs some time after connect() in onStart; it fills lastLocation from the fused provider
     * only when nothing is stored yet, so a location already delivered to onLocationChanged is not
     * replaced.
     */
    @Override
    public void onConnected(Bundle bundle) {
        CommonMethods.writeLog("New_Signup_Activity", "Connected to GoogleApiClient");
        if (lastLocation == null) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            lastLocationTime = DateFormat.getTimeInstance().format(new Date());
        }
    }

    /**
     * Only logs the error code; no resolution is started, so the location fields can stay null.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        Log.i("New_Signup_Activity", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Receives the answer to checkLocationSettings; SUCCESS goes on to the volte question,
     * RESOLUTION_REQUIRED opens the system dialog, and SETTINGS_CHANGE_UNAVAILABLE or any other
     * code only logs, so no volte question is asked on those paths.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i("New_Signup_Activity", "All location settings are satisfied.");
                showVolteDialog();
                break;
            // The request code 1 given to startResolutionForResult is the value onActivityResult
            // switches on, so the two must stay equal.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i("New_Signup_Activity", "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(New_Signup_Activity.this, 1);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution cannot be started, the user sees nothing and this path
                    // does not reach the volte dialog.
                    Log.i("New_Signup_Activity", "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i("New_Signup_Activity", "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }


    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // The client reports to this activity for both connection callbacks, so onConnected and
        // onConnectionFailed are called here; building does not connect, which is left to onStart.
        Log.i("New_Signup_Activity", "Building GoogleApiClient");
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * Sets up the location request with a 10 second interval, a 5 second fastest interval
     * and high accuracy priority.
     */
    protected void createLocationRequest() {
        // buildLocationSettingsRequest reads this field, so onCreate calls this method first.
        locationRequest = new LocationRequest();

        // Sets the desired interval for active location updates.
        locationRequest.setInterval(10000L);

        // Sets the fastest rate for active location updates.
        locationRequest.setFastestInterval(5000L);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /**
     * Uses a {@link LocationSettingsRequest.Builder} to build
     * a {@link LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        // Built once in onCreate and reused by every later checkLocationSettings call.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }


    /**
     * Check if the device's location settings are adequate for the app's needs using
     * {@code LocationServices.SettingsApi.checkLocationSettings}, with the results provided
     * through a {@code PendingResult}.
     */
    protected void checkLocationSettings() {
        // The outcome is delivered asynchronously to onResult, because this activity is registered
        // as the callback; callers get no direct result.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest);
        result.setResultCallback(this);
    }

    /**
     * Determine if the device location is opened or not?
     *
     * @return true/false for location opened/closed
     */
    boolean isLocationEnabled() {
        // If the setting is not found, locationMode keeps 0, the same value as LOCATION_MODE_OFF,
        // so the method reports false.
        int locationMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Any mode other than off, including battery saving or device only, counts as enabled
            // here, even though the request asks for high accuracy.
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF)
                return false;
            else return true;

        } else {
            // Below KitKat it always reports false, so every caller on those devices goes through
            // checkLocationSettings.
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonMethods.writeLog("New_Signup_Activity", "onActivity Result");
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the settings resolution in onResult, is handled; any other
        // code only reaches super.
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case 1:
                switch (resultCode) {
                    // RESULT_OK means the user accepted the settings change, so the flow goes on
                    // to the volte question.
                    case Activity.RESULT_OK:
                        CommonMethods.writeLog("New_Signup_Activity", "device manufacturer -> " + getDeviceManufacturer());
                        Log.i("New_Signup_Activity", "User agreed to make required location settings changes.");

                        showVolteDialog();
                        break;
                    // Cancelling only logs, so this path shows no volte question.
                    case Activity.RESULT_CANCELED:
                        Log.i("New_Signup_Activity", "User chose not to make required location settings changes.");

                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling happens only when the fragment tagged "tncFrag" is present and
        // visible; anywhere else, including the landing screen, back asks whether to cancel setup.
        TermsFragment termsFragment = (TermsFragment) (getSupportFragmentManager().findFragmentByTag("tncFrag"));
        if (termsFragment != null && termsFragment.isVisible()) {
            CommonMethods.writeLog("New_Signup_Activity", "Inside TNC Frag");
            super.onBackPressed();

        } else {
            showCancelDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_ux_signup_login);
        boolean allGranted = false;
        // Only on first creation is the landing fragment added and permission asked for; after a
        // recreation the fragment manager restores the fragments and allGranted stays false, so
        // onCreate starts no location step itself.
        if (savedInstanceState == null) {
            LandingScreenFragment primaryFragment = new LandingScreenFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment_container, primaryFragment)
                    .commit();
            // The return value is kept for the check at the end of onCreate. When everything is
            // already granted, no request is made and onRequestPermissionsResult is not called.
            // The request result arrives after onCreate returns, so preferences is assigned by the
            // time showVolteDialog() can run.
            allGranted = checkAndRequestPermissions();
        }
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Order matters: createLocationRequest must come before buildLocationSettingsRequest, and
        // the client must exist before onStart connects it.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();
        CommonMethods.writeLog("New_Signup_Activity", "device manufacturer -> " + getDeviceManufacturer());
        // Only on M or later; below M permissions come with installation and onResume runs the
        // same location step, so it is not done here twice.
        if (allGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isLocationEnabled())
                checkLocationSettings();
            else
                showVolteDialog();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonMethods.writeLog("New_Signup_Activity", "OnDestroy");
        // onStop has already disconnected by this point; the null check and reset make this
        // cleanup safe to reach more than once.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only logs; the client stays connected until onStop.
        CommonMethods.writeLog("New_Signup_Activity", "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CommonMethods.writeLog("New_Signup_Activity", "activity");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == HomeActivity.telephonyPermissionRequestCode) {
            CommonMethods.writeLog("New_Signup_Activity", "mulitple request");
            // Every key is seeded with 0, which equals PERMISSION_GRANTED, so a permission left
            // out of the request because it was already granted counts as granted; for example, if
            // only READ_SMS was requested and denied, READ_SMS becomes -1, the others stay 0, and
            // the else branch runs.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.SEND_SMS, 0);
            perms.put(Manifest.permission.RECEIVE_SMS, 0);
            perms.put(Manifest.permission.READ_SMS, 0);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
            perms.put(Manifest.permission.READ_CALL_LOG, 0);
            perms.put(Manifest.permission.WRITE_CALL_LOG, 0);
            perms.put(Manifest.permission.CALL_PHONE, 0);
            perms.put(Manifest.permission.READ_PHONE_STATE, 0);
            perms.put(Manifest.permission.READ_CONTACTS, 0);
            perms.put(Manifest.permission.WRITE_CONTACTS, 0);

            // An empty result, which happens when the request is interrupted, does nothing at all:
            // no location step and no volte question.
            if (grantResults.length > 0) {
                // Indexes grantResults with the bound of permissions, relying on the two arrays
                // having the same length.
                for (int i = 0; i < permissions.length; i++){
                    perms.put(permissions[i], grantResults[i]);
                    CommonMethods.writeLog("New_Signup_Activity", "permision "+permissions[i]+ " = "+grantResults[i]);
                }

                // Every key was seeded above, so each get returns a value and the Integer unboxing
                // never sees null.
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    Log.d("Wayfarer", "all permission granted");

                    // The same location step as in onCreate: settings check when location is off,
                    // volte question when it is on.
                    boolean isLocOn = isLocationEnabled();
                    CommonMethods.writeLog("New_Signup_Activity", "isLocOn " + isLocOn);
                    if (!isLocOn)
                        checkLocationSettings();
                    else {
                        showVolteDialog();
                    }

                } else {
                    // Some Permissions are Denied, Show Dialog
                    Log.d("Wayfarer", "Some permissions are not granted ask again ");

                    // The rationale check is true for a permission that was denied but can still
                    // be asked for, so the explanation dialog shows if at least one such
                    // permission exists; the else branch runs when every denied one was refused
                    // permanently.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_CALL_LOG)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_CALL_LOG)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.SEND_SMS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECEIVE_SMS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_SMS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CALL_PHONE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_CONTACTS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_CONTACTS)) {
                        showDialog("Permission required for this app to work properly", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        // OK asks again only for the permissions still missing,
                                        // and their result comes back to this method, so the cycle
                                        // can repeat.
                                        checkAndRequestPermissions();
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                        // Cancel goes on without the permissions, but the volte
                                        // question is shown only if location is already on; no
                                        // settings check is started on this path.
                                        if (isLocationEnabled()) {
                                            showVolteDialog();
                                        }
                                        break;
                                }
                            }
                        });
                    } else {
                        // User has disabled permissions
                        Toast.makeText(New_Signup_Activity.this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();

                        // Permanently refused permissions cannot be asked for again here; the flow
                        // goes on only if location is already on.
                        if (isLocationEnabled()) {
                            showVolteDialog();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonMethods.writeLog("New_Signup_Activity", "onResume ");


        // Below M this check runs on every resume, including the return from the settings
        // resolution; the guard in showVolteDialog keeps the question from being asked once it has
        // been answered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            boolean isLocOn = isLocationEnabled();
            CommonMethods.writeLog("New_Signup_Activity", "isLocOn " + isLocOn);
            if (!isLocOn)
                checkLocationSettings();
            else
                showVolteDialog();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connects on every start; onConnected follows asynchronously and relies on the client
        // built in onCreate.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonMethods.writeLog("New_Signup_Activity", "onStop");
        // Paired with connect() in onStart, so the client is connected only while the activity is
        // started.
        googleApiClient.disconnect();
    }
}
