// Stand-in for the analytics SDK com.analytics.sdk: records nothing.
package com.analytics.sdk;

import android.content.Context;

public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserId(String userId) {
    }

    public void identifyUser(String userId) {
    }

    public void setUserProperties(AnalyticsEvent properties) {
    }

    public void updateProfile(AnalyticsEvent profile) {
    }
}
