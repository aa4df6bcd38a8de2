/*
 * Builds each swatch as a plain 48 dp square View whose background is an oval filled with
 * colors[position]. The ring is decided by the static AppHelper.selectedColorPosition read in
 * getView, so the grid must be rebound to move it.
 */
package com.valrelin.videolocker.calculatorvault.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.valrelin.videolocker.videolocker.AppHelper;

/** One colour swatch per colour; the selected one (AppHelper.selectedColorPosition) has a ring. */
public class ColorAdapter extends BaseAdapter {

	private final Context context;
	private final int[] colors;

	public ColorAdapter(Context context, int[] colors) {
		this.context = context;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		// The colour comes back boxed as an Integer.
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View swatch = convertView != null ? convertView : new View(context);
		int size = (int) AppHelper.dpToPixels(48, context);
		swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
		// A new drawable on every bind stops a recycled swatch from keeping an earlier ring.
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(colors[position]);
		if (position == AppHelper.selectedColorPosition) {
			// The selected swatch gets a 4 dp white ring.
			shape.setStroke((int) AppHelper.dpToPixels(4, context), Color.WHITE);
		}
		swatch.setBackground(shape);
		return swatch;
	}
}
