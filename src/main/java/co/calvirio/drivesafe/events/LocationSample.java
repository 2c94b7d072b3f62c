package co.calvirio.drivesafe.events;

import android.location.Location;

/**
 * Posted on the EventBus with each drive update: the drive state, the day or night mode, the
 * speed stage (0-3) and the last location.
 */
public class LocationSample {


    public final String key;
    public final String label;
    public final int count;
    public final Location location;

    public LocationSample(String key, String label, int count, Location location) {
        this.key = key;
        this.label = label;
        this.count = count;
        this.location = location;
    }


}
