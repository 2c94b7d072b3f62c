// Stand-in for Google Maps (Play services): a line through points; a map here draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** {@code a(Iterable)} is addAll, {@code a(float)} width, {@code a(int)} color. */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width;
    private int color;

    public PolylineOptions a(Iterable<LatLng> morePoints) {
        for (LatLng point : morePoints) {
            points.add(point);
        }
        return this;
    }

    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions a(int color) {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
