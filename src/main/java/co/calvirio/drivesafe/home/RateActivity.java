/*
 * Runs one action on creation and then finishes: it opens this app's store listing, records
 * "rateNow" as true in the "Settings" preferences, and cancels the alarm that targets
 * AlarmReciever. The listing opens through the market scheme first and falls back to the web page
 * when no app handles that scheme.
 */
package co.calvirio.drivesafe.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.services.AlarmReciever;
import co.calvirio.drivesafe.utils.CommonMethods;

public class RateActivity extends Activity{


    private Intent buildRateIntent(String scheme) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s",
                scheme, getPackageName())));

        int flags;
        // FLAG_ACTIVITY_NEW_DOCUMENT replaced FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET from Lollipop on
        // with the same value, so both branches set the same bits; NO_HISTORY keeps the store
        // screen off the back stack.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK|
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
             flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK|
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        rateIntent.addFlags(flags);

        return rateIntent;
    }

    public void openPlayStore() {
        try {
            startActivity(buildRateIntent("market://details"));
        } catch (ActivityNotFoundException e) {
            // Reached only when no activity handles the market URI; the same package id is then
            // opened as an https page.
            startActivity(buildRateIntent("https://play.google.com/store/apps/details"));
        }
    }

    public void cancelAlarm(Context context) {
        CommonMethods.writeLog("RateActivity", " cancelAlarm : start");
        Intent intent = new Intent(context, AlarmReciever.class);
        // Same PendingIntent the alarm was scheduled with, so it can be cancelled
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 1000,
                intent, 0);
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Cancelling a PendingIntent that matches no scheduled alarm has no effect.
        alarm.cancel(pIntent);
        CommonMethods.writeLog("RateActivity", " cancelAlarm : start");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        openPlayStore();
        SharedPreferences  preferences = getSharedPreferences(
                "Settings",
                MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before finish runs.
        preferences.edit().putBoolean("rateNow",true).commit();
        cancelAlarm(this);
        // Finishing right away means this activity never stays on screen; the store activity was
        // started before it.
        finish();
    }
}
