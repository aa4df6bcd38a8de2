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

/** Shared set-up of the vault tests: the vault root files/locker1762 and MainActivity opened on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestBase {
	Context context;
	SharedPreferences prefs;
	File root;

	@Before
	public void setUpVault() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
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

	File file(String path, String text) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return file;
	}

	MainActivity open() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(0);
		return activity;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (FileItem item : MainActivity.fileList)
			names.add(item.name);
		return names;
	}

	/** Taps the row of the named entry, as the user does. */
	static void tap(AdapterView<?> view, String name) {
		int position = names().indexOf(name);
		view.performItemClick(null, position, position);
		idle(0);
	}

	static void longPress(AdapterView<?> view, String name) {
		int position = names().indexOf(name);
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
		idle(0);
	}

	/** The row view the adapter makes for the named entry (a tap on it toggles it in selection mode). */
	static View row(AdapterView<?> view, String name) {
		return view.getAdapter().getView(names().indexOf(name), null, view);
	}
}
