/*
 * Lists up to six saved destinations and lets the user add, tag or navigate to them. onCreateView
 * gets DatabaseHandler and fills the shared locations list through populateData, and
 * LocationAdapter reads that list row by row. Adding a place from the PlacePicker result and
 * saving a tag both write through DatabaseHandler and then call refreshList, so the list and the
 * screen are rebuilt from the database each time. The database must be set before populateData
 * runs.
 */
package co.calvirio.drivesafe.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.MessageInfo;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved destinations: the places the drive-mode map page offers (the user's own first, then
 * learned ones, six at most). A row can be named (its tag) or navigated to, and the add button
 * picks a new place. The host activity must implement OnFragmentInteractionListener.
 */
public class AddDisplaySavedLocationFragment extends Fragment implements View.OnClickListener {

    /**
     * Tags the PlacePicker request; onActivityResult ignores results with any other code.
     */
    private static int placePickRequestCode = 102;
    /**
     * Caps both the rows shown and the number of places the user may add by hand.
     */
    private static int maxLocations = 6;
    private String tag = "AddDisplaySavedLocationFragment";

    Context context;
    DatabaseHandler database;
    ListView locationListView;
    LocationAdapter adapter;

    /**
     * Speed-location rows as DatabaseHandler reads them: date is the name, body the latitude,
     * sender the longitude, key the tag, address the trip id and title the local id.
     */
    List<MessageInfo> locations = new ArrayList<MessageInfo>();

    private OnFragmentInteractionListener listener;

    public AddDisplaySavedLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Checked here so that a host without the interface fails as soon as it attaches, with a
        // message naming that host.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_saved_locations, container, false);

        // The toolbar belongs to the host activity, so the host's layout must hold a toolbar with
        // a toolbar_title view; the title is set each time the view is built.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Saved Destinations");

        // Assigned before populateData, which reads from it.
        database = DatabaseHandler.getInstance(context);
        populateData();
        locationListView = (ListView) rootView.findViewById(R.id.saved_locations_list);
        adapter = new LocationAdapter();
        locationListView.setAdapter(adapter);

        Button addButton = (Button) rootView.findViewById(R.id.add_saved_location);
        addButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Refills locations in place, as the map page chooses them.
     */
    public void populateData() {
        // Cleared first so rows from an earlier call are not listed twice.
        locations.clear();
        readLocations(database.getUserDefinedLocations());
        // Learned places only fill the slots left: with 4 user-defined and 5 learned rows, 4 + 2 =
        // 6 are kept.
        if (locations.size() < maxLocations) {
            readLocations(database.getNonUserDefinedLocations());
        }
        CommonMethods.writeLog(tag, "locations " + locations.size());
    }

    private void readLocations(Cursor cursor) {
        // The size is tested before moveToNext, so the cursor stops on the last row taken; an
        // empty cursor adds nothing.
        while (locations.size() < maxLocations && cursor.moveToNext()) {
            MessageInfo location = new MessageInfo();
            location.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_ID)));
            location.setDate(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME)));
            location.setBody(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT)));
            location.setSender(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG)));
            location.setKey(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME_TAG)));
            location.setAddress(cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_ID)));
            locations.add(location);
        }
        // This method owns the cursor it is given and closes it whether or not all rows were read.
        cursor.close();
    }

    private void refreshList() {
        populateData();
        // Tells the ListView that locations changed so it binds its rows again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_saved_location) {
            Cursor cursor = database.getUserDefinedLocations();
            // Only user-defined places count toward the limit, so learned places never block an
            // add; the cursor is closed as soon as its count is known.
            int userDefinedCount = cursor.getCount();
            cursor.close();
            if (userDefinedCount >= maxLocations) {
                Toast.makeText(context, "You can only add 6 favourite location.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Each exception gets its own toast, telling apart Play services that need an
                // update from ones that are missing; no picker opens in either case.
                startActivityForResult(new PlacePicker.IntentBuilder().build(getActivity()), placePickRequestCode);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
                Toast.makeText(context, "Google Play services need to be updated to pick a place.", Toast.LENGTH_LONG).show();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
                Toast.makeText(context, "Google Play services are not available to pick a place.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or another request code is ignored, and a null place from the picker
        // adds nothing.
        if (requestCode == placePickRequestCode && resultCode == Activity.RESULT_OK) {
            Place place = PlacePicker.getPlace(data, getActivity());
            if (place != null) {
                addPlace(place);
            }
        }
    }

    /**
     * A place is refused when its id is stored already or it lies within 100 m of a stored one.
     */
    private void addPlace(Place place) {
        // The id check runs first; the distance loop then compares against every stored row,
        // learned places included, since getAllSpeedLocations is read.
        if (database.speedLocationExists(place.getId())) {
            Toast.makeText(context, "This location is already added", Toast.LENGTH_SHORT).show();
            return;
        }
        Location picked = new Location("");
        picked.setLatitude(place.getLatLng().latitude);
        picked.setLongitude(place.getLatLng().longitude);
        Cursor cursor = database.getAllSpeedLocations();
        while (cursor.moveToNext()) {
            Location stored = new Location("");
            // Latitude and longitude are stored as text, so each is parsed back; a row whose text
            // is not a number throws NumberFormatException here.
            stored.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT))));
            stored.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG))));
            // distanceTo gives metres, so a stored point 80 m away rejects the pick and one 150 m
            // away does not; the cursor is closed before the early return.
            if (picked.distanceTo(stored) < 100) {
                cursor.close();
                Toast.makeText(context, "Location already exists", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        cursor.close();

        MessageInfo location = new MessageInfo();
        location.setDate(place.getName().toString());
        // Coordinates are saved as text, the same form the distance check parses; the place id in
        // subject is the same value the id check above is given.
        location.setBody("" + place.getLatLng().latitude);
        location.setSender("" + place.getLatLng().longitude);
        location.setSubject(place.getId());
        location.setPriority(0);
        location.setRead(true);
        database.addSpeedLocation(location);
        CommonMethods.logAnalyticsEvent(context, "Add Favourite Location");
        // Reloads from the database, so the new place appears only if it falls within the six rows
        // populateData keeps.
        refreshList();
    }

    /**
     * Stores the tag under the row's local id, keeping its trip id.
     */
    private void editTag(final MessageInfo location) {
        final EditText tagInput = new EditText(context);
        tagInput.setText(location.getKey());
        new AlertDialog.Builder(context)
                .setTitle("Name this place")
                .setView(tagInput)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag is trimmed; an empty one makes the row fall back to "Favourite
                        // Location".
                        location.setKey(tagInput.getText().toString().trim());
                        database.updateTagOfSpeedLocation(location);
                        refreshList();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void navigateTo(MessageInfo location) {
        // Body and sender hold latitude and longitude, so the query reads like q=12.97,77.59 and
        // asks Google Maps for turn-by-turn directions.
        Uri navigationUri = Uri.parse("google.navigation:q=" + location.getBody() + "," + location.getSender());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // resolveActivity returns null when no activity in that package handles the intent, so the
        // toast is shown instead of startActivity failing.
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            Toast.makeText(context, "You dont have google maps", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the fragment does not keep it after detaching.
        listener = null;
    }

    /**
     * Has no methods; onAttach only requires the host to declare it.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * One savedlocationmapfragment row per location: the tag (or "Favourite Location") over the
     * place name.
     */
    public class LocationAdapter extends BaseAdapter {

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
            // Returns the position; rows are not identified here by their database id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text and listener below is set again on each bind and a
            // reused row never keeps another location's data.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.savedlocationmapfragment, parent, false);
            }
            final MessageInfo location = locations.get(position);
            TextView locationName = (TextView) convertView.findViewById(R.id.headerData);
            TextView locationDetails = (TextView) convertView.findViewById(R.id.headerDetails);
            if (!StringUtils.isEmpty(location.getKey())) {
                locationName.setText(location.getKey());
            } else {
                locationName.setText("Favourite Location");
            }
            locationDetails.setText(location.getDate());

            ImageButton editLocation = (ImageButton) convertView.findViewById(R.id.editLocation);
            // Shown on every bind, so the edit button's visibility does not depend on the row
            // layout's default.
            editLocation.setVisibility(View.VISIBLE);
            editLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The captured location is the list's own object, so editTag changes its key
                    // in place before saving.
                    editTag(location);
                }
            });
            ImageButton arrowRight = (ImageButton) convertView.findViewById(R.id.arrowRight);
            arrowRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateTo(location);
                }
            });
            return convertView;
        }
    }
}
