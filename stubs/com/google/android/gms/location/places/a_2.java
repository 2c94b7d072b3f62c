// Stand-in for Google Play services places: Place under its obfuscated name a_2.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class a_2 extends Place {

    public a_2(String id, CharSequence name, LatLng latLng) {
        super(id, name, latLng);
    }
}
