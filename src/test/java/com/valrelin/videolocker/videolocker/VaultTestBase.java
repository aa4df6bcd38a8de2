/*
 * Shared setup for the vault tests. Before each test it turns off the forgot-password hint, points
 * AppHelper's static paths at a vault folder in app storage and an external restore folder, and
 * creates the vault folder. Subclasses add files with file(), open MainActivity with open(), and
 * drive it with tap() and row(), which find entries by name in the static MainActivity.fileList.
 * AsyncTask work runs inline on the calling thread, and idle() advances the paused main looper so
 * that posted results and delayed callbacks run.
 */
package com.valrelin.videolocker.videolocker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.valrelin.videolocker.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The vault root files/locker1762 as the calculator sets it up, and MainActivity opened on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestBase {
	/**
	 * Robolectric's application; prefs are its default SharedPreferences, which the activities
	 * read and write.
	 */
	Context context = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	File root;

	@Before
	public void setUpVault() {
		// commit() writes synchronously, so the hint is already off when MainActivity starts.
		prefs.edit().putBoolean("showHinttNew", false).commit();
		// What Calculator_Activity.onCreate sets before it opens the vault.
		AppHelper.lastPath = context.getFilesDir() + "/locker1762";
		AppHelper.pendingFilePath = Environment.getExternalStorageDirectory() + "/"
				+ context.getString(R.string.app_name);
		root = new File(AppHelper.lastPath);
		root.mkdirs();
		// AsyncTask work runs at once; onPostExecute when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Writes the relative path as the content, so "Album/x.jpg" holds that text, and creates
	 * parent folders as needed.
	 */
	File file(String path) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(path);
		}
		return file;
	}

	MainActivity open() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idle(0) runs the callbacks posted during creation so that the list is loaded.
		idle(0);
		return activity;
	}

	static void idle(long millis) {
		// idleFor moves the looper's clock ahead by millis and runs everything due up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (FileItem item : MainActivity.fileList)
			names.add(item.name);
		return names;
	}

	/**
	 * Uses the fileList index as both position and id, then runs whatever the click posted.
	 */
	static void tap(AdapterView<?> view, String name) {
		int position = names().indexOf(name);
		view.performItemClick(null, position, position);
		idle(0);
	}

	/** The named entry's row; a tap on it toggles it in selection mode. */
	static View row(AdapterView<?> view, String name) {
		// getView builds a new row without a convertView, bound to the entry at that index.
		return view.getAdapter().getView(names().indexOf(name), null, view);
	}
}
