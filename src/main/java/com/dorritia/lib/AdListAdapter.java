/*
 * Backs the ad wall list. The constructor copies the given entries, and getView inflates a
 * "list_item" row for each position and fills its icon, title and description. Tapping a row opens
 * the entry's store page and logs an "adcount" event whose value starts with sourceTag. The row id
 * equals its position.
 */
package com.dorritia.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class AdListAdapter extends BaseAdapter {

	public ArrayList<AdEntry> items = new ArrayList<AdEntry>();
	Context context;
	String sourceTag = "";

	public AdListAdapter(Context context, ArrayList<AdEntry> items, String sourceTag) {
		this.sourceTag = sourceTag;
		this.context = context;
		// The entries are copied, so later changes to the caller's list do not affect this
		// adapter. The list passed in must not be null.
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call. convertView is not reused, and the holder is not attached
		// to the view.
		View v = LayoutInflater.from(context).inflate(
				PrefsUtil
						.getLayoutId(context, "list_item"),
				null);

		final AdItemViewHolder holder = new AdItemViewHolder();
		holder.icon = (ImageView) v.findViewById(PrefsUtil.getId(context,
				"enter_image"));

		holder.nameView = (TextView) v.findViewById(PrefsUtil.getId(context,
				"enter_name"));
		
		holder.descriptionView = (TextView) v.findViewById(PrefsUtil.getId(context,
				"enter_description"));

		// A null entry leaves the row's views at their layout defaults.
		final AdEntry entry = items.get(position);

		if (entry != null) {

			holder.nameView.setText(entry.title);
			holder.packageName = entry.packageName;
			holder.icon.setImageBitmap(entry.image);
			holder.descriptionView.setText(entry.description);
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {

				// A null entry has no store page to open.
				if (entry == null) {
					return;
				}
				PrefsUtil.openStore(context, entry.packageName, false);
				// With tag "enterwall" and package com.example.app, the logged value is
				// "enterwall_open_com.example.app".
				PrefsUtil.logEvent(context, "adcount", sourceTag + "_open_" + entry.packageName);
			}
		});

		return v;
	}

	/**
	 * Holds the views of one row, but it is only used inside getView.
	 */
	final class AdItemViewHolder {
		public ImageView icon;
		public TextView nameView;
		public String packageName;
		public TextView descriptionView;

	}
}
