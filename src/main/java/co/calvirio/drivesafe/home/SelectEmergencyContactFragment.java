/*
 * Lets the user choose the emergency contact from a list that starts with a Police entry, whose
 * number depends on the saved country, and may hold one more contact picked from the phone. The
 * chosen name and number live in emergencyName and emergencyNumber. They are committed to the
 * "Settings" preferences under SplashScreen's keys on every selection, pick or forced default.
 * onCreateView reads the saved choice, builds the list with loadContacts and binds the adapter.
 * The add and edit buttons open the picker, and handleContactResult merges its result into the
 * list; refreshList redraws the rows and hides the add button when the list holds two entries.
 */
package co.calvirio.drivesafe.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DriverState;
import co.calvirio.drivesafe.setup.SplashScreen;
import co.calvirio.drivesafe.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class SelectEmergencyContactFragment extends Fragment implements View.OnClickListener {

    private String tag = "SelectEmergencyContactFragment";

    /**
     * Shared with the adapter as the same instance: index 0 is the Police entry and index 1, when
     * present, the user's own contact.
     */
    List<DriverState> contacts = new ArrayList<>();

    private Context context;
    View rootView;

    private String argument1;
    private String argument2;

    private OnFragmentInteractionListener listener;

    Typeface titleFont;
    Typeface bodyFont;

    TextView orLabel;

    Button addButton;

    ListView contactListView;

    /**
     * Current selection; each row compares its name with emergencyName to decide whether it shows
     * the selected mark.
     */
    private String emergencyName;
    private String emergencyNumber;

    CustomEmergencyContactAdapter adapter = null;

    SharedPreferences settings;
    SharedPreferences.Editor settingsEditor;

    /**
     * Number for the built-in Police entry; onCreateView replaces it based on the saved country.
     */
    String defaultNumber = "100";



    public SelectEmergencyContactFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_emegency_contact, container, false);

        titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        bodyFont = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");

        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(titleFont);
        toolbarTitle.setText("Emaergency Contact");

        TextView fragmentDesc = (TextView)rootView.findViewById(R.id.frag_desc_textView);
        fragmentDesc.setTypeface(bodyFont);

        orLabel = (TextView)rootView.findViewById(R.id.or);
        orLabel.setTypeface(bodyFont);

        addButton = (Button)rootView.findViewById(R.id.addEmergencyContacts);
        addButton.setTypeface(bodyFont);
        addButton.setOnClickListener(this);


        settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        settingsEditor = settings.edit();

        // Country codes are matched ignoring case: "in" or a missing value gives "100", "us" gives
        // "911", "gb" gives "999", and any other code falls back to "100".
        SharedPreferences userInfoPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String country = userInfoPreferences.getString("COUNTRY", "in");
        defaultNumber = "100";
        if (country.equalsIgnoreCase("in"))
            defaultNumber = "100";
        else if (country.equalsIgnoreCase("us"))
            defaultNumber = "911";
        else if (country.equalsIgnoreCase("gb"))
            defaultNumber = "999";


        // Read after defaultNumber is set, so a first run with nothing saved selects Police with
        // the country's number.
        emergencyName = settings.getString(SplashScreen.defaultEmergencyContactKey, "Police");
        emergencyNumber = settings.getString(SplashScreen.defaultEmergencyContactNumberKey, defaultNumber);

        // Must run after addButton and orLabel are found, since loadContacts sets their
        // visibility, and after the saved selection is read, since that decides whether a second
        // entry exists.
        loadContacts();

        CommonMethods.writeLog(tag, "size " + contacts.size());

        // loading the list view
        contactListView = (ListView) rootView.findViewById(R.id.emergencyContactList);
        adapter = new CustomEmergencyContactAdapter(contacts);
        contactListView.setAdapter(adapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the fragment's list directly because the adapter's getItem returns
                // the position, not the contact.
                DriverState contact = contacts.get(position);

                emergencyName = contact.getName();
                emergencyNumber = contact.getNumber();

                settingsEditor.putString(SplashScreen.defaultEmergencyContactKey, emergencyName);
                settingsEditor.putString(SplashScreen.defaultEmergencyContactNumberKey, emergencyNumber);
                // commit writes synchronously, so the choice is stored before the list redraws
                // with the new mark.
                settingsEditor.commit();

                refreshList();
            }
        });


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Two entries means a personal contact already exists, so the add option and its "or" label
     * are hidden; one entry shows them again, e.g. right after a delete.
     */
    public void refreshList() {

        if(contacts.size()==2) {
            addButton.setVisibility(View.GONE);
            orLabel.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            orLabel.setVisibility(View.VISIBLE);
        }

        contactListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void launchContactPicker() {
        // Shared by the add button and each row's edit button; both lead to handleContactResult
        // through request code 101.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // request code 101: contact pick
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonMethods.writeLog(tag, " onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 101:

                    handleContactResult(data);
                    break;
            }
        } else {
            CommonMethods.writeLog(tag, "Failed to pick contact");
        }
    }

    private void handleContactResult(Intent data) {
        try {
            Uri uri = data.getData();

            // A null projection returns all columns, of which only the number and display name are
            // read.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {

            if (cursor != null && cursor.moveToFirst()) {
                int num = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int name = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                String phoneNum = cursor.getString(num);
                String displayName = cursor.getString(name);

                DriverState state = new DriverState();
                state.setName(displayName);
                state.setNumber(phoneNum);

                // At most one personal contact is kept: with two entries the second is removed
                // before appending, so a new pick lands at index 1 whether it came from add or
                // edit.
                if (contacts.size() == 2 && contacts.get(1) != null) {
                    CommonMethods.writeLog(tag, "already present");
                    contacts.remove(1);
                }
                contacts.add(state);

                // A newly picked contact becomes the selection at once and is saved.
                emergencyName = displayName;
                emergencyNumber = phoneNum;

                settingsEditor.putString(SplashScreen.defaultEmergencyContactKey, emergencyName);
                settingsEditor.putString(SplashScreen.defaultEmergencyContactNumberKey, emergencyNumber);

                settingsEditor.commit();

                refreshList();

            }
            } finally {
                // The finally block closes the cursor whether the read succeeded or threw; the
                // outer catch logs any failure, such as a null data intent, and leaves the list as
                // it was.
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addEmergencyContacts:

                launchContactPicker();
                break;
        }
    }

    /**
     * Rebuilds contacts from the saved selection: Police first, then a second entry with the saved
     * name and number unless the saved name is "police" in any case, e.g. a saved "Anna" gives two
     * entries and a saved "Police" gives one.
     */
    private void loadContacts() {

        if(contacts != null){
            contacts.clear();
            DriverState contactsPolice = new DriverState();
            contactsPolice.setName("Police");
            contactsPolice.setNumber(defaultNumber);

            contacts.add(contactsPolice);

            CommonMethods.writeLog(tag, "contact " + emergencyName);
            if(!emergencyName.equalsIgnoreCase("police")) {
                DriverState c = new DriverState();
                c.setName(emergencyName);
                c.setNumber(emergencyNumber);

                contacts.add(c);
            }


            if (contacts.size() == 2) {
                addButton.setVisibility(View.GONE);
                orLabel.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
                orLabel.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Adapter over the fragment's contact list; it also writes the selection back to settings when
     * only one entry is shown.
     */
    public class CustomEmergencyContactAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        List<DriverState> contacts;


        public CustomEmergencyContactAdapter(List<DriverState> contactList) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contacts = contactList;
            CommonMethods.writeLog(tag, "inside inflator of Quick Contacts");
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            CommonMethods.writeLog(tag, "Count: " + contacts.size());
            return contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view state and listener below is set again on each call
            // so that a reused view does not keep a previous row's values.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.selectemergencycontact, null);
            }


            ImageButton selectButton = (ImageButton) convertView.findViewById(R.id.selectMusicPlayer);
            ImageButton editButton = (ImageButton) convertView.findViewById(R.id.musicPlayerIcon);
            ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.deleteContact);

            TextView contactName = (TextView) convertView.findViewById(R.id.musicPlayerName);

            final DriverState contact = contacts.get(position);

            contactName.setText(contact.getName());
            contactName.setTypeface(titleFont);
            CommonMethods.writeLog(tag, "Contact name: " + contact.getName());
            
            // The built-in entry, matched by name ignoring case, gets no edit or delete button.
            if (contact.getName().equalsIgnoreCase("police")) {
                editButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }


            if (emergencyName.equalsIgnoreCase(contact.getName())) {
                selectButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.selectedselection, null));
            } else {
                selectButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.emptyselection, null));
            }


            // With a single entry, that entry is forced to be selected and is saved while drawing,
            // so after the personal contact is deleted Police becomes the stored choice on the
            // next redraw.
            if (contacts.size() == 1) {
                selectButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.selectedselection, null));

                emergencyName = contact.getName();
                emergencyNumber = contact.getNumber();

                settingsEditor.putString(SplashScreen.defaultEmergencyContactKey, emergencyName);
                settingsEditor.putString(SplashScreen.defaultEmergencyContactNumberKey, emergencyNumber);

                settingsEditor.commit();
            }

            // Each listener captures this row's contact, so a tap acts on the entry drawn here
            // until the view is rebound.
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    emergencyName = contact.getName();
                    emergencyNumber = contact.getNumber();

                    settingsEditor.putString(SplashScreen.defaultEmergencyContactKey, emergencyName);
                    settingsEditor.putString(SplashScreen.defaultEmergencyContactNumberKey, emergencyNumber);

                    settingsEditor.commit();

                    refreshList();
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethods.writeLog(tag, "onClick edit icon");
                    launchContactPicker();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethods.writeLog(tag, "remove contact");
                    // Removes the contact from the list shared with the fragment, then refreshList
                    // redraws; the single remaining entry is then made the saved selection by
                    // getView.
                    contacts.remove(contact);
                    refreshList();
                }
            });

            return convertView;
        }


    }
}
