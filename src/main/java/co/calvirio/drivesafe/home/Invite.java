/*
 * A fragment whose invite button opens a Google account chooser; the picked name comes back
 * through onActivityResult with request code 2 and starts a background task. That task gets an
 * OAuth token for read-only contacts, downloads the contacts feed, and fills the shared names and
 * emails lists with one entry per distinct address. When it finishes, it shows a dialog listing
 * those addresses with checkboxes; row taps, select all and clear all keep selectedEmails up to
 * date, and send hands the selection to Gmail compose as BCC. If the token needs user consent, the
 * consent screen returns on request code 1 and reruns the fetch. context must be set by onAttach
 * before any of this runs.
 */
package co.calvirio.drivesafe.home;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.StringUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.b.b.c.o;
import com.google.b.d.u;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Invite extends Fragment implements View.OnClickListener {
    /**
     * Index-aligned with emails: both are appended together, so names.get(i) belongs to
     * emails.get(i).
     */
    List<String> names=new ArrayList<>();
    List<String> emails=new ArrayList<>();
    /**
     * Addresses ticked in the dialog; the send button passes them as BCC recipients.
     */
    List<String> selectedEmails=new ArrayList<>();
    /**
     * Set from the chooser result on request code 2 and reused when consent returns on request
     * code 1.
     */
    String accountName;
    /**
     * Assigned in onAttach; the account lookup, dialog, adapter, fonts and toasts all depend on
     * it.
     */
    Context context;
    /**
     * Rebuilt by chooseAccount; an intent obtained from it is started with request code 2.
     */
    com.google.api.a.c.c.a.b.a.a_2 credential;

    public Invite() {
    }

    /**
     * Clears the shared lists in its constructor, loads contacts on a worker thread, and builds
     * the selection dialog on the main thread once loading ends.
     */
    public class ContactFetchTask extends AsyncTask {

        String email;
        String scope;
        boolean fetchFailed;
        ContactFetchTask(String mEmail, String scope){
            this.email=mEmail;

            this.scope=scope;
            // Clearing here, on the calling thread before execute, stops entries from an earlier
            // run, such as the one rerun after consent, from mixing into this one.
            names.clear();
            emails.clear();
        }

        /**
         * Returns null without trying when GET_ACCOUNTS is not granted, or when either auth
         * exception below is caught; otherwise it returns the token for the matching device
         * account.
         */
        protected String fetchToken() throws IOException {
            try {
                CommonMethods.writeLog("TasksSample","fetchToken");

                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    Account accounts[]=AccountManager.get(context).getAccounts();
                    Account outAcc=null;
                    for(Account acc:accounts){
                        CommonMethods.writeLog("TasksSample","name "+acc.name);
                        CommonMethods.writeLog("TasksSample","mEmail: "+email);
                            if(acc.name.trim().equalsIgnoreCase(email.trim())) {
                                CommonMethods.writeLog("TasksSample","equals");
                                outAcc=acc;
                                break;
                            }
                    }

                    return GoogleAuthUtil.getToken(context, outAcc, scope,null);
                }
           } catch (com.google.android.gms.auth.UserRecoverableAuthException playEx) {
                CommonMethods.writeLog("TasksSample","e1");

                // The intent carried by the exception is started with request code 1; on RESULT_OK
                // onActivityResult calls fetchContacts again, while this run carries on with a
                // null token and loads nothing.
                startActivityForResult(playEx.getIntent(), 1);
                playEx.printStackTrace();

            } catch (com.google.android.gms.auth.GoogleAuthException userAuthEx) {
                // Other auth failures also end in null, but fetchFailed stays false, so the dialog
                // still opens with an empty list.
                CommonMethods.writeLog("TasksSample","e2");
                userAuthEx.printStackTrace();
            }
            return null;
        }

        /**
         * With a null token nothing is requested; otherwise it asks for the contacts feed with
         * max-results=5000 and turns each entry into at most one name/address pair.
         */
        protected Void loadContacts(Object... params) {
            try {
                String token = fetchToken();
                CommonMethods.writeLog("TasksSample","token "+(token != null));
                if (token != null) {
                    com.google.b.a.b.a_2 mService = new com.google.b.a.b.a_2(token);
                        mService.a(token);
                        com.google.b.b.b.f resultFeed = mService.a(new URL("https://www.google.com/m8/feeds/contacts/default/full?max-results=5000"), com.google.b.b.b.f.class);
                        CommonMethods.writeLog("TasksSample", "resultfeed " + resultFeed.f().size());
                        com.google.b.b.b.e entry;

                        for (int i = 0; i < resultFeed.f().size(); i++) {
                            // Reset for every entry, so a contact whose name check fails is stored
                            // with an empty name.
                            String name="";
                            entry = (com.google.b.b.b.e) resultFeed.f().get(i);
                            if (entry.k()) {
                                o cn = entry.j();
                                CommonMethods.writeLog("TasksSample", "name " + cn);
                                if (cn.g()) {
                                    name = cn.f().f();
                                    if (cn.f().h()) {
                                        // The name gets a second part in parentheses, e.g. "Ann"
                                        // becomes "Ann(Lee)".
                                        name = name + "(" + cn.f().g() + ")";
                                    }
                                    CommonMethods.writeLog("TasksSample", name);
                                }
                                String email="";
                                List<com.google.b.b.c.f> emailList = entry.i();
                                for (com.google.b.b.c.f email1 : emailList) {

                                    email = email1.f();

                                }
                                CommonMethods.writeLog("TasksSample","contact email : "+email);
                                // Contacts with no address are dropped; an address already in
                                // emails is skipped, so the first contact holding it keeps its
                                // name.
                                if(!StringUtils.isEmpty(email)) {
                                    if(!emails.contains(email)) {
                                        CommonMethods.writeLog("TasksSample", "adding");
                                        names.add(name);
                                        emails.add(email);
                                    }else{
                                        CommonMethods.writeLog("TasksSample", "already existing");
                                    }
                                }
                            }
                        }

                }

                CommonMethods.writeLog("TasksSample","email size "+emails.size());

            }catch(IOException ex1){
                // a failed fetch is reported when the task finishes
                ex1.printStackTrace();
                // Setting this stops onPostExecute from building the dialog.
                fetchFailed=true;
            } catch (u ce){
                ce.printStackTrace();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; the lists filled here are read by the dialog only after
            // onPostExecute starts.
            return loadContacts(params);
        }

        @Override
        protected void onPostExecute(Object params){
            super.onPostExecute(params);
            // On an IO failure only a toast appears and no dialog is built.
            if(fetchFailed){
                Toast.makeText(context, "Could not load contacts.", Toast.LENGTH_SHORT).show();
                return;
            }

            Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/Lato-Regular.ttf");

            final android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(new android.support.v7.view.ContextThemeWrapper(context,R.style.AppDialogTheme));

            View view=LayoutInflater.from(context).inflate(R.layout.invite_dialog_content,null);
            ViewGroup group=(ViewGroup)view.findViewById(R.id.container);

            // Only direct children of the container get the font; a Button child matches too,
            // since Button extends TextView.
            for(int i=0;i<group.getChildCount();i++){
                View childView=group.getChildAt(i);

                if(childView instanceof TextView){
                    ((TextView) childView).setTypeface(font);
                }
            }

            ListView emailList=(ListView)view.findViewById(R.id.invire_emails);
            final CustomAdapter adapter=new CustomAdapter();
            emailList.setAdapter(adapter);
            // Toggling follows the row checkbox's current state, not selectedEmails: a checked
            // row's address is removed and the box cleared, and an unchecked row's address is
            // added and the box ticked.
            emailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommonMethods.writeLog("TasksSample","onitemclicklistner");
                    TextView emailView=(TextView)view.findViewById(R.id.invite_email);
                    String email=emailView.getText().toString();
                    CommonMethods.writeLog("TasksSample","email "+emailView.getText());
                    CheckBox chkView=(CheckBox) view.findViewById(R.id.invite_checkbox);
                    boolean isChecked=chkView.isChecked();
                    CommonMethods.writeLog("TasksSample", "isChecked "+isChecked);
                    if(isChecked){
                        selectedEmails.remove(email);
                        chkView.setChecked(false);
                    }else {
                        selectedEmails.add(email);
                        chkView.setChecked(true);
                    }
                }
            });

            Button sendButton=(Button)view.findViewById(R.id.send);
            Button selectAll=(Button)view.findViewById(R.id.selectAll);
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setAllChecked(true);
                    // notifyDataSetChanged makes the list redraw its rows, and getView ticks
                    // recycled rows from allChecked.
                    adapter.notifyDataSetChanged();
                    // The selection is replaced by every address, so none is held twice.
                    selectedEmails.clear();
                    selectedEmails.addAll(emails);
                }
            });

            Button clearAll=(Button)view.findViewById(R.id.clearAll);
            clearAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setAllChecked(false);
                    adapter.notifyDataSetChanged();
                    selectedEmails.clear();
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is copied into an array because EXTRA_BCC takes a String
                    // array; an empty selection still opens compose with no recipients.
                    String emailAdress[]=new String[selectedEmails.size()];
                    selectedEmails.toArray(emailAdress);
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                    emailIntent.setType("plain/text");
                    // An explicit Gmail compose component is named, so if that app is absent
                    // startActivity throws ActivityNotFoundException and the toast below is shown.
                    emailIntent.setClassName("com.google.android.gm",
                            "com.google.android.gm.ComposeActivityGmail");
                    emailIntent.putExtra(Intent.EXTRA_BCC, emailAdress);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,"test");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "hello. this is a message sent from my demo app :-)");
                    try {
                        startActivity(emailIntent);
                    }
                    catch ( ActivityNotFoundException ex ) {
                        Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            builder.setView(view);
            // The dialog is built and shown only after all listeners are wired, and it reads
            // emails through the adapter.
            builder.create().show();

            for(String email:emails){
                CommonMethods.writeLog("TasksSample" ,"email list item = "+email);
            }
        }
    }


    /**
     * Reads emails directly, so the row count and text always follow the shared list; allChecked
     * is set by the select-all and clear-all buttons.
     */
    public class CustomAdapter extends BaseAdapter{

        private LayoutInflater inflater =null;
        private boolean allChecked=false;
        public CustomAdapter(){
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setAllChecked(boolean flag){
            allChecked=flag;
        }
        @Override
        public int getCount() {
            CommonMethods.writeLog("TasksSample","getCount "+emails.size());
            return emails.size();
        }

        @Override
        public Object getItem(int position) {
            return emails.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener ignores the id and reads the row's own
            // text view.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonMethods.writeLog("TasksSample","convertview "+convertView);
            CommonMethods.writeLog("TasksSample","position "+position);
            TextView emailView;
            CheckBox chkView;
            // Text is set for every row, inflated or recycled.
            if(convertView==null) {
                // Freshly inflated rows keep the layout's default checkbox state; only recycled
                // rows below are set from allChecked.
                convertView = inflater.inflate(R.layout.invite_layout, null);
                emailView = (TextView) convertView.findViewById(R.id.invite_email);
                chkView = (CheckBox) convertView.findViewById(R.id.invite_checkbox);

                CommonMethods.writeLog("TasksSample", "getview emailView " + emails.get(position));
                emailView.setText(emails.get(position));
                CommonMethods.writeLog("TasksSample","chechall "+allChecked);
            }else{
                emailView = (TextView) convertView.findViewById(R.id.invite_email);
                emailView.setText(emails.get(position));
                chkView = (CheckBox) convertView.findViewById(R.id.invite_checkbox);

                // A recycled row's checkbox comes from allChecked alone, not from whether its
                // address is in selectedEmails.
                if (allChecked)
                    chkView.setChecked(true);
                else
                    chkView.setChecked(false);
            }
            return convertView;
        }
    }

    private void fetchContacts(String accountName){
        // The "oauth2:" prefix is the scope form GoogleAuthUtil.getToken accepts; each call builds
        // a new task, which clears the lists before running.
        new ContactFetchTask(accountName,"oauth2:https://www.googleapis.com/auth/contacts.readonly").execute();
    }

    /**
     * Returns false only when the availability code is one the user can resolve, and logs it; any
     * other code, success or not, returns true.
     */
    private boolean checkPlayServices(){
        boolean flag=true;
        int gpCheck=GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if(GooglePlayServicesUtil.isUserRecoverableError(gpCheck)){
            flag=false;
            logPlayServicesError(gpCheck);

        }
        return flag;
    }

    private void ensureAccountSelected(){
        // The chooser opens only when the value read from credential is null.
        if(credential.a()==null) {
            chooseAccount();
        }
    }

    private void chooseAccount(){
        // A new credential is built on every call, then its chooser is started with request code
        // 2, whose result leads to fetchContacts.
        credential=com.google.api.a.c.c.a.b.a.a_2.a(context, Collections.singleton("https://www.googleapis.com/auth/tasks"));
        startActivityForResult(credential.b(),2);
    }

    void logPlayServicesError(int errorCode){
        CommonMethods.writeLog("TasksSample","error ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the token-consent screen from fetchToken, and code 2 the account chooser from
        // chooseAccount.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    ensureAccountSelected();
                } else {
                        checkPlayServices();
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    fetchContacts(accountName);
                }
                break;
            case 2:
                // A cancelled chooser, or one that returns no extras, leaves accountName unchanged
                // and fetches nothing.
                if(resultCode==Activity.RESULT_OK && data!=null && data.getExtras()!=null){
                    String name=data.getExtras().getString(
                            AccountManager.KEY_ACCOUNT_NAME);
                    CommonMethods.writeLog("TasksSample","name "+name);
                    accountName=name;
                    fetchContacts(accountName);
                }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the task and adapter, which are created later and use this context, not the
        // fragment's.
        this.context=context;
    }

    @Override
    public void onClick(View v) {
        // All five views registered in onCreateView send clicks here, but only invite_friends
        // matches a case; the others do nothing.
        switch (v.getId()){
            case R.id.invite_friends:
                chooseAccount();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_invite,container,false);
        Button inviteButton=(Button)v.findViewById(R.id.invite_friends);
        TextView email =(TextView)v.findViewById(R.id.email);
        ImageView get_contacts=(ImageView)v.findViewById(R.id.get_contacts_from_google);
        ImageButton shareViaFb=(ImageButton)v.findViewById(R.id.shareViaFb);
        ImageButton shareViaMessanger=(ImageButton)v.findViewById(R.id.shareViaMessenger);

        // The fragment is the single click listener for all five views, and onClick chooses the
        // action by view id.
        inviteButton.setOnClickListener(this);
        email.setOnClickListener(this);
            get_contacts.setOnClickListener(this);
        shareViaFb.setOnClickListener(this);
        shareViaMessanger.setOnClickListener(this);
        return v;
    }


}
