/*
 * Shows the stored user's name, gender/age, e-mail, phone and date of birth, lets the user pick a
 * new date of birth, and saves the record locally and to the server. onCreateView reads the first
 * row of DatabaseHandler.getAllUsers into fields and views. The edit button opens
 * DatePickerFragment, which writes its result straight into the static dobText, and the done
 * button calls saveProfile. saveProfile updates the local row, passes a parsable birth date to two
 * analytics clients and runs a UserDataTask, whose result arrives in onRequestFinished. The static
 * context, dobText and button fields are shared with the nested dialog class and point at the last
 * attached host and the last created view.
 */
package co.calvirio.drivesafe.home;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tracking.client.Analytics;
import com.tracking.client.AnalyticsEvent;

import ids.life.getUserData.model.IVRNumberBean;
import ids.life.getUserData.model.SuccessErrorObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileFragment extends Fragment implements DataCallback{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ProfileListener listener;

    public TextView nameText,genderAgeText,emailReadOnlyText,emailText,phoneReadOnlyText,phoneText,dobReadOnlyText;
    /**
     * Static so the nested DatePickerFragment can flip the edit and done buttons; these fields
     * hold the views of the most recently created layout.
     */
    static ImageButton editButton;

    static Button doneButton;
    public static TextView dobText;

    NavigationView navigationView;
    View headerView;
    Typeface semiBoldFont;
    Typeface regularFont;
    Typeface lightFont;
    String name,genderAge,email,phone,dob,bloodGroup,licenceNumber,medicalCondition;

    private String firstArgument;
    private String secondArgument;

    DatabaseHandler userDatabase;
    private FirebaseAnalytics analytics;
    UserDataTask apiTask = null;

    /**
     * Set in onAttach and cleared in onDetach. The date dialog and saveProfile read it, so they
     * need the fragment attached.
     */
    private static Context context;
    private static String logTag = "ProfileFragmentNew";

    /**
     * A dialog that reports the chosen date into ProfileFragment.dobText. It holds no reference to
     * a fragment instance and works only through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        public static DatePickerFragment newInstance(String from) {
            DatePickerFragment f = new DatePickerFragment();

            Bundle args = new Bundle();
            args.putString("from", from);
            f.setArguments(args);

            return f;
        }

        public void setDate(int year, int month, int day) {
            // Expects a 1-based month and writes day/month/year without zero padding, so (Y, 3, 5)
            // gives "5/3/Y".
            String dateString = day+"/"+month+"/"+year;

            dobText.setText(dateString);

        }

        /**
         * Returns the buttons to the non-editing state, as the done handler does, but without
         * saving.
         */
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            CommonMethods.writeLog(logTag, "DatePIcker cancelled");
            ProfileFragment.doneButton.setVisibility(View.GONE);
            ProfileFragment.editButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            // The picker opens on today's date, not on the stored date of birth.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(context, this, year, month, day);
        }


        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are 0-based, so index 2 becomes 3 before formatting.
            month = month + 1;
            setDate(year, month, day);
        }
    }

    /**
     * Must run after onCreateView, which sets userDatabase, the field values and dobText. dob is
     * re-read from dobText here, so a date picked in the dialog is the one that gets stored.
     */
    public void saveProfile(){
        apiTask = new UserDataTask(UserDataTask.REQUEST_UPDATE_USER);
        apiTask.listener = this;
        dob = dobText.getText().toString();

        SummaryEntry entry = new SummaryEntry(email);
        entry.setContactName(phone);
        entry.setName(name);
        // Three values are read fresh from DatabaseHandler rather than taken from the fields
        // loaded in onCreateView.
        entry.setPhone(userDatabase.getAppIdPrimary());
        entry.setSummary(genderAge);
        entry.setRingtone(userDatabase.getUserUid());
        entry.setKey(dob);
        entry.setSubtitle(userDatabase.getSafetyScore());
        // The row's other details go back as they are, so the update keeps them.
        entry.setAddress(bloodGroup);
        entry.setDate(licenceNumber);
        entry.setExtra(medicalCondition);
        // The local row is updated before the network request, so it changes even if the server
        // update later fails.
        userDatabase.updateUserDetails(entry);


        //pass the date of birth on to the analytics clients
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            // Lenient parsing accepts the unpadded text from setDate: "5/3/Y" parses, and format
            // then yields "05/03/Y". Text that does not parse, such as the placeholder prompt,
            // leaves d null and skips both analytics calls, but the database update and the
            // request still go ahead.
            d = sdf.parse(entry.getKey());
            CommonMethods.writeLog(logTag,"DOB of user :" + d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(d!=null) {
            Analytics.getInstance(context).track(new AnalyticsEvent().setBirthDate(d));
            CommonMethods.writeLog(logTag,"dob:"+sdf.format(d));
            CommonMethods.setFirebaseUserProperty(analytics,"dateOfBirth",sdf.format(d));
        }
        // The task gets the context and the entry. Its outcome comes back through
        // onRequestFinished because listener was set to this fragment above.
        apiTask.execute(new Pair<Context, SummaryEntry>(context, entry));
    }

    /**
     * This screen takes no action on IVR numbers; the callback body is empty.
     */
    @Override
    public void onIvrNumbersReceived(List<IVRNumberBean> ivrNumbers) {

    }

    @Override
    public void onRequestFinished(Object result, String requestType) {
        CommonMethods.writeLog(logTag,"Process response " + result + " mode ="+ requestType);
        // A null result is treated as a failed update and ends handling here.
        if (result == null) {
            CommonMethods.writeLog(logTag,"update user failed");
            return;
        }
        // Only update-user responses are handled; other request types fall through. On success,
        // the id returned by the server is marked as synced in the local database.
        if(requestType.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_USER)) {
            SuccessErrorObject sResult = (SuccessErrorObject) result;
            if (sResult.getSuccess()) {
                userDatabase.markUserSynced(sResult.getId());
                CommonMethods.writeLog(logTag,"update Successful");
            } else {
                CommonMethods.writeLog(logTag,"update user failed");
            }
        }
        return;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ProfileFragment.context = context;
        // The host must implement ProfileListener or attaching throws.
        if (context instanceof ProfileListener) {
            listener = (ProfileListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CommonMethods.writeLog(logTag, "onCreateView");
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_profile_fragment_new, container, false);
        semiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf");

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(semiBoldFont);
        toolbar_title.setText("Profile");

        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        headerView = navigationView.getHeaderView(0);
        //change menu text color as per selected,eg : blueish
        ((TextView)headerView.findViewById(R.id.profile)).setTextColor(Color.parseColor("#4990e2"));
        ((TextView)headerView.findViewById(R.id.profile)).setTypeface(semiBoldFont);


        nameText = (TextView)view.findViewById(R.id.name);
        nameText.setTypeface(semiBoldFont);

        genderAgeText = (TextView)view.findViewById(R.id.genderage);
        genderAgeText.setTypeface(regularFont);

        emailReadOnlyText = (TextView)view.findViewById(R.id.emailReadOnly);
        emailReadOnlyText.setTypeface(semiBoldFont);
        emailText = (TextView)view.findViewById(R.id.email);
        emailText.setTypeface(regularFont);

        phoneReadOnlyText = (TextView)view.findViewById(R.id.phoneReadOnly);
        phoneReadOnlyText.setTypeface(semiBoldFont);
        phoneText = (TextView)view.findViewById(R.id.phone);
        phoneText.setTypeface(regularFont);

        dobReadOnlyText = (TextView)view.findViewById(R.id.dobReadnly);
        dobReadOnlyText.setTypeface(semiBoldFont);
        dobText = (TextView)view.findViewById(R.id.dob);
        dobText.setTypeface(regularFont);

        editButton = (ImageButton)view.findViewById(R.id.edit);

        doneButton = (Button)view.findViewById(R.id.done);


        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setCancelable(false) keeps back presses and outside taps from dismissing the
                // dialog. Done is shown and edit hidden while the dialog is open.
                DialogFragment newFragment = new DatePickerFragment().newInstance("");
                newFragment.setCancelable(false);
                newFragment.show(getFragmentManager(), "DatePicker");
                doneButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Done returns the buttons to the edit state and saves whatever dobText now holds.
                doneButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                saveProfile();
            }
        });

        //get user details from DB
        userDatabase = DatabaseHandler.getInstance(context);
        // Only the first row is read. If the cursor is empty, the fields stay null and the views
        // keep their layout text; the cursor is closed in both cases.
        Cursor res = userDatabase.getAllUsers();
        if(res.moveToFirst()) {
            CommonMethods.writeLog(logTag, "profile data");
            name = res.getString(res.getColumnIndex(DatabaseHandler.NAME));
            email = res.getString(res.getColumnIndex(DatabaseHandler.EMAIL_ID));
            phone = res.getString(res.getColumnIndex(DatabaseHandler.PHONE_NO));
            dob = res.getString(res.getColumnIndex(DatabaseHandler.DATE_OF_BIRTH));
            genderAge = res.getString(res.getColumnIndex(DatabaseHandler.GENDER));
            bloodGroup = res.getString(res.getColumnIndex(DatabaseHandler.BLOOD_GROUP));
            licenceNumber = res.getString(res.getColumnIndex(DatabaseHandler.DRIVING_LICENCE_NO));
            medicalCondition = res.getString(res.getColumnIndex(DatabaseHandler.MEDICAL_CONDITIONS));

            //show details in view
            nameText.setText(name);
            genderAgeText.setText(genderAge);
            emailText.setText(email);
            phoneText.setText(phone);
            // An empty stored date shows a prompt in place of the date.
            if(StringUtils.isEmpty(dob))
                dobText.setText("Please select your date of Birth");
            else
                dobText.setText(dob);
        }
        res.close();
        // Set after the views are filled; saveProfile uses it for the date-of-birth user property.
        analytics = FirebaseAnalytics.getInstance(context);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Restores the unselected drawer label using the headerView and lightFont saved in
        // onCreateView.
        super.onDestroyView();
        ((TextView)headerView.findViewById(R.id.profile)).setTextColor(Color.parseColor("#3c3c3c"));
        ((TextView)headerView.findViewById(R.id.profile)).setTypeface(lightFont);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Nulling the static context drops the activity reference once the fragment leaves it.
        context = null;
    }

    /**
     * Must be implemented by the activity that hosts this fragment.
     */
    public interface ProfileListener {


    }
}
