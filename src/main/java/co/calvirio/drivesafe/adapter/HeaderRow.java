/*
 * Header row for the summary list: it reports the header view type and fills a header view by
 * showing or hiding two separators according to the key it was built with.
 */
package co.calvirio.drivesafe.adapter;

import android.view.LayoutInflater;
import android.view.View;

import co.calvirio.drivesafe.R;

public class HeaderRow implements SummaryRow {
    private final String key;

    public HeaderRow(String key) {
        this.key = key;
    }

    @Override
    public int getViewType() {
        return SummaryListAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View createView(LayoutInflater inflater, View view) {
        if (view == null) {
            view = inflater.inflate(R.layout.summary_header, null);
        }
        // Notifications shows its separator and hides the unimportant-calls one; important calls
        // hides both; any other key leaves both as the layout or an earlier call set them.
        if (key.equals(SummaryListAdapter.NOTIFICATIONS_TYPE)) {
            view.findViewById(R.id.notifications_seperator).setVisibility(View.VISIBLE);
            view.findViewById(R.id.unimp_calls_seperator).setVisibility(View.GONE);
        } else if (key.equals(SummaryListAdapter.IMPORTANT_CALLS_TYPE)) {
            view.findViewById(R.id.notifications_seperator).setVisibility(View.GONE);
            view.findViewById(R.id.unimp_calls_seperator).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public String getKey() {
        return key;
    }
}
