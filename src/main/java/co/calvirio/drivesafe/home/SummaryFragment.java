/*
 * Builds a per-trip summary list from the trip database and shows it in a ListView. onAttach keeps
 * the context, and onCreateView gets the database handler and the trip id from the arguments, sets
 * the host toolbar title, then calls loadSummary. loadSummary fills the shared items list before
 * that list is wrapped in a SummaryListAdapter, so it depends on tripDatabase and tripId already
 * being set. Rows come in a fixed order: incoming important calls, incoming unimportant calls,
 * voicemails, a notifications header, then count rows for text messages and for each grouped app.
 */
package co.calvirio.drivesafe.home;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.activity.DatabaseHandler;
import co.calvirio.drivesafe.adapter.HeaderRow;
import co.calvirio.drivesafe.adapter.SummaryListAdapter;
import co.calvirio.drivesafe.adapter.SummaryListItem;
import co.calvirio.drivesafe.adapter.SummaryRow;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class SummaryFragment extends Fragment {
    private Context context;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;
    ListView notificationList;
    /**
     * Cleared and refilled by each loadSummary call; onCreateView hands this same list object to
     * the adapter.
     */
    List<SummaryRow> items = new ArrayList<SummaryRow>();
    /**
     * Stays null until onCreateView runs, so loadSummary called before that point would throw a
     * NullPointerException.
     */
    DatabaseHandler tripDatabase = null;

    private Listener listener;
    View rootView;
    String tripId;
    private String logTag = "last_detail_summary";
    /**
     * Reads four cursors in turn. Call and voicemail rows become one list row each, while messages
     * and app notifications are collapsed into count rows.
     */
    public void loadSummary() {
        CommonMethods.writeLog(logTag,"tripid: "+tripId);
        // Clearing first stops a second call from appending duplicate rows.
        items.clear();
        SummaryRow item;
        Cursor importantCallsCursor = tripDatabase.getImportantCallsForTrip(tripId);
        // moveToFirst returns false on an empty cursor, so the do-while body runs only when at
        // least one row exists.
        if (importantCallsCursor.moveToFirst()) {
            do {
                String number = importantCallsCursor.getString(importantCallsCursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                String userNameByNumber = PhoneUtils.getInstance(getActivity()).getContactNameByNumber(number);

                String incoming_details = importantCallsCursor.getString(importantCallsCursor.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));

                // Only rows marked Incoming (in any letter case) are listed, and others are
                // skipped. Unlike voicemails, the contact name here is passed on even if the
                // lookup found none.
                if (incoming_details.equalsIgnoreCase("Incoming"))
                {
                    item = new SummaryListItem(SummaryListAdapter.IMPORTANT_CALLS_TYPE, userNameByNumber,
                            number, context, false, "day");
                    items.add(item);
                }

            } while (importantCallsCursor.moveToNext());
        }
        importantCallsCursor.close();

        Cursor unImportantCallsCursor = tripDatabase.getNonImportantCallsForTrip(tripId);
        if (unImportantCallsCursor.moveToFirst()) {
            do {
                String number = unImportantCallsCursor.getString(unImportantCallsCursor.getColumnIndex(DatabaseHandler.INCOMING_PHONE_NUMBER));
                String userNameByNumber = PhoneUtils.getInstance(getActivity()).getContactNameByNumber(number);

                String incoming_details = unImportantCallsCursor.getString(unImportantCallsCursor.getColumnIndex(DatabaseHandler.INCOMING_OUTGOING));

                if (incoming_details.equalsIgnoreCase("Incoming"))
                {
                    item = new SummaryListItem(SummaryListAdapter.UNIMPORTANT_CALLS_TYPE, userNameByNumber,
                            number, context, false, "day");
                    items.add(item);
                }

            } while (unImportantCallsCursor.moveToNext());
        }
        unImportantCallsCursor.close();

        Cursor vmCursor = tripDatabase.getVoicemailsForTrip(tripId);

        if (vmCursor.moveToFirst()) {
            do {
                String number = vmCursor.getString(vmCursor.getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_SENDER));
                String link = vmCursor.getString(vmCursor.getColumnIndex(DatabaseHandler.KEY_VOICEMAIL_LINK));
                String userNameByNumber = PhoneUtils.getInstance(getActivity()).getContactNameByNumber(number);
                CommonMethods.writeLog("","name: "+userNameByNumber);
                CommonMethods.writeLog("","sender: "+number);
                // When the sender is not a known contact, the raw number is used as the display
                // name, so the row always has a label.
                if(userNameByNumber!=null)
                {
                    item = new SummaryListItem(SummaryListAdapter.VOICEMAIL_TYPE, userNameByNumber,
                            number, getActivity(), false,
                            "day",link);
                }
                else
                {
                    item = new SummaryListItem(SummaryListAdapter.VOICEMAIL_TYPE, number,
                            number, getActivity(), false,
                            "day",link);
                }


                items.add(item);

            } while (vmCursor.moveToNext());
        }
        vmCursor.close();

        // Added unconditionally, so items.size() is at least 1 from here on, and the later size
        // check relies on this.
        item=new HeaderRow(SummaryListAdapter.NOTIFICATIONS_TYPE);
        items.add(item);

        Cursor messageCursor = tripDatabase.getMessagesForTrip(tripId);
        int messageCnt = 0;
        if (messageCursor.moveToFirst()) {
            // Rows are only counted, never read. For example, a cursor with 3 rows yields the
            // single row "3 messages".
            messageCnt = messageCursor.getCount();
        }
        messageCursor.close();
        if (messageCnt > 0) {
            item = new SummaryListItem(SummaryListAdapter.TEXT_MESSAGE_TYPE, messageCnt + " messages", "",
                   context, false, "day");
            items.add(item);
        }
        Cursor notificationCursor = tripDatabase.getNotificationsForTrip(tripId);

        int emailCount = 0;
        int waCount = 0;
        int fbCount = 0;
        int telegramCount=0;
        if (notificationCursor.moveToFirst()) {
            do {
                // Gmail and Inbox packages both count as email, and both Facebook packages count
                // as Facebook. Any other sender package is ignored and produces no row.
                String senderApp = notificationCursor.getString(notificationCursor.getColumnIndex(DatabaseHandler.KEY_NOTIFICATION_SENDERAPP));

                if (senderApp.equalsIgnoreCase("com.whatsapp")) {
                    waCount++;
                } else if (senderApp.equalsIgnoreCase("com.google.android.gm")
                        || senderApp.equalsIgnoreCase("com.google.android.apps.inbox")) {
                    emailCount++;
                } else if (senderApp.equalsIgnoreCase("com.facebook.katana")
                        || senderApp.equalsIgnoreCase("com.facebook.orca")) {
                    fbCount++;
                }
                else if(senderApp.equalsIgnoreCase("org.telegram.messenger"))
                {
                    telegramCount++;
                }


            } while (notificationCursor.moveToNext());
        }
        // Each app group gets a row only when its count is positive, so a trip with just two
        // WhatsApp notifications adds one row reading "2 messages".
        if (emailCount > 0) {

            item = new SummaryListItem(SummaryListAdapter.EMAIL_TYPE, emailCount + " notifications", "",
                    context, false, "day");
            items.add(item);
        }
        if (waCount > 0) {

            item = new SummaryListItem(SummaryListAdapter.WHATSAPP_TYPE, waCount + " messages", "",
                    context, false, "day");
            items.add(item);
        }
        if (fbCount > 0){
            item = new SummaryListItem(SummaryListAdapter.FACEBOOK_TYPE, fbCount + " notifications", "",
                    context, false, "day");
            items.add(item);
        }
        if (telegramCount > 0){
            item = new SummaryListItem(SummaryListAdapter.TELEGRAM_TYPE, telegramCount + " messages", "",
                    context, false, "day");
            items.add(item);
        }
        // The size can be 1 only when no call, voicemail, message or grouped notification added a
        // row. Such a trip ends as [header, "No Notifications"], while a trip with calls but no
        // notifications gets no placeholder.
        CommonMethods.writeLog(logTag,"items.size: "+items.size());
        // Only the notifications header is in the list
        if(items.size()==1)
        {
            item = new SummaryListItem(SummaryListAdapter.TEXT_MESSAGE_TYPE, "No Notifications", "",
                    context, false, "day");
            items.add(item);

        }
        // Closed only after the counts have been turned into rows. The counts were taken from the
        // cursor earlier, so the order has no effect on them.
        notificationCursor.close();

    }
    public SummaryFragment() {
        // Required empty public constructor
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building SummaryListItem rows and the adapter, which take this context instead
        // of calling getActivity() again.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =inflater.inflate(R.layout.fragment_last_detail_summary,container,false);
        tripDatabase = DatabaseHandler.getInstance(getActivity());
        // The fragment must be created with an arguments Bundle holding a "trip_id" string,
        // because getArguments() is used here without a null check.
        tripId = getArguments().getString("trip_id");

        // The host activity's layout must contain R.id.toolbar with an R.id.toolbar_title TextView
        // inside it, otherwise the cast or setText fails.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title= (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText("Last Trip Summary");
        notificationList=(ListView) rootView.findViewById(R.id.notifications_home_screen);
        // Runs the database reads on the calling thread, and must finish before the adapter is
        // built from items.
        loadSummary();

        SummaryListAdapter adapter=new SummaryListAdapter(context,items,true);
        notificationList.setAdapter(adapter);



        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener reference once the fragment leaves its activity.
        listener = null;
    }

    public interface Listener {

    }

}
