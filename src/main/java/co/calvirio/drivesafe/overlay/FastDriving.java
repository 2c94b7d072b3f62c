package co.calvirio.drivesafe.overlay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.utils.CommonMethods;

/**
 * Shown in the UK instead of the dialer or maps while the car is moving. The extra "from" is the
 * tag of the drive-mode page that opened it (MasterDriveModeFragment.callFragmentTag or
 * mapFragmentTag). Its one button goes back to that page.
 */
public class FastDriving extends Activity implements View.OnClickListener {

    private static String logTag = "FastDriving";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened from the overlay, which may sit above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_fast_driving);

        String from = getIntent().getStringExtra("from");
        CommonMethods.writeLog(logTag, "from " + from);
        TextView message = (TextView) findViewById(R.id.fast_driving_message);
        if (MasterDriveModeFragment.mapFragmentTag.equals(from)) {
            message.setText("Navigation can't be opened while you are driving. Pick a saved place or wait until you stop.");
        } else {
            message.setText("The dialer can't be opened while you are driving. Use speed dial or wait until you stop.");
        }
        Button backButton = (Button) findViewById(R.id.fast_driving_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
