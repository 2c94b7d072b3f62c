/*
 * Hosts the drive-mode screen as a three-page ViewPager: call page, drive-mode page in the middle,
 * and map page. It relays each LocationSample passed to updateUI into all three pages, and
 * switches to a summary fragment when the sample's key is "Final Stop". One shared instance lives
 * in a static field: getInstance creates it on demand, newInstance reuses it and replaces its
 * arguments, and onDestroy clears it. When the arguments say no driving decision was taken,
 * onCreateView shows a bottom dialog saying how long ago the trip started; its yes and no buttons
 * broadcast DRIVING_DECISION_TAKEN or STOP_FORWARDING.
 */
package co.calvirio.drivesafe.overlay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.events.LocationSample;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MasterDriveModeFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, DriveMode.FragmentInteractionListener {

    public static String mapFragmentTag = "map_fragment";
    public static String callFragmentTag = "call_fragment";
    public static String driveModeTag = "drive_mode";

    Context context;
    View rootView;
    /**
     * Static, so getViewPager can reach the pager of whichever instance last created its view. It
     * is assigned in onCreateView and nulled in onDestroy, so callers can get null.
     */
    private static ViewPager viewPager;
    Dialog dialog;
    /**
     * Set only by getInstance and cleared in onDestroy while it still points at that fragment.
     */
    private static MasterDriveModeFragment instance;

    DriveModePagerAdapter pagerAdapter;

    MapFragment mapFragment;
    CallFragment callFragment;
    DriveMode driveModeFragment;
    private static String TAG = "MasterDriveModeFragment";
    /**
     * Together with stage and status, holds the values of the last sample seen by updateUI. They
     * are passed to SummaryScreenFragment and the onCreate analytics call, and start as "day", 0
     * and "".
     */
    String timeOfDay = "day";
    String status = "";
    int stage = 0;
    String tripId;
    SharedPreferences settings;
    /**
     * Read from the argument key "drivingDecisiontaken" (lowercase t), the same spelling
     * newInstance writes; a mismatch would always read false and show the dialog.
     */
    boolean drivingDecisionTaken;

    /**
     * Returns null until getInstance or newInstance has run, and again after onDestroy.
     */
    public static MasterDriveModeFragment getExistingInstance(){
        return instance;
    }

    /**
     * Does not build a new fragment when one exists: it sets fresh arguments on the shared
     * instance, so the trip id and flag take effect the next time its view is created.
     */
    public static MasterDriveModeFragment newInstance(String tripID,boolean drivingDecisionTaken) {

        Bundle args = new Bundle();
        args.putString("tripId", tripID);
        args.putBoolean("drivingDecisiontaken",drivingDecisionTaken);
        MasterDriveModeFragment fragment = MasterDriveModeFragment.getInstance();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Synchronised on the class, the same lock onDestroy takes before clearing the field, so
     * creation and clearing cannot interleave.
     */
    public static synchronized MasterDriveModeFragment getInstance() {
        if (instance == null) {
            CommonMethods.writeLog(TAG, "getInstance");
            instance = new MasterDriveModeFragment();
        }
        return instance;
    }

    public static ViewPager getViewPager() {
        return viewPager;
    }

    public MasterDriveModeFragment() {
        CommonMethods.writeLog(TAG, "cunstructor");
    }

    /**
     * The page count is fixed at 3, so setFragments must be given at least three fragments or
     * getItem throws IndexOutOfBoundsException. Before setFragments runs, the list is empty.
     */
    public static class DriveModePagerAdapter extends FragmentPagerAdapter {

        private static int PAGE_COUNT = 3;
        private List<Fragment> fragments = new ArrayList<>();
        private Fragment currentFragment;

        public DriveModePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * When the data set changes, only the page last made primary in setPrimaryItem keeps its
         * position; every other page is reported as POSITION_NONE, so the pager removes and
         * re-adds it.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object == currentFragment)
                return POSITION_UNCHANGED;
            else
                return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentFragment = (Fragment) object;
        }
    }

    /**
     * Relies on settings and context being set first; onCreateView assigns settings just before
     * calling this. The fonts are loaded from assets on every call.
     */
    private void showDrivingDecisionDialog() {
        Typeface montSemiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        Typeface worksansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        Typeface montRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");

        dialog = new Dialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.drivingdecisiondialog, null);
        TextView topic = (TextView)dialogView.findViewById(R.id.topic);
        topic.setTypeface(montSemiBoldFont);
        TextView driveStart = (TextView)dialogView.findViewById(R.id.driveStart);
        driveStart.setTypeface(worksansRegular);
        // With no stored start time the default 0 is the epoch, so the text becomes a very large
        // hours count.
        Date startDate = new Date(settings.getLong("current_trip_start_time",0));
        CommonMethods.writeLog(TAG,"startDate"+startDate);
        Date now = new Date();
        Long timeDiff = minutesBetween(startDate,now);
        CommonMethods.writeLog(TAG,"timeDiff"+timeDiff);
        // Thresholds apply to minutesBetween's result, which already includes the added minute.
        // Trip start 3 min 59 s ago gives 4, shown as "a few mins back"; 4 min 30 s ago gives 5,
        // shown as "5 minutes ago".
        if(timeDiff < 60){
            if(timeDiff < 5)
                driveStart.setText("a few mins back");
            else
            driveStart.setText(timeDiff+" minutes ago");
        }
        else{
            // Integer division truncates: 119 gives "1 hour ago" and 150 gives "2 hours ago".
            timeDiff = timeDiff/60;
            if(timeDiff == 1)
            driveStart.setText(timeDiff+" hour ago");
            else
            driveStart.setText(timeDiff+" hours ago");
        }
        Button yesButton = (Button) dialogView.findViewById(R.id.yes);
        yesButton.setOnClickListener(this);
        yesButton.setTypeface(montRegular);
        Button noButton = (Button) dialogView.findViewById(R.id.no);
        noButton.setOnClickListener(this);
        noButton.setTypeface(montRegular);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to come before setContentView, because Android rejects window
        // features requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.show();
        // Gravity and layout are applied after show so the dialog sits at the bottom at full width
        // with content height.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        CommonMethods.writeLog(TAG,"showDrivingDecisionDialog : end");

    }

    /**
     * Whole days are counted, and one minute is added on top of the truncated minutes. For
     * example, 90 s gives 0*60 + 1 + 1 = 2, 0 ms gives 1, and 25 h gives 1440 + 60 + 0 + 1 = 1501.
     * If either date is null the result is 0.
     */
    public long minutesBetween(Date startDate, Date endDate) {
        long startTime;
        long endTime;
        long difference;
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        if((startDate != null) && (endDate != null)) {
            startTime = startDate.getTime();
            endTime = endDate.getTime();
            difference = endTime - startTime;
            long elapsedDays = difference / daysInMilli;
            difference = difference % daysInMilli;
            long elapsedHours = difference / hoursInMilli;
            difference = difference % hoursInMilli;
            long elapsedMinutes = difference / minutesInMilli;
            difference = difference % minutesInMilli;
            long elapsedSeconds = difference / secondsInMilli;

            System.out.printf(
                    "%d days, %d hours, %d minutes, %d seconds%n",
                    elapsedDays,
                    elapsedHours, elapsedMinutes, elapsedSeconds);
            // Negative spans truncate toward zero in each division, so an end 90 s before the
            // start gives -1 + 1 = 0.
            return elapsedDays*24*60 + elapsedHours*60 + elapsedMinutes + 1;
        }
        return 0;
    }


    /**
     * Needs onCreateView to have run, since it calls the three page fragments directly. Each page
     * gets the sample's label, count and key, and the map also gets the location. The fields are
     * stored before the "Final Stop" check so the summary receives this sample's values.
     */
    public void updateUI(LocationSample locationSamplePoint) {
        CommonMethods.writeLog(TAG, " updateUI : start");
        callFragment.setTripDetails(locationSamplePoint.label, locationSamplePoint.count, locationSamplePoint.key);
        driveModeFragment.updateState(locationSamplePoint.label, locationSamplePoint.count, locationSamplePoint.key);
        mapFragment.updateSpeedState(locationSamplePoint.label, locationSamplePoint.count, locationSamplePoint.key, locationSamplePoint.location);
        timeOfDay = locationSamplePoint.label;
        stage = locationSamplePoint.count;
        status = locationSamplePoint.key;
        // The key match ignores case. The dialog is dismissed, the summary replaces this fragment
        // in super_fragment_continer, and USE_SUMMARY_INSTANCE is broadcast.
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state.
        if (locationSamplePoint.key.equalsIgnoreCase("Final Stop")) {
           CommonMethods.writeLog(TAG, "pushing summary screen");
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            SummaryScreenFragment summaryScreenFragment = SummaryScreenFragment.newInstance(status, stage, timeOfDay, tripId);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.super_fragment_continer, summaryScreenFragment).commitAllowingStateLoss();
            Intent intent = new Intent("USE_SUMMARY_INSTANCE");
            context.sendBroadcast(intent);

        }
    }

    /**
     * Does nothing before onCreateView and after onDestroy, when the drive-mode page is null.
     */
    public void refreshDriveMode() {
        if (driveModeFragment != null) {
            driveModeFragment.speakImportantCalls();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonMethods.writeLog(TAG, "onActivityCreated");
         // The tracker must exist before onResume uses it; the lifecycle runs onActivityCreated
         // first.
         tracker = ((ApplicationClass)getActivity().getApplication()).getTracker();
    }

    @Override
    public void onAttach(Context context) {
        CommonMethods.writeLog(TAG, "onAttach");
        super.onAttach(context);
        // Kept until onDestroy; the dialog, preferences and broadcasts all use it.
        this.context = context;
    }

    /**
     * Only the dialog's yes and no buttons are registered here; any other id falls through the
     * switch unhandled. "No" also logs an analytics event and finishes the host activity after
     * broadcasting.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.yes:
                CommonMethods.writeLog(TAG,"User is Driving");
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                intent = new Intent("DRIVING_DECISION_TAKEN");
                context.sendBroadcast(intent);
                break;

            case R.id.no:
                CommonMethods.writeLog(TAG,"User is not Driving");
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                CommonMethods.logAnalyticsEvent(context, "Drive Mode Exited Manually");
                intent = new Intent("STOP_FORWARDING");
                context.sendBroadcast(intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a reused instance, stage and status still hold the previous sample's values; on a new
        // one they are 0 and "".
        CommonMethods.logDriveAnalytics(context, "MasterDriveModeFragment", "oncreate", String.valueOf(stage), status, "", "MasterDriveModeFragment created");
        CommonMethods.writeLog(TAG, "oncreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_overlay2, container, false);
        // Arguments are read every time the view is created, so the latest newInstance call
        // decides the trip id and whether the dialog appears.
        if (getArguments() != null) {
            tripId = getArguments().getString("tripId");
            drivingDecisionTaken = getArguments().getBoolean("drivingDecisiontaken");
            CommonMethods.writeLog(TAG,"drivingDecisiontaken = "+drivingDecisionTaken);
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.vpPager);
        viewPager.setPageMargin(0);
        viewPager.setPageMarginDrawable(R.color.tw__transparent);
        viewPager.setOnPageChangeListener(this);
        // A limit of 3 keeps all three pages alive instead of letting the pager destroy pages that
        // scroll out of range.
        viewPager.setOffscreenPageLimit(3);


        // New page fragments are made for each view. The list order fixes their positions (0 call,
        // 1 drive mode, 2 map); setCurrentItem(1) opens on drive mode, and onPageSelected's 2
        // means the map.
        callFragment = CallFragment.newInstance("call", "Page # 2");
        driveModeFragment = DriveMode.newInstance("drive_mode", "Page # 1");
        mapFragment = MapFragment.newInstance("map", "Page # 3");
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new DriveModePagerAdapter(getChildFragmentManager());

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(callFragment);
        fragmentList.add(driveModeFragment);
        fragmentList.add(mapFragment);

        pagerAdapter.setFragments(fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);
        // Must be assigned before showDrivingDecisionDialog, which reads the trip start time from
        // it.
        settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (!drivingDecisionTaken) {
            showDrivingDecisionDialog();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonMethods.writeLog(TAG, "MasterDriveModeFragment : onDestroy");
        context = null;
        callFragment = null;
        driveModeFragment = null;
        mapFragment = null;
        viewPager = null;
        // Clears the shared instance only when it is this object, so a newer instance stored in
        // the field is left alone.
        synchronized (MasterDriveModeFragment.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CommonMethods.writeLog(TAG, "onDestroyView");
        // Dismissed with the view so the dialog does not outlive it; nulling it lets the null
        // checks elsewhere skip it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CommonMethods.writeLog(TAG, "MasterDriveModeFragment : onDetach");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Ignore unused
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Ignore unused
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the map page (position 2) calls clear on it.
        if (position == 2) {
            mapFragment.clear();
        }
    }

    @Override
    public void onPause() {
        CommonMethods.writeLog(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        CommonMethods.writeLog(TAG, "MasterDriveModeFragment : Fragment");
        // Sends a screen-view hit under a fixed screen name each time the fragment resumes.
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("MasterDriveModeFragment~MasterDriveModeFragment");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        super.onResume();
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
     * Assigned in onActivityCreated and used in onResume.
     */
    Tracker tracker;
}
