// Stand-in for Google Play services places: the place picker, whose answer rides in the result intent's extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * The picker is an activity outside the app: it is started with ACTION_PICK_PLACE and returns the
 * chosen place as the extras EXTRA_PLACE_ID, EXTRA_PLACE_NAME, EXTRA_LATITUDE and EXTRA_LONGITUDE
 * (doubles).
 */
public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_PLACE_ID = "com.google.android.gms.location.places.PLACE_ID";
    public static final String EXTRA_PLACE_NAME = "com.google.android.gms.location.places.PLACE_NAME";
    public static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.LATITUDE";
    public static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.LONGITUDE";

    protected PlacePicker() {
    }

    /** The place in a picker's result, or null when it holds none. */
    public static Place getPlace(Intent intent, Context context) {
        if (intent == null || !intent.hasExtra(EXTRA_PLACE_ID)) {
            return null;
        }
        return new Place(intent.getStringExtra(EXTRA_PLACE_ID), intent.getStringExtra(EXTRA_PLACE_NAME),
                new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0d), intent.getDoubleExtra(EXTRA_LONGITUDE, 0d)));
    }

    public static class IntentBuilder {

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
