// Stand-in for Google Play services activity recognition: results come as an intent, as from the device.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;

/**
 * Takes the request and keeps nothing: the activity results arrive as an intent to the pending
 * intent's component, sent by the device (or a test), with the extras ActivityRecognitionResult
 * reads.
 */
public class ActivityRecognitionClient {

    public ActivityRecognitionClient(Context context) {
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        return Task.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        return Task.forResult(null);
    }
}
