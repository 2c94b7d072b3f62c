/*
 * Runs a four-screen setup flow held in a ViewFlipper: personal profile, vehicle, health insurance
 * and life insurance. onCreateView loads the stored user row from DatabaseHandler into fields and
 * views. Each continue button writes its section to the local database and sends it through a
 * UserDataTask; the task's answer comes back through onRequestFinished, which marks the matching
 * local record as synced. A TextWatcher on the vehicle and insurance inputs re-validates all three
 * sections on each edit and enables or disables their continue buttons. Every click, text, date
 * and permission callback finds its views through the static rootView, so onCreateView must have
 * run first.
 */
package co.calvirio.drivesafe.setup;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.AddressInfo;
import co.calvirio.drivesafe.activity.ConversationItem;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.SummaryEntry;
import co.calvirio.drivesafe.tasks.DataCallback;
import co.calvirio.drivesafe.tasks.UploadProfilePictureAsyncTask;
import co.calvirio.drivesafe.tasks.UserDataTask;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ids.life.getUserData.model.IVRNumberBean;
import ids.life.getUserData.model.SuccessErrorObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileFragment extends Fragment implements TextWatcher, View.OnClickListener, DataCallback {

    /**
     * Log tag for every writeLog call here, including those made from the nested
     * DatePickerFragment.
     */
    private static String LOG_TAG = "ProfileFragmnent" ;

    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * this code.
     */
    private static int PERMISSION_REQUEST_CODE = 2;
    /**
     * Explanation dialog shown on API 23 and up when the picture is tapped without storage
     * permission; its continue_setup button dismisses it before the permission request is made.
     */
    Dialog permissionDialog ;

    /**
     * Holds the four input screens in order. Every continue and skip handler calls showNext, so
     * the flow only moves forward.
     */
    private ViewFlipper screenFlipper;
    /**
     * Links the gallery pick intent started from onClick or onRequestPermissionsResult to the
     * branch in onActivityResult.
     */
    private static int PICK_IMAGE_REQUEST = 1;
    /**
     * Set in onAttach and used for assets, the database, dialogs and toasts; anything that runs
     * before onAttach would see null.
     */
    private Context context;

    /**
     * Passed to DatePickerFragment.newInstance and compared in updateDateField to choose the field
     * that receives the picked date.
     */
    private static String DOB_TAG = "Date of Birth" ;
    private static String VEHICLE_REG_DATE_TAG = "Vehcile Registration date" ;
    private static String INSURANCE_DATE_TAG = "Insurance date" ;
    private static String HEALTH_INSURANCE_DATE_TAG = "Health Insurance date" ;

    // User data
    private static String emailId;
    /**
     * Static, so it is shared by all instances and by the nested classes. onCreateView reads it
     * from getUserUid; it keys the stored image and is copied into every insurance record and into
     * the profile sent by saveProfile.
     */
    private static String accountKey;
    /**
     * Seeded in the constructor from RegisterActivity.getToken, then replaced in onCreateView by
     * the primary app id when a user row matches accountKey. saveProfile sends it in the phone
     * slot.
     */
    private  static String profileId;
    /**
     * Loaded from the first user row in onCreateView. validateProfile copies the licence, blood
     * group, condition and birth date back from the views before saveProfile runs, but name, email
     * and phone are sent as loaded.
     */
    String name;
    String phoneNumber;
    String dateOfBirth;
    String drivingLicenseNo;
    String gender;
    String bloodGroup;
    String emergencyContact;
    String medicalCondition;

    // extra
    private static View rootView;
    /**
     * Wrapped in NothingSelectedSpinnerAdapter, so its positions are one higher than the indexes
     * of R.array.blood_group_array.
     */
    Spinner bloodGroupSpinner;
    /**
     * Drawer header from the host activity. onCreateView highlights its profile row, onDestroyView
     * clears it, and onActivityResult puts a newly picked picture on it.
     */
    NavigationView navigationView ;
    View headerView ;
    /**
     * Obtained in onCreate from the application object and used in onResume to send a screen view.
     */
    Tracker tracker ;
    /**
     * Lato font loaded in onCreateView and applied to the buttons and the watched input fields.
     */
    Typeface typeface ;


    // db records
    SummaryEntry userProfile = null ;
    /**
     * Replaced on every passing call to saveVehicle, which the TextWatcher makes on each edit.
     * continue_to_insurance_details stores and submits whatever record it holds at that moment.
     */
    ConversationItem vehicleDetails = null ;

    // vehicle data

    List<ConversationItem> vehicles ;

    // insurance

    String healthInsuranceProvider ;
    /**
     * Filled only by saveHealthInsurance and read when continu_to_life_insurance is clicked.
     */
    String healthPolicyNo ;
    String healthInsuranceDate ;
    /**
     * Filled only by saveLifeInsurance and read when finish is clicked.
     */
    String lifePolicyNo ;
    String lifeInsuranceProvider ;
    String lifeInsuranceDate ;


    // Database
    DatabaseHandler databaseHelper  = null ;

    /**
     * Each submit method replaces this with a new task. An earlier task still reports to this
     * fragment through its listener, and onRequestFinished tells the answers apart by mode.
     */
    UserDataTask updateTask  = null ;


    /**
     * profileId is static, so building any instance overwrites the value for all of them.
     */
    public ProfileFragment()
    {
        ProfileFragment.profileId = RegisterActivity.getToken() ;
    }

    /**
     * Only a successful gallery pick that returns data is handled. The image is scaled and cut to
     * a circle, shown on the button, compressed to PNG bytes and stored for accountKey, shown in
     * the drawer header, and then uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST  && resultCode==Activity.RESULT_OK && data != null) {

            CommonMethods.writeLog(LOG_TAG, "started onActivityResult") ;

            final Intent dataIntent = data ;
            // onActivityResult is called on the UI thread, and runOnUiThread runs the Runnable at
            // once in that case, so the end log below is written after the work is done.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri resultUri = dataIntent.getData();

                    ImageButton imageView = (ImageButton) rootView.findViewById(R.id.profile_pic);

                    Bitmap bitmap = null ;
                    try {
                        // If loading throws IOException, the stack trace is printed and bitmap
                        // stays null.
                        bitmap = CommonMethods.toCircleBitmap(CommonMethods.loadScaledBitmap(context, resultUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(bitmap);

                    CommonMethods.writeLog(LOG_TAG, "databasehandler "+databaseHelper);

                    // PNG is lossless, so Bitmap.compress ignores the quality value of 100 for
                    // this format.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();

                    // store the image locally
                    databaseHelper.updateUserImage(byte_arr, accountKey);

                    // update drawer navigation bar
                    ImageView image = (ImageView) headerView.findViewById(R.id.imageView) ;
                    // The header image gets the picture as its background, the same way
                    // onCreateView shows a stored picture.
                    image.setBackground(new BitmapDrawable(context.getResources(),bitmap));

                    if(bitmap != null) {
                        // upload to server
                        UploadProfilePictureAsyncTask task = new UploadProfilePictureAsyncTask();
                        // The upload task receives the activity and the bitmap together as one
                        // Pair.
                        task.execute(new Pair(getActivity(), bitmap));
                    }

                }
            });
            CommonMethods.writeLog(LOG_TAG, "end : onActivityResult") ;
        }
    }

    /**
     * Part of DataCallback; this fragment ignores IVR numbers.
     */
    @Override
    public void onIvrNumbersReceived(List<IVRNumberBean> object) {

    }

    /**
     * Called by each UserDataTask started here, with the mode given to its constructor. A null
     * object means the request failed. On success, the user is marked synced by the server id,
     * while vehicles and health insurance map the response's temporary id to the server id.
     */
    @Override
    public void onRequestFinished(Object object, String mode) {
        CommonMethods.writeLog(LOG_TAG, "Process response "+object +" mode ="+mode);

        // This test comes before the mode checks, so a failed request of any mode logs "update
        // user failed".
        if(object == null)
        {
            CommonMethods.writeLog(LOG_TAG, "update user failed");
        }
        else if(mode.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_USER))
        {
            SuccessErrorObject data = (SuccessErrorObject)object ;
            if(data.getSuccess()) {
                // Marks the user row as synced, so the locally written profile is known to be on
                // the server.
                databaseHelper.markUserSynced(data.getId());
                CommonMethods.writeLog(LOG_TAG, "update Successful");
            }
            else
            {
                CommonMethods.writeLog(LOG_TAG, "update user failed");
            }

        }
        else if(mode.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_VEHICLE))
        {
            SuccessErrorObject data = (SuccessErrorObject)object ;
            if(data.getSuccess()) {
                CommonMethods.writeLog(LOG_TAG, data.getTempid()+" - "+data.getId());
                // Ties the local vehicle record, found by the temporary id, to the id the server
                // assigned.
                databaseHelper.markVehicleSynced(data.getTempid(), data.getId());
                CommonMethods.writeLog(LOG_TAG, "update Successful");
            }
            else
            {
                CommonMethods.writeLog(LOG_TAG, "update user failed");
            }
        }
        else if(mode.equalsIgnoreCase(UserDataTask.REQUEST_UPDATE_INSURANCE))
        {
            SuccessErrorObject data = (SuccessErrorObject)object ;
            if(data.getSuccess()) {
                CommonMethods.writeLog(LOG_TAG, data.getTempid()+" - "+data.getId());
                databaseHelper.markHealthInsuranceSynced(data.getTempid(), data.getId());
                CommonMethods.writeLog(LOG_TAG, "update Successful");
            }
            else
            {
                CommonMethods.writeLog(LOG_TAG, "update insurance failed");
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context ;

    }

    /**
     * Component click listener
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Handles the eight buttons registered in onCreateView, the profile picture, and the
        // permission dialog's continue_setup button. The toolbar title is looked up again on each
        // click.
        int id = v.getId();
        TextView toolbar = (TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        switch (id) {
            case R.id.continue_to_vehicle_details: {

                // validateProfile also saves and sends the profile when it passes, so the flipper
                // moves on only after a save has started.
                if(validateProfile()) {
                    toolbar.setText("Vehcile Profile");
                    screenFlipper.showNext();
                }
            }
                break;

            case R.id.continue_to_insurance_details:
            {
                // Stores and sends the record last built by saveVehicle. This button is enabled
                // only after saveVehicle(true) has passed, so vehicleDetails is set by then.
                databaseHelper.saveVehicle(vehicleDetails, false);
                submitVehicles();
                CommonMethods.writeLog(LOG_TAG, "continue_to_insurance_details");
                toolbar.setText("Health Insurance Details");
                screenFlipper.showNext();
            }
            break;

            // The permission dialog is closed first; the user's answer arrives later in
            // onRequestPermissionsResult.
            case R.id.continue_setup: {
                if(permissionDialog != null)
                    permissionDialog.dismiss();
                requestStoragePermissions();
            }
            break;

            // This button stays disabled until saveHealthInsurance(true) passes in
            // afterTextChanged, so the health fields hold the last complete set of values.
            case R.id.continu_to_life_insurance: {
                CommonMethods.writeLog(LOG_TAG, "continu_to_life_insurance");

                // The insurance record reuses AddressInfo: district = creation time in
                // milliseconds, street = policy number, city = provider, state = date, and zipCode
                // tells health from life.
                AddressInfo mobileAddress = new AddressInfo();
                mobileAddress.setDistrict(String.valueOf(new Date().getTime()));
                mobileAddress.setStreet(healthPolicyNo);
                mobileAddress.setState(healthInsuranceDate);
                mobileAddress.setCity(healthInsuranceProvider);
                mobileAddress.setZipCode("Health");
                mobileAddress.setCountry(accountKey);

                // The health record is written locally first; submitInsurance then sends the same
                // object, and a success response marks it synced.
                databaseHelper.saveHealthInsurance(mobileAddress, false);
                submitInsurance(mobileAddress);

                toolbar.setText("Life Insurance Details");
                screenFlipper.showNext();
            }
            break;

            // Nothing is stored here. Clearing the fields disables the insurance continue button
            // through onTextChanged until a new vehicle passes validation.
            case R.id.add_another_vehicle: {

                CommonMethods.writeLog(LOG_TAG, "add_another_vehicle");

                clearVehicleFields();

            }
            break;

            // Leaves the vehicle screen without building or storing a record.
            case R.id.skip: {

                CommonMethods.writeLog(LOG_TAG, "skip");

                toolbar.setText("Health Insurance Details");
                screenFlipper.showNext();
            }
            break;


            // Skips the health screen without storing a record; the life screen still follows.
            case R.id.skip_health_insurance: {

                CommonMethods.writeLog(LOG_TAG, "skip_health_insurance");

                toolbar.setText("Life Insurance Details");
                screenFlipper.showNext();
            }
            break;

            // With both storage permissions granted, the gallery opens at once. Without them on
            // API 23 and up, an explanation dialog is shown first. Below API 23 without them, the
            // tap does nothing.
            case R.id.profile_pic: {
                 if(hasStoragePermissions()) {
                     Intent intent_upload = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                     startActivityForResult(intent_upload, PICK_IMAGE_REQUEST);
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");

                    permissionDialog = new Dialog(context);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View dialogView = inflater.inflate(R.layout.permission_dialog_2, null);
                    ViewGroup root = (ViewGroup) dialogView.findViewById(R.id.container);
                    // Only direct children of the container are styled. Button extends TextView,
                    // so buttons there get the font too.
                    for (int i = 0; i < root.getChildCount(); i++) {
                        View view = root.getChildAt(i);
                        if(view instanceof TextView)
                            ((TextView)view).setTypeface(typeface);
                    }
                    Button contact = (Button) dialogView.findViewById(R.id.continue_setup);
                    contact.setOnClickListener(this);

                    TextView infoText = (TextView) dialogView.findViewById(R.id.permission_info);
                    infoText.setText(R.string.permmssion_3);

                    ImageView contactImage = (ImageView)dialogView.findViewById(R.id.contact_permission);
                    contactImage.setVisibility(View.GONE);

                    ImageView storageImage = (ImageView)dialogView.findViewById(R.id.storage_permision);
                    storageImage.setVisibility(View.VISIBLE);

                    permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    permissionDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                    // The dialog cannot be dismissed by tapping outside it, so the user has to use
                    // its continue button or Back.
                    permissionDialog.setCanceledOnTouchOutside(false);
                    permissionDialog.setContentView(dialogView);

                    permissionDialog.show();
                }
            }
            break;

            // Builds the life record with the same AddressInfo layout as the health record, but
            // with zipCode "Life". It is stored through saveHealthInsurance, then the flow is left
            // by popping the back stack.
            case R.id.finish: {
                 CommonMethods.writeLog(LOG_TAG, "finish");

                AddressInfo mobileAddress = new AddressInfo();
                mobileAddress.setDistrict(String.valueOf(new Date().getTime()));
                mobileAddress.setStreet(lifePolicyNo);
                mobileAddress.setState(lifeInsuranceDate);
                mobileAddress.setCity(lifeInsuranceProvider);
                mobileAddress.setZipCode("Life");
                mobileAddress.setCountry(accountKey);

                // The life record goes through the same database method and upload mode as the
                // health record; only zipCode tells them apart.
                databaseHelper.saveHealthInsurance(mobileAddress, false);
                submitInsurance(mobileAddress);

                toolbar.setText("I Drive Safe");
                getFragmentManager().popBackStack();
            }

            break;

            // Leaves the flow without storing life insurance, and sets a different toolbar title
            // than finish does.
            case R.id.skip_life_insurance: {
                CommonMethods.writeLog(LOG_TAG, "skip_life_insurance");

                toolbar.setText("Roadly");
                getFragmentManager().popBackStack();
            }
            break;
        }
    }

    /**
     * Runs before onCreateView, so the tracker exists by the time onResume sends the screen view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        ApplicationClass application = (ApplicationClass) getActivity().getApplication();
        tracker = application.getTracker();
    }

    /**
     * The order of steps matters here: rootView and databaseHelper are set before the stored image
     * and user row are read, the user row is read before the avatar and radio buttons use gender,
     * and accountKey is read after that row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

         // The same asset is loaded again in onClick when the permission dialog is built.
         typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);


        screenFlipper = (ViewFlipper) rootView.findViewById(R.id.data_collection_screens);


        // Components
        Button save = (Button)rootView.findViewById(R.id.finish);
        Button skip = (Button)rootView.findViewById(R.id.skip);
        Button skip_health = (Button)rootView.findViewById(R.id.skip_health_insurance);
        Button skip_life = (Button)rootView.findViewById(R.id.skip_life_insurance);
        Button continue_health = (Button)rootView.findViewById(R.id.continue_to_insurance_details);
        Button continue_vehicle = (Button)rootView.findViewById(R.id.continue_to_vehicle_details);
        Button continue_life = (Button)rootView.findViewById(R.id.continu_to_life_insurance);
        Button addMoreVehicle = (Button) rootView.findViewById(R.id.add_another_vehicle);

        save.setOnClickListener(this);
        skip.setOnClickListener(this);
        skip_health.setOnClickListener(this);
        skip_life.setOnClickListener(this);
        continue_health.setOnClickListener(this);
        continue_vehicle.setOnClickListener(this);
        continue_life.setOnClickListener(this);
        addMoreVehicle.setOnClickListener(this);

        // Set fonts

        save.setTypeface(typeface);
        skip.setTypeface(typeface);
        skip_health.setTypeface(typeface);
        skip_life.setTypeface(typeface);
        continue_health.setTypeface(typeface);
        continue_vehicle.setTypeface(typeface);
        continue_life.setTypeface(typeface);
        addMoreVehicle.setTypeface(typeface);

        // The host activity must contain nav_view; its first header view holds the profile row
        // that is highlighted while this fragment is shown.
        navigationView = (NavigationView)getActivity().findViewById(R.id.nav_view) ;
        headerView = navigationView.getHeaderView(0);

        // Change the selected item.
        View layout = headerView.findViewById(R.id.profile);
        layout.setBackgroundResource(R.color.translucent_white);

        // Shared database instance used for every local read and write in this fragment.
        databaseHelper = DatabaseHandler.getInstance(context);

        final TextView rDate = (TextView) rootView.findViewById(R.id.date_of_registration);
        final TextView iDate = (TextView) rootView.findViewById(R.id.vehicle_insurance_date);
        final EditText dob = (EditText) rootView.findViewById(R.id.date_of_birth_profile);
        final EditText hidate = (EditText) rootView.findViewById(R.id.health_insuarance_date);

        dob.requestFocus();

        // Set the Touch listener
        View.OnTouchListener listener = new View.OnTouchListener() {

            // Only ACTION_DOWN opens a picker, one per touch. The four date fields each get their
            // own tag, which decides where the date is written back.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:

                        CommonMethods.writeLog(LOG_TAG, "ontoch");
                        // Views are matched by reference against the four captured date fields;
                        // touches on any other view open no picker.
                        if(v == rDate){

                            CommonMethods.writeLog(LOG_TAG, "edittext touched");
                            DialogFragment newFragment = DatePickerFragment.newInstance(VEHICLE_REG_DATE_TAG);
                            newFragment.show(getFragmentManager(), "DatePicker");


                        }else if(v == iDate){

                            CommonMethods.writeLog(LOG_TAG, "edittext touched");
                            DialogFragment newFragment = DatePickerFragment.newInstance(INSURANCE_DATE_TAG);
                            newFragment.show(getFragmentManager(), "DatePicker");

                        }else if(v == dob){

                            CommonMethods.writeLog(LOG_TAG, "edittext touched");
                            DialogFragment newFragment = DatePickerFragment.newInstance(DOB_TAG);
                            newFragment.show(getFragmentManager(), "DatePicker");

                        }else if(v == hidate){

                            CommonMethods.writeLog(LOG_TAG, "edittext touched");
                            DialogFragment newFragment = DatePickerFragment.newInstance(HEALTH_INSURANCE_DATE_TAG);
                            newFragment.show(getFragmentManager(), "DatePicker");

                        }


                        break;

                } // switch end
                return true; // disable normal Keyboard
            }
        };

        rDate.setOnTouchListener(listener);
        iDate.setOnTouchListener(listener);
        dob.setOnTouchListener(listener);
        hidate.setOnTouchListener(listener);

        // profile


        ImageButton profileImage = (ImageButton) rootView.findViewById(R.id.profile_pic);
        profileImage.setOnClickListener(this);

        byte[] image = null ;
        // Any exception while reading the stored image leaves image null, which leads to the
        // default avatar below.
        try {
             image = databaseHelper.getUserImage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // This is the same view as profileImage. A stored picture is set as its background, while
        // onActivityResult sets a new one as its image bitmap.
        ImageView imgae = (ImageView) rootView.findViewById(R.id.profile_pic);
        if(image != null)
        {
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            imgae.setBackground(new BitmapDrawable(getResources(), CommonMethods.toCircleBitmap(bitmap)));
        }

        bloodGroupSpinner = (Spinner) rootView.findViewById(R.id.bloodGroup);
        // The adapter below adds its own placeholder row at position 0, in addition to this
        // prompt.
        bloodGroupSpinner.setPrompt("Select your blood group");

        /* Create an Array Adapter for the Spinner */
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context, R.array.blood_group_array, android.R.layout.simple_spinner_item);

        //Set the adapter for the Spinner
        bloodGroupSpinner.setAdapter(
                new NothingSelectedSpinnerAdapter(
                        adapter,
                        R.layout.contact_spinner_row_nothing_selected,
                        context));




        ((TextView)((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title)).setText("Profile");

        // Only the first row is read. With no rows, every profile field stays null and the views
        // are filled with null.
        Cursor cursor = databaseHelper.getAllUsers();
        if (cursor.moveToFirst()) {
            CommonMethods.writeLog(LOG_TAG, "profile data");
            name = cursor.getString(cursor.getColumnIndex(DatabaseHandler.NAME));
            emailId = cursor.getString(cursor.getColumnIndex(DatabaseHandler.EMAIL_ID));
            phoneNumber = cursor.getString(cursor.getColumnIndex(DatabaseHandler.PHONE_NO));
            dateOfBirth = cursor.getString(cursor.getColumnIndex(DatabaseHandler.DATE_OF_BIRTH));
            emergencyContact = cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_DRIVING_EXPERIENCE));
            drivingLicenseNo = cursor.getString(cursor.getColumnIndex(DatabaseHandler.DRIVING_LICENCE_NO));
            gender = cursor.getString(cursor.getColumnIndex(DatabaseHandler.GENDER));
            bloodGroup = cursor.getString(cursor.getColumnIndex(DatabaseHandler.BLOOD_GROUP));
            medicalCondition = cursor.getString(cursor.getColumnIndex(DatabaseHandler.MEDICAL_CONDITIONS));

            CommonMethods.writeLog(LOG_TAG, "name:" + name + " emailId:" +
                    emailId + " mphone:" + phoneNumber + " mdob:" + dateOfBirth + " mDLNumber:"
                    + drivingLicenseNo + " mgender:" + gender + " mbloodgrp:" + bloodGroup);
        }
        cursor.close();

        // no profile pic
        if(image == null) {
            // The default avatar is male unless gender is set to something other than "male",
            // ignoring case.
            RelativeLayout layout_pic = (RelativeLayout) rootView.findViewById(R.id.logo);
            if(gender != null) {
                if (gender.equalsIgnoreCase("male"))
                    layout_pic.setBackgroundResource(R.mipmap.male_profile);
                else
                    layout_pic.setBackgroundResource(R.mipmap.female_profile);
            }
            else
            {
                layout_pic.setBackgroundResource(R.mipmap.male_profile);
            }
        }

        // Matches the stored value against the array ignoring case. The last match wins, and with
        // no match position stays 0, which selects the first real entry. For example, if the array
        // were A+, B+ and bloodGroup were "b+", position becomes 1 and the spinner selects row 2.
        if(bloodGroup != null) {
            CommonMethods.writeLog(LOG_TAG, "setting blood groupf position:" + adapter.getPosition(bloodGroup));
            String[] blodGroupList = getResources().getStringArray(R.array.blood_group_array);

            int position = 0;
            for (int i = 0; i < blodGroupList.length; i++) {
                if (blodGroupList[i].equalsIgnoreCase(bloodGroup)) {
                    position = i;
                }
            }

            // the adapter's first row is the "nothing selected" entry
            bloodGroupSpinner.setSelection(position+1);
        }

        // The uid is read after the user row above, then used to look up this user's primary app
        // id.
        accountKey = databaseHelper.getUserUid();

        Cursor tokenCursor = databaseHelper.getUserById(accountKey);
        if (tokenCursor.moveToFirst()) {
            // primary app id of this user
            profileId = tokenCursor.getString(tokenCursor.getColumnIndex(DatabaseHandler.APP_ID_PRIMARY));
        }
        tokenCursor.close();

        TextView name_profile = (TextView)rootView.findViewById(R.id.name_profile);
        name_profile.setTypeface(typeface);
        name_profile.setText(name);

        TextView email_profile = (TextView)rootView.findViewById(R.id.email_profile);
        email_profile.setTypeface(typeface);
        email_profile.setText(emailId);

        TextView phone_profile = (TextView)rootView.findViewById(R.id.phone_number_profile);
        phone_profile.setTypeface(typeface);
        phone_profile.setText(phoneNumber);

        dob.setText(dateOfBirth);

        TextView license = (TextView) rootView.findViewById(R.id.driving_license_no);
        TextView condition = (TextView) rootView.findViewById(R.id.medical_condition);

        license.setText(drivingLicenseNo);
        condition.setText(medicalCondition);

        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup1);
        final RadioButton maleRadioButton = (RadioButton)rootView.findViewById(R.id.radio0);
        final RadioButton femaleRadioButton = (RadioButton)rootView.findViewById(R.id.radio1);

        // Each radio button has its own click listener, not a RadioGroup listener; both call
        // onGenderSelected.
        maleRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGenderSelected(v);
            }
        });
        femaleRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGenderSelected(v);
            }
        });

        // "Male" checks the first button, ignoring case; any other non-null value checks the
        // second.
        if(gender != null)
        {
            if(gender.equalsIgnoreCase("Male"))
                maleRadioButton.setChecked(true);
            else
                femaleRadioButton.setChecked(true);
        }

        // The three section buttons start disabled. afterTextChanged enables each one once its
        // section has every field filled.
        Button continue_health_insurance = (Button)rootView.findViewById(R.id.continue_to_insurance_details);
        continue_health_insurance.setTypeface(typeface);
        continue_health_insurance.setEnabled(false);


        Button continue_life_insurance = (Button)rootView.findViewById(R.id.continu_to_life_insurance);
        continue_life_insurance.setTypeface(typeface);
        continue_life_insurance.setEnabled(false);

        Button save_profile = (Button)rootView.findViewById(R.id.finish);
        save_profile.setTypeface(typeface);
        save_profile.setEnabled(false);


        // These calls attach this fragment as TextWatcher to the vehicle, health and life inputs;
        // the profile fields filled above are not watched.
        setupVehicleFields();
        setupHealthFields();
        setupLifeFields();


        return rootView;
    }

    /**
     * Removes the profile row highlight set in onCreateView before the view goes away.
     */
    @Override
    public void onDestroyView() {
        CommonMethods.writeLog(LOG_TAG, "OnDestroy PF");
        View layout = headerView.findViewById(R.id.profile) ;
        layout.setBackgroundResource(0);
        super.onDestroyView();
    }

    /**
     * Each time the fragment resumes, one screen view goes to the tracker and one event is logged
     * through CommonMethods.
     */
    @Override
    public void onResume() {
        super.onResume();
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("ProfileFragment~ProfileFragment");

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        CommonMethods.logAnalyticsEvent(context, "ProfileFragment");
    }

    /**
     * Reports start and stop to GoogleAnalytics for the host activity, in step with this
     * fragment's onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        analytics.reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        analytics.reportActivityStop(getActivity());
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener){
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener) ;
        // Create the dialog and show it
        builder.create().show();
    }

    /**
     * Only name and email are required; the first empty one gets an error and focus, and false is
     * returned. Otherwise the licence, blood group, condition and birth date are copied from the
     * views and saveProfile writes and sends them. True is returned without waiting for the send.
     */
    private boolean validateProfile() {
        TextView nameView = (TextView) rootView.findViewById(R.id.name_profile);
        TextView emailView = (TextView) rootView.findViewById(R.id.email_profile);
        TextView dob = (TextView) rootView.findViewById(R.id.date_of_birth_profile);
        TextView dlno = (TextView) rootView.findViewById(R.id.driving_license_no);
        TextView mcondition = (TextView) rootView.findViewById(R.id.medical_condition);

        if (StringUtils.isEmpty(nameView.getText().toString())){
            nameView.setError("This field can't be empty");
            nameView.requestFocus() ;
            return false ;
        }
        else if(StringUtils.isEmpty(emailView.getText().toString()))
        {
            emailView.setError("This field can't be empty");
            emailView.requestFocus() ;
            return false;
        }
        else
        {
                drivingLicenseNo = dlno.getText().toString() ;

            // The adapter returns null for the placeholder at position 0, so choosing no blood
            // group keeps the value loaded earlier.
            if(bloodGroupSpinner.getSelectedItem() != null) {
               bloodGroup = bloodGroupSpinner.getSelectedItem().toString();
            }
            CommonMethods.writeLog(LOG_TAG, "blood group: "+bloodGroup);
            if(mcondition.getText() != null) {
                medicalCondition = mcondition.getText().toString();
            }
            if(dob.getText() != null) {
                dateOfBirth = dob.getText().toString();
            }
            // The save starts before the flipper moves on in onClick.
            saveProfile();
        }

        return true;
    }

    /**
     * With isValidate true, returns false at the first empty field and saves nothing. Otherwise it
     * builds a fresh record and keeps it in vehicleDetails, which continue stores and submits.
     */
    private boolean saveVehicle(boolean isValidate) {
        // The nine views looked up here are the same ones setupVehicleFields watches.
        CommonMethods.writeLog(LOG_TAG, "inside vehicle clear");
        TextView vehicleNumber = (TextView) rootView.findViewById(R.id.vehicle_number);
        TextView vehicleModel = (TextView) rootView.findViewById(R.id.vehicle_model);
        TextView vehicletType = (TextView) rootView.findViewById(R.id.vehicle_type);
        TextView regDate = (TextView) rootView.findViewById(R.id.date_of_registration);
        TextView vehicleinsurance_provider = (TextView) rootView.findViewById(R.id.vehicle_insurance_provider);
        TextView district = (TextView) rootView.findViewById(R.id.district);
        TextView state = (TextView) rootView.findViewById(R.id.state);
        TextView insurance_date = (TextView) rootView.findViewById(R.id.vehicle_insurance_date);
        TextView policy_no = (TextView) rootView.findViewById(R.id.vehicle_insurance_policy_no);


        // validate
        if(isValidate) {

            if (vehicleNumber.getText().length() == 0)
            {
                return false ;
            }
            else if (vehicletType.getText().length() == 0)
            {
                return false ;
            }
            else if(vehicleModel.getText().length() == 0)
            {
                return false ;
            }
            else if(regDate.getText().length() == 0)
            {
                return false ;
            }
            else if(vehicleinsurance_provider.getText().length() == 0)
            {
                return false ;
            }
            else if(district.getText().length() == 0)
            {
                return false ;
            }
            else if(state.getText().length() == 0)
            {
                return false ;
            }
            else if(insurance_date.getText().length() == 0)
            {
                return false ;
            }
            else if(policy_no.getText().length() == 0)
            {
                return false ;
            }
        }

        // preparing the vehicle record
        vehicleDetails = new ConversationItem();
        // The list is created again on each passing call; the record is sent alone in
        // submitVehicles.
        vehicles = new ArrayList<>();
        // Field mapping: sender is the district, snippet the number, folder the type, category the
        // model, status the registration date, avatarUri the state, phone the insurance date, body
        // the policy number, date the provider, and title the creation time in milliseconds.
        vehicleDetails.setSender(district.getText().toString());
        vehicleDetails.setSnippet(vehicleNumber.getText().toString());
        vehicleDetails.setFolder(vehicletType.getText().toString());
        vehicleDetails.setCategory(vehicleModel.getText().toString());
        vehicleDetails.setStatus(regDate.getText().toString());
        vehicleDetails.setAvatarUri(state.getText().toString());
        vehicleDetails.setPhone(insurance_date.getText().toString());
        vehicleDetails.setBody(policy_no.getText().toString());
        vehicleDetails.setDate(vehicleinsurance_provider.getText().toString());
        vehicleDetails.setTitle(String.valueOf(new Date().getTime()));

        return true ;

    }

    /**
     * Called with true by both TextWatcher methods. On a failed check, the health fields keep
     * their earlier values; when all three inputs are filled, they are copied into the fields.
     */
    private boolean saveHealthInsurance(boolean isValidate) {
        TextView policy_no = (TextView) rootView.findViewById(R.id.health_policy_no);
        TextView vehicleinsurance_provider = (TextView) rootView.findViewById(R.id.health_insurance_provider);
        TextView insurance_date = (TextView) rootView.findViewById(R.id.health_insuarance_date);


        if(isValidate)
        {
            if(policy_no.getText().length() == 0)
            {
                return false ;
            }
            else if(vehicleinsurance_provider.getText().length() == 0)
            {
                return false ;
            }
            else if(insurance_date.getText().length() == 0) {
                return false;
            }
        }

        // Reached only when validation passes or is skipped, so with true these fields never hold
        // an incomplete set.
        healthPolicyNo = policy_no.getText().toString() ;
        healthInsuranceProvider = vehicleinsurance_provider.getText().toString() ;
        healthInsuranceDate = insurance_date.getText().toString() ;


        return true ;

    }

    /**
     * Same pattern as saveHealthInsurance, for the three life insurance inputs.
     */
    private boolean saveLifeInsurance(boolean isValidate) {
        TextView policy_no = (TextView) rootView.findViewById(R.id.life_policy_no);
        TextView vehicleinsurance_provider = (TextView) rootView.findViewById(R.id.life_insurance_provider);
        TextView insurance_date = (TextView) rootView.findViewById(R.id.life_insuarance_date);



        if(isValidate) {
            if(policy_no.getText().length() == 0)
            {
                return false ;
            }
            else if(vehicleinsurance_provider.getText().length() == 0) {
                return false;
            }
            else if(insurance_date.getText().length() == 0)
            {
                return false ;
            }
        }


        // Read when finish is clicked, which becomes enabled only after a passing call here.
        lifePolicyNo = policy_no.getText().toString() ;
        lifeInsuranceProvider = vehicleinsurance_provider.getText().toString() ;
        lifeInsuranceDate = insurance_date.getText().toString() ;


        return true ;

    }

    /**
     * Each setText call fires this fragment's TextWatcher, so the insurance continue button turns
     * off as soon as a required field is empty. The result is ignored by onClick.
     */
    private boolean clearVehicleFields() {

        TextView vehicleNumber = (TextView) rootView.findViewById(R.id.vehicle_number);
        TextView vehicleModel = (TextView) rootView.findViewById(R.id.vehicle_model);
        TextView regDate = (TextView) rootView.findViewById(R.id.date_of_registration);
        TextView vehicleinsurance_provider = (TextView) rootView.findViewById(R.id.vehicle_insurance_provider);
        TextView district = (TextView) rootView.findViewById(R.id.district);
        TextView state = (TextView) rootView.findViewById(R.id.state);
        TextView insurance_date = (TextView) rootView.findViewById(R.id.vehicle_insurance_date);
        TextView policy_no = (TextView) rootView.findViewById(R.id.vehicle_insurance_policy_no);


        // Clearing these fields triggers the TextWatcher, which re-runs validation for all three
        // sections.
        vehicleNumber.setText("");
        vehicleModel.setText("");
        regDate.setText("");
        vehicleinsurance_provider.setText("");
        district.setText("");
        state.setText("");
        insurance_date.setText("");
        policy_no.setText("");

        vehicleNumber.requestFocus();

        return true ;
    }

    private boolean hasStoragePermissions() {
        // True only when both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE are granted; the
        // list is built only to test whether it is empty.
        int readpermission1 = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
         int readpermission2 = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readpermission1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }


        if (readpermission2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }

        // A non-empty list means at least one of the two permissions is missing.
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true ;
    }

    /**
     * Asks only for the permissions that are missing. It returns false when a request was made,
     * with the answer arriving later, and true when both were already granted.
     */
    private boolean requestStoragePermissions() {
        int readpermission1 = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int readpermission2 = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readpermission1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (readpermission2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // Fragment.requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);

            return false ;
        }
        return true ;
    }

    /**
     * Opens the gallery when both storage permissions end up granted. Otherwise, if the system
     * will no longer ask again, it shows a toast pointing to settings; if it will ask, a confirm
     * dialog offers to repeat the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
    {
        CommonMethods.writeLog(LOG_TAG, "fragment");
        if(requestCode == PERMISSION_REQUEST_CODE)
        {
            CommonMethods.writeLog(LOG_TAG, "mulitple request : Fragment");

            // Both entries start as granted, so a permission left out of the request because it
            // was already granted counts as granted. For example, if only WRITE was requested and
            // denied, READ stays granted and WRITE is denied, so the else branch runs.
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // Fill with results
            if (grantResults.length > 0) {
                // An empty grantResults array, which happens when the request is interrupted,
                // skips all handling.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                    CommonMethods.writeLog(LOG_TAG, "permision "+permissions[i]+" = "+ grantResults[i]);
                }
                // Check for both permissions
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    Log.d("Roadly", "Storage permissions granted");
                    Intent intent_upload = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent_upload, PICK_IMAGE_REQUEST);
                }
                else {
                    Log.d("Roadly", "Some permissions are not granted ask again ");

                    // shouldShowRequestPermissionRationale returns false after the user has chosen
                    // not to be asked again, and then only a toast is shown.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        Toast.makeText(context, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // OK calls requestStoragePermissions again, which starts the cycle over;
                        // Cancel does nothing.
                        showConfirmDialog("This permission is required to help you select profile pic of your own choice.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Determine which button fired the event
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        // User clicked OK button
                                        requestStoragePermissions();
                                        break;

                                    case Dialog.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Sends only the current vehicleDetails, wrapped in a SummaryEntry with key "NA". The answer
     * comes back in onRequestFinished with REQUEST_UPDATE_VEHICLE.
     */
    public void submitVehicles()
    {
        // Start the task
        updateTask = new UserDataTask(UserDataTask.REQUEST_UPDATE_VEHICLE) ;
        updateTask.listener = this ;

        SummaryEntry eachUser = new SummaryEntry("NA");

        List<ConversationItem> cons = new ArrayList<>();
        cons.add(vehicleDetails);
        eachUser.setItems(cons);

        updateTask.execute(new Pair(getActivity(), eachUser));
    }

    /**
     * Sends one insurance record as the reply of a SummaryEntry with key "NA". The answer comes
     * back with REQUEST_UPDATE_INSURANCE, where only the health sync mark is applied.
     */
    public void submitInsurance(AddressInfo address)
    {
        // Start the task
        updateTask = new UserDataTask(UserDataTask.REQUEST_UPDATE_INSURANCE) ;
        updateTask.listener = this ;

        SummaryEntry eachUser = new SummaryEntry("NA");


        eachUser.setReply(address);

        updateTask.execute(new Pair(getActivity(), eachUser));
    }

    /**
     * Slot mapping: the key is emailId, contactName the phone number, phone the profileId, summary
     * the gender, date the licence, address the blood group, ringtone the accountKey, extra the
     * condition, key the birth date, and subtitle the stored safety score. The entry is written
     * locally before it is sent.
     */
    public void saveProfile()
    {

        CommonMethods.writeLog(LOG_TAG, "name:"+name +" emailId:" +
                emailId + " mphone:"+phoneNumber+" mdob:"+dateOfBirth+" mDLNumber:"
                +drivingLicenseNo+" mgender:"+gender+" mbloodgrp:"+bloodGroup);

        updateTask = new UserDataTask(UserDataTask.REQUEST_UPDATE_USER) ;
        updateTask.listener = this ;

        SummaryEntry eachUser = new SummaryEntry(emailId);

        eachUser.setContactName(phoneNumber);

        eachUser.setName(name);
        eachUser.setPhone(profileId);
        eachUser.setSummary(gender);
        eachUser.setDate(drivingLicenseNo);
        eachUser.setAddress(bloodGroup);
        eachUser.setRingtone(accountKey);
        eachUser.setExtra(medicalCondition);
        eachUser.setKey(dateOfBirth);
        eachUser.setSubtitle(databaseHelper.getSafetyScore());

        databaseHelper.updateUserDetails(eachUser);


        // SimpleDateFormat is lenient by default, so parts with one digit or values out of range
        // still parse. If parsing fails, date stays null and the call below is skipped.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = format.parse(eachUser.getKey());
            CommonMethods.writeLog(LOG_TAG, "DOB of user :"+date);
        } catch(ParseException pe) {
            pe.printStackTrace();
        }
        if(date != null) {
            com.e.a.a_2.a(context).a(new com.e.a.s().a(date));
        }

        // The answer arrives in onRequestFinished with REQUEST_UPDATE_USER; on success the local
        // user row is marked synced.
        updateTask.execute(new Pair(getActivity(), eachUser));
    }

    /* Component change listener */

    public void onGenderSelected(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            // gender is set only when the clicked button is checked, so a click that leaves it
            // unchecked keeps the earlier value.
            case R.id.radio0:
                if (checked)
                    gender = "Male" ;
                break;
            case R.id.radio1:
                if (checked)
                    gender = "Female" ;
                break;
        }
    }

    /**
     * Wraps another SpinnerAdapter and puts one placeholder row in front of it at position 0,
     * shifting every wrapped position up by EXTRA. For example, 8 wrapped items give a count of 9,
     * and position 3 shows wrapped item 2. An empty wrapped adapter gives 0, with no placeholder.
     */
    public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter{
        /**
         * The number of rows added in front; every index given to the wrapped adapter is position
         * minus this.
         */
        protected static final int EXTRA = 1;
        protected SpinnerAdapter adapter;
        protected Context context;
        protected int nothingSelectedLayout;
        protected int nothingSelectedDropDownLayout;
        protected LayoutInflater inflater;

        /**
         * Use this constructor to have NO 'Select One...' item, instead use
         * the standard prompt or nothing at all.
         * @param spinnerAdapter wrapped Adapter.
         * @param nothingSelectedLayout layout for nothing selected, perhaps
         * you want text grayed out like a prompt...
         * @param context
         */
        public NothingSelectedSpinnerAdapter(
                SpinnerAdapter spinnerAdapter,
                int nothingSelectedLayout,
                Context context) {
            // -1 for the dropdown layout means the placeholder row in the dropdown is an empty
            // View instead of an inflated layout.
            this(spinnerAdapter, nothingSelectedLayout, -1, context);
        }

        /**
         * Use this constructor to Define your 'Select One...' layout as the first
         * row in the returned choices.
         * If you do this, you probably don't want a prompt on your spinner or it'll
         * have two 'Select' rows.
         * @param spinnerAdapter wrapped Adapter. Should probably return false for isEnabled(0)
         * @param nothingSelectedLayout layout for nothing selected, perhaps
         * you want text grayed out like a prompt...
         * @param nothingSelectedDropDownLayout layout for your 'Select an Item...'
         * in the dropDown. This layout is for YOU to create, it's not a
         * standard layout for Android spinner dropdowns.
         * @param context
         */
        public NothingSelectedSpinnerAdapter(
                SpinnerAdapter spinnerAdapter,
                int nothingSelectedLayout,
                int nothingSelectedDropDownLayout,
                Context context) {
            // The inflater is made from the given context and used for both placeholder layouts.
            this.adapter = spinnerAdapter;
            this.context = context;
            this.nothingSelectedLayout = nothingSelectedLayout;
            this.nothingSelectedDropDownLayout = nothingSelectedDropDownLayout;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Position 0 cannot be chosen from the dropdown; every other row can, whatever the wrapped
         * adapter reports.
         */
        @Override
        public boolean isEnabled(int i) {
            return (i == 0)? false : true;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // The placeholder in the dropdown is either a blank View or the inflated dropdown
            // layout; other rows come from the wrapped adapter with no view reuse.
            if (position == 0) {
                return nothingSelectedDropDownLayout == -1 ?
                        new View(context) :
                        getNothingSelectedDropDownView(parent);
            }
            // Could re-use the convertView if possible, use setTag...
            return adapter.getDropDownView(position - EXTRA, null, parent);
        }

        /**
         * Override this method to define YOUR layout for nothing selected for
         * the dropdown field and return 'inflater.inflate(R.layout.your_layout, parent, false);'
         * @param parent
         * @return
         */
        protected View getNothingSelectedDropDownView(ViewGroup parent) {
            return inflater.inflate(this.nothingSelectedDropDownLayout, parent,false);
        }

        /**
         * Returns null for the placeholder, which validateProfile uses to keep the loaded blood
         * group when nothing is chosen.
         */
        @Override
        public Object getItem(int position) {
            return position == 0 ?
                    null :
                    adapter.getItem(position - EXTRA);
        }

        /**
         * All rows report view type 0, which matches the count of 1 below.
         */
        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getCount() {
            // Adds the placeholder only when the wrapped adapter has items.
            int count = adapter.getCount();
            return count == 0 ? 0 : count + EXTRA;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Position 0 gives 0 minus EXTRA, which is -1; other ids come from the wrapped
            // adapter.
            return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        /**
         * convertView is never reused: the placeholder is inflated fresh and wrapped rows get
         * null. The method is final, so subclasses change the placeholder only through
         * getNothingSelectedView.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ?
                    getNothingSelectedView(parent) :
                    adapter.getView(position - EXTRA, null, parent);
        }

        /**
         * @param parent
         * @return
         */
        protected View getNothingSelectedView(ViewGroup parent) {
            return inflater.inflate(this.nothingSelectedLayout, parent, false);
        }

        /**
         * Delegates, so the result matches getCount, which is 0 exactly when the wrapped adapter
         * is empty.
         */
        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        /**
         * Observers are attached to the wrapped adapter, so its data changes reach the spinner
         * directly.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            adapter.registerDataSetObserver(dataSetObserver);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    /**
     * Static nested dialog that opens on today's date and writes the picked date into a field of
     * ProfileFragment's static rootView, so it relies on a ProfileFragment view existing when the
     * date is set.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Read from the arguments in onCreate; it chooses the target field in updateDateField.
         */
        private String fromKey ;
        public DatePickerFragment()
        {

        }

        /**
         * Putting the tag in the arguments lets it survive the dialog being recreated; onCreate
         * reads it back.
         */
        public static DatePickerFragment newInstance(String from) {
            DatePickerFragment fragment = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putString("from", from);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Writes month/day/year without zero padding; month arrives already shifted to start at 1.
         * For example, month 1, day 9 gives "1/9/" followed by the year. A tag matching none of
         * the first three branches goes to the vehicle insurance date field.
         */
        public void updateDateField(int year, int month, int day) {

            // Example: month 12, day 31 and year 2000 give the text "12/31/2000".
            String date = month+"/"+day+"/"+year ;

            // The tags are compared with equals against the same static strings the touch listener
            // passed in.
            if(fromKey.equals(DOB_TAG)) {
                TextView dateText = (TextView) rootView.findViewById(R.id.date_of_birth_profile);
                dateText.setText(date);
            }else if(fromKey.equals(HEALTH_INSURANCE_DATE_TAG)) {
                TextView dateText = (TextView) rootView.findViewById(R.id.health_insuarance_date);
                dateText.setText(date);
            } else if(fromKey.equals(VEHICLE_REG_DATE_TAG)) {
                TextView dateText = (TextView) rootView.findViewById(R.id.date_of_registration);
                dateText.setText(date);
            } else {
                TextView dateText = (TextView) rootView.findViewById(R.id.vehicle_insurance_date);
                dateText.setText(date);
            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // fromKey stays null when no arguments were set.
            if(getArguments() != null)
                this.fromKey = getArguments().getString("from");

            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            CommonMethods.writeLog(LOG_TAG, "oncreate dialog");

            // The current date in the default time zone, so the picker opens on today.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this,
                    year, month, day);
        }

        /**
         * DatePicker months start at 0, so 1 is added before formatting; 0 becomes 1.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            CommonMethods.writeLog(LOG_TAG, "onDateSet dialog");
            updateDateField(year, month+1, day);
        }

    }

    /* Component change listener */

    @Override
    public void afterTextChanged(Editable s) {
         // For vehicle insurance details
         if(saveVehicle(true))
         {
             // Each passing saveVehicle(true) also builds a new vehicle record. Because every
             // watched field reports here, this happens on each edit in the vehicle or insurance
             // sections.
             CommonMethods.writeLog(LOG_TAG, "is valid");
            // Buttons are only enabled here. onTextChanged runs earlier for the same edit and only
            // disables, so after each edit a button's state matches whether its section is
            // complete.
            Button continue_health_insurance = (Button)rootView.findViewById(R.id.continue_to_insurance_details);
            continue_health_insurance.setEnabled(true);
         }

         if(saveHealthInsurance(true))
         {
             Button continue_life_insurance = (Button)rootView.findViewById(R.id.continu_to_life_insurance);
             continue_life_insurance.setEnabled(true);

         }

         if(saveLifeInsurance(true))
         {
            Button save_profile = (Button)rootView.findViewById(R.id.finish);
            save_profile.setEnabled(true);
         }
    }

    /**
     * Part of TextWatcher; nothing is needed before a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs before afterTextChanged for the same edit and turns off each section button whose
     * fields are incomplete. Its saveVehicle(true) call also builds a new vehicle record when the
     * fields are complete.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For vehicle insurance details
        if(saveVehicle(true))
        {
        }
        else
        {
            CommonMethods.writeLog(LOG_TAG, "is valid");
            Button continue_health_insurance = (Button)rootView.findViewById(R.id.continue_to_insurance_details);
            continue_health_insurance.setEnabled(false);
        }

        if(saveHealthInsurance(true))
        {

        }
        else
        {
            Button continue_life_insurance = (Button)rootView.findViewById(R.id.continu_to_life_insurance);
            continue_life_insurance.setEnabled(false);
        }

        if(saveLifeInsurance(true))
        {

        }
        else
        {
            Button save_profile = (Button)rootView.findViewById(R.id.finish);
            save_profile.setEnabled(false);
        }
    }


    /**
     * Gives the nine vehicle inputs, including vehicle_type, the font and this fragment as
     * TextWatcher; these are the fields saveVehicle checks.
     */
    private void setupVehicleFields()
    {
        TextView textView = (TextView) rootView.findViewById(R.id.vehicle_number);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.vehicle_model);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.vehicle_type);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.district);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.state);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.date_of_registration);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.vehicle_insurance_provider);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.vehicle_insurance_policy_no);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.vehicle_insurance_date);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

    }

    /**
     * Watches the three inputs checked by saveHealthInsurance, so any edit there re-runs the
     * checks for all sections.
     */
    private void setupHealthFields()
    {
        TextView textView = (TextView) rootView.findViewById(R.id.health_insurance_provider);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.health_policy_no);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.health_insuarance_date);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);
    }

    /**
     * Watches the three inputs checked by saveLifeInsurance; their completeness decides whether
     * finish is enabled.
     */
    private void setupLifeFields()
    {
        TextView textView = (TextView) rootView.findViewById(R.id.life_insurance_provider);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.life_policy_no);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);

        textView = (TextView) rootView.findViewById(R.id.life_insuarance_date);
        textView.setTypeface(typeface);
        textView.addTextChangedListener(this);
    }
}
