package co.calvirio.drivesafe.tasks;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Implemented by classes interested in listening to the polyline OnReady Event
 */
public interface PolylineListener {

    /**
     * Called when the polyline options are ready
     * @param polylineOptions the polylineOptions that can be used to add the polyline to the map
     */
    void onPolylineReady(PolylineOptions polylineOptions);


}
