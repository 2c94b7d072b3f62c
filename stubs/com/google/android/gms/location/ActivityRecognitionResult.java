// Stand-in for Google Play services activity recognition: the result carried in an intent's extras.
package com.google.android.gms.location;

import android.content.Intent;

/**
 * An intent holds a result when it has an int extra EXTRA_ACTIVITY_TYPE (a DetectedActivity type);
 * EXTRA_CONFIDENCE (0 to 100) goes with it and is 0 when missing.
 */
public class ActivityRecognitionResult {

    public static final String EXTRA_ACTIVITY_TYPE = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPE";
    public static final String EXTRA_CONFIDENCE = "com.google.android.gms.location.EXTRA_CONFIDENCE";

    private final DetectedActivity mostProbableActivity;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITY_TYPE);
    }

    /** The result in the intent, or null when it holds none. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        return new ActivityRecognitionResult(new DetectedActivity(
                intent.getIntExtra(EXTRA_ACTIVITY_TYPE, DetectedActivity.UNKNOWN),
                intent.getIntExtra(EXTRA_CONFIDENCE, 0)));
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
