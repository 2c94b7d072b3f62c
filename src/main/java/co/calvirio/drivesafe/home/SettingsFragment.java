/*
 * Runs the settings screen: it shows and saves the switch states and the chosen music app in the
 * "Settings" shared preferences, and it shows three lists (speed-dial contacts, favourite
 * locations and emergency contacts) read from DatabaseHandler. The add buttons start the contact
 * picker, the place picker or AppActivity, and onActivityResult checks the returned item for
 * duplicates, writes it to the database, and then calls reloadLists, which refills the lists that
 * the three adapters share. After each change, fitListViewToContent resizes the affected list to
 * its rows, because the lists are shown at full height. Emergency-contact inserts and deletes are
 * also sent through UserDataTask, and its reply arrives in onRequestFinished, which swaps the
 * temporary token for the server id or removes the deleted row. onCreateView must run before any
 * list method, because it sets the database, preferences, views and adapters that those methods
 * use.
 */
package co.calvirio.drivesafe.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.DriverState;
import co.calvirio.drivesafe.activity.FormField;
import co.calvirio.drivesafe.activity.MessageInfo;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.adapter.AppActivity;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import ids.life.getUserData.model.IVRNumberBean;
import ids.life.getUserData.model.SuccessErrorObject;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment implements View.OnClickListener, DataCallback {

    /**
     * Set in onAttach and cleared in onDestroy. The adapter constructors get their LayoutInflater
     * from it, so adapters can only be built while the fragment is attached; some toasts and
     * analytics events use it as well.
     */
    private static Context appContext;
    /**
     * Request codes for the contact picker. The place picker (102) and the music app chooser (100)
     * use literals that onClick and onActivityResult must keep in step.
     */
    private static int speedDialRequestCode = 101;
    private static int emergencyRequestCode = 105;
    private static String descriptionSuffix = "_discription";
    private static String phoneSuffix = "_phone_no";
    private String firstArgument;
    private String secondArgument;
    private String LOG_TAG = "SettingsFragment";
    /**
     * Set in onAttach, which throws unless the host context implements
     * OnSettingsInteractionListener, and cleared in onDetach.
     */
    private OnSettingsInteractionListener listener;
    /**
     * Singleton handle that onCreateView obtains; every list load and every write goes through it.
     */
    DatabaseHandler contactsDatabase;
    View rootView;
    Button addQuickContactButton;
    Button addFavLocationButton;
    Button addEmergencyContactsButton;
    TextView musicAppLabel;
    /**
     * The private "Settings" preferences file. The one editor is reused for every write, and each
     * write is committed at once.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Switch callHandlingSwitch;
    Switch autoReadSmsSwitch;
    Switch autoReadMissedCallsSwitch;
    NavigationView navigationView;
    View navHeaderView;

    /**
     * The adapters hold these same list objects, so reloadLists clears and refills them in place
     * instead of replacing them. FormField carries the name in value, the number in hint and the
     * row id in title.
     */
    List<FormField> speedDialContacts = new ArrayList<>();
    /**
     * MessageInfo is used as a location record: the name goes in date, the latitude in body, the
     * longitude in sender, the place id in subject and the row id in title.
     */
    List<MessageInfo> favoriteLocations = new ArrayList<>();
    /**
     * DriverState carries the emergency id in token, which is a generated temporary value until
     * the server reply replaces it.
     */
    List<DriverState> emergencyContacts = new ArrayList<>();
    CustomAdapterContacts contactsAdapter = null;
    CustomAdapterMaps mapsAdapter = null;
    CustomAdapterEmergencyContacts emergencyAdapter = null;
    ListView contactsListView = null, locationsListView = null, emergencyListView = null;

    /**
     * userId comes from getUserUid and is stamped on every emergency contact that is saved or
     * sent. userEmail holds getSessionKey and goes out as the description of each
     * emergency-contact request.
     */
    String userId;
    String userEmail;
    Tracker analyticsTracker;

    /**
     * A new task is built for each emergency-contact request, with this fragment as its listener,
     * so that each reply comes back to onRequestFinished.
     */
    UserDataTask apiTask = null;

    // Sets the list view's height to the total height of its rows.
    public static void fitListViewToContent(ListView thisView) {
        ListAdapter adapter = thisView.getAdapter();
        // With no adapter the height is left as it is.
        if (adapter != null) {
            // The list's current width is passed with UNSPECIFIED mode, so each row is measured
            // without a width limit.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(thisView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            View view = null;
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                // The previous row view is passed back as convertView, so the adapter may hand
                // back the same view for the rows that follow.
                view = adapter.getView(i, view, thisView);
                if (i == 0) {
                    // Only the first view gets layout params; later rows that reuse it already
                    // have them.
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = thisView.getLayoutParams();
            // Dividers sit only between rows. Example: 3 rows of 48 px with a 2 px divider give
            // 144 + 2 × 2 = 148 px.
            params.height = totalHeight + (thisView.getDividerHeight() * (adapter.getCount() - 1));
            thisView.setLayoutParams(params);
        }
    }

    /**
     * Rebuilds all three lists from the database in the order emergency contacts, speed dials,
     * locations. Locations are capped at six: user-defined ones come first, and learned ones fill
     * the remaining slots. Callers then refit the list view and notify its adapter.
     */
    public void reloadLists() {
        Cursor crsr;
        crsr = contactsDatabase.getEmergencyContacts();
        emergencyContacts.clear();
        if (crsr.moveToFirst()) {
            do {

                String name = crsr.getString(crsr.getColumnIndex(DatabaseHandler.CONTACT_NAME));
                DriverState emergencyContact = new DriverState();
                emergencyContact.setName(name);
                emergencyContact.setToken(crsr.getString(crsr.getColumnIndex(DatabaseHandler.EMERGENCY_ID)));
                emergencyContact.setNumber(crsr.getString(crsr.getColumnIndex(DatabaseHandler.CONTACT_NUMBER)));
                emergencyContact.setRelation(crsr.getString(crsr.getColumnIndex(DatabaseHandler.RELATION_WITH_CONTACT)));
                emergencyContact.setUid(crsr.getString(crsr.getColumnIndex(DatabaseHandler.UID)));
                // The primary flag is stored as an int, and any positive value counts as primary.
                emergencyContact.setPrimary(crsr.getInt(crsr.getColumnIndex(DatabaseHandler.PRIMARY_CONTACT)) > 0 ? true : false);

                CommonMethods.writeLog(LOG_TAG, "EmergancyContact Primary: " + crsr.getInt(crsr.getColumnIndex(DatabaseHandler.PRIMARY_CONTACT)));
                CommonMethods.writeLog(LOG_TAG, "EmergancyContact ID: " + crsr.getString(crsr.getColumnIndex(DatabaseHandler.EMERGENCY_ID)));
                emergencyContacts.add(emergencyContact);
            } while (crsr.moveToNext());
        }
        crsr.close();

        crsr = contactsDatabase.getSpeedDials();
        speedDialContacts.clear();
        if (crsr.moveToFirst()) {
            do {
                FormField speedDial = new FormField();
                speedDial.setValue(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NAME)));
                speedDial.setHint(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NUMBER)));
                speedDial.setTitle(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_ID)));

                CommonMethods.writeLog(LOG_TAG, "speedDial ID: " + crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_ID)));
                speedDialContacts.add(speedDial);
            } while (crsr.moveToNext());
        }

        crsr.close();

        crsr = contactsDatabase.getUserDefinedLocations();
        favoriteLocations.clear();
        if (crsr.moveToFirst()) {
            do {
                MessageInfo speedLocation = new MessageInfo();
                speedLocation.setDate(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME)));
                speedLocation.setBody(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT)));
                speedLocation.setSender(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG)));
                speedLocation.setSubject(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOCATION_ID)));
                speedLocation.setTitle(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_ID)));

                favoriteLocations.add(speedLocation);
                CommonMethods.writeLog(LOG_TAG, "user defined location added :" + crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME)));
            } while (favoriteLocations.size() < 6 && crsr.moveToNext());
        }
        crsr.close();

        // Learned locations are read only while there are free slots.
        if (favoriteLocations.size() < 6) {
            crsr = contactsDatabase.getNonUserDefinedLocations();
            if (crsr.moveToFirst()) {
                do {
                    MessageInfo locationEntry = new MessageInfo();
                    String thisLocation = crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME));
                    CommonMethods.writeLog(LOG_TAG, "learned locations" + thisLocation);
                    locationEntry.setDate(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME)));
                    locationEntry.setBody(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT)));
                    locationEntry.setSender(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG)));
                    locationEntry.setSubject(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOCATION_ID)));
                    locationEntry.setTitle(crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_ID)));
                    boolean addThisLocation = true;
                    // Learned entries are matched against entries already in the list by name
                    // (held in date). A learned "Home" is skipped when a user-defined "Home" is
                    // already present.
                    for (int i = 0; i < favoriteLocations.size(); i++) {
                        if (favoriteLocations.get(i).getDate().equals(thisLocation)) {
                            addThisLocation = false;
                            break;
                        }
                    }
                    if (addThisLocation) {
                        CommonMethods.writeLog(LOG_TAG, "learned location added" + thisLocation);
                        favoriteLocations.add(locationEntry);
                        // Stops as soon as the sixth slot is filled; the cursor is still closed
                        // after the loop.
                        if (favoriteLocations.size() >= 6) {
                            break;
                        }
                    }
                } while (crsr.moveToNext());
            }
            crsr.close();
        }
    }

    /**
     * Adds the contact locally first, with the current uid, a generated token as its temporary id,
     * not primary and not deleted. It then sends an insert to the server; when the reply confirms,
     * onRequestFinished swaps that token for the server id by matching the returned temp id.
     */
    public void addEmergencyContact(DriverState driverState) {
        CommonMethods.writeLog(LOG_TAG, "Inside Add new Emergency Contact");

        driverState.setUid(userId);
        driverState.setToken(CommonMethods.generateUniqueName());
        driverState.setPrimary(false);
        driverState.setDeleted(false);
        contactsDatabase.saveEmergencyContact(driverState);
        // Appended to the in-memory list directly instead of reloading, so the new row shows at
        // once.
        emergencyContacts.add(emergencyContacts.size(), driverState);
        fitListViewToContent(emergencyListView);
        emergencyAdapter.notifyDataSetChanged();
        apiTask = new UserDataTask(UserDataTask.REQUEST_UPDATE_EMERGENCY_CONTACT);
        apiTask.listener = this;

        // The request carries the contact as its action, "insert" as its title and userEmail as
        // its description.
        SummaryEntry sum = new SummaryEntry("NA");
        sum.setAction(driverState);
        sum.setTitle("insert");
        sum.setDescription(userEmail);

        apiTask.execute(new Pair(getActivity(), sum));
    }

    /**
     * Called by the delete button of a speed-dial row. The row is removed through deleteSpeedDial
     * and the list is rebuilt from the database.
     */
    public void addSpeedDialEntry(FormField speedDial) {
        contactsDatabase.deleteSpeedDial(speedDial);
        reloadLists();
        fitListViewToContent(contactsListView);
        // Setting the adapter again makes the list view drop its recycled rows and bind every row
        // from scratch, instead of keeping views bound to old positions.
        contactsListView.setAdapter(contactsAdapter);
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * The entry is marked read and stored, and the location list is then rebuilt, refitted and
     * rebound.
     */
    public void addFavoriteLocation(MessageInfo speedLocation) {
        speedLocation.setRead(true);
        contactsDatabase.addSpeedLocation(speedLocation);
        reloadLists();
        fitListViewToContent(locationsListView);
        locationsListView.setAdapter(mapsAdapter);
        mapsAdapter.notifyDataSetChanged();
    }

    /**
     * Saves a picked contact as a speed dial; onActivityResult has already rejected duplicate
     * numbers.
     */
    public void addSpeedDialContact(String name, String number) {
        contactsDatabase.saveSpeedDial(name, number);
        reloadLists();
        fitListViewToContent(contactsListView);
        contactsListView.setAdapter(contactsAdapter);
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * This screen takes no action on IVR number results.
     */
    @Override
    public void onIvrNumbersReceived(List<IVRNumberBean> result) {

    }

    /**
     * The row is only flagged as deleted here, which drops it out of getEmergencyContacts.
     * The server is then told, and the row is removed for good only when onRequestFinished gets a
     * confirmed delete.
     */
    public void deleteEmergencyContact(DriverState driverState) {
        // The uid is set so that the delete request names the current user.
        driverState.setUid(userId);
        driverState.setDeleted(true);
        contactsDatabase.updateEmergencyContact(driverState);
        apiTask = new UserDataTask(UserDataTask.REQUEST_UPDATE_EMERGENCY_CONTACT);
        apiTask.listener = this;

        SummaryEntry sum = new SummaryEntry("NA");
        sum.setAction(driverState);
        sum.setTitle("delete");
        sum.setDescription(userEmail);

        apiTask.execute(new Pair(getActivity(), sum));
        // Runs after the request has started; the flagged row is already left out, so the list
        // shrinks without waiting for the server.
        reloadLists();
        fitListViewToContent(emergencyListView);
        emergencyListView.setAdapter(emergencyAdapter);
        emergencyAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the stored location, then rebuilds the list; reloadLists may fill the freed slot
     * with a learned location.
     */
    public void deleteFavoriteLocation(MessageInfo speedLocation) {
        contactsDatabase.deleteSpeedLocationByName(speedLocation);
        reloadLists();
        fitListViewToContent(locationsListView);
        locationsListView.setAdapter(mapsAdapter);
        mapsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFinished(Object result, String req_type) {
        if (result == null) {
            Toast.makeText(getActivity(), "Please try after some time", Toast.LENGTH_SHORT).show();
        } else {
            CommonMethods.writeLog(LOG_TAG, "Inside Settings = " + req_type);
            if (req_type.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_EMERGENCY_CONTACT)) {
                SuccessErrorObject emergencyResultObject = (SuccessErrorObject) result;
                if (emergencyResultObject.getSuccess()) {
                    String id = emergencyResultObject.getId();
                    // the request type comes back in the error field
                    String type = emergencyResultObject.getError();
                    // The temp id is turned into a String so that it can be compared with the
                    // string tokens held in the list.
                    String tempId = String.valueOf(emergencyResultObject.getTempid());

                    // A confirmed delete removes the local row by the server id. Any other action
                    // counts as an insert, and the id becomes the token of the contact whose
                    // local token matches the returned temp id.
                    if (type.equalsIgnoreCase("delete")) {
                        contactsDatabase.deleteEmergencyContact(id);
                        CommonMethods.writeLog("Settings", "contact deleted");
                    } else {
                        for (DriverState contact : emergencyContacts) {
                            if (tempId.equals(contact.getToken())) {
                                contact.setToken(id);
                                // Saves the server id to the database, so that later deletes of
                                // this contact send that id.
                                contactsDatabase.updateEmergencyContact(contact);
                                break;
                            }
                        }
                        // Reload so that the list shows the updated rows from the database.
                        reloadLists();
                        CommonMethods.writeLog(LOG_TAG, "Emergency contact added with id:" + id);
                    }

                } else {
                    // An unsuccessful reply is only logged, and the local row keeps its temporary
                    // token.
                    CommonMethods.writeLog(LOG_TAG, "Emergency contact not added");
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        CommonMethods.writeLog(LOG_TAG, "onactivity Result");
        if (requestCode == speedDialRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the URI of one phone row; only its number and display name
                // are queried.
                Uri uri = data.getData();
                String[] projection = {
                        Phone.DATA,
                        Phone.DISPLAY_NAME};
                CommonMethods.writeLog(LOG_TAG, "uri " + uri);
                Cursor cursor = getActivity().getContentResolver().query(uri, projection,
                        null, null, null);
                cursor.moveToFirst();
                String phoneNum = cursor.getString(cursor.getColumnIndex(Phone.DATA));
                String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                // Spaces and dashes are stripped before the duplicate check and before saving.
                // Example: "+1 555-123 4567" becomes "+15551234567".
                phoneNum = phoneNum.replaceAll("\\s+", "");
                phoneNum = phoneNum.replaceAll("-", "");
                phoneNum = phoneNum.replaceAll(" ", "");
                CommonMethods.writeLog(LOG_TAG, "phone Num " + phoneNum);
                CommonMethods.writeLog(LOG_TAG, "name " + name);
                Cursor crsr = contactsDatabase.getSpeedDials();
                while (crsr.moveToNext()) {
                    String eligiblePhoneNumber = crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NUMBER));
                    // Numbers count as the same when either contains the other. Example: a pick of
                    // "5551234567" matches a stored "+15551234567", so a number with a country
                    // prefix and one without it are not both added.
                    if (eligiblePhoneNumber.contains(phoneNum) || phoneNum.contains(eligiblePhoneNumber)) {
                        Toast.makeText(getActivity(), "This contact is already added", Toast.LENGTH_SHORT).show();
                        crsr.close();
                        cursor.close();
                        return;
                    }
                }
                crsr.close();
                FormField speedDial = new FormField();
                speedDial.setValue(name);
                speedDial.setHint(phoneNum);
                addSpeedDialContact(name, phoneNum);
                cursor.close();
            }
        } else if (requestCode == emergencyRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                String[] projection = {
                        Phone.DATA,
                        Phone.DISPLAY_NAME};
                CommonMethods.writeLog(LOG_TAG, "uri " + uri);
                Cursor cursor = getActivity().getContentResolver().query(uri, projection,
                        null, null, null);
                cursor.moveToFirst();
                String phoneNum = cursor.getString(cursor.getColumnIndex(Phone.DATA));
                String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                CommonMethods.writeLog(LOG_TAG, "phone Num " + phoneNum);
                CommonMethods.writeLog(LOG_TAG, "name " + name);

                phoneNum = phoneNum.replaceAll("\\s+", "");
                phoneNum = phoneNum.replaceAll("-", "");
                phoneNum = phoneNum.replaceAll(" ", "");
                // The same containment check, run against the emergency contacts returned by
                // getEmergencyContacts.
                Cursor crsr = contactsDatabase.getEmergencyContacts();
                while (crsr.moveToNext()) {
                    String eligiblePhoneNumber = crsr.getString(crsr.getColumnIndex(DatabaseHandler.CONTACT_NUMBER));
                    if (eligiblePhoneNumber.contains(phoneNum) || phoneNum.contains(eligiblePhoneNumber)) {
                        Toast.makeText(getActivity(), "This contact is already added", Toast.LENGTH_SHORT).show();
                        crsr.close();
                        cursor.close();
                        return;
                    }
                }
                crsr.close();
                cursor.close();
                DriverState driverState = new DriverState();
                driverState.setName(name);
                driverState.setNumber(phoneNum);
                driverState.setUid(userId);
                // The uid is set here, and addEmergencyContact sets it again along with the token
                // and flags.
                addEmergencyContact(driverState);
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(data, getActivity());
                String.format("Place: %s", place.getName());
                // Two checks guard against duplicates: first the exact place id, then closeness to
                // any stored location.
                if (contactsDatabase.speedLocationExists(place.getId())) {
                    Toast.makeText(getActivity(), "This location is already added", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    MessageInfo favLocation = new MessageInfo();
                    favLocation.setDate(place.getName().toString());
                    favLocation.setBody("" + place.getLatLng().latitude);
                    favLocation.setSender("" + place.getLatLng().longitude);
                    favLocation.setSubject(place.getId());
                    favLocation.setPriority(0);
                    favLocation.setRead(Boolean.valueOf(true));
                    boolean addLocation = true;
                    // Holds the picked place's coordinates, parsed back from the strings that were
                    // just stored on favLocation.
                    Location confirmedLocation = new Location("");
                    Cursor crsr = contactsDatabase.getAllSpeedLocations();
                    confirmedLocation.setLatitude(Double.parseDouble(favLocation.getBody()));
                    confirmedLocation.setLongitude(Double.parseDouble(favLocation.getSender()));
                    while (crsr.moveToNext()) {
                        Location thisLocation = new Location("");
                        String latString = crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT));
                        double latitude = Double.parseDouble(latString);
                        String longString = crsr.getString(crsr.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG));
                        double longitude = Double.parseDouble(longString);
                        thisLocation.setLatitude(latitude);
                        thisLocation.setLongitude(longitude);
                        float distance = confirmedLocation.distanceTo(thisLocation);
                        // distanceTo gives metres, so a place within 100 m of any stored location
                        // is rejected. Example: a pick 80 m from a saved spot shows "Location
                        // already exists" and nothing is saved.
                        if (distance < 100) {
                            Toast.makeText(appContext, "Location already exists", Toast.LENGTH_SHORT).show();
                            addLocation = false;
                            break;
                        }
                    }
                    crsr.close();
                    if (addLocation) {
                        addFavoriteLocation(favLocation);
                    }
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                CommonMethods.writeLog(LOG_TAG, "result received from music app activity");
                // Get the result of the operation from the returned Intent
                String data1 = data.getStringExtra(AppActivity.EXTRA_APP_LABEL);
                String appPackage = data.getStringExtra(AppActivity.EXTRA_APP_PACKAGE);
                CommonMethods.writeLog(LOG_TAG, "AppPackage: " + appPackage);
                prefsEditor.putString(SplashScreen.defaultMusicAppKey, data1);
                prefsEditor.putString(SplashScreen.defaultMusicPackageKey, appPackage);
                prefsEditor.commit();
                musicAppLabel.setText(data1);
                CommonMethods.writeLog(LOG_TAG, "data " + data1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;

        if (context instanceof OnSettingsInteractionListener) {
            listener = (OnSettingsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.musicPlayerLayout:
            case R.id.selectMusicApp: {
                Intent intent = new Intent(getActivity(), AppActivity.class);
                intent.putExtra("pref", "music");
                startActivityForResult(intent, 100);
                CommonMethods.logAnalyticsEvent(appContext, "Music Selection");
                break;
            }
            case R.id.callHandlng: {
                // The switches use click listeners, so isChecked already returns the new state
                // when this runs; commit writes it to disk straight away.
                prefsEditor.putBoolean(SplashScreen.callHandlingKey, callHandlingSwitch.isChecked());
                prefsEditor.commit();
                break;
            }
            case R.id.autoReadSMS: {
                CommonMethods.logAnalyticsEvent(appContext, "Read out SMS toggled");
                prefsEditor.putBoolean(SplashScreen.autoReadSmsKey, autoReadSmsSwitch.isChecked());
                prefsEditor.commit();
                break;
            }
            case R.id.autoReadImpCalls: {
                CommonMethods.logAnalyticsEvent(appContext, "Read out Important Missed Calls toggled");
                prefsEditor.putBoolean(SplashScreen.autoReadCallsKey, autoReadMissedCallsSwitch.isChecked());
                prefsEditor.commit();
                break;
            }
            case R.id.addEmergencyContacts: {
                CommonMethods.logAnalyticsEvent(appContext, "Add Emergency contact");
                CommonMethods.writeLog(LOG_TAG, "emergencyContactList.size() :" + emergencyContacts.size());
                // The limit counts the in-memory list, which leaves out rows flagged as deleted.
                if (emergencyContacts.size() >= 5) {
                    Toast.makeText(getActivity(), "You can only add 5 emergency contacts.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent phone_Intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    phone_Intent.setType(Phone.CONTENT_TYPE);
                    startActivityForResult(phone_Intent, emergencyRequestCode);
                }
                break;
            }
            case R.id.addfavlocation: {
                CommonMethods.logAnalyticsEvent(appContext, "Add Favourite Location");
                PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
                CommonMethods.writeLog(LOG_TAG, "addressList.size() :" + favoriteLocations.size());
                // The limit counts only user-defined rows in the database, not favoriteLocations,
                // which may also hold learned entries. Learned locations therefore never block
                // adding a new favourite.
                Cursor crsr = contactsDatabase.getUserDefinedLocations();
                if (crsr.getCount() >= 6) {
                    crsr.close();
                    Toast.makeText(getActivity(), "You can only add 6 favourite location.", Toast.LENGTH_SHORT).show();
                } else {
                    crsr.close();
                    try {
                        // build can throw when Google Play services is missing or out of date;
                        // each case shows its own toast and no picker opens.
                        startActivityForResult(intentBuilder.build(getActivity()), 102);
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Google Play Services needs to be updated", Toast.LENGTH_SHORT).show();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Google Play Services is not available", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.addquickcontact: {
                CommonMethods.logAnalyticsEvent(appContext, "Add to Speed Dial");
                CommonMethods.writeLog(LOG_TAG, "namelist.size() :" + speedDialContacts.size());
                // Speed dials are limited to six, counted on the in-memory list.
                if (speedDialContacts.size() >= 6) {
                    Toast.makeText(getActivity(), "You can only add 6 quick contacts.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent phone_Intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    phone_Intent.setType(Phone.CONTENT_TYPE);
                    startActivityForResult(phone_Intent, speedDialRequestCode);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "param1" and "param2" arguments are optional; without them the fields stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
        // Casts the Application to ApplicationClass to get the analytics tracker that onResume
        // uses.
        analyticsTracker = ((ApplicationClass) getActivity().getApplication()).getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        contactsDatabase = DatabaseHandler.getInstance(getActivity());
        userId = contactsDatabase.getUserUid();
        CommonMethods.writeLog(LOG_TAG, "UID = " + userId);
        userEmail = contactsDatabase.getSessionKey();
        prefs = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        navHeaderView = navigationView.getHeaderView(0);
        // Highlights the settings entry in the navigation header while this view exists;
        // onDestroyView clears the background again.
        navHeaderView.findViewById(R.id.settings).setBackgroundResource(R.color.translucent_white);

        // The three switches default to on when nothing has been saved yet.
        boolean callHandlingPref = prefs.getBoolean(SplashScreen.callHandlingKey, true);
        boolean autoReadSMSPref = prefs.getBoolean(SplashScreen.autoReadSmsKey, true);
        boolean autoReadCallsPref = prefs.getBoolean(SplashScreen.autoReadCallsKey, true);
        prefs.getString(SplashScreen.defaultMusicPackageKey, "com.google.android.music");
        String appName = prefs.getString(SplashScreen.defaultMusicAppKey, "Google Play Music");

        callHandlingSwitch = (Switch) rootView.findViewById(R.id.callHandlng);
        autoReadSmsSwitch = (Switch) rootView.findViewById(R.id.autoReadSMS);
        autoReadMissedCallsSwitch = (Switch) rootView.findViewById(R.id.autoReadImpCalls);
        musicAppLabel = (TextView) rootView.findViewById(R.id.musicApp);
        callHandlingSwitch.setChecked(callHandlingPref);
        autoReadSmsSwitch.setChecked(autoReadSMSPref);
        autoReadMissedCallsSwitch.setChecked(autoReadCallsPref);
        musicAppLabel.setText(appName);
        // The switch changes reach onClick, which saves them.
        callHandlingSwitch.setOnClickListener(this);
        autoReadSmsSwitch.setOnClickListener(this);
        autoReadMissedCallsSwitch.setOnClickListener(this);

        contactsListView = (ListView) rootView.findViewById(R.id.contacts);
        locationsListView = (ListView) rootView.findViewById(R.id.locations);
        emergencyListView = (ListView) rootView.findViewById(R.id.emergencyContacts);
        addQuickContactButton = (Button) rootView.findViewById(R.id.addquickcontact);
        addQuickContactButton.setOnClickListener(this);
        addFavLocationButton = (Button) rootView.findViewById(R.id.addfavlocation);
        addFavLocationButton.setOnClickListener(this);
        addEmergencyContactsButton = (Button) rootView.findViewById(R.id.addEmergencyContacts);
        addEmergencyContactsButton.setOnClickListener(this);

        reloadLists();
        contactsAdapter = new CustomAdapterContacts(speedDialContacts);
        mapsAdapter = new CustomAdapterMaps(favoriteLocations);
        emergencyAdapter = new CustomAdapterEmergencyContacts(emergencyContacts);
        contactsListView.setAdapter(contactsAdapter);
        locationsListView.setAdapter(mapsAdapter);
        emergencyListView.setAdapter(emergencyAdapter);
        fitListViewToContent(contactsListView);
        fitListViewToContent(locationsListView);
        fitListViewToContent(emergencyListView);

        rootView.findViewById(R.id.musicPlayerLayout).setOnClickListener(this);
        rootView.findViewById(R.id.selectMusicApp).setOnClickListener(this);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setText("Settings");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext = null;
    }

    @Override
    public void onDestroyView() {
        CommonMethods.writeLog(LOG_TAG, "OnDestroy Settings");
        navHeaderView.findViewById(R.id.settings).setBackgroundResource(0);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.setScreenName("SettingsFragment~SettingsFragment");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        CommonMethods.logAnalyticsEvent(appContext, "SettingsFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Carries no methods; onAttach still requires the host to implement it.
     */
    public interface OnSettingsInteractionListener {
    }

    /**
     * Adapter for the location list. It counts items but reads rows from favoriteLocations, which
     * onCreateView passes in as items, so the two are the same list. getItem returns the position
     * itself, not the element.
     */
    public class CustomAdapterMaps extends BaseAdapter {

        private LayoutInflater inflater = null;
        List<MessageInfo> items;

        public CustomAdapterMaps(List<MessageInfo> item) {
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = item;
            CommonMethods.writeLog(LOG_TAG, "inside inflator of Quick Contacts");
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;

        }

        public int getItemViewType(int position) {
            return 0;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final View vi;
            // A row is bound only when a new view is inflated; a passed-in convertView is returned
            // as it is. This is why callers set the adapter again after a change.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.quick_contacts_listlayout, null);
                vi = convertView;

                TextView itemName = (TextView) vi.findViewById(R.id.quickcontactname);
                MessageInfo thisContact = favoriteLocations.get(position);
                itemName.setText(thisContact.getDate());
                CommonMethods.writeLog(LOG_TAG, "" + String.valueOf(items.get(position)));
                final ImageButton button = (ImageButton) convertView.findViewById(R.id.delete);
                button.setClickable(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonMethods.writeLog(LOG_TAG, "Onclick");
                        // Reads the entry at the captured position when the click happens, then
                        // deletes it and rebuilds the list.
                        MessageInfo speedLocation = favoriteLocations.get(position);
                        deleteFavoriteLocation(speedLocation);
                    }
                });
            }
            CommonMethods.writeLog(LOG_TAG, "getview");
            return convertView;
        }
    }

    /**
     * Adapter for the speed-dial list, over speedDialContacts. A row shows the contact name, and
     * its delete button removes the entry.
     */
    public class CustomAdapterContacts extends BaseAdapter {

        private LayoutInflater inflater = null;
        List<FormField> items;

        public CustomAdapterContacts(List<FormField> item) {
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = item;
            CommonMethods.writeLog(LOG_TAG, "inside inflator of Quick Contacts");
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;

        }

        public int getItemViewType(int position) {
            return 0;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.quick_contacts_listlayout, null);
                TextView itemName = (TextView) convertView.findViewById(R.id.quickcontactname);
                itemName.setText(items.get(position).getValue());
                ImageButton button = (ImageButton) convertView.findViewById(R.id.delete);
                button.setClickable(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FormField speedDial = items.get(position);
                        // addSpeedDialEntry deletes the entry rather than adding it, then reloads
                        // the list.
                        addSpeedDialEntry(speedDial);
                    }
                });
            }
            CommonMethods.writeLog(LOG_TAG, "getview");
            return convertView;
        }
    }

    /**
     * Adapter for the emergency-contact list, over emergencyContacts. A primary contact shows the
     * icon and hides its delete control; other contacts show the reverse, so a primary contact
     * cannot be removed from this list.
     */
    public class CustomAdapterEmergencyContacts extends BaseAdapter {

        private LayoutInflater inflater = null;
        List<DriverState> items;

        public CustomAdapterEmergencyContacts(List<DriverState> item) {
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = item;
            CommonMethods.writeLog(LOG_TAG, "inside inflator of Quick Contacts");
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;

        }

        public int getItemViewType(int position) {
            return 0;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final View vi;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.quick_contacts_listlayout, null);
                vi = convertView;

                TextView itemName = (TextView) vi.findViewById(R.id.quickcontactname);
                DriverState thisContact = items.get(position);
                itemName.setText(thisContact.getName());
                ImageView emergencyIndicator = (ImageView) vi.findViewById(R.id.icon);
                emergencyIndicator.setVisibility((thisContact.isPrimary()) ? View.VISIBLE : View.INVISIBLE);
                ImageView delIndicator = (ImageView) vi.findViewById(R.id.delete);
                delIndicator.setVisibility((thisContact.isPrimary()) ? View.INVISIBLE : View.VISIBLE);
                CommonMethods.writeLog(LOG_TAG, "" + String.valueOf(items.get(position)));
                // The same view as delIndicator, found again as an ImageButton so that it can take
                // the click.
                final ImageButton button = (ImageButton) convertView.findViewById(R.id.delete);
                button.setClickable(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flags the contact as deleted, sends the delete request and rebuilds the
                        // list.
                        deleteEmergencyContact(items.get(position));
                    }
                });
            }
            CommonMethods.writeLog(LOG_TAG, "getview");
            return convertView;
        }
    }
}
