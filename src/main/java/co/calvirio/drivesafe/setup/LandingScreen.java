/*
 * Shows the entry screen and sends the user on to registration or to login, depending on which of
 * two buttons is tapped. onCreate inflates the layout, applies regular and bold fonts loaded from
 * assets, and registers the activity itself as the click listener for both buttons, so onClick
 * routes by view id. onResume and the start/stop pair report the screen to Google Analytics
 * through the tracker fetched in onCreate.
 */
package co.calvirio.drivesafe.setup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class LandingScreen extends AppCompatActivity implements View.OnClickListener
{
	private String logTag = "LandingScreen";
	Button getStartedButton;
	Button alreadyMemberButton;
	TextView titleText;
	TextView safeDrivingText;
	TextView setupText;
	Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landingpage);
		// Fetched here because onCreate always runs before onResume, which uses the tracker
		// without a null check.
		tracker = ((ApplicationClass) getApplication()).getTracker();

		// Both faces are read from the APK assets on each creation; only the setup text gets the
		// bold one.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");

		titleText = (TextView) findViewById(R.id.ids_text);
		setupText = (TextView) findViewById(R.id.ids__setup);
		safeDrivingText = (TextView) findViewById(R.id.ids_safe_driving_assistant);
		getStartedButton = (Button) findViewById(R.id.getstarted);
		alreadyMemberButton = (Button) findViewById(R.id.alreadymember);
		titleText.setTypeface(tf);
		getStartedButton.setTypeface(tf);
		alreadyMemberButton.setTypeface(tf);
		safeDrivingText.setTypeface(tf);
		setupText.setTypeface(tf2);

		getStartedButton.setOnClickListener(this);
		alreadyMemberButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Ids other than the two buttons match no case and do nothing.
		switch (v.getId())
		{
			case R.id.getstarted:
				Intent registerIntent = new Intent(this, RegisterActivity.class);
				startActivity(registerIntent);
				break;
			case R.id.alreadymember:
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				break;
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Advertising-id collection is switched on before the screen-view hit is built and sent,
		// so that hit already carries it.
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName("LandingScreen~LandingScreen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		CommonMethods.logAnalyticsEvent(LandingScreen.this, "Landing Screen");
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
