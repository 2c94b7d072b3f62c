// Stand-in for Google Play services places: a place the picker returned.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** {@code a()} is getId, {@code b()} getName, {@code c()} getLatLng. */
public class Place {

    private final String id;
    private final CharSequence name;
    private final LatLng latLng;

    public Place(String id, CharSequence name, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
    }

    public String a() {
        return id;
    }

    public CharSequence b() {
        return name;
    }

    public LatLng c() {
        return latLng;
    }
}
