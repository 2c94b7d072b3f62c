package co.calvirio.drivesafe.activity;

import android.location.Location;

/**
 * A location whose speed reads in km/h when metric, else in mph (the fix itself holds m/s).
 */
public class CLocation extends Location {


    private boolean metric;

    public CLocation(Location location, boolean metric) {
        super(location);
        this.metric = metric;
    }

    public void setMetric(boolean metric) {
        this.metric = metric;
    }

    @Override
    public float getSpeed() {
        float metersPerSecond = super.getSpeed();
        return metric ? metersPerSecond * 3.6f : metersPerSecond * 2.2369363f;
    }


}
