// Stand-in for Google Analytics (Play services): a tracker that records nothing.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Takes screen names and hits and sends none of them.
 */
public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
