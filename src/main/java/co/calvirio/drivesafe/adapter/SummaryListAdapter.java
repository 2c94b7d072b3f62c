/*
 * List adapter for the summary screen that mixes header rows and list rows, each a SummaryRow.
 * getView picks a layout from the row's view type, its key and the homeScreen flag, then asks the
 * row to fill it. The key is saved in a ViewHolder on the view, so a recycled view is reused only
 * for a row with the same key.
 */
package co.calvirio.drivesafe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.calvirio.drivesafe.R;
import co.calvirio.drivesafe.utils.CommonMethods;

import java.util.List;

public class SummaryListAdapter extends ArrayAdapter<SummaryRow> {

    public static String IMPORTANT_CALLS_TYPE = "imp_calls";
    public static String UNIMPORTANT_CALLS_TYPE = "un_imp_calls";
    public static String NOTIFICATIONS_TYPE = "notifications";

    public static String FACEBOOK_TYPE = "FACEBOOK";
    public static String WHATSAPP_TYPE = "WHATSAPP";
    public static String EMAIL_TYPE = "EMAIL";
    public static String TEXT_MESSAGE_TYPE = "TEXTMESSAGE";
    public static String CHAT_MESSAGE_TYPE = "CHATMESSAGE";
    public static String VOICEMAIL_TYPE = "VOICEMAIL";
    public static String TELEGRAM_TYPE = "TELEGRAM";
    public static String NON_ACTIONABLE_CALLS_TYPE = "NON_ACTIONABLE_CALLS";
    /**
     * Fixed at construction; it switches all headers, and list rows other than chat messages, to
     * the home-screen layouts.
     */
    boolean homeScreen;
    private LayoutInflater inflater;

    public SummaryListAdapter(Context context, List<SummaryRow> items, boolean homescreen) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
        this.homeScreen = homescreen;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's type must be a RowType ordinal, 0 for LIST_ITEM or 1 for HEADER_ITEM, within
        // the count getViewTypeCount reports.
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonMethods.writeLog("SummaryListAdapter", "getview Summary Screen adapter");
        View view = convertView;
        int type = getItemViewType(position);

        // A view is inflated only when none is recycled from a row of the same key, since the
        // layout depends on the row's key and on homeScreen. A recycled view is refilled below.
        if (view == null || !getItem(position).getKey().equals(((ViewHolder) view.getTag()).key)) {
            ViewHolder holder = new ViewHolder();
            holder.key = getItem(position).getKey();
            if (type == RowType.LIST_ITEM.ordinal()) {

                // Chat-message rows take the same layout whether or not homeScreen is set. For
                // other keys, such as EMAIL with homeScreen false, the chain below falls through
                // to messagelistlayoutsummry_nonimp.
                if (getItem(position).getKey().equals(CHAT_MESSAGE_TYPE)) {
                    view = inflater.inflate(R.layout.messageslistlayoutsummary, null);
                } else {
                    if (homeScreen) {
                        view = inflater.inflate(R.layout.summary_list_contents_home_screen, null);
                    } else {
                        if (getItem(position).getKey().equals(IMPORTANT_CALLS_TYPE)) {
                            view = inflater.inflate(R.layout.imp_call_summary, null);
                        } else if (getItem(position).getKey().equals(UNIMPORTANT_CALLS_TYPE)) {
                            view = inflater.inflate(R.layout.nonimpcallsummary, null);
                        } else if (getItem(position).getKey().equals(NON_ACTIONABLE_CALLS_TYPE)) {
                            view = inflater.inflate(R.layout.non_actionable_call_summary, null);
                        } else {
                            view = inflater.inflate(R.layout.messagelistlayoutsummry_nonimp, null);
                        }
                    }
                }
                // The adapter returns its own view, not what createView returns, so a row must
                // fill the view it is given; the return value is kept only in holder.view.
                holder.view = getItem(position).createView(inflater, view);

            } else if (type == RowType.HEADER_ITEM.ordinal()) {
                if (homeScreen) {
                    view = inflater.inflate(R.layout.summary_header_home, null);

                } else {
                    view = inflater.inflate(R.layout.summary_header, null);
                }
                holder.view = getItem(position).createView(inflater, view);
            }
            view.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.view = getItem(position).createView(inflater, view);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Two, one per RowType constant, matching the values getItemViewType can return.
        return RowType.values().length;
    }

    public static class ViewHolder {

        public View view;
        /**
         * Key of the row this view was built for; getView compares it to decide whether the view
         * can be refilled.
         */
        public String key;
    }

    public static enum RowType {
        LIST_ITEM, HEADER_ITEM
    }
}
