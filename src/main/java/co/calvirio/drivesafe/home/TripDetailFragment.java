/*
 * Shows one stored trip, chosen by the "tripid" argument: its safety score, start and end times,
 * start and end place names, a route map, and a list of calls, voicemails and message counts
 * received during it. onCreateView does the work in a fixed order. It reads the trip row, then
 * resolves the endpoint places, either from speed-location rows that are already geocoded or by
 * geocoding their coordinates now and writing the results back. Only then does it request the map
 * and fill the notification list. The startLocation and endLocation fields carry the resolved
 * coordinates to onMapReady, which requests a route, and onPolylineReady then draws that route
 * between two markers.
 */
package co.calvirio.drivesafe.home;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.MessageInfo;
import co.calvirio.drivesafe.activity.VehicleInfo;
import co.calvirio.drivesafe.adapter.SummaryListAdapter;
import co.calvirio.drivesafe.adapter.SummaryListItem;
import co.calvirio.drivesafe.adapter.SummaryRow;
import co.calvirio.drivesafe.tasks.HttpFetchTask;
import co.calvirio.drivesafe.tasks.PolylineListener;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PolylineListener so it can be the result handler of the HttpFetchTask started in
 * fetchDirections, and OnMapReadyCallback so the getMapAsync call in onCreateView reports back to
 * onMapReady.
 */
public class TripDetailFragment extends Fragment implements PolylineListener, OnMapReadyCallback {
    private String logTag = "TripDetailViewFragment";
    /**
     * Static, so a single list is shared by every instance of this fragment and outlives any one
     * of them.
     */
    public static List<VehicleInfo> trips = new ArrayList<VehicleInfo>();
    View rootView;
    TextView startLocationView;
    TextView endLocationView;
    TextView startTimeView;
    TextView endTimeView;
    TextView notificationCountView;
    Typeface mediumTypeface;
    Typeface regularTypeface;
    Typeface semiboldTypeface;
    String tripId;
    /**
     * Obtained as the DatabaseHandler instance in onCreateView; loadNotifications and the trip
     * lookups need it set before they run.
     */
    DatabaseHandler database;
    SupportMapFragment mapFragment;
    /**
     * Rows for the notification list; it stays null until onCreateView creates it just before
     * loadNotifications, which clears and refills it, and the same list object is handed to
     * SummaryListAdapter.
     */
    List<SummaryRow> items = null;
    SummaryListAdapter adapter = null;
    ListView notificationList = null;
    private Context context;
    /**
     * Host activity cast in onAttach and cleared in onDetach; the interface it is typed as
     * declares no methods.
     */
    private OnFragmentInteractionListener listener;
    private GoogleMap map;
    private String paramOne;
    private String paramTwo;
    /**
     * True when getChatsForTrip returned at least one row; loadNotifications uses it to choose
     * where the per-app message counts come from.
     */
    Boolean hasChatDetails = false;
    /**
     * Trip endpoints resolved in onCreateView; onMapReady requests a route only when both are
     * non-null, and onPolylineReady reads both to place its markers.
     */
    Location startLocation;
    Location endLocation;
    /**
     * Records built by geocodeLocation, one per address returned, in call order; onCreateView
     * clears it before geocoding, saves it with replaceSpeedLocations and shows entries 0 and 1 as
     * start and end.
     */
    List<MessageInfo> locationList = new ArrayList<>();

    public TripDetailFragment() {
        // Required empty public constructor
    }


    /**
     * Builds a directions request URL under the server root; origin (12.9, 77.6) and destination
     * (13.0, 77.7) give root +
     * "maps/api/directions/json?origin=12.9,77.6&destination=13.0,77.7&sensor=false".
     */
    private String buildDirectionsUrl(LatLng origin,LatLng dest) {

        // Origin of route
        String str_origin = "origin="+origin.latitude+","+origin.longitude;

        // Destination of route
        String str_dest = "destination="+dest.latitude+","+dest.longitude;


        // Sensor disabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin+"&"+str_dest+"&"+sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = ApplicationClass.getServerRoot() + "maps/api/directions/"+output+"?"+parameters;

        CommonMethods.writeLog(logTag,"URL = "+url);

        return url;
    }

    /**
     * Sets the ListView's height to the sum of all its rows plus dividers, so the whole list is
     * laid out at full length instead of scrolling on its own; it does nothing when no adapter is
     * set.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if(adapter != null)
        {
            int numItems = adapter.getCount();
            int ht = 0;
            View mView = null;
            // Built with mode UNSPECIFIED, so the list's current width is only a hint and does not
            // constrain the rows being measured.
            int mWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            for(int itemPos = 0; itemPos < numItems; itemPos++)
            {
                // Passes the previous row back as the convert view, so the adapter can reuse one
                // view for every measurement instead of inflating each row.
                mView = adapter.getView(itemPos, mView, listView);
                // Layout params are attached only to the first returned view; if the adapter
                // reuses that view, later rows keep them.
                if (itemPos == 0)
                    mView.setLayoutParams(new ViewGroup.LayoutParams(mWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
                mView.measure(mWidth, View.MeasureSpec.UNSPECIFIED);

                ht += mView.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider between each pair of rows: three rows measuring 40, 50 and 60 px
            // with a 2 px divider give 150 + 2 × 2 = 154 px.
            params.height = ht + (listView.getDividerHeight() * (numItems - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Rebuilds items for this trip in a fixed order: incoming important calls, incoming
     * non-important calls, voicemails, then one summary row each for email, WhatsApp, Facebook
     * Messenger, Telegram and text messages. It requires items, database, tripId, context and
     * notificationCountView to be set, which onCreateView does before calling it.
     */
    public void loadNotifications() {

        CommonMethods.writeLog(logTag, "tripid: " + tripId);
        // Clearing first keeps repeated calls from duplicating rows.
        items.clear();
        // Only rows whose INCOMING_OUTGOING value equals "Incoming", ignoring case, become list
        // rows; outgoing calls are skipped.
        Cursor cursor = database.getImportantCallsForTrip(tripId);
        if (cursor.moveToFirst()) {
            String name = "", phoneNumber = "", callType="";
            do {
                phoneNumber = cursor.getString(cursor
                        .getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));

                // Each number is looked up in the contacts to get a display name for the row.
                name = PhoneUtils.getInstance(context).getContactNameByNumber(phoneNumber);

                callType = cursor.getString(cursor.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                if(callType.equalsIgnoreCase("Incoming")) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.NON_ACTIONABLE_CALLS_TYPE, name, phoneNumber, context, false, "day"));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        // Non-important calls go through the same incoming-only filter and use the same
        // NON_ACTIONABLE_CALLS_TYPE, so in the list they look the same as important ones.
        cursor = database.getNonImportantCallsForTrip(tripId);
        if (cursor.moveToFirst()) {
            String name = "", phoneNumber = "", callType = "";
            do {
                phoneNumber = cursor.getString(cursor
                        .getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));

                name = PhoneUtils.getInstance(context).getContactNameByNumber(phoneNumber);

                callType = cursor.getString(cursor.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                if(callType.equalsIgnoreCase("Incoming")) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.NON_ACTIONABLE_CALLS_TYPE, name, phoneNumber, context, false, "day"));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        // Voicemail rows also carry the stored link, passed as the extra last argument of
        // SummaryListItem.
        cursor = database.getVoicemailsForTrip(tripId);
        if (cursor.moveToFirst()) {
            String sender, link, name;
            do {
                sender = cursor.getString(cursor
                        .getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_SENDER));
                link = cursor.getString(cursor
                        .getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_LINK));
                name = PhoneUtils.getInstance(context).getContactNameByNumber(sender);
                CommonMethods.writeLog("", "name: " + name);
                CommonMethods.writeLog("", "sender: " + sender);
                // When no contact matches, the sender number is used as the display name as well,
                // so a voicemail row never carries a null name.
                if(name!=null) {
                    items.add(new SummaryListItem(
                        SummaryListAdapter.VOICEMAIL_TYPE, name, sender, context, false, "day", link));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.VOICEMAIL_TYPE, sender, sender, context, false, "day", link));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        // With chat details, per-app counts come from CommonMethods.getActiveMessageCounts;
        // without them, they are counted from the messages and notifications tables in the else
        // branch below.
        if(hasChatDetails) {
            // Counts are keyed by app package; only the four packages tested below are read, and
            // any other key is ignored.
            HashMap<String,Integer> counts = CommonMethods.getActiveMessageCounts(tripId);
            // Counts start at 0, so an app absent from the map adds no row.
            int smsCount = 0, whatsappCount = 0, facebookCount = 0, telegramCount = 0;
            for(String key : counts.keySet()) {
                if(key.equalsIgnoreCase("com.whatsapp")) {
                    whatsappCount = counts.get("com.whatsapp");
                    CommonMethods.writeLog(logTag,"whatsappcount "+whatsappCount);
                } else if(key.equalsIgnoreCase("com.facebook.orca")) {
                    facebookCount = counts.get("com.facebook.orca");
                    CommonMethods.writeLog(logTag,"fbcount "+facebookCount);
                } else if(key.equalsIgnoreCase("org.telegram.messenger")) {
                    telegramCount = counts.get("org.telegram.messenger");
                    CommonMethods.writeLog(logTag,"nonImpTelegramMsg "+telegramCount);
                } else if(key.equalsIgnoreCase("com.android.mms")) {
                    smsCount = counts.get("com.android.mms");
                    CommonMethods.writeLog(logTag,"smsCount "+smsCount);
                }
            }
            // Email is not read from the counts map; it is counted by scanning this trip's
            // notifications for the Gmail and Inbox packages.
            cursor = database.getNotificationsForTrip(tripId);
            int emailCount = 0;
            if (cursor.moveToFirst()) {
                do {
                    String senderApp = cursor
                            .getString(cursor
                                    .getColumnIndex(DatabaseHandler.KEY_NOTIFICATION_SENDERAPP));
                    if (senderApp.equalsIgnoreCase("com.google.android.gm")||senderApp.equalsIgnoreCase("com.google.android.apps.inbox")) {
                        emailCount++;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Each source adds at most one summary row whose label carries the count: 1 gives "1
            // notification", 4 gives "4 notifications", and 0 adds nothing.
            if(emailCount>0) {
                if(emailCount==1) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.EMAIL_TYPE, emailCount +" notification", "", context, false, "day"));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.EMAIL_TYPE, emailCount +" notifications", "", context, false, "day"));
                }
            }
            // In this branch the chat apps and text messages are labelled as messages, e.g. a
            // WhatsApp count of 3 gives "3 messages".
            if(whatsappCount>0) {
                if(whatsappCount==1) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.WHATSAPP_TYPE, whatsappCount +" message", "", context, false, "day"));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.WHATSAPP_TYPE, whatsappCount +" messages", "", context, false, "day"));
                }
            }
            if(facebookCount>0) {
                if(facebookCount==1) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.FACEBOOK_TYPE, facebookCount +" message", "", context, false, "day"));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.FACEBOOK_TYPE, facebookCount +" messages", "", context, false, "day"));
                }
            }
            if(telegramCount>0) {
                if(telegramCount==1) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.TELEGRAM_TYPE, telegramCount +" message", "", context, false, "day"));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.TELEGRAM_TYPE, telegramCount +" messages", "", context, false, "day"));
                }
            }
            if(smsCount>0) {
                if(smsCount==1) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.TEXT_MESSAGE_TYPE, smsCount +" message", "", context, false, "day"));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.TEXT_MESSAGE_TYPE, smsCount +" messages", "", context, false, "day"));
                }
            }
        } else {
            // Without chat details, the text-message count is the row count of getMessagesForTrip,
            // the chat apps are counted from notifications, and every label uses
            // "notification(s)".
            int messageCount = 0;
            cursor = database.getMessagesForTrip(tripId);
            if (cursor.moveToFirst()) {
                // getCount is read only after moveToFirst succeeds, so an empty cursor leaves the
                // count at 0.
                messageCount = cursor.getCount();
            }
            cursor.close();
            cursor = database.getNotificationsForTrip(tripId);
            int emailCount = 0, telegramCount = 0, whatsappCount = 0, facebookCount = 0;
            // Each notification is counted under at most one app, chosen by its sender package;
            // packages not listed here are ignored.
            if (cursor.moveToFirst()) {
                do {
                    String senderApp = cursor
                            .getString(cursor
                                    .getColumnIndex(DatabaseHandler.KEY_NOTIFICATION_SENDERAPP));
                    if (senderApp.equalsIgnoreCase("com.google.android.gm")||senderApp.equalsIgnoreCase("com.google.android.apps.inbox")) {
                        emailCount++;
                    } else if(senderApp.equalsIgnoreCase("com.whatsapp")) {
                        whatsappCount++;
                    } else if(senderApp.equalsIgnoreCase("com.facebook.orca")) {
                        facebookCount++;
                    } else if(senderApp.equalsIgnoreCase("org.telegram.messenger")) {
                        telegramCount++;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            if(emailCount>0) {
                if(emailCount==1) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.EMAIL_TYPE, emailCount +" notification", "", context, false, "day"));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.EMAIL_TYPE, emailCount +" notifications", "", context, false, "day"));
                }
            }
            if(whatsappCount>0) {
                if(whatsappCount==1) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.WHATSAPP_TYPE, whatsappCount +" notification", "", context, false, "day"));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.WHATSAPP_TYPE, whatsappCount +" notifications", "", context, false, "day"));
                }
            }
            if(facebookCount>0) {
                if(facebookCount==1) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.FACEBOOK_TYPE, facebookCount +" notification", "", context, false, "day"));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.FACEBOOK_TYPE, facebookCount +" notifications", "", context, false, "day"));
                }
            }
            if(telegramCount>0) {
                if(telegramCount==1) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.TELEGRAM_TYPE, telegramCount +" notification", "", context, false, "day"));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.TELEGRAM_TYPE, telegramCount +" notifications", "", context, false, "day"));
                }
            }
            if(messageCount>0) {
                if(messageCount==1) {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.TEXT_MESSAGE_TYPE, messageCount +" notification", "", context, false, "day"));
                }
                else {
                    items.add(new SummaryListItem(
                            SummaryListAdapter.TEXT_MESSAGE_TYPE, messageCount +" notifications", "", context, false, "day"));
                }
            }
        }
        CommonMethods.writeLog(logTag,"items.size: "+items.size());
        // When nothing was found, a single "No Notifications" placeholder row is added so the list
        // is never empty, but the counter still shows 0 rather than the one row.
        if(items.size()==0) {
            items.add(new SummaryListItem(
                    SummaryListAdapter.TEXT_MESSAGE_TYPE, "No Notifications", "", context, false, "day"));
            notificationCountView.setText(String.valueOf(0));
        } else {
            // The counter shows the number of rows, not messages: a WhatsApp row summarising five
            // messages counts as 1, as does each call or voicemail row.
            notificationCountView.setText(String.valueOf(items.size()));
        }
    }

    /**
     * Converts both endpoints to LatLng and, only if fine or coarse location permission is
     * granted, starts an HttpFetchTask on the directions URL; without either permission no request
     * is made and the map shows no route.
     */
    public void fetchDirections(Location start, Location end) {
        LatLng startLatLng = new LatLng(start.getLatitude(), start.getLongitude());
        LatLng endLatLng = new LatLng(end.getLatitude(), end.getLongitude());

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            String url = buildDirectionsUrl(startLatLng, endLatLng);

            HttpFetchTask httpTask = new HttpFetchTask();

            // Setting the parameters
            httpTask.resultHandler = this;

            // Starting Task
            httpTask.execute(url);
        }
    }

    /**
     * Reverse-geocodes one coordinate and records it: it sets startLocation when isArchived is
     * true and endLocation otherwise, and appends a MessageInfo to locationList for each address
     * returned.
     */
    public void geocodeLocation(Location location, String tripId, boolean isArchived) {
        // Whether a geocoder is present is only logged; the lookup below runs either way.
        boolean isPresent = Geocoder.isPresent();
        CommonMethods.writeLog(logTag, "inside geocoder and if present"+isPresent);
        Geocoder geocoder = new Geocoder(context);
        try {

            // Asks for at most one address; Geocoder.getFromLocation blocks the calling thread
            // until it answers or throws IOException.
            List<Address> yourAddresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            // A null result records nothing, leaving both the endpoint field and locationList
            // unchanged.
            if (yourAddresses == null) {
                return;
            }

            for(Address yourAddress: yourAddresses){
                CommonMethods.writeLog(logTag, "Address  : "+yourAddress.toString());
                CommonMethods.writeLog(logTag,"AddLine 1:" + yourAddress.getAddressLine(0));
                CommonMethods.writeLog(logTag,"AddLine 2:" + yourAddress.getAddressLine(1));
                CommonMethods.writeLog(logTag,"AddLine 3:"
                        + yourAddress.getAddressLine(2));
                CommonMethods.writeLog(logTag,"AddLine 4:"
                        + yourAddress.getAddressLine(3));
                CommonMethods.writeLog(logTag,"getAdminArea:" + yourAddress.getAdminArea());
                CommonMethods.writeLog(logTag,"getCountryCode:"
                        + yourAddress.getCountryCode());
                CommonMethods.writeLog(logTag,"getCountryName:" + yourAddress.getCountryName());
                CommonMethods.writeLog(logTag,"getFeatureName:" + yourAddress.getFeatureName());
                CommonMethods.writeLog(logTag,"getPostalCode:" + yourAddress.getPostalCode());
                CommonMethods.writeLog(logTag,"getPremises:" + yourAddress.getPremises());
                CommonMethods.writeLog(logTag,"getSubAdminArea:" + yourAddress.getSubAdminArea());
                CommonMethods.writeLog(logTag,"getSubLocality:" + yourAddress.getSubLocality());
                CommonMethods.writeLog(logTag,"getThoroughfare:" + yourAddress.getThoroughfare());
                // Callers pass true for the trip's start row, so the flag both picks which
                // endpoint field to set and is stored in the record through setArchived.
                if(isArchived) {
                    startLocation = location;
                } else {
                    endLocation = location;
                }
                // Packs the result into a MessageInfo: latitude goes into body, longitude into
                // sender, the trip id into address and the readable place text into date, which is
                // what onCreateView later shows as the place name.
                MessageInfo info = new MessageInfo();
                info.setArchived(isArchived);
                info.setBody(String.valueOf(location.getLatitude()));
                info.setSender(String.valueOf(location.getLongitude()));
                info.setRead(false);
                info.setAddress(tripId);
                info.setPriority(1);
                info.setStarred(true);

                StringBuilder str = new StringBuilder();
                str.append(yourAddress.getAddressLine(0));
                if(yourAddress.getAddressLine(1)!=null) {
                    str.append(","+yourAddress.getAddressLine(1));
                }
                info.setDate(str.toString());
                locationList.add(info);
            }

        } catch (IOException e) {
            CommonMethods.writeLog(logTag,"Geocoder exception");
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        CommonMethods.writeLog(logTag, "Inside map ready");
        if (googleMap == null) {
            CommonMethods.writeLog(logTag, "Map is null");
        } else {
            CommonMethods.writeLog(logTag, "Map is not null");
        }
        map = googleMap;
        if (startLocation != null && endLocation != null) {
            fetchDirections(startLocation, endLocation);
        }
    }

    @Override
    public void onPolylineReady(PolylineOptions polylines) {
        CommonMethods.writeLog(logTag,"Inside Process response "+polylines);

        // Clearing first means a repeated result does not stack duplicate markers or lines.
        map.clear();

        LatLng endMarker = new LatLng(endLocation.getLatitude(), endLocation.getLongitude());
        map.addMarker(new MarkerOptions().position(endMarker).title("End Location").icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_place)));

        LatLng startMarker = new LatLng(startLocation.getLatitude(), startLocation.getLongitude());
        map.addMarker(new MarkerOptions().position(startMarker).title("Start Location").icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_place)));
        map.addPolyline(polylines);
        // moveCamera jumps to the end point at once, then animateCamera only changes the zoom to
        // 12, so the end point stays centred.
        map.moveCamera(CameraUpdateFactory.newLatLng(endMarker));
        map.animateCamera(CameraUpdateFactory.zoomTo(12.0F));
        map.getUiSettings().a(false);
        map.getUiSettings().b(false);
    }

    /**
     * Declares no methods; onAttach still requires the host to implement it.
     */
    public interface OnFragmentInteractionListener {
    }
    @Override
    public void onAttach(Context actContext) {
        super.onAttach(actContext);
        this.context = actContext;
        if (actContext instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) actContext;
        } else {
            throw new RuntimeException(actContext.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Copies the optional "param1" and "param2" arguments into fields; a missing argument
        // bundle leaves both null.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is rebuilt, the earlier rootView is first detached from its old parent, so
        // it can be returned again if inflation below throws InflateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // Everything through the list setup is inside the try; an InflateException skips the rest
        // of it and the previous rootView is kept.
        try {
            rootView = inflater.inflate(R.layout.fragment_trip_detail_view, container, false);

            semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
            mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Medium.ttf");

        // The title lives in the host activity's toolbar, so this fragment needs an activity whose
        // layout has R.id.toolbar containing R.id.toolbar_title.
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar); // get the reference of Toolbar
            TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            title.setTypeface(semiboldTypeface);
            title.setText("Trip Details");
            ((TextView) rootView.findViewById(R.id.driveScoreText)).setTypeface(regularTypeface);
            ((TextView) rootView.findViewById(R.id.notificationCountText)).setTypeface(regularTypeface);
            ((TextView) rootView.findViewById(R.id.notificationDuringRide)).setTypeface(mediumTypeface);
            database = DatabaseHandler.getInstance(context);
            // Unlike onCreate, this line assumes the argument bundle exists and holds "tripid";
            // every later query uses that id.
            tripId = getArguments().getString("tripid");
            Cursor cursor = database.getChatsForTrip(tripId);
            CommonMethods.writeLog(logTag, "chatDetails :" + cursor.moveToFirst());
            // Any row for this trip in getChatsForTrip switches loadNotifications to the
            // chat-count path.
            if (cursor.moveToFirst()) hasChatDetails = true;
            else hasChatDetails = false;
            cursor.close();
            // The map is a child fragment of this layout, so it is found through
            // getChildFragmentManager rather than the activity's manager.
            mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapView);
            startLocationView = (TextView) rootView.findViewById(R.id.startLocationText);
            startLocationView.setTypeface(regularTypeface);
            endLocationView = (TextView) rootView.findViewById(R.id.endLocationText);
            endLocationView.setTypeface(regularTypeface);
            startTimeView = (TextView) rootView.findViewById(R.id.startTime);
            startTimeView.setTypeface(regularTypeface);
            endTimeView = (TextView) rootView.findViewById(R.id.endTime);
            endTimeView.setTypeface(regularTypeface);
            ProgressBar safetyScoreProgressBar = (ProgressBar) rootView.findViewById(R.id.safety_progress_bar);
            TextView safetyScoreView = (TextView) rootView.findViewById(R.id.safetyScore_trip);
            safetyScoreView.setTypeface(regularTypeface);
            notificationCountView = (TextView) rootView.findViewById(R.id.number_of_notifications);
            notificationCountView.setTypeface(regularTypeface);
            cursor = database.getTripById(tripId);

            // All trip fields come from the first matching row; if the trip is missing, score,
            // times and title keep their layout defaults.
            if (cursor.moveToFirst()) {
                Double distance = Double.parseDouble(cursor.getString(cursor
                        .getColumnIndex(DatabaseHandler.TRIP_DURATION)));
                // The safety score is stored as text, parsed as a double and truncated to an int:
                // 87.9 shows as 87 and sets the progress bar to 87.
                double safetyScore = Double.valueOf(cursor.getString(cursor
                        .getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE)));
                safetyScoreView.setText(String.valueOf((int) safetyScore));
                safetyScoreProgressBar.setProgress((int) safetyScore);
                Double a= distance - 11;
                Double dis = ((a>0?a:0));
                // Start time is stored as epoch milliseconds in text form.
                Date startTime = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_START_TIME))));
                Calendar startingTime = Calendar.getInstance();
                startingTime.setTime(startTime);
                String minute = String.format("%02d", startingTime.get(Calendar.MINUTE));
                // Calendar.HOUR runs 0 to 11, so 0 is shown as 12: a start at 00:07 gives "12:07
                // AM", and one at 13:05 gives HOUR 1 with AM_PM 1, i.e. "01:05 PM".
                String hour = String.format("%02d", startingTime.get(Calendar.HOUR) == 0 ? 12 : startingTime.get(Calendar.HOUR));
                // Same-day trips are titled "Today at …", trips one day old "Yesterday at …", and
                // older ones get a medium date and time in the default locale.
                if (CommonMethods.daysBetween(startingTime, Calendar.getInstance()) == 0) {
                    title.setText("Today at " + hour + ":" + minute + " " + (startingTime.get(Calendar.AM_PM) == 1 ? "PM" : "AM"));
                } else if (CommonMethods.daysBetween(startingTime, Calendar.getInstance()) == 1) {
                    title.setText("Yesterday at " + hour + ":" + minute + " " + (startingTime.get(Calendar.AM_PM) == 1 ? "PM" : "AM"));
                } else {
                    DateFormat dateInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                    String date = "" + dateInstance.format(startingTime.getTime());
                    title.setText(date);
                }
                startTimeView.setText(hour + ":" + minute + " " + (startingTime.get(Calendar.AM_PM) == 1 ? "PM" : "AM"));
                // The shown end time is 600000 ms before the stored end value: a stored end of
                // 10:30 PM is displayed as 10:20 PM.
                Date endTime = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_END_TIME))) - 600000);
                Calendar endingTime = Calendar.getInstance();
                endingTime.setTime(endTime);
                minute = String.format("%02d", endingTime.get(Calendar.MINUTE));
                hour = String.format("%02d", endingTime.get(Calendar.HOUR) == 0 ? 12 : endingTime.get(Calendar.HOUR));
                endTimeView.setText(hour + ":" + minute + " " + (endingTime.get(Calendar.AM_PM) == 1 ? "PM" : "AM"));
            }
            Cursor speedCursor = database.getSpeedLocationsForTrip(tripId);

            // Two paths: rows already geocoded are read back as names and coordinates, otherwise
            // the coordinates are geocoded now and written back.
            if (database.isSpeedLocationGeocoded(tripId)) {
                // A fresh cursor sits before its first row, so moveToNext here behaves like
                // moveToFirst.
                if (speedCursor.moveToNext()) {
                    do {
                        CommonMethods.writeLog(logTag, "Start and End locations are geocoded");
                        String locName = speedCursor.getString(speedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME));
                        Boolean isGeocoded = speedCursor.getInt(speedCursor.getColumnIndex(DatabaseHandler.KEY_IS_GEOCODED)) > 0;
                        String lat = speedCursor.getString(speedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT));
                        String lon = speedCursor.getString(speedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG));
                        CommonMethods.writeLog(logTag, "name " + locName);
                        CommonMethods.writeLog(logTag, "isGeocoded " + isGeocoded);

                        // Rows flagged KEY_START_LOC set the start text and coordinates, all other
                        // rows the end; a later row of the same kind overwrites an earlier one.
                        if (isGeocoded) {
                            Boolean start = speedCursor.getInt(speedCursor.getColumnIndex(DatabaseHandler.KEY_START_LOC)) > 0;
                            if (start) {
                                startLocationView.setText(locName);
                                Location temp = new Location("");
                                temp.setLatitude(Double.parseDouble(lat));
                                temp.setLongitude(Double.parseDouble(lon));
                                startLocation = temp;
                            } else {
                                endLocationView.setText(locName);
                                Location temp = new Location("");
                                temp.setLatitude(Double.parseDouble(lat));
                                temp.setLongitude(Double.parseDouble(lon));
                                endLocation = temp;
                            }
                        } else {
                            // One row not yet geocoded resets both texts to NA and stops the loop,
                            // but coordinates already taken from earlier rows stay set.
                            startLocationView.setText("NA");
                            endLocationView.setText("NA");
                            break;
                        }
                    } while (speedCursor.moveToNext());
                } else {
                    startLocationView.setText("NA");
                    endLocationView.setText("NA");
                }
            } else {
                // get speed locations and geocode them.
                CommonMethods.writeLog(logTag, "trying to geocode");
                // The progress dialog is shown before any geocoding and dismissed at the end of
                // both branches below.
                CommonMethods.showFetchingOtpDialog(context, "Please wait while we fetch your ride details...");
                locationList.clear();
                if (speedCursor.moveToNext()) {
                    do {
                        CommonMethods.writeLog(logTag, "trying to geocode 1");
                        Location location = new Location("");
                        location.setLatitude(Double.parseDouble(speedCursor.getString(speedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LAT))));
                        location.setLongitude(Double.parseDouble(speedCursor.getString(speedCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_LONG))));
                        boolean isStart = speedCursor.getInt(speedCursor.getColumnIndex(DatabaseHandler.KEY_START_LOC)) > 0;
                        if (isStart) {
                            // The start flag becomes geocodeLocation's isArchived argument, which
                            // picks the endpoint field and is stored in the record.
                            geocodeLocation(location, tripId, true);
                        } else {
                            geocodeLocation(location, tripId, false);
                        }
                    } while (speedCursor.moveToNext());
                    // Writes the records geocoded for this trip back through
                    // replaceSpeedLocations.
                    database.replaceSpeedLocations(locationList, tripId);
                    // Entry 0 is shown as start and entry 1 as end, in the order geocodeLocation
                    // added them; with fewer than two entries both show NA.
                    if (locationList.size() > 1) {
                        MessageInfo startInfo = locationList.get(0);
                        startLocationView.setText(startInfo.getDate());
                        MessageInfo endInfo = locationList.get(1);
                        endLocationView.setText(endInfo.getDate());
                    } else {
                        startLocationView.setText("NA");
                        endLocationView.setText("NA");
                    }
                    CommonMethods.dismissDialog();
                } else {
                    // With no speed-location rows, coordinates come from the trip row's start and
                    // end location text, in "lat,lon" form.
                    String startLocation = cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_START_LOCATION));
                    String endLocation = cursor.getString(cursor.getColumnIndex(DatabaseHandler.TRIP_END_LOCATION));
                    CommonMethods.writeLog(logTag, "Start Location = " + startLocation + ", End Location = " + endLocation);
                    // indexOf(",") > 0 requires a comma that is not the first character:
                    // "12.97,77.59" splits into latitude 12.97 and longitude 77.59, while ",77.59"
                    // or a value with no comma shows NA.
                    if (startLocation != null && endLocation != null && (startLocation.indexOf(",") > 0) && (endLocation.indexOf(",") > 0)) {
                        Location start = new Location("");
                        start.setLatitude(Double.parseDouble(startLocation.substring(0, startLocation.indexOf(","))));
                        start.setLongitude(Double.parseDouble(startLocation.substring(startLocation.indexOf(",") + 1, startLocation.length())));
                        geocodeLocation(start, tripId, true);
                        Location end = new Location("");
                        end.setLatitude(Double.parseDouble(endLocation.substring(0, endLocation.indexOf(","))));
                        end.setLongitude(Double.parseDouble(endLocation.substring(endLocation.indexOf(",") + 1, endLocation.length())));
                        geocodeLocation(end, tripId, false);
                        database.replaceSpeedLocations(locationList, tripId);
                        CommonMethods.writeLog(logTag, " speedLocationList size " + locationList.size());
                        if (locationList.size() > 1) {
                            MessageInfo startInfo = locationList.get(0);
                            CommonMethods.writeLog(logTag, " speedLocationStart " + startInfo.getDate());
                            startLocationView.setText(startInfo.getDate());
                            MessageInfo endInfo = locationList.get(1);
                            CommonMethods.writeLog(logTag, " speedLocationEnd " + endInfo.getDate());
                            endLocationView.setText(endInfo.getDate());
                        } else {
                            startLocationView.setText("NA");
                            endLocationView.setText("NA");
                        }
                    } else {
                        startLocationView.setText("NA");
                        endLocationView.setText("NA");
                    }
                    CommonMethods.dismissDialog();
                }
            }

            // The trip cursor is closed only here because the fallback branch above still reads
            // from it.
            speedCursor.close();
            cursor.close();
            // Requested after the endpoints are resolved, so onMapReady sees startLocation and
            // endLocation when they could be found.
            mapFragment.getMapAsync(this);
            //init
            notificationList = (ListView) rootView.findViewById(R.id.notifications);
            // items must exist before loadNotifications fills it, and the adapter is then built on
            // that same list.
            items = new ArrayList<>();
            loadNotifications();

            adapter = new SummaryListAdapter(context, items, false);
            notificationList.setAdapter(adapter);
            // Called after loadNotifications, which always leaves at least one row, so the list is
            // sized to show every row inside the scrolling page.
            setListViewHeight(notificationList);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }
        // These lookups are outside the try, so they use whichever rootView is current, freshly
        // inflated or kept.
        final ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        ImageView transparentImageView = (ImageView)rootView.findViewById(R.id.transparent_image);

        // Keeps the ScrollView from taking over gestures that start on this image: DOWN and MOVE
        // ask it not to intercept and return false so the events reach the views beneath, and UP
        // gives scrolling back.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                CommonMethods.writeLog(logTag,"action :"+action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        // Returning true consumes the UP event after interception is allowed
                        // again.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Repeated on every move so the ScrollView keeps leaving the gesture to
                        // the views under the image.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        // Other actions, such as ACTION_CANCEL, are consumed without changing the
                        // interception setting.
                        return true;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
