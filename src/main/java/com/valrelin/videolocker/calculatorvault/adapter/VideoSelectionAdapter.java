package com.valrelin.videolocker.calculatorvault.adapter;

import android.content.Context;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.videolocker.FileItem;

import java.util.ArrayList;

/** Selectable grid of videos (Glide draws a frame of each); every item starts unselected. */
public class VideoSelectionAdapter extends MediaSelectionAdapter {
    public VideoSelectionAdapter(Context context, ArrayList<FileItem> items, SelectionListener listener) {
        super(context, items, false, listener, R.drawable.error_video);
    }
}
