package co.calvirio.drivesafe.services;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Runs on the IntentService worker thread, so the blocking token fetch and the synchronous network
 * call are allowed here.
 */
public class RegistrationIntentService extends IntentService {

    private static final String[] SCOPES = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    private void registerToken(String token, String userId) throws IOException {
        // execute() runs the request synchronously. An IOException propagates to the caller's
        // catch, which stores sentTokenToServer as false.
        ApplicationClass.getRegistrationApi().register(token, userId).execute();
        writeLog("RegIntentService", "Request is sent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Make a call to the InstanceID API to get a token.
        // If successful, send it to the server; by default, put it in shared preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceId = InstanceID.getInstance(this);
            String gcmId = getString(R.string.gcm_defaultSenderId);
            String token = instanceId.getToken(gcmId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // This logs the resource id integer, not the sender id text.
            writeLog("RegIntentService", "GCM_defaultSenderId = " + R.string.gcm_defaultSenderId);
            Log.i("RegIntentService", "GCM Registration Token received");

            // Callers without the userid extra (a token refresh) register the signed-in user's uid.
            String storedUid = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("uid", "");
            String userId = intent.getExtras() != null ? intent.getExtras().getString("userid", storedUid) : storedUid;
            registerToken(token, userId);

            // You should store a boolean that indicates whether the generated token has been
            // sent to your server. If the boolean is false, send the token to your server,
            // otherwise your server should have already received the token.
            prefs.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            // Any exception, including one from getToken, ends up here. The completion broadcast
            // below is sent either way.
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            prefs.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration is complete.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent whether or not registration succeeded, and registrationComplete is set true either
        // way. Listeners must check sentTokenToServer to tell the two apart.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        prefs.edit().putBoolean("registrationComplete", true).apply();
    }
}
