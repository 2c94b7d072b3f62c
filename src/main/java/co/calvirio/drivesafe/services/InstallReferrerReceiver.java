/*
 * Handles the install-referrer broadcast. It reads the "referrer" extra, logs it, and passes it
 * with the name "Install" to an event call. It then saves it as CAMPAIGN_SOURCE in the private
 * UserInfo preferences and forwards the same intent to the analytics library's
 * CampaignTrackingReceiver.
 */
package co.calvirio.drivesafe.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import co.calvirio.drivesafe.utils.CommonMethods;

import com.e.a.a_2;
import com.e.a.n;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        CommonMethods.writeLog("Install Referrer", "Referrer:" + referrer);
        n eventParams = new n().a("Referrer", referrer);
        a_2.a(context).a("Install", eventParams);

        SharedPreferences sharedPreferences = context.getSharedPreferences("UserInfo", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A missing extra gives null, and putString with null removes the key rather than storing
        // a value.
        editor.putString("CAMPAIGN_SOURCE", referrer);
        editor.commit();

        new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);

    }
}
