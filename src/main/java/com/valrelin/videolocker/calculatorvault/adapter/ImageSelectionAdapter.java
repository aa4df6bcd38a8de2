package com.valrelin.videolocker.calculatorvault.adapter;

import android.content.Context;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.videolocker.FileItem;

import java.util.ArrayList;

/** Selectable grid of images; {@code startSelected} is the state every item starts in. */
public class ImageSelectionAdapter extends MediaSelectionAdapter {
    public ImageSelectionAdapter(Context context, ArrayList<FileItem> items, boolean startSelected,
                                 SelectionListener listener) {
        super(context, items, startSelected, listener, R.drawable.error_image);
    }
}
