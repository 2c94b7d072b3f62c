/*
 * Adapter that draws each app row from two parallel lists, pairing the name at position i with the
 * icon at position i. It reuses row views through a holder stored in each view's tag.
 */
package co.calvirio.drivesafe.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.calvirio.drivesafe.R;

import java.util.List;

class AppListAdapter extends ArrayAdapter {

	private final List<String> names;
	private final Context context;
	private final List<Drawable> icons;

	public AppListAdapter(Context context, List<String> appNames, List<Drawable> appIcons) {
		super(context, R.layout.app_list, appNames);
		names = appNames;
		this.context = context;
		icons = appIcons;
	}

	@Override
	public int getCount() {
		// The row count comes from the names alone, so the icons list must have at least as many
		// entries, or getView fails on the last rows.
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so list code that asks for the item gets nothing;
		// AppActivity reads its own labels list by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a fresh view is inflated and given a holder; a recycled view already carries one in
		// its tag.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.app_list, null);
			AppViewHolder holder = new AppViewHolder();
			holder.nameView = view.findViewById(R.id.name);
			holder.iconView = view.findViewById(R.id.icon);
			view.setTag(holder);
		}
		AppViewHolder holder = (AppViewHolder) view.getTag();
		holder.nameView.setText(names.get(position));
		holder.iconView.setImageDrawable(icons.get(position));

		// An unfocusable icon leaves the row itself to receive clicks, so the ListView's item
		// click listener still fires.
		holder.iconView.setFocusable(false);
		holder.iconView.setFocusableInTouchMode(false);

		return view;
	}

	static class AppViewHolder {
		protected TextView nameView;
		protected ImageView iconView;
	}
}
