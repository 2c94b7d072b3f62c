// Stand-in for the analytics SDK com.analytics.client: records nothing.
package com.analytics.client;

import android.content.Context;

public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, AnalyticsEvent event) {
    }

    public void identify(UserProperties properties) {
    }

    public void trackScreen(String screenName) {
    }
}
