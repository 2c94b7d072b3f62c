/*
 * Checks how the app picks call-forwarding numbers and reports the carrier, using a geocoder
 * shadow that always answers with an Indian address in the state held in a static field. Before
 * each test, a fresh user is created on the backend and saved locally, two Karnataka numbers are
 * stored, and the country, location permission, last location and SIM details are set. The first
 * test starts DetectDrivingService and reads what it leaves in preferences, the database and the
 * backend. The second drives IvrNumberResolver directly and removes its inputs one at a time.
 */
package co.calvirio.drivesafe.ivr;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.TestApplication;
import co.calvirio.drivesafe.Waits;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.services.DetectDrivingService;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.UserDetailsBean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The call-forwarding numbers and the carrier report, as DetectDrivingService asks for them when it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IvrNumberResolverTest.Bangalore.class)
public class IvrNumberResolverTest {

    /** The geocoder's answer for the phone's location. */
    @Implements(Geocoder.class)
    public static class Bangalore {
        /**
         * Static because Robolectric builds the shadow itself; tests assign it before the resolver
         * geocodes, and the value stays set until another test assigns it again.
         */
        static String state;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates and the maximum are ignored, so only the state and country code
            // decide the answer.
            Address address = new Address(Locale.US);
            address.setAdminArea(state);
            address.setCountryCode("IN");
            return Collections.singletonList(address);
        }
    }

    /**
     * Static so each new test instance still gets a distinct phone, e.g. "555030" and then
     * "555031", and the backend is never asked to create the same number twice.
     */
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHandler db;
    private String uid;

    @Before
    public void indianUserInKarnataka() throws Exception {
        String phone = "55503" + (users++);
        SuccessErrorObject created = ApplicationClass.getUserDataApi().createuser(new UserDetailsBean()
                .setEmail(phone + "@example.org").setFirstName("Raj").setPhonePrimary(phone).setGender("male")).execute();
        uid = created.getId();
        SummaryEntry user = new SummaryEntry(phone + "@example.org");
        user.setName("Raj");
        user.setSummary("male");
        // The ringtone field carries the server uid and the description carries the session key;
        // the carrier report is later looked up on the backend by this uid.
        user.setRingtone(uid);
        user.setDescription(created.getSessionKey());
        db = DatabaseHandler.getInstance(app);
        db.saveUser(user);
        // Reset before every test because the second test leaves the shared field at "Goa".
        Bangalore.state = "Karnataka";
        // Two Karnataka rows differ only in the flag; the first test expects the false row's
        // number to be picked.
        db.saveIvrNumber("+918012345678", "Karnataka", false, "male");
        db.saveIvrNumber("+918099999999", "Karnataka", true, "male");
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("COUNTRY", "in").commit();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        // Without a last known location there is nothing to geocode, so the state lookup needs
        // this step.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        TelephonyManager phoneService = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phoneService).setSimOperatorName("Airtel");
        shadowOf(phoneService).setNetworkOperatorName("Airtel");
        shadowOf(phoneService).setSimCountryIso("in");
        // The first test expects UMTS to be reported as "3G".
        shadowOf(phoneService).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    @Test
    public void startOfDetectionStoresTheStateNumbersAndReportsTheCarrier() {
        // Flags 0 and start id 1; the assertions below run right after the start command returns.
        Robolectric.buildService(DetectDrivingService.class).create().startCommand(0, 1);
        assertEquals("+918012345678", settings().getString("ivrNumber", null));
        // The same number in three forms, e.g. "+918012345678" becomes "08012345678" with the
        // "+91" replaced by "0", and "8012345678" with it dropped.
        assertEquals("08012345678", settings().getString("ivrNumber2", null));
        assertEquals("8012345678", settings().getString("ivrNumber3", null));
        assertEquals("Airtel", db.getCarrierInfo().getSubtitle());
        assertEquals("3G", db.getCarrierInfo().getLocation());
        // Expected to combine "carrier_" with the country code "in" set in UserInfo.
        assertEquals("carrier_in", settings().getString("mobileCarrier", null));
        // The report reaches the backend asynchronously, so the test polls until it is there.
        Waits.until(() -> TestApplication.BACKEND.carrier(uid) != null);
        JsonObject sent = TestApplication.BACKEND.carrier(uid);
        assertEquals("Airtel", sent.get("carrierSim").getAsString());
        assertEquals("in", sent.get("countryISO").getAsString());
    }

    @Test
    public void numbersAreLeftAloneWithoutTheirInputs() {
        IvrNumberResolver resolver = new IvrNumberResolver(app, db, "in");
        // Permission and location are both available here, so a null result comes from this flag
        // alone.
        settings().edit().putBoolean("IVR_DATABASE_UPDATED", false).commit();
        assertNull(resolver.determineGeography());
        settings().edit().putBoolean("IVR_DATABASE_UPDATED", true).commit();
        // With the flag restored, the missing location permission alone now yields null, and
        // nothing is written to preferences.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(resolver.determineGeography());
        assertNull(settings().getString("ivrNumber", null));

        // a state the table has no number for takes the built-in number, a hidden literal ("")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Bangalore.state = "Goa";
        assertArrayEquals(new String[]{"", "", ""}, resolver.determineGeography());
    }
}
