// Stand-in for Google Play services location: LocationServices under its obfuscated name i.
package com.google.android.gms.location;

import android.content.Context;

public final class i {

    private i() {
    }

    /** getFusedLocationProviderClient. */
    public static e a(Context context) {
        return new e(context);
    }
}
