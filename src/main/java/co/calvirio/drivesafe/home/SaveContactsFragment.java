/*
 * Shows the speed-dial contacts stored through DatabaseHandler in a list and lets the user add
 * one, or replace one, by picking a phone entry from the system contacts. onCreateView loads the
 * rows into the shared contacts list and binds the adapter. A row click records in contactId which
 * stored row is being edited and starts the picker, and onActivityResult passes the picked phone
 * row to handleContactPick. That method rejects numbers already stored, updates the row named by
 * contactId if one matches, or else inserts a new row. Each write ends by reloading the list and
 * redrawing it.
 */
package co.calvirio.drivesafe.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.activity.FormField;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;
import co.calvirio.drivesafe.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SaveContactsFragment extends Fragment {
    /**
     * Set in onAttach and used for assets, system services and the database, so it is only valid
     * from onAttach onward; onCreateView relies on the fragment lifecycle running onAttach first.
     */
    Context context;
    View rootView;
    TextView nameView;
    Button photoButton;
    ImageButton editButton;

    Typeface titleFont;
    Typeface regularFont;
    Typeface semiBoldFont;

    ListView contactListView;

    /**
     * Stored id (FormField title) of the row chosen for editing, or null when a new contact is
     * being added; pickContact sets it before the picker opens and handleContactPick reads it when
     * the result arrives.
     */
    String contactId;



    private String tag = "SaveContactsFragment";


    private OnFragmentInteractionListener listener;

    private String argument1;
    private String argument2;

    CustomAdapterLocation adapter = null;


    /**
     * Rows loaded by populateData, with the name in value, the number in hint and the database id
     * in title; the adapter holds this same list instance, so clearing and refilling it changes
     * what the adapter shows.
     */
    List<FormField> contacts = new ArrayList<FormField>();

    DatabaseHandler database;


    public SaveContactsFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_save_contacts, container, false);


        titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        semiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-SemiBold.ttf");


        nameView = (TextView) rootView.findViewById(R.id.name);
        photoButton = (Button)rootView.findViewById(R.id.contacts_photo);
        editButton = (ImageButton)rootView.findViewById(R.id.editContacts);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        //activate toolbar title

        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(titleFont);
        toolbarTitle.setText("Your Contacts");


        //loading saved contacts from the database
        database = DatabaseHandler.getInstance(context);
        // Filled before the adapter is built so the first layout already has rows.
        populateData();

        //populating the listview
        contactListView = (ListView)rootView.findViewById(R.id.contactListView);

        adapter = new CustomAdapterLocation(contacts);

        contactListView.setAdapter(adapter);

        //adding click listener
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

                CommonMethods.writeLog(tag, "onItemClick");
                FormField formField = null;
                TextView textView = (TextView)view.findViewById(R.id.name);
                // The row text decides the mode: an "Add a contact" row leaves formField null so
                // the pick is saved as a new entry, while any other row passes its stored
                // FormField so its id is used for an update.
                if(textView.getText().toString().trim().equals("Add a contact")) {
                    CommonMethods.writeLog(tag, "Add a contact");
                } else {
                    formField = (FormField) parent.getItemAtPosition(position);
                }

                pickContact(formField);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if( context instanceof OnFragmentInteractionListener ) {
            listener = (OnFragmentInteractionListener) context;
        }
        else {
            throw new RuntimeException( context.toString() + " must implement OnFragmentInteractionListener" );
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Clears contactId when field is null so an earlier edit does not carry into a later add, then
     * opens the phone-number picker; request code 101 here is the one onActivityResult matches.
     */
    public void pickContact(FormField field) {
        if(field != null){
            //updating contact
            contactId = field.getTitle();
        } else {
            contactId = null;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // request code 101: contact pick
        startActivityForResult(intent, 101);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonMethods.writeLog(tag, " onActivityResult");
        // Cancelled or failed picks only log; request codes other than 101 fall through the switch
        // without effect.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 101:

                    handleContactPick(data);
                    break;
            }
        } else {
            CommonMethods.writeLog(tag, "Failed to pick contact");
        }
    }

    private void handleContactPick(Intent data) {

        Uri contactUri = data.getData();

        //query cursors
        CommonMethods.writeLog(tag, "id " + contactId);
        String[] col = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

        CommonMethods.writeLog(tag, "uri " + contactUri);
        // Only the number and display-name columns are requested; if the cursor is null or empty
        // nothing is saved and only the cursor is closed.
        Cursor cursor = getActivity().getContentResolver().query(contactUri, col, null, null, null);

        String phoneNum = null;
        String name = null;

        if (cursor != null && cursor.moveToFirst()) {
            int numberCloumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            phoneNum = cursor.getString(numberCloumnIndex);
            name = cursor.getString(nameColumnIndex);

            //format phone number
            phoneNum = phoneNum.replaceAll("\\s+", "");
            phoneNum = phoneNum.replaceAll("-", "");
            phoneNum = phoneNum.replaceAll(" ", "");
            CommonMethods.writeLog(tag, "phone Num " + phoneNum);
            CommonMethods.writeLog(tag, "name " + name);


            Cursor cursor_sec = database.getSpeedDials();

            //code to validate if this contact exists or not,
            //based on contact number
            while(cursor_sec.moveToNext()) {
                String phNom = cursor_sec.getString(cursor_sec.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NUMBER));
                if(phNom.contains(phoneNum) || phoneNum.contains(phNom)) {
                    Toast.makeText(getActivity(), "This contact is already added", Toast.LENGTH_SHORT).show();
                    cursor_sec.close();
                    cursor.close();
                    return;
                }
            }

            cursor_sec.close();

            //check if it is an update case
            Cursor cursor_third = database.getSpeedDials();
            // An update happens only when contactId is set and some stored id contains it or is
            // contained in it; the new name, the new number and that id are passed to
            // updateContact.
            while(cursor_third.moveToNext()) {
                String contactIdDB = cursor_third.getString(cursor_third.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_ID));
                if(!StringUtils.isEmpty(contactId)) {
                    if(contactIdDB.contains(contactId) || contactId.contains(contactIdDB)) {
                        CommonMethods.writeLog(tag, "updating existing");
                        FormField form = new FormField();
                        form.setValue(name);
                        form.setHint(phoneNum);
                        form.setTitle(contactId);
                        updateContact(form);

                        cursor_third.close();
                        cursor.close();
                        return;
                    }
                }
            }
            cursor_third.close();

            //else save it as new entry
            FormField formField = new FormField();
            formField.setValue(name);
            formField.setHint(phoneNum);
            saveContact(formField.getValue(), formField.getHint());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Re-reads every speed-dial row and rebuilds contacts in cursor order; an empty table leaves
     * the list empty because moveToFirst fails and the do-while is skipped.
     */
    public void populateData() {
        CommonMethods.writeLog(tag, " populateData : start");
        DatabaseHandler handler = DatabaseHandler.getInstance(context);
        Cursor cursor = handler.getSpeedDials();
        contacts.clear();
        if(cursor.moveToFirst()) {
            do{
                CommonMethods.writeLog(tag, "cusrsor value");
                FormField field = new FormField();
                field.setValue(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NAME)));
                field.setHint(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_NUMBER)));
                field.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_SPEED_DIAL_ID)));
                contacts.add(field);
            } while(cursor.moveToNext());
        }

        cursor.close();
        CommonMethods.writeLog(tag, " populateData : end");

    }

    /**
     * Each write follows the same order: change the database, reload contacts, then redraw, so the
     * list shows the stored rows.
     */
    public  void saveContact(String name, String phoneNum) {
        database.saveSpeedDial(name, phoneNum);
        populateData();
        refreshList();
    }

    /**
     * Setting the adapter again and notifying it makes the list rebuild every row from the
     * reloaded contacts.
     */
    public void refreshList(){
        contactListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    public void updateContact(FormField formField) {
        database.updateSpeedDial(formField);
        populateData();
        refreshList();
    }





    public interface OnFragmentInteractionListener {

    }

    /**
     * Adapter over the fragment's contacts list with a single row layout type.
     */
    public class CustomAdapterLocation extends BaseAdapter {


        private LayoutInflater inflater=null;
        List<FormField> contacts;


        public CustomAdapterLocation(List<FormField> fields) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contacts = fields;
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
            // The list shows six rows however many contacts are stored; getView gives rows past
            // the end of the list no stored name or photo.
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            PhoneUtils utils = PhoneUtils.getInstance(context);

            // convertView is not reused; every call inflates a new row.
            View rowView = inflater.inflate(R.layout.saved_contacts_list_layout, null);

            Button photo = (Button)rowView.findViewById(R.id.contacts_photo);

            TextView name = (TextView) rowView.findViewById(R.id.name);
            name.setTypeface(titleFont);

            Bitmap bitmap = null;

            // Only positions inside the stored list get a name and photo; e.g. with two stored
            // contacts, positions 2 to 5 skip this block.
            if (! contacts.isEmpty() && (position + 1) <= contacts.size()) {

                FormField formField = contacts.get(position);

                name.setText(formField.getValue());

                try {
                    // The photo is looked up by the stored number (hint); any exception while
                    // fetching or decoding is logged and handled as if there were no photo.
                    bitmap = BitmapFactory.decodeStream(utils.getContactPhoto(formField.getHint()));
                    CommonMethods.writeLog(tag, "draw pic " + bitmap);
                } catch (Exception e) {
                    CommonMethods.writeLog(tag, "exception while geeting pic " + e);
                    bitmap = null;

                }

                if (bitmap != null)
                {
                    // Density 0 marks the bitmap as having no density, so the drawable does not
                    // rescale it; the drawable is set as the background only on API 16 and later,
                    // where View.setBackground exists.
                    bitmap.setDensity(0);
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        photo.setBackground(drawable);
                    }
                }
                else{
                    // Without a photo the button shows the first character of the trimmed name,
                    // e.g. "  Anna" gives "A".
                    String txtToSet = formField.getValue().trim().charAt(0) + "";
                    CommonMethods.writeLog(tag, txtToSet);
                    photo.setText(txtToSet);
                }
            }
            // A row whose name text reads "Add a contact" shows "+" in place of an initial.
            if(name.getText().toString().trim().equals("Add a contact")){
                photo.setText("+");
            }


            return rowView;
        }


    }
}
