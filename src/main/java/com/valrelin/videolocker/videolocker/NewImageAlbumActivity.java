/*
 * Supplies the external image collection and the photo picker class to the shared
 * AlbumListActivity. It also publishes the running instance and its start-up orientation in static
 * fields.
 */
package com.valrelin.videolocker.videolocker;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/** The photo albums; a tap opens NewImagePhotoActivity. */
public class NewImageAlbumActivity extends AlbumListActivity {
    public static NewImageAlbumActivity instance;
    public static boolean isPortrait, isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they are already filled while the base
        // class builds its screen.
        instance = this;
        int orientation = getResources().getConfiguration().orientation;
        // For an undefined orientation both flags stay false.
        isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Uri mediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected Class<?> pickerClass() {
        return NewImagePhotoActivity.class;
    }
}
