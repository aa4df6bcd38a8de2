/*
 * Video counterpart of the image album screen: AlbumListActivity lists albums from the external
 * video collection and opens NewVidePhotoActivity for a tapped one.
 */
package com.valrelin.videolocker.videolocker;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/** The video albums; a tap opens NewVidePhotoActivity. */
public class NewVideoAlbumActivity extends AlbumListActivity {
    public static NewVideoAlbumActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Published before super.onCreate, so it is already set while the base class builds the
        // screen.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Uri mediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected Class<?> pickerClass() {
        return NewVidePhotoActivity.class;
    }
}
