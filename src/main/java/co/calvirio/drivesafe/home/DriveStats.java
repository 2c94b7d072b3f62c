/*
 * Shows a driving summary screen: a safety score and its change passed in as arguments, plus
 * distance, time and call totals for the last 7 days, the last 30 days and all time. onCreateView
 * builds the stats map and finds the two call buttons before calling loadStats, because loadStats
 * writes into both. loadStats reads trip and call cursors from DatabaseHandler and stores nine
 * long totals in the map. CustomAdapter then turns those totals into three list rows. onResume
 * reports a screen view through the tracker that onCreate gets from the application.
 */
package co.calvirio.drivesafe.home;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.utils.CommonMethods;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DriveStats extends Fragment {
    /**
     * Set in onAttach and used later by loadStats and the CustomAdapter constructor, so both need
     * the fragment to be attached first.
     */
    private Context context;
    Button importantCallsButton, totalCallsButton;
    /**
     * Maps each KEY_* constant to a whole-number total; loadStats is the only writer and
     * CustomAdapter.getView the only reader.
     */
    private HashMap<String, Long> stats;
    private static String KEY_TOTAL_TIME="total_time",KEY_TOTAL_DISTANCE="total_distance", KEY_TOTAL_CALLS="total_calls", KEY_MONTH_TIME="total_time_month",KEY_MONTH_DISTANCE="total_distance_month",
            KEY_MONTH_CALLS="total_calls_month", KEY_WEEK_TIME="total_time_week",KEY_WEEK_DISTANCE="total_distance_week", KEY_WEEK_CALLS="total_calls_week";
    private String tag="DriveStats";
   com.google.android.gms.analytics.Tracker tracker;

	@Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The cast assumes the host application is an ApplicationClass; the tracker it returns is
        // only used in onResume.
        ApplicationClass application = (ApplicationClass) getActivity().getApplication();
        tracker = application.getTracker();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.drive_stats, container, false);
        // The caller must supply these arguments; with Bundle defaults, a missing score reads as
        // 0.0 and a missing color as 0.
        Bundle args = getArguments();
        double mSafetyRating = args.getDouble("Overall_safety_score");
        double change = args.getDouble("week_safety_score");
        int color= args.getInt("text_color");
        stats= new HashMap<>();
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        TextView heading=(TextView)view.findViewById(R.id.overall_stats);
        TextView overall_safety_score=(TextView)view.findViewById(R.id.overall_safety_score);
        TextView overall_decrese_score=(TextView)view.findViewById(R.id.overall_decreased_score);
        TextView thisweek=(TextView)view.findViewById(R.id.imp_calls_this_week);
        TextView outOf=(TextView)view.findViewById(R.id.out_of);
        TextView impcallDesc=(TextView)view.findViewById(R.id.imp_call_desc);
        TextView driveStats=(TextView)view.findViewById(R.id.detailed_stats);
        TextView thisWeek=(TextView)view.findViewById(R.id.thisWeek);
        TextView thisMonth=(TextView)view.findViewById(R.id.thisMonth);
        TextView all=(TextView)view.findViewById(R.id.all);

        importantCallsButton=(Button)view.findViewById(R.id.imp_calls_count);
        totalCallsButton=(Button)view.findViewById(R.id.imp_calls_total_count);

        // String.valueOf prints the raw double, so a score of 7.5 shows as "7.5" with no rounding.
        overall_safety_score.setText(String.valueOf(mSafetyRating));
        overall_decrese_score.setText(String.valueOf(change));
        overall_decrese_score.setTextColor(color);
        // The arrow is swapped only when the color is exactly #42AC77; any other color keeps the
        // arrow image set in the layout.
        if(color==Color.parseColor("#42AC77")){
        	ImageView upArrow = (ImageView) view.findViewById(R.id.imageView6);
        	upArrow.setBackgroundResource(R.mipmap.increased);
        }

        // ------------- Load data
        loadStats();
        // The adapter is attached after loadStats so that getCount sees a filled map and reports
        // three rows instead of zero.
        ListView driveStats_ListView=(ListView)view.findViewById(R.id.drive_statistics);
        CustomAdapter customAdapter=new CustomAdapter();
        driveStats_ListView.setAdapter(customAdapter);
        //---define  fonts for UI elements
        heading.setTypeface(font);
        overall_safety_score.setTypeface(font);
        overall_decrese_score.setTypeface(font);
        thisweek.setTypeface(font);
        impcallDesc.setTypeface(font);
        driveStats.setTypeface(font);
        thisWeek.setTypeface(font);
        thisMonth.setTypeface(font);
        driveStats.setTypeface(font);
        all.setTypeface(font);
        importantCallsButton.setTypeface(font);
        totalCallsButton.setTypeface(font);

        // This reaches into the host activity's layout, so that activity must have a toolbar
        // containing a toolbar_title view.
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        TextView toolbarText=(TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarText.setText("Drive Stats");
		return view;
	}

    /**
     * Scans every trip and every call once and sorts each into three windows: the last 7 days, the
     * last 30 days, and all time. The bounds are taken from the moment this runs.
     */
    private void loadStats() {
        double total_distance=0, total_time=0, this_month_distance=0, this_month_time=0, this_week_distance=0,this_week_time=0;
        long total_calls=0, this_month_calls=0, this_week_calls=0;
        // currentDate is read before calendar.add changes the same instance, so the week window
        // runs from now minus 7 days up to now.
        Calendar calendar=Calendar.getInstance();
        Date currentDate=calendar.getTime();
        CommonMethods.writeLog(tag, "current date "+currentDate);
        calendar.add(Calendar.DATE, -7);
        Date lastWeekDate=calendar.getTime();
        CommonMethods.writeLog(tag, "last week "+lastWeekDate);
        // A second Calendar keeps the 30-day bound relative to now; reusing the first one would
        // have placed it 37 days back.
        Calendar calender=Calendar.getInstance();
        calender.add(Calendar.DATE, -30);
        Date lastMontDate=calender.getTime();
        CommonMethods.writeLog(tag, "last motnh "+lastMontDate);

        Cursor tripData = DatabaseHandler.getInstance(context).getAllTrips();

        if (tripData.moveToFirst()) {
            do {

            	String dateOfTrip=tripData.getString(tripData.getColumnIndex(DatabaseHandler.TRIP_START_TIME));
            	// TRIP_START_TIME is parsed as epoch milliseconds; unlike the call loop below, a
            	// parse failure here is not caught.
            	Date tripStartDate= new Date(Long.parseLong(dateOfTrip));

                if(isInRange(tripStartDate, lastWeekDate, currentDate)){
                	// Sums are kept as doubles, so fractions are kept until the totals are stored
                	// as long values.
                	this_week_time+=Double.parseDouble(tripData.getString(tripData.getColumnIndex(DatabaseHandler.TRIP_DURATION)));
                	this_week_distance+=Double.parseDouble(tripData.getString(tripData.getColumnIndex(DatabaseHandler.TRIP_DISTANCE)));                	
                }
                // The windows overlap, so a trip 3 days old is added to both the week sums and the
                // month sums.
                if(isInRange(tripStartDate, lastMontDate, currentDate)){
                	this_month_time+=Double.parseDouble(tripData.getString(tripData.getColumnIndex(DatabaseHandler.TRIP_DURATION)));
                	this_month_distance+=Double.parseDouble(tripData.getString(tripData.getColumnIndex(DatabaseHandler.TRIP_DISTANCE)));
                }
                // All-time totals take every trip, including trips outside both windows and trips
                // dated after currentDate.
                total_distance+=Double.parseDouble(tripData.getString(tripData.getColumnIndex(DatabaseHandler.TRIP_DISTANCE)));
                total_time+=Double.parseDouble(tripData.getString(tripData.getColumnIndex(DatabaseHandler.TRIP_DURATION)));
            } while (tripData.moveToNext());
        }
        tripData.close();
        // The cast truncates toward zero, so a week distance of 1234.9 is stored as 1234.
        stats.put(KEY_WEEK_DISTANCE, (long) this_week_distance);
        stats.put(KEY_WEEK_TIME, (long) this_week_time);
        stats.put(KEY_MONTH_DISTANCE,(long) this_month_distance);
        stats.put(KEY_MONTH_TIME, (long) this_month_time);

        Cursor allCalls = DatabaseHandler.getInstance(context).getAllCallDetails();
        CommonMethods.writeLog(tag, "total calls "+allCalls.getCount());

        // The total-calls button shows every call row with no date filter, and the important-calls
        // button below shows the row count of getImportantCalls.
        totalCallsButton.setText(""+allCalls.getCount());
        
        // This cursor is only used for its row count and is closed once the loop ends.
        Cursor callsList = DatabaseHandler.getInstance(context).getImportantCalls();
        CommonMethods.writeLog(tag, "imp calls "+callsList.getCount());
        importantCallsButton.setText(""+callsList.getCount());
        // allCalls has not been moved yet; getCount does not move the cursor, so moveToNext starts
        // at the first row and visits every row.
        while(allCalls.moveToNext()) {
        	String dateOfCall =allCalls.getString(allCalls.getColumnIndex(DatabaseHandler.CALL_TIME));
        	CommonMethods.writeLog(tag, "dateOfCall "+dateOfCall);
        	// call_time holds epoch milliseconds (DatabaseHandler.saveCallDetails).
        	Date date;
			try {
				date = new Date(Long.parseLong(dateOfCall));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// A row whose time cannot be parsed is left out of the week and month counts but
				// still counts toward the total, which comes from getCount.
				continue;
			}
        	Calendar call = Calendar.getInstance();
        	call.setTime(date);
            if(isInRange(date, lastWeekDate, currentDate))
                this_week_calls++;
            if(isInRange(date, lastMontDate, currentDate))
                this_month_calls++;
        }
        callsList.close();
        stats.put(KEY_WEEK_CALLS, this_week_calls);
        stats.put(KEY_MONTH_CALLS, this_month_calls);
        stats.put(KEY_TOTAL_CALLS, (long) allCalls.getCount());
        stats.put(KEY_TOTAL_DISTANCE, (long) total_distance);
        stats.put(KEY_TOTAL_TIME, (long) total_time);
        // allCalls is closed last because its count is still read for the total above.
        allCalls.close();
        
    }

    /**
     * Both bounds are inclusive: a trip at exactly now minus 7 days, or at exactly now, counts as
     * in range.
     */
    boolean isInRange(Date date, Date lastDate, Date currentDate) {
	   if ((date.getTime()>=lastDate.getTime()) && date.getTime()<=currentDate.getTime())
	      return true;

	    return false;
	}
	
	/**
	 * An inner class so that it can read the fragment's stats map, context and tag. Row 0 shows
	 * distance, row 1 shows time and row 2 shows calls, each split into columns for this month,
	 * this week and all time.
	 */
	public class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * Built when the adapter is constructed, so getActivity must be non-null at that point, as
         * it is inside onCreateView.
         */
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        /**
         * Scratch fields that getView overwrites for each row; they hold no state between calls.
         */
        long totalTime, totalDistance,totalCalls,monthTime,monthDistance,monthCalls,weekTime,weekDistance,weekCalls;
        public CustomAdapter() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CommonMethods.writeLog(tag, "inflater");
        }

        @Override
        public int getCount() {
            //returns total item in the list
            return stats.isEmpty()?0:3;
        }
        
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are; every text view is reset below, so stale
            // values from another position are overwritten.
            if(convertView==null) {
                convertView = inflater.inflate(R.layout.drive_stats_list_item, null);
            }
                TextView text=(TextView)convertView.findViewById(R.id.heading);
                text.setTypeface(font);
                TextView thisMonth=(TextView)convertView.findViewById(R.id.thisMonth);
                thisMonth.setTypeface(font);
                TextView thisWeek=(TextView)convertView.findViewById(R.id.thisWeek);
                thisWeek.setTypeface(font);
                TextView all=(TextView)convertView.findViewById(R.id.all);
                all.setTypeface(font);
                if(position==0){
                    // Unboxing the stored Long requires loadStats to have put this key; getCount
                    // returning 3 only when the map is non-empty relies on that.
                    totalDistance= stats.get(KEY_TOTAL_DISTANCE);
                    monthDistance = stats.get(KEY_MONTH_DISTANCE);
                    weekDistance = stats.get(KEY_WEEK_DISTANCE);

                	text.setText("Distance( km )");
                    if(monthDistance!=0){
                    	// The stored distance is divided by 1000 for the km heading and formatted
                    	// to at most two decimals: 1500 shows as "1.5" and 2000 as "2".
                    	float km=monthDistance/1000f;
                        DecimalFormat dec = new DecimalFormat("##.##");
                    	thisMonth.setText(""+dec.format(km));
                    }else{
                    	// A zero total skips formatting and prints the long directly, giving "0".
                    	thisMonth.setText(""+monthDistance);
                    }
                    if(weekDistance!=0){
                    	float km=weekDistance/1000f;
                        DecimalFormat dec = new DecimalFormat("##.##");
                    	thisWeek.setText(""+dec.format(km));
                    }else{
                    	thisWeek.setText(""+weekDistance);
                    }
                    if(totalDistance!=0){
                    	float km=totalDistance/1000f;
                        DecimalFormat dec = new DecimalFormat("##.##");
                    	all.setText(""+dec.format(km));
                    }else{
                    	all.setText(""+totalDistance);
                    }
                }
                else if(position==1){
                    totalTime = stats.get(KEY_TOTAL_TIME);
                    monthTime = stats.get(KEY_MONTH_TIME);
                    weekTime = stats.get(KEY_WEEK_TIME);
					text.setText("Time( Hrs )");
                    if (monthTime!=0) {
                        // The stored time is divided by 60 for the hours heading: 90 shows as
                        // "1.5" and 120 as "2".
                        float monthHrs=monthTime/60f;
                        DecimalFormat dec = new DecimalFormat("##.##");
                        thisMonth.setText(""+dec.format(monthHrs));
                    }
                    else {
                        thisMonth.setText(""+monthTime);
                    }
                    if (weekTime!=0) {
                        float weekHrs=weekTime/60f;
                        DecimalFormat dec = new DecimalFormat("##.##");
                        thisWeek.setText(""+dec.format(weekHrs));
                    }
                    else {
                        thisWeek.setText(""+weekTime);
                    }
                    if (totalTime!=0) {
                        float totalHrs=totalTime/60f;
                        DecimalFormat dec = new DecimalFormat("##.##");
                        all.setText(""+dec.format(totalHrs));
                    }
                    else {
                        all.setText(""+totalTime);
                    }
                } else if(position==2){
                    // Call counts are shown as raw integers, with no unit conversion.
                    totalCalls = stats.get(KEY_TOTAL_CALLS);
                    monthCalls = stats.get(KEY_MONTH_CALLS);
                    weekCalls = stats.get(KEY_WEEK_CALLS);
					text.setText("Calls");
                    thisMonth.setText(""+monthCalls);
                    thisWeek.setText(""+weekCalls);
                    all.setText(""+totalCalls);
                }
            return convertView;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen sends another screen view and logs
        // another analytics event.
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("DriveStats~DriveStats");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        CommonMethods.logAnalyticsEvent(context,"DriveStats");

    }
}
