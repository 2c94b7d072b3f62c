/*
 * Builds the home screen: the last trip's summary, the overall and weekly safety scores, account
 * status and prompts to finish setup. onCreateView reads the "UserInfo" preferences (tutorial
 * flag, country, last trip id) and binds every view. It then picks tripId, fills the start and end
 * location texts from the trip's speed locations, and finally calls loadSummary, which depends on
 * tripDatabase, tripId, country and the bound views all being set first. onClick routes taps to
 * replacement fragments, info dialogs or system settings screens; settings screens are launched
 * with request code 101, and onActivityResult answers that code by rebuilding the fragment.
 * onResume may show an accessibility reminder popup anchored under accessibilityLayout.
 */
package co.calvirio.drivesafe.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.adapter.HeaderRow;
import co.calvirio.drivesafe.adapter.SummaryListAdapter;
import co.calvirio.drivesafe.adapter.SummaryListItem;
import co.calvirio.drivesafe.adapter.SummaryRow;
import co.calvirio.drivesafe.overlay.SummaryScreen;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is itself the click listener for its views, the reminder popup and both dialog
 * buttons, so onClick tells them apart only by view ID.
 */
public class HomeScreenFragment extends Fragment implements View.OnClickListener {

    /**
     * Preference key in "UserInfo"; when it holds true, onResume may show the accessibility
     * reminder popup. It is not final, so it can be reassigned.
     */
    public static String SHOW_POPUP_PREF = "show_popup";
    /**
     * Static, so the count is shared by every instance and survives restartHomeFragment for as
     * long as the process lives; it grows by one each time the trip details screen is opened.
     */
    private static int detailsOpenCount=0;

    TextView viewDetailsView;
    TextView driveStatsView;
    TextView knowMoreView;
    TextView safetyTipsView;
    ListView notificationsList;
    LinearLayout emptyLayout;
    LinearLayout lastRideSummaryLayout;
    LinearLayout overallSummaryLayout;
    LinearLayout accountLayout;
    LinearLayout tryDriveModeLayout;
    LinearLayout accessibilityLayout;
    LinearLayout enableNotifListenerLayout;
    TextView emptySafetyScoreView;
    TextView emptyDescriptionView;
    TextView accountTypeUsView;
    LinearLayout linearLayout4;
    LinearLayout linearLayoutUs;
    Tracker analyticsTracker;
    AccountFragment infoFragment;
    View rootView;
    private Context context;
    TextView summaryHeading;
    TextView summaryHeadingNoRide;
    TextView safetyScoreDesc;
    TextView safetyScoreView;
    TextView notifDescView;
    TextView activeNotifsView;
    TextView startLocDescView;
    TextView endLocDescView;
    ImageButton startLocButton;
    ImageButton endLocButton;
    TextView overallStatsView;
    TextView overallSafetyScoreView;
    TextView overallSafetyScoreDescView;
    TextView overallDecreasedScoreView;
    TextView thisWeekView;
    TextView accountView;
    TextView serviceType1DescView;
    TextView serviceType2DescView;
    TextView serviceType2DescSwitchView;
    TextView validityTextView;
    TextView accountTypeView;
    TextView validityReadOnlyTextView;
    /**
     * Stays null until onCreateView fetches the singleton, so loadSummary and determineGeography
     * only work after onCreateView has run.
     */
    DatabaseHandler tripDatabase = null;
    /**
     * "NA" means no trip has been chosen yet. onCreateView replaces it with the saved last trip or
     * the newest trip; when neither exists, the queries run with "NA" itself.
     */
    String tripId = "NA";
    private String logTag = HomeScreenFragment.class.getSimpleName();
    Boolean tutorialComplete = false;
    /**
     * Starts false. When true, onCreateView hides the accessibility layout and onResume skips the
     * reminder popup.
     */
    Boolean chatbotEnabled = false;

    /**
     * Remains null until the reminder is first built. onResume only shows it while it is null, and
     * dismissing it does not reset it, so each fragment instance shows the reminder at most once.
     */
    PopupWindow reminderPopup = null;
    /**
     * Defaults to "in" and is overwritten from preferences in onCreateView. loadSummary compares
     * it case-insensitively with "us" to choose which account block to fill, and
     * determineGeography may overwrite it for this instance only.
     */
    private String country = "in";
    /**
     * Rebuilt on each loadSummary call: a header row first, followed by one row per call and one
     * aggregate row per message source.
     */
    List<SummaryRow> summaryItems = new ArrayList<>();


    boolean pendingFlag = false;

    /**
     * Held in fields so the "enable" button handlers in onClick can dismiss whichever dialog is
     * open before leaving for settings.
     */
    Dialog accessibilityDialog=null;
    Dialog notifListenerDialog=null;


    /**
     * Returns the view's bounds in absolute screen pixels, or null when v is null or
     * getLocationOnScreen throws. For example, a 200x50 view at (40, 300) gives Rect(40, 300, 240,
     * 350).
     */
    public static Rect getViewRect(View v) {
        Rect rect = null;
  /* Get the location on screen of the given View object */
        int[] screenLoc = new int[2];
        if (null != v) {
            try {
                // Fills screenLoc with the view's top-left x and y on the whole screen, not
                // relative to its parent.
                v.getLocationOnScreen(screenLoc);
            } catch (NullPointerException e) {
                return rect;
            }

  /* Finally save the location in a Rect object */
            rect = new Rect();
            rect.left = screenLoc[0];
            rect.top = screenLoc[1];
            rect.right = rect.left + v.getWidth();
            rect.bottom = rect.top + v.getHeight();
        }

        return rect;
    }



    /**
     * The work is posted to the root view's queue so it runs after layout; before layout,
     * accessibilityLayout has no position or size to anchor the popup. If the fragment has no view
     * yet, nothing is shown.
     */
    private void showAccessibilityReminder()
    {
        if(getView()!=null)
        {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    CommonMethods.writeLog(logTag, "getview not null");
                    // Only the bottom edge of the accessibility layout is used, as the popup's
                    // vertical offset.
                    Rect rect = getViewRect(accessibilityLayout);
                    View popupView = LayoutInflater.from(context).inflate(R.layout.accecibility_reminder, null);
                    reminderPopup = new PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Making the popup outside-touchable and giving it a background drawable
                    // together let a touch outside the popup dismiss it.
                    reminderPopup.setOutsideTouchable(true);
                    reminderPopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.acc_reminder, null));
                    // With TOP gravity, y is measured from the top of the window, so the popup
                    // overlaps the anchor's bottom by 10 pixels. For example, a bottom edge at 620
                    // places the popup at y 610, centred horizontally.
                    reminderPopup.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.bottom - 10);
                    // A tap on the popup reaches onClick, whose reminder case dismisses the popup
                    // and falls through to open the accessibility dialog.
                    popupView.setOnClickListener(HomeScreenFragment.this);
                }
            });
        }
    }

    /**
     * Fills the trip summary, notification count, weekly score change and account block from
     * tripDatabase. It reads tripId and country and writes to views bound in onCreateView, so it
     * has to run after those are set.
     */
    public void loadSummary() {

        // Each counter stays 0 when its cursor has no rows, and the matching list item is then
        // skipped.
        int overall_safety_score = 0, emailCount = 0, whatsappCount = 0, messageCount = 0, fbCount = 0, impCallCount = 0, nonimpCallCount = 0, telegramCount = 0;
        CommonMethods.writeLog(logTag, "tripid: " + tripId);

        // Clearing first keeps a repeated call from adding the same rows twice.
        summaryItems.clear();

        Cursor tripInfoCursor = tripDatabase.getTripById(tripId);
        // A row for tripId shows the last-ride and overall layouts; with no row, only the
        // empty-state layout is visible.
        if (tripInfoCursor.moveToFirst()) {
            String safetyScorePrefernce = tripInfoCursor.getString(tripInfoCursor.getColumnIndex(DatabaseHandler.KEY_SAFETY_SCORE));
            if (safetyScorePrefernce == null) {
                // A null score column is treated as 0, so parseInt gets a number and the display
                // reads 0.0.
                safetyScorePrefernce = "0";
            }
            // The score is stored as an integer ten times the shown value: "73" displays as 7.3.
            overall_safety_score = Integer.parseInt(safetyScorePrefernce);
            emptyLayout.setVisibility(View.GONE);
            lastRideSummaryLayout.setVisibility(View.VISIBLE);
            overallSummaryLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            lastRideSummaryLayout.setVisibility(View.GONE);
            overallSummaryLayout.setVisibility(View.GONE);
        }
        tripInfoCursor.close();

        if (tripDatabase.getTripCount() >= 4) {
            CommonMethods.writeLog(logTag, "display overall safety score");
        } else {
            CommonMethods.writeLog(logTag, "do not display overall safety score");
        }


        ImageView safetyScoreLogo = (ImageView) rootView.findViewById(R.id.tripSafetyScoreLogo);

        double safetyScore = (double) overall_safety_score / 10;
        safetyScoreView.setText("" + safetyScore);
        // At 7.0 or above the trip logo is replaced; below that, the logo from the layout stays.
        if (safetyScore >= 7.0) {
            safetyScoreLogo.setImageResource(R.mipmap.shield_green);
        }


        // The overall score string is displayed exactly as the database returns it, and the logo
        // is only considered once the string has been parsed.
        String overall_safety_score_str = tripDatabase.getSafetyScore();
        ImageView overallSafetyScoreLogo = (ImageView) rootView.findViewById(R.id.overallSafetyScoreLogo);


        overallSafetyScoreView.setText(overall_safety_score_str);


        // The string is parsed only when it is non-null and not empty according to
        // StringUtils.isEmpty. A value below 7.0 switches the overall logo; otherwise the layout's
        // logo stays.
        if (((overall_safety_score_str != null)
                || (overall_safety_score_str != "")
                || (overall_safety_score_str != " "))
                && !StringUtils.isEmpty(overall_safety_score_str)
                && overall_safety_score_str != null) {
            double safety_score = Double.parseDouble(overall_safety_score_str);

            if (safety_score < 7.0) {
                overallSafetyScoreLogo.setImageResource(R.mipmap.shield_red);
            }

        }

        // important and non-important incoming calls for the trip
        Cursor impCallsCursor = tripDatabase.getImportantCallsForTrip(tripId);
        if (impCallsCursor.moveToFirst()) {

            // The count covers every row the query returns, including outgoing ones. Only rows
            // marked "Incoming" become list items, so the count can be larger than the number of
            // items.
            impCallCount = impCallsCursor.getCount();
            do {
                String phone_no = impCallsCursor.getString(impCallsCursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                // Each phone number is looked up among the contacts so the list item can show a
                // name next to the number.
                String contact_name = PhoneUtils.getInstance(getActivity()).getContactNameByNumber(phone_no);

                String calltype = impCallsCursor.getString(impCallsCursor.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                // The direction column is compared case-insensitively, and only "Incoming" rows
                // are listed.
                if (calltype.equalsIgnoreCase("Incoming")) {
                    summaryItems.add(new SummaryListItem(SummaryListAdapter.IMPORTANT_CALLS_TYPE,
                            contact_name,
                            phone_no,
                            context,false,"day"));
                }
            }
            while (impCallsCursor.moveToNext());
        }

        impCallsCursor.close();

        Cursor nonImpCallsCursor = tripDatabase.getNonImportantCallsForTrip(tripId);
        if (nonImpCallsCursor.moveToFirst()) {
            // Same rule as for important calls: the count includes every returned row, but only
            // incoming rows are listed.
            nonimpCallCount = nonImpCallsCursor.getCount();

            do {
                String phone_no = nonImpCallsCursor.getString(nonImpCallsCursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                String contact_name = PhoneUtils.getInstance(getActivity()).getContactNameByNumber(phone_no);

                String calltype = nonImpCallsCursor.getString(nonImpCallsCursor.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));
                if (calltype.equalsIgnoreCase("Incoming")) {
                    summaryItems.add(new SummaryListItem(SummaryListAdapter.UNIMPORTANT_CALLS_TYPE,
                            contact_name,
                            phone_no,
                            context,false,"day"));
                }
            }
            while (nonImpCallsCursor.moveToNext());
        }
        nonImpCallsCursor.close();


        // number of messages for the trip
        HeaderRow messagesHeaderRow = new HeaderRow(SummaryListAdapter.NOTIFICATIONS_TYPE);
        // The header is always the first item. The checks further down treat a list size of 1 as
        // "nothing else was added" and subtract 1 from the size for the displayed count.
        summaryItems.add(messagesHeaderRow);

        Cursor messagesCursor = tripDatabase.getMessagesForTrip(tripId);
        if (messagesCursor.moveToFirst()) {
            // Only the row count is used; the message rows themselves are never read.
            messageCount = messagesCursor.getCount();
        }
        messagesCursor.close();
        // All messages are folded into one aggregate item, not one item per message.
        if (messageCount > 0) {
            summaryItems.add(new SummaryListItem(SummaryListAdapter.TEXT_MESSAGE_TYPE,
                    messageCount + " messages",
                    "",
                    context,false,"day"));
        }

        // notifications for the trip, counted per sender app
        Cursor notificationsCursor = tripDatabase.getNotificationsForTrip(tripId);
        if (notificationsCursor.moveToFirst()) {
            do {
                // Notifications are classified by sender package name against fixed strings. Two
                // packages both feed the email counter, and a package matching none of them is not
                // counted anywhere.
                String notification_source = notificationsCursor.getString(notificationsCursor.getColumnIndex(DatabaseHandler.KEY_NOTIFICATION_SENDERAPP));
                if (notification_source.equalsIgnoreCase("com.whatsapp")) {
                    whatsappCount += 1;
                } else if ((notification_source.equalsIgnoreCase("com.google.android.gm")) ||
                        (notification_source.equalsIgnoreCase("com.google.android.apps.inbox"))) {
                    emailCount += 1;
                } else if (notification_source.equalsIgnoreCase("com.facebook.orca")) {
                    fbCount += 1;
                } else if (notification_source.equalsIgnoreCase("org.telegram.messenger")) {
                    telegramCount += 1;
                }
            }
            while (notificationsCursor.moveToNext());
        }
        notificationsCursor.close();
        // Each source with a nonzero count gets one aggregate item, added in this order: email,
        // then the three messaging sources.
        if (emailCount > 0) {
            summaryItems.add(new SummaryListItem(SummaryListAdapter.EMAIL_TYPE,
                    emailCount + " notifications",
                    "",
                    context,false,"day"));
        }
        if (whatsappCount > 0) {
            summaryItems.add(new SummaryListItem(SummaryListAdapter.WHATSAPP_TYPE,
                    whatsappCount + " messages",
                    "",
                    context,false,"day"));
        }

        if (fbCount > 0) {
            summaryItems.add(new SummaryListItem(SummaryListAdapter.FACEBOOK_TYPE,
                    fbCount + " notifications",
                    "",
                    context,false,"day"));
        }

        if (telegramCount > 0) {
            summaryItems.add(new SummaryListItem(SummaryListAdapter.TELEGRAM_TYPE,
                    telegramCount + " messages",
                    "",
                    SummaryScreen.currentActivity,false,"day"));
        }

        CommonMethods.writeLog(logTag, "emailcount.size: " + emailCount);
        CommonMethods.writeLog(logTag, "whatsappcount.size: " + whatsappCount);
        CommonMethods.writeLog(logTag, "fbcount.size: " + fbCount);
        CommonMethods.writeLog(logTag, "telegramcount.size: " + telegramCount);

        CommonMethods.writeLog(logTag, "messagecount.size: " + messageCount);
        CommonMethods.writeLog(logTag, "impCallCount.size: " + impCallCount);
        CommonMethods.writeLog(logTag, "nonimpCallCount.size: " + nonimpCallCount);
        CommonMethods.writeLog(logTag, "items.size: " + summaryItems.size());

        // When only the header is present, a "No Notifications" placeholder is added and the count
        // shows 0. Otherwise the count is items, not events: 2 incoming calls plus 3 messages give
        // header + 2 + 1 = 4 items, so 3 is shown.
        if (summaryItems.size() == 1) {
            //means it has just the heading

            summaryItems.add(new SummaryListItem(SummaryListAdapter.TEXT_MESSAGE_TYPE,
                    "No Notifications",
                    "",
                    context,false,"day"));

            activeNotifsView.setText(String.valueOf(0));
        } else {
            activeNotifsView.setText(String.valueOf(summaryItems.size() - 1));
        }

        String weekSafetyScoreStr = tripDatabase.getWeekSafetyScore();
        // Null, empty and single-space values all become "0.0", so valueOf gets a number.
        if (weekSafetyScoreStr==null || weekSafetyScoreStr.equalsIgnoreCase("") ||  weekSafetyScoreStr.equalsIgnoreCase(" ")) {
            weekSafetyScoreStr = "0.0";

        }
        double weekSafetyScore = Double.valueOf(weekSafetyScoreStr);
        TextView overallDecreasedScore = (TextView) rootView.findViewById(R.id.overall_decreased_score);
        ImageView statusImage = (ImageView) rootView.findViewById(R.id.imageView6);
        // At exactly zero, the increased icon and one fixed color are used and the raw value is
        // shown as "0.0".
        if(weekSafetyScore==0){
            statusImage.setBackgroundResource(R.mipmap.increased);
            overallDecreasedScore.setTextColor(Color.parseColor("#42AC77"));
            overallDecreasedScore.setText(String.valueOf(weekSafetyScore));
        }else {
            // A negative change is flipped to positive and gets the increased icon and color; a
            // positive change keeps the layout's icon and color. In both cases only the magnitude
            // is displayed.
            if (weekSafetyScore < 0) {
                weekSafetyScore = -1 * weekSafetyScore;
                statusImage.setBackgroundResource(R.mipmap.increased);
                overallDecreasedScore.setTextColor(Color.parseColor("#42AC77"));
            }
            // The change is divided by 10 and formatted with "##.#": 25 shows "2.5", 20 shows "2"
            // because the pattern drops a trailing zero, and 3 shows "0.3". DecimalFormat uses the
            // locale's decimal separator, which onClick undoes when it reads this text back.
            double normalizedScoreTemp = weekSafetyScore / 10;
            overallDecreasedScore.setText(String.valueOf(new DecimalFormat("##.#").format(normalizedScoreTemp)));
            CommonMethods.writeLog(logTag, "normalizedScore " + normalizedScoreTemp);
        }
        // In the US branch, "monthly", "Trial" and "Free" are matched case-insensitively, and
        // every other plan value is displayed as "Annual".
        if(country.equalsIgnoreCase("us")){
            String plan = tripDatabase.getStripePlan();
            CommonMethods.writeLog(logTag, "Plan: " + plan);
            if(plan.equalsIgnoreCase("monthly")){
                accountTypeUsView.setText("Monthly");
            }
            else if(plan.equalsIgnoreCase("Trial")){
                accountTypeUsView.setText("Trial");
            }
            else if(plan.equalsIgnoreCase("Free")){
                accountTypeUsView.setText("Free Plan");
            }
            else {
                accountTypeUsView.setText("Annual");
            }
        }
        else {
            long validTill = tripDatabase.getPremiumValidTill();
            int daysLeft = tripDatabase.getPremiumDaysLeft();
            Date tempValidDate = new Date(validTill);
            Calendar calendar = Calendar.getInstance();
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(tempValidDate);
            // With days left: under 10 uses a warning color, and 1 or fewer replaces the count
            // with "Upgrade"; 10 or more uses another color. For example, 5 shows "5 days" in the
            // warning color. Zero or fewer switches the block to the free account.
            if (daysLeft > 0) {
                validityTextView.setText(daysLeft + " days");
                accountTypeView.setText("Premium");
                validityReadOnlyTextView.setVisibility(View.VISIBLE);
                if (daysLeft < 10) {
                    validityTextView.setTextColor(Color.parseColor("#DC4A38"));
                    if (daysLeft <= 1) {
                        validityTextView.setText("Upgrade");
                    }
                } else {
                    validityTextView.setTextColor(Color.parseColor("#42AC77"));
                }

            } else {
                accountTypeView.setText("Free");
                validityTextView.setText("Upgrade to Premimum services");
                validityTextView.setTextColor(Color.parseColor("#DC4A38"));
                validityReadOnlyTextView.setVisibility(View.GONE);

            }
        }
    }


    /**
     * The host activity hands payment results here. They reach only the AccountFragment most
     * recently opened from this instance; if none was opened, the result is dropped.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {

        CommonMethods.writeLog(logTag, "onActivityResultFromActivity");
        if (infoFragment != null)
            infoFragment.handlePaymentResult(requestCode, resultCode, data);

    }

    /**
     * Swaps in a fresh instance without adding to the back stack, so onCreateView runs again and
     * every view is reloaded from preferences and the database.
     */
    public void restartHomeFragment() {

        HomeScreenFragment homeScreenFragment = new HomeScreenFragment();
        FragmentTransaction fragmentTransaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, homeScreenFragment);
        fragmentTransaction.commit();
    }

    /**
     * Needs fine or coarse location permission and an internet connection. It reverse-geocodes the
     * last known location and, for each address, sets this.country from the country code and looks
     * up an IVR number for the region and paid status. The country it sets lives only in this
     * instance and is not written to preferences.
     */
    public void determineGeography() {

        // The method returns only when neither location permission has been granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            CommonMethods.writeLog(logTag, "Inside determine geography");

            if (CommonMethods.isInternetAvailable(getActivity())) {
                // This local variable hides the country field and is only logged; only the
                // this.country assignments below change the field.
                String country = getActivity().getResources().getConfiguration().locale.getDisplayCountry();
                CommonMethods.writeLog(logTag, "Country : " + country);
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // Only a cached fix is read and no update is requested, so the result can be null.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                CommonMethods.writeLog(logTag, "location Tower " + location);
                if (location == null) {
                    // the GPS provider needs fine location; with coarse alone there is no location
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        return;
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    CommonMethods.writeLog(logTag, "location Tower " + location);
                    if (location == null)
                        return;
                }
                Geocoder gcd = new Geocoder(getActivity());
                List<Address> addresses;
                try {
                    // reverse-geocodes the location fetched above
                    addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses == null) {
                        return;
                    }
                    for (Address address : addresses) {
                        CommonMethods.writeLog(logTag, "Address: " + address.toString());
                        CommonMethods.writeLog(logTag, "AddLine 1:" + address.getAddressLine(0));
                        CommonMethods.writeLog(logTag, "AddLine 2:" + address.getAddressLine(1));
                        CommonMethods.writeLog(logTag, "AddLine 3:" + address.getAddressLine(2));
                        CommonMethods.writeLog(logTag, "AddLine 4:" + address.getAddressLine(3));

                        CommonMethods.writeLog(logTag, "getAdminArea:" + address.getAdminArea());
                        CommonMethods.writeLog(logTag, "getCountryCode:" + address.getCountryCode());
                        CommonMethods.writeLog(logTag, "getCountryName:" + address.getCountryName());
                        CommonMethods.writeLog(logTag, "getFeatureName:" + address.getFeatureName());
                        CommonMethods.writeLog(logTag, "getPostalCode:" + address.getPostalCode());
                        CommonMethods.writeLog(logTag, "getPremises:" + address.getPremises());
                        CommonMethods.writeLog(logTag, "getSubAdminArea:" + address.getSubAdminArea());
                        CommonMethods.writeLog(logTag, "getSubLocality:" + address.getSubLocality());
                        CommonMethods.writeLog(logTag, "getThoroughfare:" + address.getThoroughfare());
                        String state = address.getAdminArea();
                        String countryCode = address.getCountryCode();
                        boolean isPaid = tripDatabase.isPrimaryPaid();
                        CommonMethods.writeLog(logTag, "account type " + isPaid);
                        // Both the admin area and the country code are required, otherwise the
                        // method returns. For a US code, the state is replaced with "USA" so the
                        // lookup uses a country-wide key; other codes keep the admin area and
                        // leave country unchanged.
                        if (state != null && countryCode != null) {
                            if (countryCode.equalsIgnoreCase("IN")) {
                                CommonMethods.writeLog(logTag, "Indian User");
                                this.country = "IN";
                            } else if (countryCode.equalsIgnoreCase("US") || countryCode.equalsIgnoreCase("USA")) {
                                CommonMethods.writeLog(logTag, "USA User");
                                state = "USA";
                                this.country = "USA";
                            }
                            // The looked-up number is only logged here.
                            String number = tripDatabase.getIvrNumber(state, isPaid);
                            CommonMethods.writeLog(logTag, "Number: " + number);
                        } else {
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 101 is the code onClick uses when launching the notification-listener and
        // accessibility settings. Any result code for it rebuilds the fragment, so the setup
        // prompts are evaluated again.
        if (requestCode == 101) {
            CommonMethods.writeLog(logTag, "onactivityresult : code 101");
            restartHomeFragment();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for inflating, dialogs, fonts and analytics; it is set here, before
        // onCreate and onCreateView run.
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        // Several IDs share one case through fall-through, so the tapped layout and its text link
        // lead to the same screen.
        switch (view.getId()) {

            case R.id.lastRideSummaryLayout:
            case R.id.view_details:
                // Geography is worked out synchronously before the navigation below.
                determineGeography();
                Bundle summaryDetailsBundle = new Bundle();
                // The details screen receives the current tripId under "trip_id". Adding to the
                // back stack lets Back return to the home screen.
                summaryDetailsBundle.putString("trip_id", tripId);
                SummaryFragment summaryFragment = new SummaryFragment();
                summaryFragment.setArguments(summaryDetailsBundle);
                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, summaryFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                detailsOpenCount+=1;
                break;

            // Every account entry point stores its AccountFragment in infoFragment, so
            // forwardActivityResult can pass payment results on to it.
            case R.id.validityText: {
                infoFragment = new AccountFragment();
                FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, infoFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }

            case R.id.know_more:
            case R.id.accountLayout:

                infoFragment = new AccountFragment();
                FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, infoFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.enable_notif_listener_layout:
                Typeface lato;
                lato = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
                notifListenerDialog = new Dialog(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View notificatioListenerInfo = inflater.inflate(R.layout.notificatio_listener_info, null);
                ViewGroup container = (ViewGroup) notificatioListenerInfo.findViewById(R.id.notif_listner);
                // The font is applied only to direct TextView children of the container; nested
                // text views keep their own font.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child instanceof TextView) {
                        TextView textView = (TextView) child;
                        textView.setTypeface(lato);
                    }
                }
                Button button = (Button) notificatioListenerInfo.findViewById(R.id.enable);
                button.setOnClickListener(this);
                // A transparent window background lets the inflated layout's own background and
                // shape show through.
                notifListenerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                notifListenerDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                notifListenerDialog.setContentView(notificatioListenerInfo);
                notifListenerDialog.show();
                break;

            case R.id.enable:
                if(notifListenerDialog!=null){
                    notifListenerDialog.dismiss();
                }
                Intent notificationIntent=new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                // The settings screen is launched only if some activity resolves the intent;
                // otherwise the tap just closes the dialog. Returning with code 101 rebuilds the
                // fragment and checks the listener again.
                if(notificationIntent.resolveActivity(context.getPackageManager())!=null)startActivityForResult(notificationIntent, 101);
                break;

            case R.id.enable_accessibility:
                if(accessibilityDialog!=null){
                    accessibilityDialog.dismiss();
                }
                // Same pattern as the listener button: the dialog closes, and the accessibility
                // settings open with code 101 only when some activity can handle them.
                Intent accIntent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                if(accIntent.resolveActivity(context.getPackageManager())!=null) {
                    CommonMethods.writeLog(logTag,"Intent is resolved");
                    startActivityForResult(accIntent, 101);
                }

                break;

            // The reminder case logs and then falls through into the accessibility case, so
            // tapping the popup and tapping the layout both dismiss any popup and open the same
            // dialog.
            case R.id.accecibility_reminder:
                CommonMethods.writeLog(logTag,"accecibility_reminder");
            case R.id.accessibility_layout:
                if(reminderPopup!=null){
                    CommonMethods.writeLog(logTag,"dismissing popup");
                    reminderPopup.dismiss();
                }
                Typeface lato1 = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
                accessibilityDialog = new Dialog(context);
                LayoutInflater inflater1 = LayoutInflater.from(context);
                View accesibilityInfo = inflater1.inflate(R.layout.accesibility_info, null);
                ViewGroup container1 = (ViewGroup) accesibilityInfo.findViewById(R.id.accesibility);
                for (int i = 0; i < container1.getChildCount(); i++) {
                    View child = container1.getChildAt(i);
                    if (child instanceof TextView) {
                        TextView textView = (TextView) child;
                        textView.setTypeface(lato1);
                    }
                }
                Button button1 = (Button) accesibilityInfo.findViewById(R.id.enable_accessibility);
                button1.setOnClickListener(this);
                accessibilityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                accessibilityDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                accessibilityDialog.setContentView(accesibilityInfo);
                accessibilityDialog.show();
                break;

            case R.id.overAllSummaryLayout:
            case R.id.drive_stats:

                DriveStats driveStats = new DriveStats();
                Bundle bundle = new Bundle();
                CommonMethods.writeLog(logTag, "SafetyScore " + overallSafetyScoreView.getText());
                // A null or blank overall score is sent as 0.0, so parseDouble only sees displayed
                // numbers.
                if ((overallSafetyScoreView.getText() == null)
                        || (overallSafetyScoreView.getText().toString().trim().isEmpty())) {
                    bundle.putDouble("Overall_safety_score", 0.0);
                } else {
                    bundle.putDouble("Overall_safety_score", Double.parseDouble(overallSafetyScoreView.getText().toString()));
                }
                // The weekly text came from DecimalFormat, which may use a comma; swapping it for
                // a dot lets parseDouble read "2,5" as 2.5. The text color is sent as well, so
                // DriveStats can reflect the same up or down state.
                bundle.putDouble("week_safety_score", Double.parseDouble(overallDecreasedScoreView.getText().toString().replace(',', '.')));
                bundle.putInt("text_color", overallDecreasedScoreView.getCurrentTextColor());
                driveStats.setArguments(bundle);
                FragmentTransaction fragmentTransaction1 =

                        getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.fragment_container, driveStats);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
                break;

            case R.id.emptysafetyscore:
                // The empty-state view sends a broadcast with the action "START_STOP" instead of
                // opening a screen.
                Intent it = new Intent("START_STOP");
                getActivity().sendBroadcast(it);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is fetched once here; onCreate runs before onResume, which uses it.
        analyticsTracker = ((ApplicationClass) getActivity().getApplication()).getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences preferences = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        CommonMethods.writeLog(logTag, "is chatbot enabled" + chatbotEnabled);
        tutorialComplete = preferences.getBoolean("tutorialComplete", false);
        CommonMethods.writeLog("Tag", " tut comp outside " + tutorialComplete);
        // The saved flag wins. Only while it is false is the "TutorialComplete" argument read, and
        // once that argument is true it is persisted, so later arguments are ignored.
        if (getArguments() != null && tutorialComplete == false) {
            tutorialComplete = getArguments().getBoolean("TutorialComplete");
            CommonMethods.writeLog("Tag", " tut comp getargs " + tutorialComplete);
            if (tutorialComplete == true) {
                CommonMethods.writeLog(logTag, "tutorialcomplete inside");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("tutorialComplete", tutorialComplete);
                editor.apply();
                editor.commit();

            }
        }
        CommonMethods.writeLog(logTag, "tutorial complete" + tutorialComplete);
        // The layout is inflated without attaching it; the fragment manager adds the returned view
        // to the container.
        rootView =
                inflater.inflate(R.layout.homescreenfragment, container, false);


        Typeface lato = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        Typeface latoBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        viewDetailsView = (TextView) rootView.findViewById(R.id.view_details);
        viewDetailsView.setOnClickListener(this);
        viewDetailsView.setTypeface(latoBold);

        driveStatsView = (TextView) rootView.findViewById(R.id.drive_stats);
        driveStatsView.setOnClickListener(this);
        driveStatsView.setTypeface(latoBold);

        knowMoreView = (TextView) rootView.findViewById(R.id.know_more);
        knowMoreView.setOnClickListener(this);
        knowMoreView.setTypeface(latoBold);

        safetyTipsView = (TextView) rootView.findViewById(R.id.safety_tips);
        safetyTipsView.setOnClickListener(this);
        safetyTipsView.setTypeface(latoBold);

        emptySafetyScoreView = (TextView) rootView.findViewById(R.id.emptysafetyscore);
        emptySafetyScoreView.setOnClickListener(this);
        emptySafetyScoreView.setTypeface(lato);

        emptyDescriptionView = (TextView) rootView.findViewById(R.id.emptydescription);
        emptyDescriptionView.setTypeface(lato);

        startLocButton = (ImageButton) rootView.findViewById(R.id.start_loc);
        endLocButton = (ImageButton) rootView.findViewById(R.id.endLoc);


        summaryHeading = (TextView) rootView.findViewById(R.id.summary_heading);
        summaryHeadingNoRide = (TextView) rootView.findViewById(R.id.summary_heading_no_ride);
        safetyScoreDesc = (TextView) rootView.findViewById(R.id.safety_score_desc);
        safetyScoreView = (TextView) rootView.findViewById(R.id.safety_score);
        notifDescView = (TextView) rootView.findViewById(R.id.notif_desc);
        activeNotifsView = (TextView) rootView.findViewById(R.id.active_notifs);
        startLocDescView = (TextView) rootView.findViewById(R.id.start_loc_desc);
        endLocDescView = (TextView) rootView.findViewById(R.id.end_loc_desc);
        overallStatsView = (TextView) rootView.findViewById(R.id.overall_stats);
        overallSafetyScoreView = (TextView) rootView.findViewById(R.id.overall_safety_score);
        overallSafetyScoreDescView = (TextView) rootView.findViewById(R.id.overall_safety_score_desc);
        overallDecreasedScoreView = (TextView) rootView.findViewById(R.id.overall_decreased_score);
        thisWeekView = (TextView) rootView.findViewById(R.id.thisWeek);
        accountView = (TextView) rootView.findViewById(R.id.account);
        serviceType1DescView = (TextView) rootView.findViewById(R.id.service_type_1_desc);
        serviceType2DescView = (TextView) rootView.findViewById(R.id.service_type_2_desc);
        serviceType2DescSwitchView = (TextView) rootView.findViewById(R.id.service_type_2_desc_switch);
        validityTextView = (TextView) rootView.findViewById(R.id.validityText);
        accountTypeView = (TextView) rootView.findViewById(R.id.accountype);
        accountTypeUsView = (TextView) rootView.findViewById(R.id.accountypeUS);
        TextView type = (TextView) rootView.findViewById(R.id.type);
        validityReadOnlyTextView = (TextView) rootView.findViewById(R.id.validityReadOnlyText);

        validityTextView.setOnClickListener(this);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
        lastRideSummaryLayout = (LinearLayout) rootView.findViewById(R.id.lastRideSummaryLayout);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.accountLayout);
        overallSummaryLayout = (LinearLayout) rootView.findViewById(R.id.overAllSummaryLayout);
        tryDriveModeLayout = (LinearLayout) rootView.findViewById(R.id.try_drivemode_layout);
        accessibilityLayout = (LinearLayout) rootView.findViewById(R.id.accessibility_layout);
        enableNotifListenerLayout = (LinearLayout) rootView.findViewById(R.id.enable_notif_listener_layout);


        if (tutorialComplete == true)
            tryDriveModeLayout.setVisibility(View.GONE);
        if (chatbotEnabled == true)
            accessibilityLayout.setVisibility(View.GONE);
        // The prompt is made visible only when the app's package is missing from the enabled
        // notification listeners; otherwise the layout's default visibility stays.
        if ((NotificationManagerCompat.getEnabledListenerPackages(context) != null)) {
            if (!NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
                enableNotifListenerLayout.setVisibility(View.VISIBLE);
            }

        }
        lastRideSummaryLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        overallSummaryLayout.setOnClickListener(this);
        tryDriveModeLayout.setOnClickListener(this);
        accessibilityLayout.setOnClickListener(this);
        enableNotifListenerLayout.setOnClickListener(this);
        summaryHeading.setTypeface(lato);
        summaryHeadingNoRide.setTypeface(lato);
        safetyScoreDesc.setTypeface(lato);
        safetyScoreView.setTypeface(lato);
        notifDescView.setTypeface(lato);
        activeNotifsView.setTypeface(lato);
        startLocDescView.setTypeface(latoBold);
        endLocDescView.setTypeface(latoBold);
        overallStatsView.setTypeface(lato);
        overallDecreasedScoreView.setTypeface(lato);
        overallSafetyScoreView.setTypeface(lato);
        overallSafetyScoreDescView.setTypeface(lato);
        thisWeekView.setTypeface(lato);
        accountView.setTypeface(lato);
        serviceType2DescView.setTypeface(lato);
        serviceType2DescSwitchView.setTypeface(lato);
        accountTypeView.setTypeface(lato);
        type.setTypeface(lato);
        validityTextView.setTypeface(lato);


        // The home entry in the drawer header is highlighted while this screen is shown, and
        // onDestroyView clears the highlight.
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        headerView.findViewById(R.id.home).setBackgroundResource(R.color.translucent_white);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Calvirio");


        TextView tryDriveMode = (TextView) rootView.findViewById(R.id.try_drive_mode);
        TextView enableAccessibility = (TextView) rootView.findViewById(R.id.enable_accessibility);
        TextView notifListener = (TextView) rootView.findViewById(R.id.notif_enable);

        tryDriveMode.setTypeface(lato);
        enableAccessibility.setTypeface(lato);
        notifListener.setTypeface(lato);


        linearLayout4 = (LinearLayout) rootView.findViewById(R.id.linearLayout4);
        linearLayoutUs = (LinearLayout) rootView.findViewById(R.id.linearLayoutUS);
        // The country preference, defaulting to "in", decides which account block is visible;
        // loadSummary reuses the same value to decide which block to fill.
        country = preferences.getString("COUNTRY", "in");
        if (country.equalsIgnoreCase("us")) {
            linearLayout4.setVisibility(View.GONE);
            linearLayoutUs.setVisibility(View.VISIBLE);

        }
        else {
            linearLayout4.setVisibility(View.VISIBLE);
            linearLayoutUs.setVisibility(View.GONE);
        }
        // The database is fetched here because trip selection and loadSummary below both need it.
        tripDatabase = DatabaseHandler.getInstance(getActivity());

        notificationsList = (ListView) rootView.findViewById(R.id.notifications_home_screen);




        CommonMethods.writeLog(logTag, "tripid: " + tripId);
        // A saved last trip id takes priority. Only if none is saved is the newest trip by start
        // time used, and with no trips tripId stays "NA".
        String lastTrip = preferences.getString("LAST_TRIP_ID", "NA");
        if (lastTrip.equalsIgnoreCase("NA")) {
            CommonMethods.writeLog(logTag, "lastTrip: " + lastTrip);
        } else {
            CommonMethods.writeLog(logTag, "lastTrip: " + lastTrip);
            tripId = lastTrip;
        }
        if (tripId.equalsIgnoreCase("NA")) {
            Cursor tripTimeCursor = tripDatabase.getTripsByStartTimeDesc();
            if (tripTimeCursor.moveToFirst()) {
                tripId = tripTimeCursor.getString(tripTimeCursor.getColumnIndex(DatabaseHandler.TRIP_ID));
            }
            tripTimeCursor.close();
        }

        Cursor speedLocCursor = tripDatabase.getSpeedLocationsForTrip(tripId);
        // moveToNext from the initial position moves to the first row. Geocoded rows set the start
        // or end text, and later rows overwrite earlier ones, so the last start row and last end
        // row win. The first non-geocoded row sets both texts to "NA" and stops the loop.
        if (speedLocCursor.moveToNext()) {

            do {
                String speedLocName = speedLocCursor.getString(speedLocCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME));
                Boolean isGeocoded = speedLocCursor.getInt(speedLocCursor.getColumnIndex(DatabaseHandler.KEY_IS_GEOCODED)) > 0;
                CommonMethods.writeLog(logTag, "name " + speedLocName);
                CommonMethods.writeLog(logTag, "isGeocoded " + isGeocoded);

                if (isGeocoded == false) {
                    startLocDescView.setText("NA");
                    endLocDescView.setText("NA");
                    break;
                } else {
                    Boolean isFavorite = false;
                    // The whole user-defined location list is scanned for an exact name match on
                    // every geocoded row. A match only sets the favourite icon; nothing resets it
                    // for later rows.
                    Cursor userDefinedLocationsCursor = tripDatabase.getUserDefinedLocations();
                    while (userDefinedLocationsCursor.moveToNext()) {
                        String userDefLoc = userDefinedLocationsCursor.getString(userDefinedLocationsCursor.getColumnIndex(DatabaseHandler.KEY_SPEED_LOC_NAME));
                        if (userDefLoc.equals(speedLocName)) {
                            isFavorite = true;
                            break;
                        }
                    }
                    userDefinedLocationsCursor.close();
                    int startLoc = speedLocCursor.getInt(speedLocCursor.getColumnIndex(DatabaseHandler.KEY_START_LOC));
                    boolean isStartLoc = startLoc > 0;
                    if (isStartLoc == true) {
                        startLocDescView.setText(speedLocName);
                        if (isFavorite) {
                            startLocButton.setBackgroundResource(R.mipmap.location_favourite);
                        }
                    } else {

                        endLocDescView.setText(speedLocName);
                        if (isFavorite) {
                            endLocButton.setBackgroundResource(R.mipmap.location_favourite);
                        }
                    }

                }

            } while (speedLocCursor.moveToNext());


        } else {

            startLocDescView.setText("NA");
            endLocDescView.setText("NA");
        }
        speedLocCursor.close();

        CommonMethods.writeLog(logTag, tripId);
        // Called only after tripId is resolved, so the summary describes the same trip as the
        // location texts.
        loadSummary();


        return rootView;

    }

    @Override
    public void onDestroyView() {
        CommonMethods.writeLog(logTag, "OnDestroy HS");
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);

        View headerView = navigationView.getHeaderView(0);
        // A resource ID of 0 removes the highlight set in onCreateView.
        headerView.findViewById(R.id.home).setBackgroundResource(0);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        CommonMethods.writeLog(logTag, "onResume : HomeScreenFrgment : start");

        super.onResume();
        SharedPreferences userInfoPreference = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        // A missing key counts as false, so the popup stays off until the preference is set.
        boolean showPopup = userInfoPreference.getBoolean(SHOW_POPUP_PREF,false);
        CommonMethods.writeLog(logTag,"showPopup "+showPopup);

        // A screen-view hit is sent and an analytics event is logged on every resume, not only on
        // first creation.
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.setScreenName("HomeScreenFrag~HomeScreenFrag");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        CommonMethods.logAnalyticsEvent(context, "HomeScreenFrag");

        // The popup needs the preference set, chatbotEnabled false, and no popup built yet by this
        // instance.
        if(showPopup && !chatbotEnabled && reminderPopup==null) showAccessibilityReminder();

        CommonMethods.writeLog(logTag, "onResume : HomeScreenFrgment : end");

    }

    @Override
    public void onStart() {
        super.onStart();
        // reportActivityStart here and reportActivityStop in onStop are paired, so Google
        // Analytics records the host activity's visible period while this fragment is started.
        GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(context).reportActivityStop(getActivity());
    }
}
