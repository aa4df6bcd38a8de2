/*
 * Binds FileItem rows to a grid or list layout with a name, an icon and a check box, and keeps its
 * own selected list. Callers set the static itemLayout before rows are built and switch selection
 * mode through setSelectionVisibility. While the mode is on, each tap toggles a row, and
 * getSelectedItems or getSelectedPaths read the selection back in list order.
 */
package com.valrelin.videolocker.calculatorvault.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrelin.videolocker.R;
import com.valrelin.videolocker.videolocker.AppHelper;
import com.valrelin.videolocker.videolocker.FileItem;

import java.util.ArrayList;

/** Rows of the vault list (grid or list), with a check box per row in selection mode. */
public class FileAdapter extends BaseAdapter {
	/** Row layout: R.layout.raw_item_grid or R.layout.raw_item_list. */
	public static int itemLayout;
	/** While true a tap on a row toggles its selection instead of opening it. */
	public static boolean selectionMode;

	private final Context context;
	private final ArrayList<FileItem> items;
	/**
	 * Holds items by reference; FileItem does not override equals, so contains and remove match
	 * only the same object, not another item with the same path.
	 */
	private final ArrayList<FileItem> selected = new ArrayList<FileItem>();
	private int checkVisibility;

	public FileAdapter(Context context, ArrayList<FileItem> items, boolean showChecks) {
		this.context = context;
		this.items = items;
		checkVisibility = showChecks ? View.VISIBLE : View.GONE;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectionVisibility(int visibility) {
		checkVisibility = visibility;
		// selectionMode is static, so this changes the tap behaviour of every FileAdapter, not
		// only this one.
		selectionMode = visibility == View.VISIBLE;
	}

	public void selectItem(int position) {
		FileItem item = items.get(position);
		// Selecting a row that is already selected does nothing, so the list holds no duplicates.
		if (!selected.contains(item))
			selected.add(item);
	}

	public void clearSelection() {
		selected.clear();
	}

	/** The selected entries still in the list, in list order. */
	public ArrayList<FileItem> getSelectedItems() {
		// Walking items rather than copying selected drops entries no longer in the list and
		// orders the result as shown: selecting row 3 and then row 1 returns row 1 first.
		ArrayList<FileItem> result = new ArrayList<FileItem>();
		for (FileItem item : items)
			if (selected.contains(item))
				result.add(item);
		return result;
	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (FileItem item : getSelectedItems())
			paths.add(item.path);
		return paths;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		final FileItem item = items.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView name = (TextView) convertView.findViewById(R.id.tvName);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.cbSelect);
		name.setText(item.name);
		check.setVisibility(checkVisibility);
		check.setChecked(selected.contains(item));
		if (selectionMode) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns false when the item was not selected, so this one call either
					// unselects the item or leads to adding it.
					if (!selected.remove(item))
						selected.add(item);
					check.setChecked(selected.contains(item));
				}
			});
		} else {
			// Taps go to the list's OnItemClickListener again.
			convertView.setOnClickListener(null);
			// setOnClickListener marks the view clickable even when given null, and a clickable
			// row would swallow the tap before the ListView sees it.
			convertView.setClickable(false);
		}

		if (item.isFile && item.isMedia) {
			int fallback = item.type == AppHelper.typeVideo
					? R.drawable.error_video : R.drawable.error_image;
			Glide.with(context).load(item.path).asBitmap().centerCrop()
					.error(fallback).into(icon);
		} else {
			// Cancels any Glide load still pending on this recycled ImageView so it cannot later
			// replace the fixed icon set below.
			Glide.clear(icon);
			if (!item.isFile)
				icon.setImageResource(R.drawable.folder_icon);
			else if (item.type == AppHelper.typeNote)
				icon.setImageResource(R.drawable.note_icon);
			else
				icon.setImageResource(R.drawable.file_icon);
		}
		return convertView;
	}
}
