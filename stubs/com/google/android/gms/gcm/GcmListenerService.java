// Stand-in for Google Cloud Messaging (Play services): a message arrives as an intent started on the service.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Each intent started on the service is one message: its extra EXTRA_FROM names the sender and the
 * other extras are the message data, handed to onMessageReceived on the main thread.
 */
public abstract class GcmListenerService extends Service {

    public static final String EXTRA_FROM = "from";

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String from = data.getString(EXTRA_FROM);
        data.remove(EXTRA_FROM);
        try {
            onMessageReceived(from, data);
        } finally {
            stopSelfResult(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
