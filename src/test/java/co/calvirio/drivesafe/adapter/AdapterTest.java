/*
 * Robolectric tests for two list adapters, built on a fake package manager and a hand-built row
 * list. The first test registers two packages, each with a media-button receiver, and opens
 * AppActivity for the music choice. It checks that only one of them is offered, and that a click
 * finishes the activity with that app's label and package as the result. The second test runs
 * SummaryListAdapter.getView three times with a passed-in view. It checks that the view is reused
 * and that its text fields are refilled for each row, including a voicemail row.
 */
package co.calvirio.drivesafe.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import co.calvirio.drivesafe.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music-player list SettingsFragment opens, and the summary list's rows. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** An installed app with a media-button receiver. */
    private void player(String packageName, String label) {
        // Registers the package with a label and icon in Robolectric's package manager. It then
        // adds a resolve entry, so a query for ACTION_MEDIA_BUTTON receivers returns one receiver
        // named after the package.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A non-localized label is returned as the app label directly, without needing a string
        // resource in the fake package.
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = packageName;
        receiver.activityInfo.name = packageName + ".MediaButtons";
        // Each call appends another entry for the same intent, so after two calls a receiver query
        // returns both packages.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON), receiver);
    }

    @Test
    public void musicListOffersKnownPlayersAndReturnsTheChoice() {
        player("com.spotify.music", "Spotify");
        player("com.example.recorder", "Recorder");
        Activity list = Robolectric.buildActivity(AppActivity.class,
                new Intent(app, AppActivity.class).putExtra("pref", "music")).setup().get();
        ListView apps = ((AppActivity) list).getListView();
        // Both registered packages answer the media-button query in the same way, yet only one row
        // is offered. The list therefore filters by more than having a receiver.
        assertEquals(1, apps.getAdapter().getCount());
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals("Spotify", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // The click goes through the list's item listener, which sets the activity result and
        // finishes, as the next asserts check.
        apps.performItemClick(row, 0, 0);
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("Spotify", result.getStringExtra(AppActivity.EXTRA_APP_LABEL));
        assertEquals("com.spotify.music", result.getStringExtra(AppActivity.EXTRA_APP_PACKAGE));
    }

    @Test
    public void summaryRowsRefillARecycledView() {
        // Three rows: two call rows, then a voicemail row built through the other constructor,
        // which takes an extra trailing link argument.
        SummaryListAdapter adapter = new SummaryListAdapter(app, Arrays.<SummaryRow>asList(
                new SummaryListItem(SummaryListAdapter.IMPORTANT_CALLS_TYPE, "Ann", "5550101", "2 minutes ago", app, false, "day"),
                new SummaryListItem(SummaryListAdapter.IMPORTANT_CALLS_TYPE, "Ben", "5550102", "9 minutes ago", app, false, "day"),
                new SummaryListItem(SummaryListAdapter.VOICEMAIL_TYPE, "Cy", "5550103", app, false, "day", "https://voicemail.example/1")),
                false);
        ListView parent = new ListView(app);
        View first = adapter.getView(0, null, parent);
        View reused = adapter.getView(1, first, parent);
        // Passing the first row back as the convert view for a row of the same type returns that
        // same instance, not a new inflation.
        assertTrue(reused == first);
        assertEquals("Ben", ((TextView) reused.findViewById(R.id.textView)).getText().toString());
        assertEquals("9 minutes ago", ((TextView) reused.findViewById(R.id.textViewTime)).getText().toString());
        // The call field shows the first letter of the row's name, for example "B" for the second
        // caller.
        assertEquals("B", ((TextView) reused.findViewById(R.id.call)).getText().toString());
        // A call-row view is handed to the voicemail position. Only the sender-name field is
        // checked, so the test does not pin whether this view is reused or replaced.
        View voicemail = adapter.getView(2, reused, parent);
        assertEquals("Cy", ((TextView) voicemail.findViewById(R.id.chat_sender_name)).getText().toString());
    }
}
