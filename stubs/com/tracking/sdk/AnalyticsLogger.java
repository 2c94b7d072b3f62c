// Stand-in for the tracking SDK com.tracking.sdk (user details for crash reports): records nothing.
package com.tracking.sdk;

public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    public static void setUserIdentifier(String id) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
