// Stand-in for Google Play services location: FusedLocationProviderClient under its obfuscated name e.
package com.google.android.gms.location;

import android.content.Context;

public class e extends FusedLocationProviderClient {

    e(Context context) {
        super(context);
    }
}
