package co.calvirio.drivesafe;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.new_setup.New_Signup_Activity;
import co.calvirio.drivesafe.setup.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the LAUNCHER as Android starts it, each screen printed. Also the routing at
 * start (no saved user, a saved logged-in user, a deregistered device).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static SharedPreferences.Editor savedUser() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
                .putString("Email", "asha@example.org").putString("uid", "u-1");
    }

    @Test
    public void launcherWithNoSavedUserReachesSignup() throws Exception {
        Activity last = new Host().launch();
        assertTrue(last instanceof New_Signup_Activity);
    }

    @Test
    public void savedUserGoesHome() {
        savedUser().commit();
        // HomeActivity is not opened here: its HomeFragmentV2 stops at a hidden colour literal.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deregisteredDeviceGoesToSignupWithToast() throws Exception {
        savedUser().putBoolean("deregistred", true).commit();
        Activity last = new Host().launch();
        assertTrue(last instanceof New_Signup_Activity);
        assertTrue(ShadowToast.showedToast("This device is deregistred"));
    }
}
