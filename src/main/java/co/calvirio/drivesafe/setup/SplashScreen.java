/*
 * Decides at launch where the user goes, based on values stored in the "UserInfo" preferences, and
 * then closes itself. onCreate first seeds default settings from the preference XML, then reads
 * the saved email, logout, deregistration and country values. It starts either the signup activity
 * or the home activity, and every branch calls finish so this screen is left off the back stack.
 * The public key constants name entries in the "Settings" preferences file, and the lifecycle
 * methods report the screen to Google Analytics.
 */
package co.calvirio.drivesafe.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.home.HomeActivity;
import co.calvirio.drivesafe.new_setup.New_Signup_Activity;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SplashScreen extends AppCompatActivity
{

	public static String callHandlingKey = "ISCALLHANDLINGON";
	public static String autoReadSmsKey = "ISAUTOREADSMS";
	public static String autoReadCallsKey = "ISAUTOREADCALLS";
	public static String defaultMusicAppKey = "DEFAULTMUSICAPP";
	public static String defaultEmergencyContactKey = "DEFAULTEMERGENCYCONTACT";
	public static String defaultEmergencyContactNumberKey = "DEFAULTEMERGENCYCONTACTNUMBER";
	public static String defaultMusicPackageKey = "DEFAULTMUSICPACKAGE";
	public static String chatBotKey = "ISCHATBOTON";

	SharedPreferences userPrefs;
	SharedPreferences.Editor userPrefsEditor;
	SharedPreferences settingsPrefs;
	SharedPreferences.Editor settingsPrefsEditor;
	String userId;
	private String logTag = "SplashScreen";

	Tracker tracker;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro_screens_view_pager);
		tracker = ((ApplicationClass) getApplication()).getTracker();

		CommonMethods.writeLog(logTag, "Inside on create of splash activity");

		// With readAgain false, defaults from pref_settings are written to the app's default
		// preferences only the first time, so later launches leave the user's changes untouched.
		PreferenceManager.setDefaultValues(this, R.xml.pref_settings, false);

		userPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		userPrefsEditor = userPrefs.edit();

		// A missing email reads as the empty string, which the routing below treats as not
		// registered.
		String email = userPrefs.getString("Email", "").toString();
		userId = userPrefs.getString("uid", "").toString();
		CommonMethods.writeLog(logTag, "Email = " + email);

		boolean isLoggedOut = userPrefs.getBoolean("isLogOut", false);
		CommonMethods.writeLog(logTag, "isLoggedOut = " + isLoggedOut);


		settingsPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
		settingsPrefsEditor = settingsPrefs.edit();

		settingsPrefs.getBoolean(chatBotKey, true);
		settingsPrefs.getBoolean(callHandlingKey, true);
		settingsPrefs.getBoolean(autoReadSmsKey, true);
		settingsPrefs.getBoolean(autoReadCallsKey, true);

		settingsPrefs.getString(defaultMusicPackageKey, "com.google.android.music");
		settingsPrefs.getString(defaultMusicAppKey, "Google Play Music");
		// Country defaults to "in" when it was never stored; it does not change the destination,
		// since both remaining branches open the home screen.
		String countryName = userPrefs.getString("COUNTRY", "in");
		boolean deregistred = userPrefs.getBoolean("deregistred", false);
		boolean isTrialExpired = userPrefs.getBoolean("TRIAL_EXPIRED", false);

		CommonMethods.writeLog(logTag, "IsTrialExpired: " + isTrialExpired);

		// The order of checks matters: deregistration is tested first, so its toast appears even
		// when the email is also empty, then email and logout follow. Only a user with a stored
		// email who is neither logged out nor deregistered reaches home. Example: email set and
		// isLogOut true leads to signup.
		if (deregistred)
		{
			Toast.makeText(SplashScreen.this, "This device is deregistred", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(SplashScreen.this, New_Signup_Activity.class));
			finish();
		}
		else if ("".equals(email))
		{
			startActivity(new Intent(SplashScreen.this, New_Signup_Activity.class));
			finish();
			CommonMethods.writeLog(logTag, "let it run");
		}
		else if (isLoggedOut)
		{

			startActivity(new Intent(SplashScreen.this, New_Signup_Activity.class));
			finish();
		}
		else if (countryName.equalsIgnoreCase("us"))
		{
			startActivity(new Intent(SplashScreen.this, HomeActivity.class));
			finish();
			CommonMethods.writeLog(logTag, "let it run");

		}
		else
		{
			startActivity(new Intent(SplashScreen.this, HomeActivity.class));
			finish();
			CommonMethods.writeLog(logTag, "let it run");

		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Only a gain of focus is passed up to the superclass; a loss of focus is swallowed here.
		if (hasFocus)
		{
			super.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The screen is tracked as "SplashScreen~SplashScreen", with advertising-id collection
		// enabled before the hit is sent.
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName("SplashScreen~SplashScreen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Activity visible to user

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Activity no longer visible
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
