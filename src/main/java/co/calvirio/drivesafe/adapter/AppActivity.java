/*
 * Lists installed navigation or music apps and returns the one the user taps to the activity that
 * started it. onCreate reads the "pref" extra and has loadAppList fill parallel label, icon and
 * package lists, which AppListAdapter displays. A tap sends back the label and, when known, the
 * package name through setResult, then finishes. For music, loadMusicPlayers first builds
 * knownPlayers, the label allow-list that media-button receivers are checked against.
 */
package co.calvirio.drivesafe.adapter;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.calvirio.drivesafe.utils.CommonMethods;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppActivity extends ListActivity {

    public static String EXTRA_APP_LABEL = "app";
    public static String EXTRA_APP_PACKAGE = "package";
    private final String logTag = "AppActivity";
    /**
     * In the music list, index i of labels, icons and packageNames describes the same app; the
     * maps list fills only labels and icons.
     */
    private List<String> labels;
    private List<Drawable> icons;
    private List<String> packageNames;
    /**
     * Application labels, not package names, that an app must match exactly to be listed.
     */
    private List<String> knownPlayers;

    private void loadMusicPlayers() {
        Intent queryIntent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        queryIntent.setDataAndType(Uri.withAppendedPath(contentUri, "1"), "audio/*");
        PackageManager packageManager = getPackageManager();

        final List<ResolveInfo> players = packageManager.queryIntentActivities(queryIntent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);

        knownPlayers = new ArrayList<>();
        for (int ii = 0; ii < players.size(); ii++) {
            ResolveInfo player = players.get(ii);
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(
                        player.activityInfo.packageName, 0);
                String pkgName = (String) packageManager
                        .getApplicationLabel(appInfo);
                knownPlayers.add(pkgName);
            } catch (PackageManager.NameNotFoundException e) {
                CommonMethods.writeLog(logTag, "exception ");
            }

        }
        // These names let an app qualify even if the audio query did not return it; addKnownPlayer
        // skips names already collected.
        addKnownPlayer("Poweramp");
        addKnownPlayer("jetAudio");
        addKnownPlayer("Google Play Music");
        addKnownPlayer("Saavn");
        addKnownPlayer("MX Player");
        addKnownPlayer("Spotify");
        addKnownPlayer("Pandora");
        addKnownPlayer("Gaana");
        addKnownPlayer("BlackPlayer");
        addKnownPlayer("MediaMonkey");
        addKnownPlayer("n7player");
        addKnownPlayer("Neutron");
        addKnownPlayer("PlayerPro");
        addKnownPlayer("Pulsar");
        addKnownPlayer("Shuttle");
        addKnownPlayer("SoundCloud");
        addKnownPlayer("Wynk Music");
    }

    private void addKnownPlayer(String name) {
        // Skips a name already in knownPlayers, whether it came from the query or from an earlier
        // call.
        if (!knownPlayers.contains(name)) {
            knownPlayers.add(name);
        }
    }

    //to check the media player application available on phone and allow to select required music player


    private void loadAppList(boolean isMaps) {
        // All three lists are recreated, so each call replaces the previous result.
        labels = new ArrayList<String>();
        icons = new ArrayList<Drawable>();
        packageNames = new ArrayList<String>();

        if (isMaps) {
            CommonMethods.writeLog(logTag, "Maps intent");
            // Google Maps is always the first label, and Waze, when installed, is the second.
            labels.add("Google Maps");
            Context context = getApplicationContext();
            PackageManager manager = context.getPackageManager();
            try {

                icons.add(manager.getApplicationIcon("com.google.android.apps.maps"));
                boolean isAppInstalled = isPackageInstalled("com.waze", manager);
                if (isAppInstalled) {
                    labels.add("Waze");
                    icons.add(manager.getApplicationIcon("com.waze"));

                }


            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Must run before the receiver scan below, which filters against the knownPlayers list
            // that this call builds.
            loadMusicPlayers();
            final Intent mediaBroadcastIntent = new Intent(
                    Intent.ACTION_MEDIA_BUTTON);

            final PackageManager packageManager = getPackageManager();
            final List<ResolveInfo> players = packageManager.queryBroadcastReceivers(
                    mediaBroadcastIntent, 0);

            HashSet<String> seenPackages = new HashSet<>();
            for (int ii = 0; ii < players.size(); ii++) {
                ResolveInfo player = players.get(ii);
                // HashSet.add returns false for a package already seen, so an app with two
                // media-button receivers yields one row, not two.
                if (!seenPackages.add(player.activityInfo.packageName)) {
                    continue;
                }
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(
                            player.activityInfo.packageName, 0);
                    String pkgName = (String) packageManager
                            .getApplicationLabel(appInfo);
                    // Matching is exact and case-sensitive: an app labelled "Spotify" is listed,
                    // while one labelled "spotify" is only logged, unless the audio query returned
                    // that label.
                    if (knownPlayers.contains(pkgName)) {
                        // The icon is fetched before anything is added, so if it throws, no list
                        // grows and the indexes stay aligned.
                        final Drawable icon = packageManager.getApplicationIcon(
                                player.activityInfo.packageName);

                        CommonMethods.writeLog(logTag, "applicationName " + pkgName);
                        CommonMethods.writeLog(logTag, "applicationPackage " + appInfo.packageName);
                        labels.add(pkgName);
                        icons.add(icon);
                        packageNames.add(appInfo.packageName);

                    } else {
                        CommonMethods.writeLog(logTag, "not present " + pkgName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    CommonMethods.writeLog(logTag, "exception ");
                }

            }


        }

    }


    /**
     * True unless the package manager throws NameNotFoundException for the name.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean found = true;
        try {
            packageManager.getPackageInfo(packagename, 1);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The launching intent must carry this extra; only the exact value "map" selects
        // navigation apps, and anything else selects music players.
        String pref = intent.getStringExtra("pref");
        if (pref.equals("map")) {
            loadAppList(true);
        } else {

            loadAppList(false);
        }
        // Must follow loadAppList, which creates the lists the adapter keeps.
        AppListAdapter adapter = new AppListAdapter(
                getApplicationContext(), labels, icons);
        setListAdapter(adapter);

        ListView appsListView = getListView();
        appsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                CommonMethods.writeLog(logTag,"onItemClickListner");
                String selected = labels.get(position);
                Intent data = new Intent();
                data.putExtra(EXTRA_APP_LABEL, selected);
                // the maps list carries no package names
                data.putExtra(EXTRA_APP_PACKAGE,
                        position < packageNames.size() ? packageNames.get(position) : null);
                // Leaving without a tap gives the caller the default cancelled result with no
                // data.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }


}
