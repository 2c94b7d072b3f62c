/*
 * Shows the driver's recorded trips as a list grouped under Today, Yesterday and Rest headers,
 * above totals for rides, distance and hours and an animated overall safety score. onCreateView
 * drives everything: it needs the context stored by onAttach, gets the database singleton and
 * overall score, calls loadTrips to fill the shared trips list, hands that same list to
 * CustomAdapterLocation, then calls updateStats. loadTrips packs each trip into an AlertInfo whose
 * general fields carry trip data (title is the trip id, actionUrl the score, sender the duration,
 * body the start time in milliseconds), and the adapter reads them back from those same fields.
 * Tapping a row opens TripDetailFragment for that trip id when the device is online.
 */
package co.calvirio.drivesafe.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.AlertInfo;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.MyProgress;
import co.calvirio.drivesafe.utils.PhoneUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class TripsListViewFragment extends Fragment {
    /**
     * Holds the last detail fragment opened here so openTripDetails can tell whether one is
     * already showing.
     */
    TripDetailFragment tripDetailFragment;
    private String tag = "TripsListViewFragment";
    DatabaseHandler database;
    /**
     * Set in onAttach; the adapter's inflater, the database lookups and the toast all use it, so
     * nothing here may run before the fragment is attached.
     */
    private Context context;
    View rootView;
    ListView tripsList;
    /**
     * Overall score text from the database; onCreateView parses it as a double, so it must hold a
     * number.
     */
    String safetyScore;
    Typeface titleTypeface, regularTypeface, semiBoldTypeface,mediumTypeface;
    CustomAdapterLocation adapter = null;
    /**
     * One list shared with the adapter: loadTrips clears and refills it in place rather than
     * replacing it, so the adapter built in onCreateView keeps seeing the current rows. Header
     * rows and trip rows are mixed, so list positions are not trip indexes.
     */
    List<AlertInfo> trips = new ArrayList<AlertInfo>();
    private String paramOne;
    private String paramTwo;
    /**
     * Reset for every trip in loadTrips; it only decides which notification-counting branch runs
     * for the trip being processed.
     */
    Boolean hasChatDetails = false;
    private OnFragmentInteractionListener listener;

    TextView ridesCountView;
    TextView kmsView;
    TextView hoursView;

    SharedPreferences settings;
    SharedPreferences.Editor settingsEditor;


    public TripsListViewFragment() {
        // Required empty public constructor
    }



    /**
     * Recomputes the three summary figures from every stored trip. The distance sum is divided by
     * 1000 and shown with at most two decimals; each duration loses 11, is floored at zero, is
     * summed, and the sum is divided by 60. Example: distances 1500 and 2250 give 3.75; durations
     * 20 and 5 become 9 and 0, giving 0.15.
     */
    private void updateStats() {
        double count = 0;
        Double duration = 0.0;

        Calendar calendar = Calendar.getInstance();
        Date currTime = calendar.getTime();
        CommonMethods.writeLog(tag, "current date " + currTime);

        calendar.add(Calendar.DATE, -7);
        Date prevWeekTime = calendar.getTime();
        CommonMethods.writeLog(tag, "last week " + prevWeekTime);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);
        Date prevMonthTime = cal.getTime();
        CommonMethods.writeLog(tag, "last motnh " + prevMonthTime);

        DatabaseHandler TripDb = DatabaseHandler.getInstance(context);

        Cursor tripsCursor = TripDb.getAllTrips();
        long rides = tripsCursor.getCount();
        Double kms = 0.0;
        while (tripsCursor.moveToNext()) {

            // count is a double, so the fractions of each trip's distance are kept.
            count += Double.parseDouble(tripsCursor.getString(tripsCursor.getColumnIndex(DatabaseHandler.TRIP_DISTANCE)));
            // The adapter applies the same 11 offset with a zero floor to each row, so summary
            // hours and per-row minutes agree only while both places keep it.
            Double time = Double.parseDouble(tripsCursor.getString(tripsCursor.getColumnIndex(DatabaseHandler.TRIP_DURATION)))-11;
            time = time >= 0 ? time : 0;
            duration += time;

        }
        tripsCursor.close();

        // With no distance the formatter is skipped and "0" is shown; "##.##" never drops integer
        // digits, so 12345.678 becomes "12345.68".
        if (count != 0) {
            DecimalFormat formatter = new DecimalFormat("##.##");
            Float kmsFloat = ((float) count) / 1000;

            kmsView.setText(""+formatter.format(kmsFloat));
        } else {
            kmsView.setText("" + (long) count);
        }

        if (duration != 0) {
            Double durationHrs = duration / 60;
            DecimalFormat formatter = new DecimalFormat("##.##");
            Float durationHrsFloat = durationHrs.floatValue();

            hoursView.setText(""+ formatter.format(durationHrsFloat));
        } else {
            // Reached only when the total is exactly zero, and prints Double's text form "0.0"
            // rather than the formatter's "0".
            hoursView.setText(""+ duration );
        }

        // Every trip row counts as a ride, including trips with zero distance or duration.
        ridesCountView.setText(String.valueOf(rides));


    }

    /**
     * Rebuilds trips from the database, newest first. Because the order is descending, trips in
     * the same day bucket are contiguous, so one flag per bucket is enough to put a single header
     * before the first trip of each bucket. Each trip row gets a count of incoming calls,
     * voicemails and selected app notifications or messages, plus location names.
     */
    public void loadTrips() {
        Cursor tripCursor;

        tripCursor = database.getTripsByStartTimeDesc();
        trips.clear();
        Boolean today_header,yesterday_header,archive_header;
        today_header= yesterday_header= archive_header=false;

        // An empty cursor leaves trips empty, which onCreateView turns into the no-rides layout.
        if (tripCursor.moveToFirst()) {
            do {

                // The count restarts at zero for each trip.
                int count = 0;
                String tripId = tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_ID));
                Date date = new Date(Long.parseLong(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_START_TIME))));
                Calendar tripcal = Calendar.getInstance();
                tripcal.setTime(date);

               // A day difference of 0 is today, 1 is yesterday, and anything else falls under the
               // archive header. A header copies the fields of the trip that opened it, so the
               // adapter can label it from its start time and a tap on it opens that trip.
               if(CommonMethods.daysBetween(tripcal,Calendar.getInstance()) == 0){
                   if(!(today_header)) {
                       AlertInfo  info = new AlertInfo();
                       info.setIcon("header");
                       info.setTitle(tripId);
                       info.setActionUrl(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE)));
                       info.setSender(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_DURATION)));
                       info.setBody(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_START_TIME)));
                       trips.add(info);
                       today_header = true;
                   }
               }
                else if (CommonMethods.daysBetween(tripcal,Calendar.getInstance()) == 1){
                   if(!(yesterday_header)) {
                       AlertInfo  info = new AlertInfo();
                       info.setIcon("header");
                       info.setTitle(tripId);
                       info.setActionUrl(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE)));
                       info.setSender(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_DURATION)));
                       info.setBody(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_START_TIME)));
                       trips.add(info);
                       yesterday_header = true;
                   }
                }
                else{
                   if(!(archive_header)) {
                       AlertInfo  info = new AlertInfo();
                       info.setIcon("header");
                       info.setTitle(tripId);
                       info.setActionUrl(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE)));
                       info.setSender(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_DURATION)));
                       info.setBody(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_START_TIME)));
                       trips.add(info);
                       archive_header = true;
                   }
                }

                // The trip row itself; it is added to trips before its location names are set
                // below, which still works because the list holds this same object.
                AlertInfo info = new AlertInfo();
                info.setIcon("item");
                info.setTitle(tripId);
                info.setActionUrl(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE)));
                info.setSender(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_DURATION)));
                info.setBody(tripCursor.getString(tripCursor.getColumnIndex(DatabaseHandler.TRIP_START_TIME)));


                // From both call tables, only rows marked Incoming, compared case-insensitively,
                // add to the count.
                Cursor callDetailsCursorImportant = database.getImportantCallsForTrip(tripId);
                if (callDetailsCursorImportant.moveToFirst()) {
                    do {

                        String incomingOutgoing = callDetailsCursorImportant.getString(callDetailsCursorImportant.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                        if (incomingOutgoing.equalsIgnoreCase("Incoming"))
                            count++;

                    } while (callDetailsCursorImportant.moveToNext());
                }
                callDetailsCursorImportant.close();

                Cursor callDetailsCursorNonImportant = database.getNonImportantCallsForTrip(tripId);
                if (callDetailsCursorNonImportant.moveToFirst()) {
                    do {

                        String incomingOutgoing = callDetailsCursorNonImportant.getString(callDetailsCursorNonImportant.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                        if (incomingOutgoing.equalsIgnoreCase("Incoming"))
                            count++;

                    } while (callDetailsCursorNonImportant.moveToNext());
                }
                callDetailsCursorNonImportant.close();


                // Every voicemail row adds one, whatever its sender.
                Cursor voiceMailCursor = database.getVoicemailsForTrip(tripId);
                if (voiceMailCursor.moveToFirst()) {
                    do {
                        String sender = voiceMailCursor.getString(voiceMailCursor.getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_SENDER));
                        String voiceMailUrl = voiceMailCursor.getString(voiceMailCursor.getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_LINK));

                        String name = PhoneUtils.getInstance(context).getContactNameByNumber(sender);


                        CommonMethods.writeLog("", "name: " + name);
                        CommonMethods.writeLog("", "sender: " + sender);
                        count++;
                    } while (voiceMailCursor.moveToNext());
                }
                voiceMailCursor.close();

                // Whether the trip has any chat rows decides how messages are counted below;
                // exactly one of the two branches runs per trip.
                Cursor chatDetailsCursor = database.getChatsForTrip(tripId);
                CommonMethods.writeLog(tag, "chatDetails :" + chatDetailsCursor.moveToFirst());
                if (chatDetailsCursor.moveToFirst()) {
                    hasChatDetails = true;
                } else {
                    hasChatDetails = false;
                }
                chatDetailsCursor.close();

                if (hasChatDetails) {


                    // email notifications
                    Cursor cursorEmail = database.getNotificationsForTrip(tripId);
                    if (cursorEmail.moveToFirst()) {
                        do {
                            String appName = cursorEmail.getString(cursorEmail.getColumnIndex(DatabaseHandler.KEY_NOTIFICATION_SENDERAPP));
                            if (appName.equalsIgnoreCase("com.google.android.gm") || appName.equalsIgnoreCase("com.google.android.apps.inbox")) {
                                count++;
                            }
                        } while (cursorEmail.moveToNext());

                    }
                    cursorEmail.close();

                    HashMap activeMessageCounts = CommonMethods.getActiveMessageCounts(tripId);
                    // Only four package names are added and other keys are ignored. Example:
                    // totals of 3 for com.whatsapp and 2 for com.android.mms add 5.
                    for (String appName : (Set<String>) activeMessageCounts.keySet()) {
                        if (appName.equalsIgnoreCase("com.whatsapp")) {
                            count = count + ((HashMap<String, Integer>) activeMessageCounts).get("com.whatsapp");
                        } else if (appName.equalsIgnoreCase("com.facebook.orca")) {
                            count = count + ((HashMap<String, Integer>) activeMessageCounts).get("com.facebook.orca");
                        } else if (appName.equalsIgnoreCase("org.telegram.messenger")) {
                            count = count + ((HashMap<String, Integer>) activeMessageCounts).get("org.telegram.messenger");
                        } else if (appName.equalsIgnoreCase("com.android.mms")) {
                            count = count + ((HashMap<String, Integer>) activeMessageCounts).get("com.android.mms");
                        }
                    }
                } else {
                    // Without chats, each notification from the three messaging packages or the
                    // two mail packages adds one.
                    Cursor cursorActive = database.getNotificationsForTrip(tripId);
                    if (cursorActive.moveToFirst()) {
                        do {
                            String appName = cursorActive.getString(cursorActive.getColumnIndex(DatabaseHandler.KEY_NOTIFICATION_SENDERAPP));

                            if (appName.equalsIgnoreCase("com.whatsapp") || appName.equalsIgnoreCase("com.facebook.orca") || appName.equalsIgnoreCase("org.telegram.messenger") || appName.equalsIgnoreCase("com.google.android.gm") || appName.equalsIgnoreCase("com.google.android.apps.inbox")) {
                                count++;
                            }
                        } while (cursorActive.moveToNext());

                    }
                    cursorActive.close();

                    // any SMS in the trip counts once
                    Cursor cursorSms = database.getMessagesForTrip(tripId);
                    if (cursorSms.moveToFirst()) {
                        count++;
                    }
                    cursorSms.close();
                }

                info.setCount(count);
                trips.add(info);




                // A fresh cursor sits before its first row, so moveToNext lands on the first row
                // just as moveToFirst would. The first row that is not geocoded sets both names to
                // "NA" and ends the scan; geocoded rows put their name in soundUri when flagged as
                // start, otherwise in channelId, with later rows overwriting earlier ones. A
                // cursor with no rows also gives "NA" for both.
                Cursor speedLocCursor = database.getSpeedLocationsForTrip(tripId);
                if (speedLocCursor.moveToNext()) {
                    do {
                        String alertName = speedLocCursor.getString(speedLocCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME));
                        Boolean isGeocoded = speedLocCursor.getInt(speedLocCursor.getColumnIndex(DatabaseHandler.KEY_IS_GEOCODED))>0 ;
                        CommonMethods.writeLog(tag, "name "+alertName);
                        CommonMethods.writeLog(tag, "isGeocoded "+isGeocoded);
                        if (!isGeocoded) {
                            info.setSoundUri("NA");
                            info.setChannelId("NA");
                            break;
                        } else {
                            Boolean startLocCheck = speedLocCursor.getInt(speedLocCursor.getColumnIndex(DatabaseHandler.KEY_START_LOC))>0;
                            if (startLocCheck) {
                                info.setSoundUri(alertName);
                            } else {
                                info.setChannelId(alertName);
                            }
                        }

                    } while (speedLocCursor.moveToNext());
                }else{
                    info.setSoundUri("NA");
                    info.setChannelId("NA");
                }

                speedLocCursor.close();

            } while (tripCursor.moveToNext());
        }
        tripCursor.close();
    }

    /**
     * Does nothing while a detail fragment created here is still visible, so repeated taps do not
     * stack copies. The trip id travels under the "tripid" argument key, and the back stack entry
     * lets Back return to this list.
     */
    public void openTripDetails(String tripId) {

        if (tripDetailFragment == null || !tripDetailFragment.isVisible()) {
            tripDetailFragment = new TripDetailFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("tripid", tripId);
            tripDetailFragment.setArguments(bundle);

            fragmentTransaction.replace(R.id.fragment_container, tripDetailFragment, "tripDetailViewFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }


    /**
     * Renders trips with two row layouts chosen by the icon field, keeping view holders in each
     * view's tag.
     */
    public class CustomAdapterLocation extends BaseAdapter {
        List<AlertInfo> trips;
        private LayoutInflater inflater = null;
        /**
         * One calendar reused by every getView call and reset from the row's start time each time.
         */
        Calendar calendar;

        public CustomAdapterLocation(List<AlertInfo> trips) {


            // Depends on the outer fragment's context, so the adapter can only be built after
            // onAttach.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.trips = trips;
            calendar = Calendar.getInstance();
            CommonMethods.writeLog(tag, "inside inflator of Quick Contacts");
        }

        @Override
        public int getCount() {
            CommonMethods.writeLog(tag, "Count: " + trips.size());
            return trips.size();
        }

        @Override
        public Object getItem(int position) {
            return trips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types make ListView recycle header and trip views separately, so a recycled
         * view's tag is always the holder type that the matching cast below expects.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 1 for rows whose icon is "header"; every other row is a trip row.
            return (trips.get(position).getIcon().equals("header") ? 1 : 0);
        }


        /**
         * Builds or reuses the row view by type; each call sets the typefaces and text again,
         * since a recycled view still shows its previous row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int rowType = getItemViewType(position);
            CommonMethods.writeLog(tag, " rowType " + rowType);

            switch (rowType) {
                case 0:
                    final TripViewHolder holder;
                    // Inflates and looks up child views only when no recycled view is supplied.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.tripslistlayout, null);

                        holder = new TripViewHolder();
                        holder.timeDetails = (TextView) convertView.findViewById(R.id.timeDetails);
                        holder.safetyScoreTrip = (TextView) convertView.findViewById(R.id.safetyScore_trip);
                        holder.totalTripTime = (TextView) convertView.findViewById(R.id.totalTripTime);
                        holder.notificationCount = (TextView) convertView.findViewById(R.id.number_of_notifications);
                        holder.safetyProgressBar = (ProgressBar) convertView.findViewById(R.id.safety_progress_bar);
                        holder.driveScoreText = (TextView) convertView.findViewById(R.id.driveScoreText);
                        holder.notificationCountText = (TextView) convertView.findViewById(R.id.notificationCountText);

                        convertView.setTag(holder);
                    } else {
                        holder = (TripViewHolder) convertView.getTag();
                    }


                    holder.driveScoreText.setTypeface(regularTypeface);
                    holder.notificationCountText.setTypeface(regularTypeface);
                    holder.timeDetails.setTypeface(mediumTypeface);
                    holder.safetyScoreTrip.setTypeface(regularTypeface);
                    holder.totalTripTime.setTypeface(regularTypeface);
                    holder.notificationCount.setTypeface(regularTypeface);

                    AlertInfo info = trips.get(position);

                    // body holds the start time in milliseconds as text, as stored by loadTrips.
                    Date date = new Date(Long.parseLong(info.getBody()));
                    calendar.setTime(date);
                    String minute = String.format("%02d", calendar.get(Calendar.MINUTE));
                    // Calendar.HOUR runs from 0 to 11, and 0 is shown as 12, so 12:05 PM renders as
                    // "12:05 PM". AM_PM equals 1 for PM.
                    String hour = String.format("%02d", calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));

                    // Today and yesterday show only the clock time, for example a 14:05 start
                    // becomes "02:05 PM", since the header already names the day; older trips show
                    // a locale-dependent medium date and time.
                    if(CommonMethods.daysBetween(calendar,Calendar.getInstance()) == 0){
                        holder.timeDetails.setText(hour + ":" + minute + " " + (calendar.get(Calendar.AM_PM) == 1 ? "PM" : "AM"));
                    }else if(CommonMethods.daysBetween(calendar,Calendar.getInstance()) == 1){
                        holder.timeDetails.setText(hour + ":" + minute + " " + (calendar.get(Calendar.AM_PM) == 1 ? "PM" : "AM"));
                    }else{
                        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, //  preferred style for date
                                DateFormat.MEDIUM); //  preferred style for time.
                        holder.timeDetails.setText(""+df.format(calendar.getTime()));
                    }

                    // actionUrl carries the trip score; the fraction is dropped for both the text
                    // and the progress bar, so 87.9 shows as 87.
                    Double safetyScore = Double.valueOf(info.getActionUrl());
                    holder.notificationCount.setText(String.valueOf(info.getCount()));
                    holder.safetyScoreTrip.setText(String.valueOf((int)(double) safetyScore ));
                    holder.safetyProgressBar.setProgress((int) (double) safetyScore );

                    Double durationTime = Double.parseDouble(info.getSender());
                    // Mirrors the 11 offset used in updateStats: 25.0 gives "14.0 Min", and
                    // anything under 11 gives "0.0 Min".
                    durationTime = durationTime-11 >=0 ? durationTime-11 : 0;
                    holder.totalTripTime.setText((durationTime)+" Min");
                    break;

                case 1:
                    HeaderViewHolder holder1;
                    // Header rows get the same recycle-or-inflate handling with their own holder.
                    if (convertView == null) {
                        holder1 = new HeaderViewHolder();
                        convertView = inflater.inflate(R.layout.timeline_header, null);

                        holder1.timeLineHeading = (TextView) convertView.findViewById(R.id.timeLineHeading);
                        convertView.setTag(holder1);
                    } else {
                        holder1 = (HeaderViewHolder) convertView.getTag();
                    }

                    holder1.timeLineHeading.setTypeface(regularTypeface);

                    AlertInfo infoHeader = trips.get(position);
                    Date dateHeader = new Date(Long.parseLong(infoHeader .getBody()));
                    calendar.setTime(dateHeader);

                    // Uses the same day difference as loadTrips, so the label matches the bucket
                    // the header was created for as long as the day has not changed between
                    // loading and drawing.
                    if(CommonMethods.daysBetween(calendar,Calendar.getInstance()) == 0){
                        holder1.timeLineHeading.setText("Today");
                    }else if(CommonMethods.daysBetween(calendar,Calendar.getInstance()) == 1){
                        holder1.timeLineHeading.setText("Yesterday");
                    }else{
                        holder1.timeLineHeading.setText("Rest");
                    }
                    break;

            }
            return convertView;
        }


        class HeaderViewHolder {
            TextView timeLineHeading;

        }

        /**
         * Cached child views of a trip row, stored in the row's tag when it is first inflated.
         */
        class TripViewHolder {
            TextView timeDetails, safetyScoreTrip, totalTripTime,notificationCount;
            ProgressBar safetyProgressBar;
            TextView driveScoreText,notificationCountText;
        }
    }



    /**
     * Requires the host to implement OnFragmentInteractionListener and throws a RuntimeException
     * otherwise; the stored context is what every later method here relies on.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    /**
     * Order matters: fonts load before any view uses them, loadTrips fills trips before the
     * adapter gets the list, and the empty check at the end reads the list loadTrips built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_trips_list_view, container, false);

        titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-SemiBold.ttf");
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Medium.ttf");

        // The toolbar belongs to the host activity, not to this layout, so it is found through
        // getActivity.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolBarTitle.setTypeface(titleTypeface);
        toolBarTitle.setText("Your Rides");

        ridesCountView = (TextView) rootView.findViewById(R.id.number_of_rides);
        ridesCountView.setTypeface(regularTypeface);
        TextView  ridesCountLabelView = (TextView) rootView.findViewById(R.id.rides_label);
        ridesCountLabelView.setTypeface(regularTypeface);

        kmsView = (TextView) rootView.findViewById(R.id.number_of_kms);
        kmsView.setTypeface(regularTypeface);
        TextView  kmsLabelView = (TextView) rootView.findViewById(R.id.kms_label);
        kmsLabelView.setTypeface(regularTypeface);

        hoursView  = (TextView) rootView.findViewById(R.id.number_of_hours);
        hoursView.setTypeface(regularTypeface);
        TextView  hoursViewLabelView = (TextView) rootView.findViewById(R.id.hours_label);
        hoursViewLabelView.setTypeface(regularTypeface);

        settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        settingsEditor = settings.edit();

        database = DatabaseHandler.getInstance(context);
        safetyScore = database.getSafetyScore();
        CommonMethods.writeLog("overall safety score ", safetyScore);

        loadTrips();
        tripsList = (ListView) rootView.findViewById(R.id.tripsList);
        adapter = new CustomAdapterLocation(trips);
        tripsList.setAdapter(adapter);

        // The stored overall score is scaled by ten to a 0 to 100 value; for example 7.35 becomes
        // 73.5, which the animation, the text and the description all truncate to 73.
        Double newSafetyScore = Double.valueOf(safetyScore);
        newSafetyScore = newSafetyScore *10;

        // Animates the circular bar's progress property from 0 to the scaled score over five
        // seconds, easing in and out.
        ObjectAnimator animation = ObjectAnimator.ofInt((MyProgress) rootView.findViewById(R.id.circular_progress_bar), "progress", 0, newSafetyScore.intValue());
        animation.setDuration(5000); //in milliseconds
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.start();

        TextView safetyScorePopup = (TextView) rootView.findViewById(R.id.safety_score);
        safetyScorePopup.setTypeface(regularTypeface);
        safetyScorePopup.setText(String.valueOf((int) (double) newSafetyScore));

        TextView safetyScoreDescPopup = (TextView) rootView.findViewById(R.id.safety_score_desc);
        safetyScoreDescPopup.setText("Your driving score is " + ((int) (double) newSafetyScore) +" out of 100");
        safetyScoreDescPopup.setTypeface(regularTypeface);

        // Runs after the three summary views it writes to have been found above.
        updateStats();
        tripsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes trips directly, headers included, and a header's title is
                // the id of the newest trip under it. Without internet only a toast is shown.
                if (CommonMethods.isInternetAvailable(context)) {
                    String tripId = trips.get(position).getTitle();
                    openTripDetails(tripId);
                } else {
                    Toast.makeText(context,"You are not connected to internet, Please try again", Toast.LENGTH_LONG).show();
                }
            }
        });

        // With no trips, the no-rides message is shown and the score and facts panels are hidden.
        if (trips.size() == 0) {
            RelativeLayout showNoRidesLayout = (RelativeLayout) rootView.findViewById(R.id.noRidesLayout);
            showNoRidesLayout.setVisibility(View.VISIBLE);
            RelativeLayout hideprogressbarlayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
            hideprogressbarlayout.setVisibility(View.GONE);
            RelativeLayout factsLayout = (RelativeLayout) rootView.findViewById(R.id.facts_layout);
            factsLayout.setVisibility(View.GONE);

            TextView noRidesHeader = (TextView) rootView.findViewById(R.id.popup_header_noRides);
            noRidesHeader.setTypeface(semiBoldTypeface);
            TextView noRidesText = (TextView) rootView.findViewById(R.id.noRidesMsg);
            noRidesText.setTypeface(semiBoldTypeface);

        }
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity once the fragment is detached.
        listener = null;
    }


    /**
     * Has no methods; it only marks which activities may host this fragment, as onAttach enforces.
     */
    public interface OnFragmentInteractionListener {

    }
}
