/*
 * Shows a bundled HTML FAQ page in a WebView and, while its view exists, marks the FAQ entry in
 * the navigation drawer header as selected. onAttach keeps the context, and onCreate takes the
 * analytics tracker from the Application, which must be an ApplicationClass. onCreateView then
 * finds the host activity's nav_view and toolbar, styles them and loads the page; onDestroyView
 * undoes the drawer styling. Each onResume reports the screen to the tracker and to CommonMethods.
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
import android.webkit.WebView;
import android.widget.TextView;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.utils.CommonMethods;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FaqFragment extends Fragment {
    NavigationView navigationView;
    View headerView;
    Typeface semiBoldFont;
    Typeface lightFont;
    Tracker tracker;


    private String screenName = "FAQ";
    private Context context;
    public FaqFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // The context is kept because onCreateView loads both typefaces from its assets and
        // onResume passes it to the analytics logger.
        this.context = context;
        super.onAttach(context);

    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get the application's analytics tracker
        tracker = ((ApplicationClass) getActivity().getApplication()).getTracker();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_faq, container, false);
        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        // The first header view holds the drawer's menu labels. It is kept in a field so
        // onDestroyView resets the same label this method highlights.
        headerView = navigationView.getHeaderView(0);
        semiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        // The light typeface is stored in a field rather than a local because onDestroyView needs
        // it to restore the unselected look.
        lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf");

        //change menu text color as per selected,eg : blueish
        ((TextView)headerView.findViewById(R.id.faq)).setTextColor(Color.parseColor("#4990e2"));
        ((TextView)headerView.findViewById(R.id.faq)).setTypeface(semiBoldFont);


        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(semiBoldFont);
        toolbar_title.setText("FAQ ");

        WebView webView = (WebView)view.findViewById(R.id.webView_faq);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///android_asset/faq1.html");

        return view;
    }

    @Override
    public void onDestroyView() {
        //reset menu text color to the unselected grey
        ((TextView)headerView.findViewById(R.id.faq)).setTextColor(Color.parseColor("#3c3c3c"));
        ((TextView)headerView.findViewById(R.id.faq)).setTypeface(lightFont);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        CommonMethods.writeLog(screenName, "onResume");
        super.onResume();
        // These calls run on every resume, so each return to this screen sends a new screen-view
        // hit.
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("FAQ~FAQ");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        CommonMethods.logAnalyticsEvent(context, "FAQ");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
