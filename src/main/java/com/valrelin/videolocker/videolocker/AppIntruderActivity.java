/*
 * Builds the intruder screen from the prefs and the photo folder: two toggles and a try-count row
 * write straight to the default SharedPreferences on every change, and the list is filled once in
 * onCreate from loadPhotos. loadPhotos pairs each photo with its IntruderLogStore entry by
 * absolute path and hands the rows as three-element string arrays to IntruderAdapter, which
 * decodes a thumbnail per row.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.applock.IntruderLogStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The intruder selfies taken by the lock screens (files/selfieVault/), newest first, with the app
 * and time from the intruder log, and the settings for taking them ("isSelfie", "tryCount",
 * "isMute"). Opening it clears "isNew".
 */
public class AppIntruderActivity extends Activity {

    SharedPreferences prefs;
    TextView tryCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_intruder);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("isNew", false).commit();

        bindToggle(R.id.rlSelfie, R.id.selfie_btn, "isSelfie");
        // The lock screens mute the system stream for the photo only while "isMute" is off, so
        // the shutter is heard while it is on.
        bindToggle(R.id.rlMute, R.id.mute_btn, "isMute");
        tryCountText = (TextView) findViewById(R.id.tvTryCount);
        // Shows the stored attempt count, or 1 when none was saved yet.
        tryCountText.setText(String.valueOf(prefs.getInt("tryCount", 1)));
        findViewById(R.id.rlTryCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTryCountChoice();
            }
        });
        findViewById(R.id.rlIntruderBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView list = (ListView) findViewById(R.id.lvIntruders);
        list.setEmptyView(findViewById(R.id.tvNoIntruders));
        list.setAdapter(new IntruderAdapter(this, loadPhotos()));
    }

    /**
     * The row flips the toggle, and the toggle saves the pref (default true).
     */
    void bindToggle(int rowId, int toggleId, final String key) {
        final ToggleButton toggle = (ToggleButton) findViewById(toggleId);
        // Both toggles read as on until first changed, since the default passed here is true.
        toggle.setChecked(prefs.getBoolean(key, true));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saving happens in the change listener, so a tap on the row and a tap on the
                // toggle itself both end up here.
                prefs.edit().putBoolean(key, isChecked).commit();
            }
        });
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle.setChecked(!toggle.isChecked());
            }
        });
    }

    /**
     * Wrong attempts before the photo is taken: 1 to 5.
     */
    void showTryCountChoice() {
        final String[] counts = {"1", "2", "3", "4", "5"};
        new AlertDialog.Builder(this)
                .setTitle(R.string.al_try_count)
                .setSingleChoiceItems(counts, prefs.getInt("tryCount", 1) - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index back to count: picking "3" is index 2 and stores 3.
                        prefs.edit().putInt("tryCount", which + 1).commit();
                        tryCountText.setText(counts[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The photos with their log entries, newest first (the file names are the capture times,
     * "yyyy-MM-dd HH_mm_ss.jpg").
     */
    List<String[]> loadPhotos() {
        List<String[]> photos = new ArrayList<String[]>();
        // listFiles returns null when the folder does not exist yet, which gives an empty list and
        // the empty view.
        File[] files = new File(getFilesDir(), "selfieVault").listFiles();
        if (files == null) {
            return photos;
        }
        // File compares path names as strings, and with "yyyy-MM-dd HH_mm_ss" names string order
        // is time order, so reversing it puts the newest photo first.
        Arrays.sort(files, Collections.reverseOrder());
        IntruderLogStore store = new IntruderLogStore(getApplicationContext());
        for (File file : files) {
            // Sub-folders are skipped.
            if (!file.isFile()) {
                continue;
            }
            String[] entry = store.getEntry(file.getAbsolutePath());
            // Without a log entry the time falls back to the file name minus ".jpg", and the app
            // label stays null, which the row shows as an unknown app.
            String dateTime = entry != null ? entry[0] : file.getName().replace(".jpg", "");
            String label = entry != null ? entry[1] : null;
            // Row layout: [0] absolute path, [1] time text, [2] app label or null.
            photos.add(new String[]{file.getAbsolutePath(), dateTime, label});
        }
        // The store is closed only after the loop, since every getEntry call needs it open.
        store.close();
        return photos;
    }

    /**
     * One row per photo: thumbnail, app and time.
     */
    static class IntruderAdapter extends ArrayAdapter<String[]> {

        IntruderAdapter(Context context, List<String[]> photos) {
            // Resource id 0 is never inflated because getView always inflates its own row layout.
            super(context, 0, photos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.intruder_item, parent, false);
            // photo[1] keeps underscores in the time; the date line turns them into colons, so
            // HH_mm_ss shows as HH:mm:ss.
            String[] photo = getItem(position);
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.al_thumb);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image size, so inSampleSize can be chosen before any
            // pixels are loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photo[0], options);
            // For a 1600x1200 photo and a 100px thumb the sample grows 2, 4, 8 and stops before 16
            // because 1200/16 = 75 is under 100, so the photo decodes at 200x150.
            options.inSampleSize = AppHelper.calculateInSampleSize(options, size, size);
            options.inJustDecodeBounds = false;
            ((ImageView) row.findViewById(R.id.ivIntruder)).setImageBitmap(BitmapFactory.decodeFile(photo[0], options));
            ((TextView) row.findViewById(R.id.tvIntruderApp)).setText(photo[2] != null ? photo[2] : getContext().getString(R.string.al_unknown_app));
            ((TextView) row.findViewById(R.id.tvIntruderDate)).setText(photo[1].replace('_', ':'));
            return row;
        }
    }
}
