/*
 * Shows the navigation-app screen: it sets the host toolbar title and the description, then lists
 * one fixed row for a maps app, marked as selected. The preferences file and editor are opened,
 * but the shown code stores nothing in them. The apps list is never filled. The adapter reports
 * one row regardless of the list and builds that row from a fixed label and package.
 */
package co.calvirio.drivesafe.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.AppInfo;
import co.calvirio.drivesafe.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link co.calvirio.drivesafe.home.SelectNavigationAppFragment.NavigationAppListener} interface
 * to handle interaction events.
 */
public class SelectNavigationAppFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    private String tag = "SelectMusicPlayerFragment";


    private Context context;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private NavigationAppListener listener;

    ListView listView;
    View rootView;

    Typeface titleTypeface,descTypeface;
    SharedPreferences settings;
    SharedPreferences.Editor settingsEditor;

    /**
     * No code here adds to this list; it is handed to the adapter only to be logged by size.
     */
    List<AppInfo> apps = new ArrayList<AppInfo>();
    CustomAdapterMaps adapter = null;


    public SelectNavigationAppFragment() {
        // Required empty public constructor
    }






    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement NavigationAppListener makes attach fail with a
        // RuntimeException.
        if (context instanceof NavigationAppListener) {
            listener = (NavigationAppListener) context;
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
        rootView = inflater.inflate(R.layout.fragment_select_navigation_app, container, false);
        titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        descTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        // The toolbar is looked up in the host activity, so its layout must hold R.id.toolbar with
        // a toolbar_title child.
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(titleTypeface);
        title.setText("Navigation");

        TextView desc = (TextView) rootView.findViewById(R.id.frag_desc_textView);
        desc.setText("Please select or add your default navigation app");
        desc.setTypeface(descTypeface);


        // Opens the same "Settings" file the music chooser writes to.
        settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        settingsEditor = settings.edit();








        // This layout reuses the musicPlayerList id for its list.
        listView = (ListView)rootView.findViewById(R.id.musicPlayerList);

        adapter = new CustomAdapterMaps(apps);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface NavigationAppListener {

    }


    /**
     * Adapter for the single fixed row; it reuses the music player row layout and its view ids.
     */
    public class CustomAdapterMaps extends BaseAdapter {



        private LayoutInflater inflater=null;

        List<AppInfo> apps;

        public CustomAdapterMaps(List<AppInfo> appList) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            apps  = appList;
            CommonMethods.writeLog(tag,"inside inflator of Quick Contacts");
        }

        @Override
        public int getCount() {
            CommonMethods.writeLog(tag, "Count: " + apps.size());
            // Always reports one row whatever apps holds, so getView is called only for position 0
            // and never reads the list.
            return 1;
        }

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
            // Inflates a row only when no recycled view is offered.
            View vi= convertView;
            if(convertView==null){
                vi = inflater.inflate(R.layout.selectmusicplayerlistlayout,null);
            }
            ImageButton selectMusicPlayerButton= (ImageButton) vi.findViewById(R.id.selectMusicPlayer);
            ImageButton musicPlayerIcon = (ImageButton) vi.findViewById(R.id.musicPlayerIcon);
            TextView musicPlayerName  = (TextView) vi.findViewById(R.id.musicPlayerName);

            musicPlayerName.setTypeface(titleTypeface);
            // The label is fixed text. The icon is looked up by package name; if that package is
            // missing, the exception is printed and the icon keeps what the layout set.
            musicPlayerName.setText("Google Maps");
            try {
                 musicPlayerIcon.setImageDrawable(context.getPackageManager().getApplicationIcon("com.google.android.apps.maps"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The selection image is always filled. No click listeners are attached, so tapping
            // the row changes nothing.
            selectMusicPlayerButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.selectedselection, null));

            return vi;
        }

    }

}
