/*
 * Collects a rating from 1 to 5 from a radio group, plus optional free text, and hands them to an
 * e-mail app as a mailto message. The host activity must implement FeedbackListener, or onAttach
 * throws. onCreateView sets the toolbar title, highlights the Feedback label in the drawer header
 * and wires two listeners. The radio group writes the chosen value into rating, and the submit
 * button reads it, refusing to continue while it is 0. After a send attempt the form is swapped
 * for a done panel, and onDestroyView restores the drawer label's unselected look.
 */
package co.calvirio.drivesafe.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.utils.CommonMethods;

/**
 * A {@link Fragment} that collects a rating and feedback text from the user
 * and hands them to an e-mail app.
 */
public class FeedbackFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * 0 means no choice yet. The radio listener sets a value from 1 to 5, and the submit handler
     * treats 0 as not rated.
     */
    int rating = 0;

    View rootView;
    TextView parkingText,valueText;
    EditText feedbackArea;
    Typeface lightFont;
    Button submitButton;
    RadioGroup ratingGroup;
    NavigationView navigationView;
    View headerView;
    RelativeLayout doneLayout;
    LinearLayout feedbackLayout;

    private String firstArgument;
    private String secondArgument;

    private FeedbackListener listener;

    private String screenName = "FeedbackScreen";
    private Context context;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the fonts, the toast, the database lookup and the package manager check, all of
        // which run after attach.
        this.context = context;
        if (context instanceof FeedbackListener) {
            listener = (FeedbackListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without a bundle both fields stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_feedback_screen, container, false);
        Typeface semiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf");

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(semiBoldFont);
        toolbar_title.setText("Feedback");

        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        headerView = navigationView.getHeaderView(0);
        ((TextView)headerView.findViewById(R.id.feedback)).setTextColor(Color.parseColor("#4990e2"));

        ((TextView)headerView.findViewById(R.id.feedback)).setTypeface(semiBoldFont);

        parkingText = (TextView)rootView.findViewById(R.id.parkingtext);
        valueText = (TextView)rootView.findViewById(R.id.valueText);
        feedbackArea = (EditText)rootView.findViewById(R.id.feedbackArea);
        doneLayout = (RelativeLayout)rootView.findViewById(R.id.feedbackdonelayout);

        feedbackLayout = (LinearLayout)rootView.findViewById(R.id.feebackLayout);
        // Every new view starts on the form with the done panel hidden, whatever the previous view
        // showed.
        doneLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.VISIBLE);

        submitButton = (Button)rootView.findViewById(R.id.get_started);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a rating the click only shows a toast: nothing is sent and the form
                // stays visible.
                if(rating==0){
                    Toast.makeText(context,"Please select rating value.",Toast.LENGTH_SHORT).show();


                }else{
                    String feedbackText = feedbackArea.getText().toString();
                    if (feedbackText != null) {
                        CommonMethods.writeLog(screenName, "User entered" + feedbackText);
                    }

                    String content = "";
                    content += "Value = "+ rating+"\n\n";
                    // Example: rating 4 with an empty box gives the body "Value = 4", a blank
                    // line, then "Feedback = User Did not enter anything".
                    content += "Feedback = "+ ( feedbackText.isEmpty() ? "User Did not enter anything" : feedbackText);

                    // ACTION_SENDTO with a mailto URI is answered only by apps that handle mailto
                    // links. The subject appends whatever getUserNameOrEmpty returns for the
                    // stored user.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.fromParts("mailto", "hello@mail.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "User feedback from " + DatabaseHandler.getInstance(context).getUserNameOrEmpty());
                    intent.putExtra(Intent.EXTRA_TEXT, content);

                    // The activity is started only if some app resolves the intent, which avoids
                    // an ActivityNotFoundException. The done panel below is shown either way, even
                    // when no mail app exists.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    doneLayout.setVisibility(View.VISIBLE);
                    feedbackLayout.setVisibility(View.GONE);

                }

            }
        });
        ratingGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);
        ratingGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group,int checkedId) {

                        // Each of the five radio ids maps to its value. Any other id, such as -1
                        // when the check is cleared, leaves rating unchanged.
                        switch (checkedId) {
                            case R.id.value1 :
                                CommonMethods.writeLog(screenName, "1");
                                rating = 1;
                                break;
                            case R.id.value2 :
                                CommonMethods.writeLog(screenName, "2");
                                rating = 2;
                                break;
                            case R.id.value3 :
                                CommonMethods.writeLog(screenName, "3");
                                rating = 3;
                                break;
                            case R.id.value4 :
                                CommonMethods.writeLog(screenName, "4");
                                rating = 4;
                                break;
                            case R.id.value5 :
                                CommonMethods.writeLog(screenName, "5");
                                rating = 5;
                                break;
                        }
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // headerView and lightFont are set in onCreateView, so this reset depends on that method
        // having run for this view.
        super.onDestroyView();
        ((TextView)headerView.findViewById(R.id.feedback)).setTextColor(Color.parseColor("#3c3c3c"));
        ((TextView)headerView.findViewById(R.id.feedback)).setTypeface(lightFont);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener drops the reference to the detached activity.
        listener = null;
    }

    /**
     * Must be implemented by the activity that hosts this fragment.
     */
    public interface FeedbackListener {
    }
}
