/*
 * Lists installed apps that can act as music players and lets the user pick one as the default,
 * stored in the private "Settings" shared preferences. onCreateView reads the saved package and
 * runs loadPlayerLabels, then loadPlayerApps. loadPlayerLabels builds a list of allowed labels
 * from apps that can open an audio item, plus a fixed set of names. loadPlayerApps keeps only the
 * media-button receivers whose label is on that list. The adapter wraps the same musicApps list
 * the fragment refills. Any selection (row, select button or icon) saves name and package, then
 * refreshList rebuilds the rows so the selection mark moves.
 */
package co.calvirio.drivesafe.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.AppInfo;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SelectMusicPlayerFragment.MusicPlayerListener} interface
 * to handle interaction events.
 */
public class SelectMusicPlayerFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    private String tag = "SelectMusicPlayerFragment";

    private Context context;

    /**
     * Null until loadPlayerLabels runs, so loadPlayerApps must not be called before it;
     * List.contains matches labels by exact, case-sensitive equality.
     */
    private List<String> appLabels ;
    private MusicPlayerListener listener;

    ListView listView;
    View rootView;

    Typeface titleTypeface,descTypeface;
    /**
     * Created in onCreateView; refreshList dereferences it and listView, so refreshList must not
     * run before the view is created.
     */
    CustomAdapterMusicPlayer adapter = null;
    /**
     * Package of the current default; getView compares it case-insensitively with each row's
     * package to choose the filled or empty selection image.
     */
    private String selectedPackage;

    SharedPreferences settings;
    SharedPreferences.Editor settingsEditor;
    /**
     * The same instance is handed to the adapter and is only cleared and refilled, never
     * reassigned, so the adapter always sees the current contents and click positions index it
     * directly.
     */
    List<AppInfo> musicApps =  new ArrayList<>();




    public SelectMusicPlayerFragment() {
        // Required empty public constructor
    }


    /**
     * Adds a label only if absent, so a fixed name that an installed app already supplied is not
     * listed twice.
     */
    private void addPlayerLabel(String label){
        if (!appLabels.contains(label)){
            appLabels.add(label);
        }
    }

    /**
     * Collects the labels of activities that resolve a view intent for one internal audio content
     * item; MATCH_DEFAULT_ONLY keeps only activities that accept default-category intents.
     */
    private void loadPlayerLabels(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //internal audio uri
        Uri internalUri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1");
        intent.setDataAndType(internalUri, "audio/*");

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resinfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);

        // A fresh list on each call, so repeated calls do not pile up labels; labels from the
        // resolver loop are added without the duplicate check.
        appLabels = new ArrayList<>() ;
        for (ResolveInfo info:resinfo){
            try {
                ApplicationInfo ai = pm.getApplicationInfo(info.activityInfo.packageName, 0);
                String app_name = (String)pm.getApplicationLabel(ai);
                appLabels.add(app_name);
            } catch (PackageManager.NameNotFoundException e) {
                // An app whose info cannot be found is logged and skipped; the remaining apps are
                // still processed.
                CommonMethods.writeLog(tag,"exception ");
            }
        }

        // These fixed names are allowed even when the app does not resolve the audio view intent,
        // so such apps can still pass the label filter in loadPlayerApps.
        addPlayerLabel("Poweramp");
        addPlayerLabel("jetAudio");
        addPlayerLabel("Google Play Music");
        addPlayerLabel("Saavn");
        addPlayerLabel("MX Player");
        addPlayerLabel("Spotify");
        addPlayerLabel("Pandora");
        addPlayerLabel("Gaana");
        addPlayerLabel("BlackPlayer");
        addPlayerLabel("MediaMonkey");
        addPlayerLabel("n7player");
        addPlayerLabel("Neutron");
        addPlayerLabel("PlayerPro");
        addPlayerLabel("Pulsar");
        addPlayerLabel("Shuttle");
        addPlayerLabel("SoundCloud");
        addPlayerLabel("Wynk Music");

    }

    /**
     * Rebuilds musicApps from every app with a media-button broadcast receiver, keeping only those
     * whose label is in appLabels.
     */
    private void loadPlayerApps(){
        musicApps.clear();
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resinfo = pm.queryBroadcastReceivers(intent, 0);
        // One app may register several media-button receivers; HashSet.add returns false on a
        // repeat, so packages A, A, B yield at most two rows.
        HashSet<String> seenPackages = new HashSet<>();
        for (ResolveInfo info:resinfo){
            if (!seenPackages.add(info.activityInfo.packageName)) {
                continue;
            }
            try {
                ApplicationInfo ai = pm.getApplicationInfo(info.activityInfo.packageName, 0);
                String app_name = (String)pm.getApplicationLabel(ai);
                // Exact label match: an app whose label differs from the list only in case is
                // logged as not present and left out.
                if (appLabels.contains(app_name)) {
                    Drawable app_icon = pm.getApplicationIcon(info.activityInfo.packageName);
                    String app_package = ai.packageName;

                    CommonMethods.writeLog(tag, "applicationName " + app_name);
                    CommonMethods.writeLog(tag, "applicationPackage " + app_package);

                    AppInfo a =  new AppInfo();
                    a.setAppName(app_name);
                    a.setIcon(app_icon);
                    a.setPackageName(app_package);
                    musicApps.add(a);
                }else {
                    CommonMethods.writeLog(tag,"not present "+app_name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                CommonMethods.writeLog(tag,"exception ");
            }
        }
    }

    /**
     * Rebuilds the list, then re-sets and notifies the adapter so every row is redrawn and the
     * selection mark follows selectedPackage.
     */
    public void refreshList(){

        loadPlayerApps();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement MusicPlayerListener makes attach fail with a
        // RuntimeException.
        if (context instanceof MusicPlayerListener) {
            listener = (MusicPlayerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_select_music_player, container, false);
        titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        descTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        // The toolbar belongs to the host activity, so the host layout must contain R.id.toolbar
        // with a toolbar_title child.
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(titleTypeface);
        title.setText("Music Player");

        TextView desc = (TextView) rootView.findViewById(R.id.frag_desc_textView);
        desc.setTypeface(descTypeface);

        // The editor is kept in a field so that all three click paths can write to it.
        settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        settingsEditor = settings.edit();

        // When nothing has been saved yet, these fixed defaults apply, so the matching row, if
        // installed, shows as selected on first display.
        selectedPackage = settings.getString(SplashScreen.defaultMusicPackageKey,"com.google.android.music");
        String selectedPlayer = settings.getString(SplashScreen.defaultMusicAppKey,"Google Play Music");


        listView = (ListView)rootView.findViewById(R.id.musicPlayerList);

        // Labels must load before apps, because loadPlayerApps filters against appLabels.
        loadPlayerLabels();
        loadPlayerApps();

        adapter = new CustomAdapterMusicPlayer(musicApps);
        listView.setAdapter(adapter);


        // Position i indexes musicApps directly because the adapter wraps that same list. commit
        // writes synchronously, so the saved values are stored before the list is redrawn.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AppInfo a = musicApps.get(i);
                selectedPackage = a.getPackageName();
                settingsEditor.putString(SplashScreen.defaultMusicAppKey,a.getAppName());
                settingsEditor.putString(SplashScreen.defaultMusicPackageKey,a.getPackageName());
                settingsEditor.commit();
                refreshList();
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface MusicPlayerListener {

    }

    /**
     * Renders musicApps rows; it reads the fragment's typeface, context, selectedPackage and
     * preferences editor, so it works only as an inner class of a created fragment view.
     */
    public class CustomAdapterMusicPlayer extends BaseAdapter {



        private LayoutInflater inflater=null;

        List<AppInfo> apps;

        public CustomAdapterMusicPlayer(List<AppInfo> appList) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            apps  = appList;
            CommonMethods.writeLog(tag,"inside inflator of Quick Contacts");
        }

        @Override
        public int getCount() {
            CommonMethods.writeLog(tag, "Count: " + apps.size());
            return apps.size();
        }

        /**
         * Returns the position, not the AppInfo; the click handlers read musicApps themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {

            return  1 ;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered; otherwise the recycled view is
            // refilled below.
            View vi= convertView;
            if(convertView==null){
                vi = inflater.inflate(R.layout.selectmusicplayerlistlayout,null);
            }
            ImageButton selectMusicPlayerButton= (ImageButton) vi.findViewById(R.id.selectMusicPlayer);
            ImageButton musicPlayerIcon = (ImageButton) vi.findViewById(R.id.musicPlayerIcon);
            TextView musicPlayerName  = (TextView) vi.findViewById(R.id.musicPlayerName);

            AppInfo a = apps.get(position);
            musicPlayerName.setText(a.getAppName());
            musicPlayerName.setTypeface(titleTypeface);
            musicPlayerIcon.setImageDrawable(a.getIcon());
            CommonMethods.writeLog(tag,"Music Player: "+a.getAppName());
            // The selected package is compared without regard to case; only the matching row gets
            // the filled selection image.
            if (selectedPackage.equalsIgnoreCase(a.getPackageName())) {
                selectMusicPlayerButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.mipmap.selectedselection,null));
            }
            else{
                selectMusicPlayerButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.mipmap.emptyselection,null));
            }

            // Listeners are set again on each getView call, so a recycled view always acts on its
            // current position. Both the button and the icon run the same save-and-refresh steps
            // as a row click.
            selectMusicPlayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInfo a = musicApps.get(position);
                    selectedPackage = a.getPackageName();
                    settingsEditor.putString(SplashScreen.defaultMusicAppKey,a.getAppName());
                    settingsEditor.putString(SplashScreen.defaultMusicPackageKey,a.getPackageName());
                    settingsEditor.commit();

                    refreshList();
                }
            });

            musicPlayerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo a = musicApps.get(position);
                    selectedPackage = a.getPackageName();
                    settingsEditor.putString(SplashScreen.defaultMusicAppKey,a.getAppName());
                    settingsEditor.putString(SplashScreen.defaultMusicPackageKey,a.getPackageName());
                    settingsEditor.commit();
                    refreshList();
                }
            });

            return vi;
        }

    }
}
