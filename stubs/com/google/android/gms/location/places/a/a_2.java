// Stand-in for Google Play services places: PlacePicker under its obfuscated name a.a_2.
package com.google.android.gms.location.places.a;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

public class a_2 extends PlacePicker {

    /** getPlace. */
    public static com.google.android.gms.location.places.a_2 a(Intent intent, Context context) {
        Place place = getPlace(intent, context);
        return place == null ? null : new com.google.android.gms.location.places.a_2(place.a(), place.b(), place.c());
    }
}
