// Stand-in for Google Analytics (Play services): HitBuilders under its obfuscated name d.
package com.google.android.gms.analytics;

public class d {

    /** ScreenViewBuilder. */
    public static class c extends HitBuilders.ScreenViewBuilder {
    }
}
