/*
 * A single Robolectric test of the intruder screen. First, with no photos, the screen shows the
 * no-intruders text. Then a JPEG and a matching IntruderLogStore entry are written, and a new
 * screen lists one row built from that entry. Opening that screen clears isNew, and clicking its
 * setting rows writes isSelfie, isMute and tryCount to the default preferences.
 */
package com.valrelin.videolocker.videolocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.applock.IntruderLogStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The intruder screen lists the selfies with their log entries and keeps the selfie settings. */
@RunWith(RobolectricTestRunner.class)
public class AppIntruderActivityTest {

    @Test
    public void listsLoggedPhotosAndSavesSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AppIntruderActivity empty = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoIntruders).getVisibility());

        File dir = new File(app.getFilesDir(), "selfieVault");
        dir.mkdirs();
        // A photo is listed only as a file in selfieVault that also has a log entry keyed by its
        // path; the entry supplies the app name and time.
        File logged = new File(dir, "2024-05-06 07_08_09.jpg");
        try (FileOutputStream out = new FileOutputStream(logged)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new IntruderLogStore(app).addEntry(logged.getAbsolutePath(), "2024-05-06 07_08_09", "Gallery");
        prefs.edit().putBoolean("isNew", true).commit();

        AppIntruderActivity a = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        // Opening the screen with isNew set clears the flag.
        assertFalse(prefs.getBoolean("isNew", true));
        ListView list = a.findViewById(R.id.lvIntruders);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Gallery", ((TextView) row.findViewById(R.id.tvIntruderApp)).getText().toString());
        // The time part of the file name uses underscores; the row shows it with colons.
        assertEquals("2024-05-06 07:08:09", ((TextView) row.findViewById(R.id.tvIntruderDate)).getText().toString());

        a.findViewById(R.id.rlSelfie).performClick();
        a.findViewById(R.id.rlMute).performClick();
        // One click on each of the two rows leaves its flag false.
        assertFalse(prefs.getBoolean("isSelfie", true));
        assertFalse(prefs.getBoolean("isMute", true));
        a.findViewById(R.id.rlTryCount).performClick();
        // Picking item 2 of the try-count dialog stores 3, and the row shows the same number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, prefs.getInt("tryCount", 1));
        assertEquals("3", ((TextView) a.findViewById(R.id.tvTryCount)).getText().toString());
    }
}
