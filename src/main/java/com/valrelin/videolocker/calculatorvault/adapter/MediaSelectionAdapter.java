/*
 * Keeps one selection flag per item in a boolean array sized once in the constructor and indexed
 * like the items list, so that list must keep its length while the adapter lives. Every change (a
 * tap, initSelection, selectAll, deselectAll) ends in changed(), which redraws the grid and sends
 * the recount to the listener. getSelectedPaths reads the same array.
 */
package com.valrelin.videolocker.calculatorvault.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valrelin.videolocker.R;
import com.valrelin.videolocker.videolocker.FileItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of gallery items, each a thumbnail with a check mark; a tap toggles the item. Every change
 * is reported to the listener as the new selected count.
 */
public class MediaSelectionAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<FileItem> items;
    private final SelectionListener listener;
    private final int errorImage;
    private final boolean startSelected;
    private final boolean[] selected;

    /**
     * Package-private, so subclasses in this package supply their own error image.
     */
    MediaSelectionAdapter(Context context, ArrayList<FileItem> items, boolean startSelected,
                          SelectionListener listener, int errorImage) {
        this.context = context;
        this.items = items;
        this.startSelected = startSelected;
        this.listener = listener;
        this.errorImage = errorImage;
        selected = new boolean[items.size()];
        Arrays.fill(selected, startSelected);
    }

    /** Puts every item back to the start state, then selects the first {@code count} items. */
    public void initSelection(int count) {
        // With startSelected true every item stays selected whatever the count. With it false, a
        // count of 3 selects items 0 to 2 only, and a count above the item total selects all.
        for (int i = 0; i < selected.length; i++)
            selected[i] = i < count || startSelected;
        changed();
    }

    public void selectAll() {
        Arrays.fill(selected, true);
        changed();
    }

    public void deselectAll() {
        Arrays.fill(selected, false);
        changed();
    }

    /** The paths of the selected items, in list order; empty when none is selected. */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < selected.length; i++)
            if (selected[i])
                paths.add(items.get(i).path);
        return paths;
    }

    private void changed() {
        notifyDataSetChanged();
        // The count is taken over the whole array each time, so it stays exact after any kind of
        // change.
        int count = 0;
        for (boolean s : selected)
            if (s)
                count++;
        listener.updateSelectedCount(count);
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.media_select_item, parent, false);
        ImageView thumb = (ImageView) cell.findViewById(R.id.ivThumb);
        // Glide loads each path as a center-cropped bitmap and shows errorImage when loading
        // fails.
        Glide.with(context).load(items.get(position).path).asBitmap().centerCrop().error(errorImage).into(thumb);
        cell.findViewById(R.id.ivCheck).setVisibility(selected[position] ? View.VISIBLE : View.GONE);
        // The click listener is set again on each bind with this position, so a recycled cell
        // toggles the item it now shows, not an earlier one.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[position] = !selected[position];
                changed();
            }
        });
        return cell;
    }
}
