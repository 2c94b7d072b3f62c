/*
 * A Robolectric shadow of Geocoder: in a test that uses it, every reverse lookup returns one
 * address whose first line is "MG Road", whatever the coordinates or maxResults.
 */
package co.calvirio.drivesafe;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device's geocoder in tests: every place is on MG Road. */
@Implements(Geocoder.class)
public class StreetGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // The locale is fixed to Locale.US, whatever the device's locale.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "MG Road");
        return Collections.singletonList(address);
    }
}
