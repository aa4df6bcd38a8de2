/*
 * Two rows start the image or video album screen for a result, and this screen reacts only to
 * RESULT_OK; a cancel from the album screen leaves the user here. The static instance field holds
 * the most recently created ImportActivity.
 */
package com.valrelin.videolocker.videolocker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.valrelin.videolocker.R;

/**
 * Import: choose photos or videos. The album screen returns RESULT_OK once files were moved into
 * the vault, and this screen passes it on to MainActivity.
 */
public class ImportActivity extends Activity implements OnClickListener {
    public static ImportActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        instance = this;
        findViewById(R.id.rlImportImages).setOnClickListener(this);
        findViewById(R.id.rlImportVideos).setOnClickListener(this);
        // Read and write storage are requested together whenever write is not yet granted, each
        // time the screen is created.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the image row opens the video albums.
        Class<?> album = v.getId() == R.id.rlImportImages ? NewImageAlbumActivity.class : NewVideoAlbumActivity.class;
        startActivityForResult(new Intent(this, album), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means files were moved into the vault, so the result is passed on and this
        // screen closes as well.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
