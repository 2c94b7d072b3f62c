// Stand-in for Google Analytics (Play services): HitBuilders under its obfuscated name d_2.
package com.google.android.gms.analytics;

public class d_2 {

    /** ScreenViewBuilder. */
    public static class c_2 extends HitBuilders.ScreenViewBuilder {
    }
}
