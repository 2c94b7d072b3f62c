// Stand-in for Google Play services places: a place the picker returned.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Play services makes Place an interface; this is a plain class.
 */
public class Place {

    private final String id;
    private final CharSequence name;
    private final LatLng latLng;

    public Place(String id, CharSequence name, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
