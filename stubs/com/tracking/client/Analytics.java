// Stand-in for the tracking SDK com.tracking.client: records nothing.
package com.tracking.client;

import android.content.Context;

public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    public void track(AnalyticsEvent event) {
    }
}
