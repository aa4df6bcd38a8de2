/*
 * Shows a list of folders as two-line rows, taking each label from one list and each path from a
 * second list at the same index.
 */
package com.valrelin.videolocker.calculatorvault.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrelin.videolocker.R;

import java.util.ArrayList;

/** One row per destination folder: its label and its path. */
public class DirectoryAdapter extends BaseAdapter {
	private final ArrayList<String> names;
	private final ArrayList<String> paths;
	private final Context context;

	/**
	 * The two lists are parallel: row i shows names[i] over paths[i], and the count comes from
	 * names, so paths needs at least as many entries.
	 */
	public DirectoryAdapter(ArrayList<String> names, ArrayList<String> paths, Context context) {
		this.names = names;
		this.paths = paths;
		this.context = context;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// The item handed to a click handler is the folder's path, not its label.
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.raw_item_dir, parent, false);
		((TextView) convertView.findViewById(R.id.tvDirName)).setText(names.get(position));
		((TextView) convertView.findViewById(R.id.tvDirPath)).setText(paths.get(position));
		return convertView;
	}
}
