package ids.life;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.calvirio.drivesafe.ApplicationClass;
import ids.life.getUserData.model.GetAllDataBean;
import ids.life.getUserData.model.SuccessErrorObject;
import ids.life.getUserData.model.UserDetailsBean;
import ids.life.paymentAPI.model.CustomerRecordBean;
import ids.life.paymentAPI.model.PaymentHistoryBean;
import ids.life.pushCallData.model.IVRCallDetailsBean;
import ids.life.tripDetails.model.TripDetailBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The generated clients, as ApplicationClass builds them, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    @Test
    public void appIdIsIssuedFreshEachTime() throws Exception {
        Long first = ApplicationClass.appIdApi.getId().execute().getData();
        Long second = ApplicationClass.appIdApi.getId().execute().getData();
        assertNotNull(first);
        assertNotEquals(first, second);
    }

    @Test
    public void otpThenCreateUserThenFetch() throws Exception {
        SuccessErrorObject otp = ApplicationClass.getUserDataApi().generateOTP("5550101", true, "44").execute();
        assertEquals(6, otp.getOtp().length());

        UserDetailsBean user = new UserDetailsBean().setEmail("ann@example.org").setFirstName("Ann")
                .setPhonePrimary("5550101").setGender("F");
        SuccessErrorObject created = ApplicationClass.getUserDataApi().createuser(user).execute();
        assertTrue(created.getSuccess());

        GetAllDataBean all = ApplicationClass.getUserDataApi().doFDR(created.getId(), created.getSessionKey()).execute();
        assertEquals("Ann", all.getUserDetailsBean().getFirstName());
        assertEquals("5550101", all.getUserDetailsBean().getPhonePrimary());

        assertFalse(ApplicationClass.getUserDataApi().createuser(user).execute().getSuccess());
    }

    @Test
    public void paymentIsRefused() throws Exception {
        PaymentHistoryBean payment = new PaymentHistoryBean().setToken("tok_x").setPlan("Annual").setAmount(10f);
        CustomerRecordBean answer = ApplicationClass.getPaymentApi().processPaymentStripe("key", payment).execute();
        assertFalse(answer.getSuccess());
    }

    @Test
    public void tripAndCallAreAccepted() throws Exception {
        UserDetailsBean user = new UserDetailsBean().setEmail("bo@example.org").setFirstName("Bo").setPhonePrimary("5550102");
        SuccessErrorObject created = ApplicationClass.getUserDataApi().createuser(user).execute();

        TripDetailBean trip = new TripDetailBean().setIdTripDetails("trip-1").setUid(created.getId()).setTotalDistance(3.5f);
        assertTrue(ApplicationClass.getTripDetailsApi().insertTripDetails(created.getSessionKey(), trip).execute().getSuccess());
        assertFalse(ApplicationClass.getTripDetailsApi().insertTripDetails("wrong", trip).execute().getSuccess());

        IVRCallDetailsBean call = new IVRCallDetailsBean().setFromNumber("5550199").setToNumber("5550102")
                .setTripId("trip-1").setUid(created.getId());
        assertTrue(ApplicationClass.getPushCallApi().insertCallDetails(call).execute().getSuccess());
    }
}
