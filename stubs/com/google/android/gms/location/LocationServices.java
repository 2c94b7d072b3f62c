// Stand-in for Google Play services location: the GoogleApiClient APIs, answered from android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final FusedApi FusedLocationApi = new FusedApi();
    public static final SettingsClientApi SettingsApi = new SettingsClientApi();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class FusedApi {

        private FusedApi() {
        }

        /** The newest last-known fix of the GPS and network providers; null when there is none or no permission. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client.getContext());
            Location best = null;
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    // A missing permission gives null here, where Play services throws
                    // SecurityException.
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (RuntimeException e) {
                    // no permission or no such provider
                }
            }
            return best;
        }
    }

    public static final class SettingsClientApi {

        private SettingsClientApi() {
        }

        /**
         * Satisfied when the GPS provider is on, or the network provider when no request asks for
         * high accuracy; otherwise the status resolves by opening the device's location settings.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                LocationSettingsRequest request) {
            LocationManager manager = locationManager(client.getContext());
            Status status;
            if (manager == null) {
                status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, null);
            } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || (!needsHighAccuracy(request) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS, null);
            } else {
                // Play services resolves with its own dialog in the app rather than the system
                // settings screen.
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
            // The result is ready at once, so a callback runs before this call returns, unlike
            // Play services, which delivers it later on the main thread.
            return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status));
        }

        private static boolean needsHighAccuracy(LocationSettingsRequest request) {
            for (LocationRequest locationRequest : request.requests) {
                if (locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                    return true;
                }
            }
            return false;
        }
    }
}
