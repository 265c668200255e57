/*
 * Binds a list of app entries to list rows: getView reuses or inflates a row, then takes the icon
 * from a separate map by package name and the label from the entry. The list and the map are
 * replaced by reference through the setters, which notify no observers, so a ListView shows the
 * change only after notifyDataSetChanged or a new layout.
 */
package com.cyrero.ioslock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows of AppListActivity: each app's icon, keyed by package name, and its label.
 */
public class AppListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	/**
	 * Null until setIcons is called; rows then get no icon, and so does a package that has no
	 * entry in the map.
	 */
	private Map<String, Drawable> icons;

	public AppListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setApps(List<AppInfo> apps) {
		this.apps = apps;
	}

	public void setIcons(Map<String, Drawable> icons) {
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with attachToRoot false leaves attaching the row to the ListView.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.app_list_item, parent, false);
		AppInfo app = apps.get(position);
		((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(icons == null ? null : icons.get(app.getPackageName()));
		((TextView) row.findViewById(R.id.app_label)).setText(app.getLabel());
		return row;
	}
}
