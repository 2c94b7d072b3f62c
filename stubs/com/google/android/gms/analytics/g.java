// Stand-in for Google Analytics (Play services): the tracker under its obfuscated name g.
package com.google.android.gms.analytics;

/**
 * The tracker as some screens name it. GoogleAnalytics.newTracker hands out this type, so it fits
 * a field of either name.
 */
public class g extends Tracker {

    g() {
    }
}
