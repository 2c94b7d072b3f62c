// Stand-in for Google Analytics (Play services): GoogleAnalytics under its obfuscated name c_2.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/** {@code a(Context)} gets the instance; {@code a(Activity)} and {@code c(Activity)} report start and stop. */
public class c_2 {

    private static c_2 instance;

    private c_2() {
    }

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public void a(Activity activity) {
    }

    public void c(Activity activity) {
    }
}
