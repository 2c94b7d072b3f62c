// Stand-in for the reporting SDK com.reporting.sdk (user details for crash reports): records nothing.
package com.reporting.sdk;

public final class UserReporter {

    private UserReporter() {
    }

    public static void setUserIdentifier(String id) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
