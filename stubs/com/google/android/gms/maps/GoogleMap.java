// Stand-in for Google Maps (Play services): a map that draws and records nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * {@code a()} is clear, {@code a(CameraUpdate)} moveCamera, {@code b(CameraUpdate)} animateCamera
 * and {@code b()} getUiSettings.
 */
public final class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void addPolyline(PolylineOptions options) {
    }

    public void a() {
    }

    public void a(CameraUpdate update) {
    }

    public void b(CameraUpdate update) {
    }

    public UiSettings b() {
        return uiSettings;
    }
}
