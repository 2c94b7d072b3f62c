/*
 * Runs a landing screen: a three-page ViewPager whose pages are views already present in the
 * inflated layout, a row of dot indicators kept in step with the selected page, and a timer that
 * moves the pager forward every three seconds and wraps back to the first page. onAttach stores
 * the context and requires the host to implement the listener interface. onCreateView builds the
 * pager, dots and adapter, starts the timer, and on a fresh start puts a SignupLoginFragment into
 * the activity's fragment container. The timer is cancelled in onDestroyView and onDetach, and
 * onDetach also clears the static pager reference.
 */
package co.calvirio.drivesafe.new_setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.FixedDurationScroller;
import co.calvirio.drivesafe.utils.ZoomOutPageTransformer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class LandingScreenFragment extends Fragment implements ViewPager.OnPageChangeListener{

    TextView pageTextView;
    Typeface typeface;
    /**
     * dotCount stays 0 and dots stays null until addPageIndicators runs while the fragment is
     * added.
     */
    private int dotCount;
    private ImageView[] dots;

    private OnFragmentInteractionListener listener;
    /**
     * Static, so it is shared by every instance of this class; the timer task and the dot touch
     * listeners read it, and onDetach sets it to null.
     */
    private static ViewPager pager;
    private LinearLayout dotsContainer;
    Timer timer;
    Context context;
    LandingPagerAdapter adapter;
    View rootView;

    /**
     * Builds three dot ImageViews in dotsContainer, all unselected except the first. It skips all
     * of this when isAdded() is false, because getResources() needs an attached fragment.
     */
    private void addPageIndicators(){

        CommonMethods.writeLog("LandingScreenFragment", "isAdded :" + isAdded());
        if(isAdded())
        {
            Log.d("###setPageViewIndicator", " : called");
            dotCount = 3;
            dots = new ImageView[dotCount];

            for (int i = 0; i < dotCount; i++) {

                dots[i] = new ImageView(context);

                dots[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.not_selected, null));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // setMargins takes pixels, so the gap is 4 px on each side whatever the screen
                // density.
                params.setMargins(4, 0, 4, 0);
                // i changes as the loop runs, so each listener captures its own copy of the page
                // index.
                final int pageNo=i;

                dots[i].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        pager.setCurrentItem(pageNo);
                        // Returning true consumes the touch, so each event of a gesture (down,
                        // move, up) calls setCurrentItem.
                        return true;
                    }
                });

                dotsContainer.addView(dots[i], params);

            }

            // Highlights the first dot to match the pager's starting item 0.
            dots[0].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.selected, null));
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        System.out.println("OnActivityCreated");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement the interface makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        CommonMethods.writeLog("LandingScreenFragment", "onAttach");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonMethods.writeLog("LandingScreenFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_landing_screen, container, false);

        // The font must be loaded before setAdapter, because instantiateItem applies it to each
        // page's text.
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/WorkSans-Regular.ttf");

        pager = (ViewPager)rootView.findViewById(R.id.vpPager1);
        pager.setPageMargin(0);
        pager.setPageMarginDrawable(R.color.tw__transparent);
        pager.setOnPageChangeListener(this);
        // With three pages, a limit of 3 keeps every page instantiated.
        pager.setOffscreenPageLimit(3);


        dotsContainer=(LinearLayout)rootView.findViewById(R.id.viewPagerCountDots);
        // dotsContainer has to be found first, since addPageIndicators adds the dots to it.
        addPageIndicators();
        adapter=new LandingPagerAdapter();
        pager.setAdapter(adapter);


        // Advance to the next page every 3 seconds
        timer = new Timer();
        // The task first runs after 3000 ms and then every 3000 ms on the Timer's own thread. post
        // moves the page change onto the UI thread, where views may be changed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Wraps around: from item 2, (2 + 1) % 3 = 0 returns to the first
                            // page.
                            int pos=(pager.getCurrentItem() + 1) % 3;
                            pager.setCurrentItem(pos);
                            pager.setPageTransformer(true, new ZoomOutPageTransformer());
                        }

                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // After any exception the timer is cancelled, which ends the
                            // auto-advance for this view.
                            if(timer!=null)
                            {
                                timer.cancel();
                            }
                        }

                    }
                });
            }
        }, 3000, 3000);



        // A restored activity brings its SignupLoginFragment back by itself. A view made anew (first
        // start, or back from the terms page) gets a fresh one in place of the old, which showed in
        // the old view; it shows the number entered so far.
        if (savedInstanceState == null) {
            SignupLoginFragment signupLoginFragment=new SignupLoginFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,signupLoginFragment)
                    .commit();
        }

        // Replace the pager's scroller to control the page change duration
        Field mField;
        try {
            // Swaps the pager's field mScroller for a FixedDurationScroller through reflection.
            // Any failure is swallowed, so the pager keeps its own scroller.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedDurationScroller mScroller = new FixedDurationScroller(pager.getContext());
            mField.set(pager, mScroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }




        return rootView;
    }



    @Override
    public void onDestroyView() {
        CommonMethods.writeLog("LandingScreenFragment", "onDestroyView");
        super.onDestroyView();
        if(timer!=null)
        {
            // A cancelled Timer cannot be reused, but onCreateView creates a new one each time the
            // view is built.
            timer.cancel();
        }
    }

    @Override
    public void onDetach() {
        CommonMethods.writeLog("LandingScreenFragment", "onDetach");
        super.onDetach();
        listener = null;
        pager=null;
        if(timer!=null)
        {
            timer.cancel();
        }
    }

    /**
     * Has no methods; onAttach uses it only as a type check on the host.
     */
    public interface OnFragmentInteractionListener {

    }


    class LandingPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount() {
            // The fixed count of 3 means instantiateItem is only asked for positions 0 to 2.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view,Object object) {
            // Compares identity, because instantiateItem returns the page view itself as the key.
            return view==(View)object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            int id;
            // Maps each position to one of the page views already inside rootView; the default id
            // 0 is never reached while the count is 3.
            switch(position) {
                case 0:
                    id = R.id.page1;
                    break;
                case 1:
                    id = R.id.page2;
                    break;
                case 2:
                    id = R.id.page3;
                    break;
                default:
                    id=0;
                    break;
            }

            // Overwritten on each call, so the field holds the text view of the last page
            // instantiated.
            pageTextView=(TextView)rootView.findViewById(id).findViewById(R.id.textView10);
            pageTextView.setTypeface(typeface);

            return rootView.findViewById(id);
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int pos) {
        CommonMethods.writeLog("LandingScreenFragment", "isAdded :" + isAdded());
        if(isAdded())
        {
            Log.d("###onPageSelected, pos ", String.valueOf(pos));
            // Resets every dot and then highlights the one at pos; pos runs from 0 to 2, which
            // matches the indices of dots.
            for (int i = 0; i < dotCount; i++) {
                dots[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.not_selected, null));
            }

            dots[pos].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.selected, null));

            if ((pos + 1) == dotCount) {

            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonMethods.writeLog("LandingScreenFragment", "OnResume");
    }
}
