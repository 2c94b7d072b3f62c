// Stand-in for Google Analytics (Play services): a tracker that records nothing.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Takes screen names and hits and sends none of them. The obfuscated calls {@code c(boolean)},
 * {@code a(String)} and {@code a(Map)} are the same three as the named ones.
 */
public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void c(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void a(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }

    public void a(Map<String, String> hit) {
    }
}
