/*
 * Contract for summary rows: a view type, a way to fill a view, and the key that picks the layout.
 */
package co.calvirio.drivesafe.adapter;

import android.view.LayoutInflater;
import android.view.View;

public interface SummaryRow {
    public int getViewType();

    public View createView(LayoutInflater inflater, View view);

    public String getKey();
}
