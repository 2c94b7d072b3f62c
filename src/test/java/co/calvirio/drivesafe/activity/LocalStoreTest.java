/*
 * Checks the local store end to end. The first test puts an OtpFragment into the signup activity,
 * passes a built GetAllDataBean to saveAllData, then reads user, contact, trip and vehicle rows
 * back through DatabaseHandler. The second test adds three nearby speed locations and checks that
 * updateSpeedTable keeps their counter total. Each test gets a fresh store, because
 * TestApplication clears DatabaseHandler's held instance when the application starts.
 */
package co.calvirio.drivesafe.activity;

import android.database.Cursor;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.new_setup.New_Signup_Activity;
import co.calvirio.drivesafe.new_setup.OtpFragment;
import ids.life.getUserData.model.EmergencyContactsBean;
import ids.life.getUserData.model.GetAllDataBean;
import ids.life.getUserData.model.TripDetailBean;
import ids.life.getUserData.model.UserDetailsBean;
import ids.life.getUserData.model.VehicleDataBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local store as the OTP screen fills it after the data download, read back as the home screens read it. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * The end time is ten minutes after the start; both are passed as Date.toString() text, the
     * same form the bean carries.
     */
    private static TripDetailBean trip(String id, long start) {
        return new TripDetailBean().setIdTripDetails(id).setStartTime(new Date(start).toString())
                .setEndTime(new Date(start + 600_000).toString()).setTotalDistance(4.5f).setTotalTime(10f)
                .setAverageSpeed("27").setSafetyScore("82").setStartLocation("Home").setEndLocation("Work");
    }

    @Test
    public void downloadedDataIsSavedAndReadBack() {
        // The activity is fully set up so that the fragment, once attached, has a context and a
        // host to save through.
        New_Signup_Activity activity = Robolectric.buildActivity(New_Signup_Activity.class).setup().get();
        OtpFragment otp = new OtpFragment();
        Bundle args = new Bundle();
        args.putBoolean("login", true);
        args.putString("uid", "u-1");
        args.putString("sessionkey", "s-1");
        args.putString("locale", "in");
        otp.setArguments(args);
        // commitNow attaches the fragment synchronously, so it is already attached when
        // saveAllData runs.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, otp).commitNow();
        ApplicationClass.setUserId(1234567890L);

        GetAllDataBean data = new GetAllDataBean().setSuccess(true)
                .setUserDetailsBean(new UserDetailsBean().setUid("u-1").setFirstName("Ravi").setEmail("ravi@example.org")
                        .setPhonePrimary("7000000605").setGender("male").setMedicalCondition("Asthma").setValidTill("120").setPrimaryPaid(false))
                .setEmergencyArray(List.of(new EmergencyContactsBean().setUid("u-1").setId("c-1").setContactName("Meena")
                        .setContactNumber("7000000699").setRelationship("Sister").setPrimary(true)))
                .setVehicleArray(List.of(new VehicleDataBean().setId("v-1").setNumber("KA01AB1234").setModel("Swift")))
                .setTripArray(Arrays.asList(trip("t-1", 1_590_000_000_000L), trip("t-2", 1_600_000_000_000L)));
        otp.saveAllData(data);

        DatabaseHandler store = DatabaseHandler.getInstance(activity);
        assertEquals("Ravi", store.getUserName());
        assertEquals("u-1", store.getUserUid());
        assertEquals("7000000605", store.getUserPhoneNo());
        assertEquals("s-1", store.getSessionKey());
        // validTill is given as the string "120" and must read back as the integer 120.
        assertEquals(120, store.getPremiumDaysLeft());
        // t-2 is both the later start and the last trip in the array, so this holds whichever of
        // the two the save goes by.
        assertEquals("t-2", activity.getSharedPreferences("UserInfo", 0).getString("LAST_TRIP_ID", ""));

        Cursor contacts = store.getEmergencyContacts();
        assertTrue(contacts.moveToFirst());
        assertEquals("Meena", contacts.getString(contacts.getColumnIndex(DatabaseHandler.CONTACT_NAME)));
        assertEquals("7000000699", contacts.getString(contacts.getColumnIndex(DatabaseHandler.CONTACT_NUMBER)));

        // t-2 starts later (1_600_000_000_000 is larger), so the descending order puts it first.
        Cursor trips = store.getTripsByStartTimeDesc();
        assertEquals(2, trips.getCount());
        assertTrue(trips.moveToFirst());
        assertEquals("t-2", trips.getString(trips.getColumnIndex(DatabaseHandler.TRIP_ID)));
        // The bean holds Date.toString() text, yet the column must read back as epoch
        // milliseconds, so the save converts it. The chosen starts are whole seconds, which that
        // text form keeps exactly.
        assertEquals("1600000000000", trips.getString(trips.getColumnIndex(DatabaseHandler.TRIP_START_TIME)));
        assertEquals(2, store.getTripCount());

        // Nothing in the app reads vehicles back one by one: the table itself (the stand-in does not encrypt).
        Cursor vehicles = store.getReadableDatabase("").rawQuery("SELECT * FROM " + DatabaseHandler.VEHICLE_TABLE, null);
        assertTrue(vehicles.moveToFirst());
        assertEquals("KA01AB1234", vehicles.getString(vehicles.getColumnIndex(DatabaseHandler.VEHICLE_NUMBER)));
    }

    @Test
    public void upgradeMergesAChainOfSpeedLocationsKeepingEveryCount() {
        DatabaseHandler store = DatabaseHandler.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // A latitude step of 0.0005 degrees is about 55.6 m, so each point is about that far from
        // the next, forming a chain rather than one cluster.
        for (String lat : new String[] {"12.9700", "12.9705", "12.9710"}) {     // about 55 m apart in a row
            MessageInfo place = new MessageInfo();
            // Here body holds the latitude, sender the longitude and address the trip id.
            place.setBody(lat);
            place.setSender("77.5946");
            place.setArchived(true);
            place.setPriority(1);
            place.setAddress("t-1");
            store.addSpeedLocation(place);
        }
        // The upgrade step is called directly on the writable database instead of through a
        // version change.
        store.updateSpeedTable(store.getWritableDatabase(""));
        Cursor total = store.getReadableDatabase("").rawQuery("SELECT SUM(" + DatabaseHandler.KEY_LOCATION_COUNTER
                + ") FROM " + DatabaseHandler.SPEED_LOCATION_TABLE, null);
        assertTrue(total.moveToFirst());
        // A total of 3 means that rows merged together carry the summed counter of the rows they
        // replace, however many rows remain.
        assertEquals(3, total.getInt(0));
    }
}
