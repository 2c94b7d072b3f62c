/*
 * Shows the About screen inside the host activity and marks it as the current section. onAttach
 * keeps the Context that onCreateView later uses to load four asset fonts, and onCreate fetches
 * the analytics tracker from the application object so onResume can report a screen view each time
 * the fragment becomes visible. onCreateView also reaches into the activity's navigation drawer
 * header and toolbar: it highlights the about entry in blue and sets the title. onDestroyView
 * undoes that highlight using the header view saved earlier. The host activity must therefore
 * contain nav_view and toolbar views before this fragment's view is created.
 */
package co.calvirio.drivesafe.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.utils.CommonMethods;

public class AboutUsFragment extends Fragment {


    Typeface montserratLight;
    Typeface montserratSemiBold;
    Typeface workSansSemiBold;
    Typeface workSansRegular;
    NavigationView navigationView;
    /**
     * Kept from onCreateView so onDestroyView can restore the same header entry without looking up
     * the drawer again.
     */
    View headerView;
    com.google.android.gms.analytics.Tracker tracker;

    /**
     * Set in onAttach and used for assets and analytics, so it is valid only while the fragment is
     * attached.
     */
    Context context;

    private String tag = "AboutUS";

    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context currContext) {
        context = currContext;

        CommonMethods.writeLog(tag,"onAttach Aboutus");

        super.onAttach(currContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((ApplicationClass) getActivity().getApplication()).getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        // The typefaces are rebuilt from assets on every onCreateView, so each recreation of the
        // view repeats all four loads.
        montserratSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        montserratLight = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf");
        workSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        workSansSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-SemiBold.ttf");

        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        headerView = navigationView.getHeaderView(0);

        TextView about_us = (TextView) headerView.findViewById(R.id.about_us);
        about_us.setTextColor(Color.parseColor("#4990e2"));
        about_us.setTypeface(montserratSemiBold);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("About Us");
        TextView welcomeText = (TextView) rootView.findViewById(R.id.welcomeText);
        welcomeText.setTypeface(montserratSemiBold);

        TextView welcomeDetailText = (TextView) rootView.findViewById(R.id.welcomeDetailText);
        welcomeDetailText.setTypeface(workSansRegular);

        TextView versionInfoText = (TextView) rootView.findViewById(R.id.version_info);
        versionInfoText.setTypeface(workSansSemiBold);

        TextView versionDataText = (TextView) rootView.findViewById(R.id.version);
        versionDataText.setTypeface(workSansSemiBold);
        // The version shown is this fixed string, not the package's version name.
        versionDataText.setText("2.0.6");

        return rootView;
    }
    @Override
    public void onDestroyView() {
        // Reverses the highlight applied in onCreateView: grey text and the light font mark the
        // entry as inactive again.
        TextView about_us = (TextView) headerView.findViewById(R.id.about_us);
        about_us.setTextColor(Color.parseColor("#3c3c3c"));
        about_us.setTypeface(montserratLight);
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each resume sends one screen-view hit, so returning to this screen from another one is
        // counted again.
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("AboutUS~AboutUS");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        CommonMethods.logAnalyticsEvent(context,"AboutUS");

    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {super.onStop();}
}
