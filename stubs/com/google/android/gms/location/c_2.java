// Stand-in for Google Play services activity recognition: ActivityRecognitionClient under its obfuscated name c_2.
package com.google.android.gms.location;

import android.content.Context;

public class c_2 extends ActivityRecognitionClient {

    public c_2(Context context) {
        super(context);
    }
}
