/*
 * Shows up to six saved places in a list and opens a chosen one as a navigation destination in the
 * Google Maps app. onCreateView inflates the layout, applies the wallpaper and typefaces, reads
 * the stored country, and posts populateData so it runs after layout, when the list container's
 * height is known; onStart calls populateData again. updateSpeedState stores speed, trip type and
 * location, and MapAdapter reads them to show drive-time estimates on each row. The
 * open-navigation button uses speed, trip type and country to choose between launching Maps and
 * showing FastDriving. OverlayActivity.setSwipedUp is set true before leaving for another app or
 * screen, and reset to false in onResume.
 */
package co.calvirio.drivesafe.overlay;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.MessageInfo;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for displaying the favorite places of users and clicking the places it redirects to google maps
 */
public class MapFragment extends Fragment implements View.OnClickListener {
    Typeface headerTypeface, bodyTypeface, boldTypeface;

    View rootView;
    RelativeLayout mapLayout;
    ListView locationList;
    String speedStatus;
    /**
     * Last speed passed to updateSpeedState; onClick treats 0 as stopped, which always allows
     * opening Maps.
     */
    int speed = 0;
    /**
     * Last trip type from updateSpeedState; the value "Intermediate Stop" also allows opening Maps
     * at any speed.
     */
    String tripType = "";
    /**
     * Created again on every populateData call, so updateSpeedState works only after populateData
     * has run once.
     */
    MapAdapter adapter;
    /**
     * Measured height of the list container, set in the runnable posted from onCreateView. It
     * stays 0 until then, and MapAdapter divides it by 6 to get each row's minimum height.
     */
    int layoutHeight = 0;
    private String firstArgument;
    private String secondArgument;
    private OnFragmentInteractionListener listener;
    private Context context;
    Tracker tracker;
    /**
     * Backing list shared with MapAdapter. populateData clears and refills it, and the two loops
     * there stop adding at six entries, so it never holds more than six.
     */
    List<MessageInfo> savedLocations = new ArrayList<MessageInfo>();
    /**
     * Stays null until updateSpeedState supplies a fix; while null, MapAdapter's distance and
     * estimate are 0 and every row reads "Nearby".
     */
    Location currentLocation;
    private String tag = "MapFragment";
    SharedPreferences prefs;
    /**
     * Defaults to "in" and is replaced in onCreateView by the "COUNTRY" value in the "UserInfo"
     * preferences; onClick blocks Maps at speed only when it is "gb".
     */
    String country = "in";

    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings under "param1" and "param2"; onCreate reads them back into
     * firstArgument and secondArgument after the system recreates the fragment.
     */
    public static MapFragment newInstance(String param1, String param2) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the list from two queries: user-defined locations first, then learned locations until
     * the total reaches six. It then attaches a fresh adapter and click listener and switches
     * between the list container and the empty-state panel. It needs rootView and context, so it
     * must run after onAttach and onCreateView.
     */
    private void populateData() {
        CommonMethods.writeLog(tag, " populateData : start");
        DatabaseHandler db = DatabaseHandler.getInstance(context);

        Cursor cursor = db.getUserDefinedLocations();
        savedLocations.clear();

        if (cursor.moveToFirst()) {
            do {
                // MessageInfo's generic fields are reused for each row: date holds the place name,
                // body the latitude, sender the longitude, subject and title the two ids, and key
                // the name tag shown as the row title.
                MessageInfo mInfo = new MessageInfo();

                String locName = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME));
                mInfo.setDate(locName);

                String locLat = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT));
                mInfo.setBody(locLat);

                String locLong = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG));
                mInfo.setSender(locLong);

                String id = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOCATION_ID));
                mInfo.setSubject(id);

                String mId = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_ID));
                mInfo.setTitle(mId);

                String locNameTag = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME_TAG));
                mInfo.setKey(locNameTag);

                savedLocations.add(mInfo);

                //Limiting the favourite locations to 6
                if (savedLocations.size() == 6) {
                    break;
                }
            } while (cursor.moveToNext());
        }
        // The user-defined cursor is closed before the second query opens, so only one cursor is
        // open at a time.
        cursor.close();

        //Fetching the learned locations only if user-defined locations are less than 6
        if (savedLocations.size() < 6) {
            // Runs only when fewer than six user-defined places exist, so learned places never
            // push out a user-defined one.
            Cursor nonUserDefinedLocations = db.getNonUserDefinedLocations();

            if (nonUserDefinedLocations.moveToFirst()) {
                do {
                    MessageInfo mInfo = new MessageInfo();

                    String locName = nonUserDefinedLocations.getString(nonUserDefinedLocations.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME));
                    mInfo.setDate(locName);

                    CommonMethods.writeLog(tag, "map locations" + locName);

                    String locLat = nonUserDefinedLocations.getString(nonUserDefinedLocations.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT));
                    mInfo.setBody(locLat);

                    String locLong = nonUserDefinedLocations.getString(nonUserDefinedLocations.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG));
                    mInfo.setSender(locLong);

                    String id = nonUserDefinedLocations.getString(nonUserDefinedLocations.getColumnIndex(DatabaseHandler.KEY_SPEED_LOCATION_ID));
                    mInfo.setSubject(id);

                    String mId = nonUserDefinedLocations.getString(nonUserDefinedLocations.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_ID));
                    mInfo.setTitle(mId);

                    String locNameTag = nonUserDefinedLocations.getString(nonUserDefinedLocations.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME_TAG));
                    mInfo.setKey(locNameTag);

                    // A learned place is skipped if any entry already in the list has the same
                    // name, and that includes learned places added earlier in this pass. For
                    // example, user-defined Home and Office plus learned Office and Gym give Home,
                    // Office, Gym.
                    boolean addNonUserDefinedLoc = true;
                    //Checking whether the new location added, already exists in linked list.
                    for (int i = 0; i < savedLocations.size(); i++) {
                        MessageInfo existingMsg = savedLocations.get(i);
                        if (existingMsg.getDate().equals(locName)) {
                            addNonUserDefinedLoc = false;
                            break;
                        }
                    }

                    if (addNonUserDefinedLoc) {
                        CommonMethods.writeLog(tag, "learned location added" + locName);
                        savedLocations.add(mInfo);
                        //Limiting the locations to 6
                        if (savedLocations.size() >= 6) {
                            // Uses >= so the loop also stops if the list already held six after a
                            // duplicate was skipped.
                            break;
                        }
                    }
                } while (nonUserDefinedLocations.moveToNext());
            }

            nonUserDefinedLocations.close();
        }

        // The new adapter wraps the same savedLocations object, so later edits to that list show
        // up after notifyDataSetChanged.
        adapter = new MapAdapter(context, savedLocations);
        locationList = (ListView) rootView.findViewById(R.id.fav_locations);
        locationList.setAdapter(adapter);

        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CommonMethods.writeLog(tag, "click");
                TextView headText = (TextView) view.findViewById(R.id.headerDetails);
                // A placeholder row is told apart from a real one by its detail text "Add from
                // settings", which MapAdapter writes only into placeholder rows.
                String viewStr = headText.getText().toString().trim();

                if (viewStr.equalsIgnoreCase("Add from settings")) {
                    CommonMethods.writeLog(tag, "item empty");
                    Toast.makeText(context, "Please add your favourite location from settings once your trip ends", Toast.LENGTH_SHORT).show();
                } else {
                    // getItemAtPosition goes through MapAdapter.getItem, so this is the
                    // MessageInfo at that index of savedLocations.
                    MessageInfo msg = (MessageInfo) adapterView.getItemAtPosition(i);
                    openInMaps(msg);
                    CommonMethods.writeLog(tag, "item clicked" + msg);
                }
            }
        });

        // When nothing is stored in either table, the empty-state panel replaces the list
        // container entirely.
        if (savedLocations.size() == 0) {
            ((RelativeLayout) rootView.findViewById(R.id.noLocationLayout)).setVisibility(View.VISIBLE);
            TextView noLoc = (TextView) rootView.findViewById(R.id.noLocationMsg);
            noLoc.setTypeface(headerTypeface);

            RelativeLayout mapLayout = (RelativeLayout) rootView.findViewById(R.id.gripmaplayout);
            mapLayout.setVisibility(View.GONE);
        } else {
            ((RelativeLayout) rootView.findViewById(R.id.noLocationLayout)).setVisibility(View.GONE);
            ((RelativeLayout) rootView.findViewById(R.id.gripmaplayout)).setVisibility(View.VISIBLE);
        }

        rootView.invalidate();
        CommonMethods.writeLog(tag, " populateData : end");
    }

    public void clear() {
    }

    /**
     * @param savedLocationInfo opens the given locations in google maps
     */
    public void openInMaps(MessageInfo savedLocationInfo) {
        Intent mapIntent;
        String latitude;
        String longitude;

        if (savedLocationInfo != null) {
            longitude = savedLocationInfo.getSender();
            latitude = savedLocationInfo.getBody();
            CommonMethods.writeLog(tag, "location " + longitude + " " + latitude);

            try {
                // Create a Uri from an intent string. Use the result to create an Intent.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");
                // Marks the overlay as swiped up before Maps takes the foreground; onResume clears
                // the flag when the user returns.
                OverlayActivity.setSwipedUp(true);
                // Attempt to start an activity that can handle the Intent
                if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    Toast.makeText(context, "You dont have google maps", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonMethods.writeLog(tag, "no google maps");
                Toast.makeText(context, "You dont have google maps", Toast.LENGTH_LONG).show();
            }
        } else {
            CommonMethods.writeLog(tag, "empty loc");
        }
    }

    /**
     * @param updatedSpeedStatus
     * @param speed
     * @param tripType
     * @param location           Updating the current speed,speed status, triptype and current location of user and notifying the adapter of the changes made
     */
    public void updateSpeedState(String updatedSpeedStatus, int speed, String tripType, Location location) {
        CommonMethods.writeLog(tag, "Inside updateUIStateBasedOnSpeed MapFragment");
        speedStatus = updatedSpeedStatus;
        this.speed = speed;
        this.tripType = tripType;
        this.currentLocation = location;
        locationList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonMethods.writeLog(tag, "onActivityCreated");
        Tracker mTracker;
        // The tracker comes from the application object and is read in onResume, which runs after
        // this method.
        ApplicationClass application = (ApplicationClass) getActivity().getApplication();
        mTracker = application.getTracker();
        tracker = mTracker;
        CommonMethods.logDriveAnalytics(this.context, tag, "oncreate", String.valueOf(speed), tripType, "", "Map Fragment created");
    }

    @Override
    public void onAttach(Context activity) {
        // Every other method uses this context for the database, assets, preferences and toasts;
        // onDestroy sets it back to null.
        this.context = activity;
        CommonMethods.writeLog(tag, "onAttach Mapfragment");
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        Intent mapIntent;

        switch (v.getId()) {
            // Maps opens whenever the trip is at an intermediate stop or the speed is 0. At speed
            // elsewhere, country "gb" shows the FastDriving screen instead and logs the blocked
            // attempt, and any other country opens Maps anyway. For example, speed 40 with country
            // "gb" shows FastDriving, while the same speed with "in" opens Maps.
            case R.id.open_navigation: {
                OverlayActivity.setSwipedUp(true);
                if (tripType.equals("Intermediate Stop") || speed == 0) {
                    try {
                        // Create a Uri from an intent string. Use the result to create an Intent.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=");
                        mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                        // Make the Intent explicit by setting the Google Maps package
                        mapIntent.setPackage("com.google.android.apps.maps");

                        // Attempt to start an activity that can handle the Intent
                        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                            startActivity(mapIntent);
                        } else {
                            Toast.makeText(context, "You dont have google maps", Toast.LENGTH_LONG).show();
                        }
                        CommonMethods.logDriveAnalytics(this.context, tag, "OpenMap", String.valueOf(speed), tripType, "", "OpenMap");
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonMethods.writeLog(tag, "no google maps");
                        Toast.makeText(context, "You dont have google maps", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // equalsIgnoreCase already matches "GB", so the second test gives the same
                    // result as the first.
                    if (country.equalsIgnoreCase("gb") || country.equalsIgnoreCase("GB")) {
                        Intent fastDrivingreturnintent = new Intent(context, FastDriving.class);
                        // The "from" extra carries this fragment's tag from
                        // MasterDriveModeFragment so FastDriving can tell where it was opened
                        // from.
                        fastDrivingreturnintent.putExtra("from", MasterDriveModeFragment.mapFragmentTag);
                        startActivity(fastDrivingreturnintent);
                        // A transition can only be overridden on an Activity, so the slide-up
                        // animation is skipped if the attached context is some other kind.
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        }
                        CommonMethods.logDriveAnalytics(this.context, tag, "OpenMap", String.valueOf(speed), tripType, "", "OpenMap at high speed which was blocked");
                    } else {
                        try {
                            // Create a Uri from an intent string. Use the result to create an Intent.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=");
                            mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                            // Make the Intent explicit by setting the Google Maps package
                            mapIntent.setPackage("com.google.android.apps.maps");

                            // Attempt to start an activity that can handle the Intent
                            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                                startActivity(mapIntent);
                            } else {
                                Toast.makeText(context, "You dont have google maps", Toast.LENGTH_LONG).show();
                            }
                            CommonMethods.logDriveAnalytics(this.context, tag, "OpenMap", String.valueOf(speed), tripType, "", "OpenMap");
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonMethods.writeLog(tag, "no google maps");
                            Toast.makeText(context, "You dont have google maps", Toast.LENGTH_LONG).show();
                        }
                    }

                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment was built through newInstance.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ids_drive_mode_map, container, false);
        // Hides the system navigation bar while this view is shown.
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //set the wallpaper
        try {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
            // The system wallpaper is drawn at alpha 100 of 255 behind the fragment. It is set in
            // a posted runnable, and any exception here is printed and ignored, so the layout
            // keeps its own background.
            final Drawable wallpaperDrawable = myWallpaperManager.getDrawable();

            if (wallpaperDrawable != null) {
                wallpaperDrawable.setAlpha(100);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setBackground(wallpaperDrawable);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Typefaces are loaded from assets here. MapAdapter rows and the empty-state message use
        // them, so they must exist before populateData runs.
        headerTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        bodyTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-SemiBold.ttf");

        TextView infoLabel = (TextView) rootView.findViewById(R.id.summary_heading);
        infoLabel.setTypeface(headerTypeface);

        TextView summary = (TextView) rootView.findViewById(R.id.frag_desc_textView);
        summary.setTypeface(bodyTypeface);

        // Get the user country
        prefs = context.getSharedPreferences("UserInfo", android.content.Context.MODE_PRIVATE);
        country = prefs.getString("COUNTRY", "in");

        ImageButton openMap = (ImageButton) rootView.findViewById(R.id.open_navigation);
        openMap.setOnClickListener(this);

        mapLayout = (RelativeLayout) rootView.findViewById(R.id.gripmaplayout);
        // getHeight is 0 until the first layout pass, so the height is read in a posted runnable.
        // populateData is called there so the rows can be sized from that height.
        mapLayout.post(new Runnable() {
                           @Override
                           public void run() {
                               CommonMethods.writeLog(tag, "height of layout:" + mapLayout.getHeight());
                               layoutHeight = mapLayout.getHeight();
                               populateData();
                           }
                       }
        );

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonMethods.writeLog(tag, "Map Fragment : OnDestroy");
        this.context = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CommonMethods.writeLog(tag, "Map Fragment : onDetach");
        // Drops the listener reference when the fragment leaves its activity.
        listener = null;
    }

    @Override
    public void onResume() {
        CommonMethods.writeLog(tag, "DriveMode : Fragment");
        // Coming back to this screen, for example after returning from Maps, clears the swiped-up
        // flag that openInMaps and onClick set.
        OverlayActivity.setSwipedUp(false);
        // tracker is assigned in onActivityCreated, which runs before the first onResume.
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("MapFragment~MapFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonMethods.writeLog(tag, "onStart");
        CommonMethods.logDriveAnalytics(this.context, tag, "onStart", String.valueOf(speed), tripType, "", "Map Fragment onStart");
        // Reloads the list every time the fragment becomes visible, so places added or edited
        // elsewhere appear without recreating the view.
        populateData();
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonMethods.writeLog(tag, "onStop");
        CommonMethods.logDriveAnalytics(this.context, tag, "onStop", String.valueOf(speed), tripType, "", "Map Fragment onStop");
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * This class is responsible for updating the favorite places and the navigation button
     */
    public class MapAdapter extends BaseAdapter {

        Context context;
        /**
         * The same list object as the fragment's savedLocations, not a copy, so the fragment's
         * refills show through here.
         */
        List<MessageInfo> locations;
        private LayoutInflater inflater = null;

        public MapAdapter(Context c, List<MessageInfo> list) {
            context = c;
            // Create a LayoutInflater for this adapter
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            locations = list;
        }

        /**
         * Estimating the drive time in minutes from the distance, at 330 meters per minute
         *
         * @param currentLoc current location of the user
         * @param driveLoc   speed location which has been declared as the destination
         */
        public long estimateMinutes(Location currentLoc, Location driveLoc) {
            if (currentLoc != null && driveLoc != null) {
                // The distance in meters is truncated to a long, then integer division floors it.
                // For example, 4,000 m gives 12 minutes and 1,500 m gives 4.
                return ((long) currentLoc.distanceTo(driveLoc)) / 330;
            } else {
                return 0;
            }
        }

        /**
         * Straight-line distance in meters, or 0 when either location is missing.
         */
        public float distanceBetween(Location currentLocation, Location loc1) {
            if (currentLocation != null && loc1 != null) {
                return currentLocation.distanceTo(loc1);
            } else {
                return 0;
            }
        }

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageInfo loc = null;
            // A position past the end of the list leaves loc null, and the row becomes a
            // placeholder.
            if (locations.isEmpty() ||
                    (position + 1 > locations.size())) {
                loc = null; //No favourite locations
            } else {
                loc = locations.get(position);
            }

            // Row content is filled only when a new view is inflated; a recycled convertView is
            // returned as it stands.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.savedlocationmapfragment, null);

                if (layoutHeight != 0) {
                    // Splits the container height six ways, so six rows fill it. For example, 900
                    // px gives rows at least 150 px tall. This is skipped while the height is
                    // still 0.
                    convertView.setMinimumHeight(((layoutHeight) / 6));
                }

                ImageButton arrowRightButton = (ImageButton) convertView.findViewById(R.id.arrowRight);
                ImageButton editLocation = (ImageButton) convertView.findViewById(R.id.editLocation);
                TextView locationName = (TextView) convertView.findViewById(R.id.headerData);
                TextView locationDetails = (TextView) convertView.findViewById(R.id.headerDetails);
                editLocation.setVisibility(View.GONE);
                locationName.setTextColor(Color.parseColor("#000000"));
                locationDetails.setTextColor(Color.parseColor("#000000"));
                locationName.setTypeface(headerTypeface);
                locationDetails.setTypeface(bodyTypeface);

                // A placeholder row whose detail text "Add from settings" the list's click
                // listener checks for.
                if ((position + 1) > locations.size()) {
                    locationName.setText("Favourite Location");
                    locationDetails.setText("Add from settings");
                } else {
                    // The first two positions and the rest fill the row the same way; only the
                    // else branch also logs the position.
                    if (position <= 1) {
                        String favTag = loc.getKey();
                        CommonMethods.writeLog(tag, "locationTag " + favTag);
                        // Uses the stored name tag as the row title, falling back to "Favourite
                        // Location" when the tag is empty.
                        if (!StringUtils.isEmpty(favTag)) {
                            locationName.setText(favTag);
                        } else {
                            locationName.setText("Favourite Location");
                        }
                        if (loc != null) {
                            // The stored latitude and longitude strings are parsed into a Location
                            // with an empty provider name, only for distance math.
                            // Double.parseDouble throws NumberFormatException if either string is
                            // not a number.
                            Location location = new Location("");
                            location.setLatitude(Double.parseDouble(loc.getBody()));
                            location.setLongitude(Double.parseDouble(loc.getSender()));
                            float distanceBetween = distanceBetween(currentLocation, location);
                            long estimateMin = estimateMinutes(currentLocation, location);

                            // Shows minutes only when the estimate is at least 5 and the distance
                            // is at least 1000 m. For example, 2,000 m gives 6 minutes and "6
                            // Minutes Drive", while 1,200 m gives 3 minutes and "Nearby". A null
                            // current location gives 0 and "Nearby".
                            if (estimateMin >= 5 && !(distanceBetween < 1000)) {
                                locationDetails.setText(estimateMin + " Minutes Drive");
                            } else {
                                locationDetails.setText("Nearby");
                            }
                        } else {
                            locationDetails.setText("Add from settings");
                        }
                    } else {
                        CommonMethods.writeLog(tag, "position " + position);
                        String favTag = loc.getKey();
                        CommonMethods.writeLog(tag, "locationTag " + favTag);
                        if (!StringUtils.isEmpty(favTag)) {
                            locationName.setText(favTag);
                        } else {
                            locationName.setText("Favourite Location");
                        }
                        if (loc != null) {
                            Location location = new Location("");
                            location.setLatitude(Double.parseDouble(loc.getBody()));
                            location.setLongitude(Double.parseDouble(loc.getSender()));
                            float distanceBetween = distanceBetween(currentLocation, location);
                            long estimateMin = estimateMinutes(currentLocation, location);

                            if (estimateMin >= 5 && !(distanceBetween < 1000)) {
                                locationDetails.setText(estimateMin + " Minutes Drive");
                            } else {
                                locationDetails.setText("Nearby");
                            }
                        } else {
                            locationDetails.setText("Add from settings");
                        }
                    }

                    // The arrow button opens the same place as tapping the row, through
                    // openInMaps.
                    final MessageInfo selected = loc;
                    arrowRightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openInMaps(selected);
                        }
                    });
                }
            }

            return convertView;
        }
    }
}
