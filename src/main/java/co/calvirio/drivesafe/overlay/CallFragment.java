/*
 * Shows a drive-mode call screen with a grid of speed-dial contacts read from the database and a
 * button that opens the phone dialer. onAttach stores the context. onCreateView inflates the
 * layout, applies the wallpaper, reads the user's country and wires the dialer button.
 * onActivityCreated fetches the analytics tracker that onResume later uses. onStart reloads the
 * contacts into a list shared with CallAdapter, which always draws six cells. Whether the dialer
 * button opens the dialer depends on the trip speed, the stop status and the country.
 */
package co.calvirio.drivesafe.overlay;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.FormField;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CallFragment extends Fragment implements View.OnClickListener {
    /**
     * Trip state filled by setTripDetails. With the defaults of "" and 0, the speed check in
     * onClick lets the dialer open.
     */
    String stopStatus = "";
    int speed = 0;
    String tripName;
    private String tag = "CallFragment";
    /**
     * Both filled in onCreate from the "param1" and "param2" arguments that newInstance stores.
     */
    private String firstArg;
    private String secondArg;
    private DialSource listener;
    Tracker tracker;
    Typeface titleFont;
    Typeface bodyFont;
    View rootView;
    SharedPreferences userPrefs;
    RelativeLayout contactContainer;
    GridView contactGrid;
    ImageButton dialerButton;
    LinearLayout gridLayout;
    /**
     * The same list instance is handed to CallAdapter, so clearing and refilling it here changes
     * what the adapter reads.
     */
    List<FormField> contacts = new ArrayList<>();
    /**
     * Overwritten in onCreateView from the "COUNTRY" preference. Only "gb", in any case, makes
     * onClick block the dialer while driving.
     */
    String country = "in";
    /**
     * Set in onAttach and set to null in onDestroy. Every database, analytics and inflater call
     * here goes through it.
     */
    private Context context;

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    public static CallFragment newInstance(String param1, String param2) {
        CallFragment fragment = new CallFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each speed-dial row maps its name to value, its number to hint and its id to title. The
     * method needs rootView, so it must run after onCreateView; onStart calls it.
     */
    private void populateData() {
        CommonMethods.writeLog(tag, " populateData : start");
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);

        Cursor contactList = databaseHandler.getSpeedDials();
        // Clearing first keeps repeated onStart calls from adding the same contacts again.
        contacts.clear();
        // When the cursor is empty the list stays empty, and the adapter still shows six "Add from
        // settings" placeholders.
        if (contactList.moveToFirst()) {
            do {
                CommonMethods.writeLog(tag, "cusrsor value");
                FormField contact = new FormField();
                contact.setValue(contactList.getString(contactList.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NAME)));
                contact.setHint(contactList.getString(contactList.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NUMBER)));
                contact.setTitle(contactList.getString(contactList.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_ID)));
                contacts.add(contact);
            } while (contactList.moveToNext());
        }
        contactList.close();
        gridLayout = (LinearLayout) rootView.findViewById(R.id.gridlayout);
        contactGrid = (GridView) rootView.findViewById(R.id.fav_contacts);
        CallAdapter adapter = new CallAdapter(context, contacts);
        contactGrid.setAdapter(adapter);
        contactContainer = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);

        contactGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Placeholder cells are recognised only by the label that getView gives them.
                // Changing that text in one place but not the other would break this check.
                TextView t = (TextView) v.findViewById(R.id.contact_name);
                String name = t.getText().toString().trim();
                if (name.equalsIgnoreCase("Add from settings")) {
                    CommonMethods.writeLog(tag, "item empty");

                } else {
                    CommonMethods.writeLog(tag, "item clicked");
                    // The adapter's getItem indexes the contacts list directly. It is reached only
                    // for real contacts because placeholders are filtered out above.
                    FormField ff = (FormField) parent.getItemAtPosition(position);
                    String f = ff.getHint();
                    // Sets the same OverlayActivity flag that the dialer button sets before
                    // leaving this screen.
                    OverlayActivity.setSwipedUp(true);
                    PhoneUtils pu = PhoneUtils.getInstance(context);
                    pu.dialNumber(f);
                }
            }
        });
        rootView.invalidate();
        CommonMethods.writeLog(tag, " populateData : end");
    }


    /**
     * Maps the screen density bucket to 1, 2 or 3. For example, densityDpi 480 (xxhdpi) gives 3,
     * and placeholder labels are then drawn at size 17. ldpi, mdpi and hdpi give 1. xhdpi and any
     * density not listed, such as 400, fall back to 2.
     */
    public int getColumnCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        int diff = 2;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                diff = 1;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                diff = 1;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                diff = 3;
                break;
            case DisplayMetrics.DENSITY_560:
                diff = 3;
                break;
            case DisplayMetrics.DENSITY_LOW:
                diff = 1;
                break;
            case DisplayMetrics.DENSITY_420:
                diff = 3;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                diff = 3;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                diff = 2;
                break;
        }
        return diff;
    }

    /**
     * onClick reads these values later, so they must be set before the user taps the dialer for
     * the speed check to apply.
     */
    public void setTripDetails(String tripName, int speed, String stopStatus) {
        this.tripName = tripName;
        this.speed = speed;
        this.stopStatus = stopStatus;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonMethods.writeLog(tag, "onActivityCreated");
        // The cast requires the application class to be ApplicationClass. onResume uses the
        // tracker and depends on this step having run.
        ApplicationClass application = (ApplicationClass) getActivity().getApplication();
        tracker = application.getTracker();
        CommonMethods.logDriveAnalytics(context, "CallFragment", "oncreate", String.valueOf(speed), stopStatus, "", "Call Fragment created");
    }

    @Override
    public void onAttach(Context c) {
        context = c;
        CommonMethods.writeLog(tag, "onAttach Callfragment");
        super.onAttach(c);
    }

    @Override
    public void onClick(View v) {
        // Handle clicks for buttons

        switch (v.getId()) {

            case R.id.open_dialer:
                OverlayActivity.setSwipedUp(true);
                // The dialer opens directly when stopStatus is exactly "Intermediate Stop"
                // (case-sensitive) or speed is 0. Otherwise, a "gb" country opens FastDriving
                // instead, and any other country still opens the dialer. Example: speed 40, status
                // "", country "in" opens the dialer; the same trip with "GB" opens FastDriving.
                if (stopStatus.equals("Intermediate Stop") || speed == 0) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    startActivity(i);
                    CommonMethods.logDriveAnalytics(context, "CallFragment", "OpenDialer", String.valueOf(speed), stopStatus, "", "OpenDialer");
                } else if ((country.equalsIgnoreCase("gb") || country.equalsIgnoreCase("GB"))) {
                    Intent overlay = new Intent(context, FastDriving.class);
                    // The "from" extra tells FastDriving which screen launched it.
                    overlay.putExtra("from", MasterDriveModeFragment.callFragmentTag);
                    this.startActivity(overlay);
                    // The slide-up transition is applied only when the attached context is an
                    // Activity.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);

                    }
                    CommonMethods.logDriveAnalytics(context, "CallFragment", "OpenDialer", String.valueOf(speed), stopStatus, "", "OpenDialer at high speed which was blocked");
                } else {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    startActivity(i);
                    CommonMethods.logDriveAnalytics(context, "CallFragment", "OpenDialer", String.valueOf(speed), stopStatus, "", "OpenDialer");
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.ids_drive_mode_call, container, false);
        // Asks the system to hide the navigation bar while this view is shown.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Both fonts are loaded on every onCreateView. CallAdapter also uses titleFont, so cells
        // are bound only after this has run.
        titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        bodyFont = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        try {

            // The wallpaper is drawn at alpha 100 of 255 and applied through post, so
            // setBackground runs later from the view's message queue. Any exception while reading
            // it leaves the layout's own background.
            final Drawable wallpaperDrawable = WallpaperManager.getInstance(context).getDrawable();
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

        userPrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Falls back to "in" when no country is saved.
        country = userPrefs.getString("COUNTRY", "in");
        rootView.findViewById(R.id.ids_drive_mode_call);

        TextView summaryText = (TextView) rootView.findViewById(R.id.summary_heading);
        summaryText.setTypeface(titleFont);
        TextView box = (TextView) rootView.findViewById((R.id.frag_desc_textView));
        box.setTypeface(bodyFont);
        dialerButton = (ImageButton) rootView.findViewById(R.id.open_dialer);
        // Clicks are routed to this fragment's onClick, which switches on the view id.
        dialerButton.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onDestroy() {
        // After this the context is null, so any later call into methods that use it would fail.
        super.onDestroy();

        CommonMethods.writeLog(tag, "Call Fragment : onDestroy");
        context = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CommonMethods.writeLog(tag, "Call Fragment : onDetach");
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs the tracker from onActivityCreated. It turns on advertising-ID collection and
        // sends one screen view named "CallFragment~CallFragment".
        tracker.enableAdvertisingIdCollection(true);
        String tagName = "CallFragment~" + "CallFragment";
        tracker.setScreenName(tagName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonMethods.writeLog(tag, "onStart");
        CommonMethods.logDriveAnalytics(context, "CallFragment", "onStart", String.valueOf(speed), stopStatus, "", "Call Fragment onStart");
        // Reloading on each start means speed dials changed elsewhere show up when the user
        // returns here.
        populateData();
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonMethods.writeLog(tag, "onStop");
        CommonMethods.logDriveAnalytics(context, "CallFragment", "onStop", String.valueOf(speed), stopStatus, "", "Call Fragment onStop");
    }

    public interface DialSource {

    }

    /**
     * An inner class so it can use the fragment's tag, titleFont, getColumnCount and getResources.
     * Positions below contacts.size() show contacts and the rest show placeholders.
     */
    public class CallAdapter extends BaseAdapter {
        Context context;
        PhoneUtils callManager;
        List<FormField> contacts;
        private LayoutInflater inflater = null;

        public CallAdapter(Context context, List<FormField> contacts) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            callManager = new PhoneUtils(context);
            this.contacts = contacts;
        }

        /**
         * Gives each grid position a circle color for contacts without a photo. Positions 0 to 5
         * each have their own color, and any higher position reuses the color of position 5.
         */
        public int getColor(int position) {
            CommonMethods.writeLog(tag, " setColor : position : " + position);
            int color;
            switch (position) {
                case 0:
                    color = Color.parseColor("#4990e2");
                    break;
                case 1:
                    color = Color.parseColor("#32CD32");
                    break;
                case 2:
                    color = Color.parseColor("#d0011b");
                    break;
                case 3:
                    color = Color.parseColor("#ADD8E6");
                    break;
                case 4:
                    color = Color.parseColor("#FF7F50");
                    break;
                case 5:
                    color = Color.parseColor("#9012fe");
                    break;
                default:
                    color = Color.parseColor("#9012fe");
                    break;
            }
            return color;
        }

        @Override
        public int getCount() {
            // The count is fixed at six whatever the list size. Contacts past the sixth are not
            // shown, and missing ones become placeholders.
            return 6;
        }

        @Override
        public Object getItem(int i) {
            Object obj = null;
            // Throws for placeholder positions past the list end, so callers must skip
            // placeholders first.
            obj = contacts.get(i);
            return obj;
        }

        @Override
        public long getItemId(int i) {
            // Every cell reports id 0; the click listener relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Bitmap pic = null;
            FormField contact = null;
            try {

                // contact stays null for positions past the list, and those positions take the
                // placeholder branch below.
                if (!contacts.isEmpty()) {
                    if (i + 1 <= contacts.size()) {
                        contact = contacts.get(i);
                    }

                }
                // A new view is inflated only when none is recycled. Cell content is bound on
                // every call.
                if (view == null) {

                    view = inflater.inflate(R.layout.call_speed_dial_gridview, null);
                }
                    Button font = (Button) view.findViewById(R.id.contact_icon);
                    TextView nameText = (TextView) view.findViewById(R.id.contact_name);
                    nameText.setTypeface(titleFont);
                    // Example: with 2 contacts, positions 2 to 5 meet i + 1 > 2 and become
                    // placeholders.
                    if (i + 1 > contacts.size()) {
                        CommonMethods.writeLog(tag, "U");
                        font.setText("");
                        // A recycled view may still hold a contact's listener. Clearing it stops a
                        // placeholder from dialing that contact.
                        font.setOnClickListener(null);
                        font.setBackground(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.mipmap.male_profile, null));
                        int columnCount = getColumnCount();
                        if (columnCount == 1) {
                            nameText.setTextSize(12);
                        } else if (columnCount == 3) {
                            nameText.setTextSize(17);
                        } else {
                            nameText.setTextSize(15);
                        }

                        nameText.setText("Add from settings");
                    } else {
                        final String name, hint;
                        InputStream pic_stream = null;
                        try {
                            // The photo is looked up by the contact's number. If the lookup or
                            // decoding fails, pic stays null and the initial-letter circle is
                            // drawn instead.
                            pic_stream = callManager.getContactPhoto((contact.getHint()));
                            pic = BitmapFactory.decodeStream(pic_stream);
                            CommonMethods.writeLog(tag, "draw pic " + pic);
                        } catch (Exception e) {
                            CommonMethods.writeLog(tag, "exception while geeting pic " + e);
                        } finally {
                            if (pic_stream != null) {
                                try {
                                    pic_stream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }

                        name = (contact.getValue()).trim();
                        hint = (contact.getHint()).trim();
                        CommonMethods.writeLog(tag, "name " + name + " = " + hint);
                        if (name != null) {
                            int spaceIndex;
                            if (StringUtils.containsSpace(name)) {
                                spaceIndex = name.indexOf(' ');
                                // Only the part before the first space is shown, with its first
                                // letter in upper case; for example, "john smith" becomes "John".
                                // trim above means the space is never at index 0.
                                nameText.setText(name.substring(0, 1).toUpperCase() + name.substring(1, spaceIndex));
                            } else {
                                nameText.setText(name.substring(0, 1).toUpperCase() + name.substring(1));
                            }

                        }
                        if (pic != null) {
                            // DENSITY_NONE keeps the bitmap from being rescaled by screen density
                            // before it is clipped into a circle.
                            pic.setDensity(Bitmap.DENSITY_NONE);
                            font.setText("");
                            Bitmap result;
                            result = CommonMethods.toCircleBitmap(pic);
                            Drawable bitmapdrawable = new BitmapDrawable(result);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                font.setBackground(bitmapdrawable);
                            }

                        } else {
                            // The first character is used as typed, so "alice" shows "a", while
                            // the label below it shows "Alice".
                            String nameCut = name.charAt(0) + "";
                            CommonMethods.writeLog(tag, nameCut);
                            GradientDrawable shape = new GradientDrawable();
                            font.setText(nameCut);
                            shape.setShape(GradientDrawable.OVAL);
                            // A 77 by 77 pixel oval, colored by grid position through getColor.
                            shape.setSize(77, 77);
                            shape.setColor(getColor(i));
                            font.setBackgroundDrawable(shape);
                        }
                        // Tapping the icon dials through the adapter's own PhoneUtils. Unlike the
                        // grid item click, this path does not set the swiped-up flag.
                        font.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                CommonMethods.writeLog(tag, "clicked " + name);
                                callManager.dialNumber(hint);
                            }
                        });
                    }
            } catch (Exception e) {
                // Any exception while binding is logged, and the view is returned as far as it was
                // bound.
                CommonMethods.writeLog(tag, "exception " + e);
            }
            return view;
        }
    }
}
