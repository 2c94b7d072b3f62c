package co.calvirio.drivesafe.overlay;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;

import co.calvirio.drivesafe.services.MotionDetectionService;
import co.calvirio.drivesafe.utils.CommonMethods;

/**
 * Invisible activity that switches call forwarding to the IVR number on or off by dialling the
 * network's forwarding code. KILL "Kill" turns forwarding on to IVR_NUMBER, "Disable" turns it
 * off; TRIP_ID and OPERATOR only go to the log. The result goes to MotionDetectionService (IPC
 * what=2) when it runs, and a failed switch-on asks it for a retry (RETRY_CALL_FORWARDING).
 */
public class DummyActivity extends Activity {

    /**
     * Message what=2 of MotionDetectionService.IpcHandler.
     */
    private static final int MSG_FORWARDING_STATE = 2;

    private static String logTag = "DummyActivity";

    private boolean forwardingActivated = false;
    private boolean bound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                Message msg = Message.obtain(null, MSG_FORWARDING_STATE);
                Bundle data = new Bundle();
                data.putBoolean("isForwardingActivated", forwardingActivated);
                msg.setData(data);
                try {
                    new Messenger(service).send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Busy forwarding, since screened calls are ended. Verizon (Settings mobileCarrier
     * "verizon_us", written by IvrNumberResolver) takes its own codes; every other carrier takes
     * the GSM ones.
     */
    static String forwardingCode(String carrier, boolean activate, String number) {
        if ("verizon_us".equals(carrier)) {
            return activate ? "*71" + number : "*73";
        }
        return activate ? "**67*" + number + "#" : "##67#";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String kill = extras.getString("KILL", "");
        String ivrNumber = extras.getString("IVR_NUMBER", "");
        CommonMethods.writeLog(logTag, "KILL " + kill + " trip " + extras.getString("TRIP_ID")
                + " operator " + extras.getString("OPERATOR") + " ivr " + ivrNumber);

        boolean activate = kill.equals("Kill");
        if (!activate && !kill.equals("Disable")) {
            finish();
            return;
        }
        String carrier = getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("mobileCarrier", "");
        boolean dialled = false;
        if (!activate || !ivrNumber.equals("")) {
            dialled = dial(forwardingCode(carrier, activate, ivrNumber));
        }
        forwardingActivated = activate && dialled;

        if (activate && !dialled) {
            Intent retry = new Intent("RETRY_CALL_FORWARDING");
            retry.putExtra("isFailure", true);
            sendBroadcast(retry);
        }

        if (CommonMethods.isServiceRunning(MotionDetectionService.class)) {
            bound = bindService(new Intent(this, MotionDetectionService.class), serviceConnection, 0);
        }
        if (!bound) {
            finish();
        }
    }

    /**
     * The code is a path of its own, so '#' and '*' are encoded rather than read as URI syntax.
     */
    private boolean dial(String code) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            CommonMethods.writeLog(logTag, "no CALL_PHONE permission");
            return false;
        }
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", code, null));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(callIntent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            CommonMethods.writeLog(logTag, "dial failed " + e);
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        super.onDestroy();
    }
}
