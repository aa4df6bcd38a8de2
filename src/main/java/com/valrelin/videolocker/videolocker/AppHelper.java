package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.applock.WindowChangeDetectingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** The app's shared state and helpers (vault paths, night mode, files, device state, dialogs). */
public class AppHelper {

	/** The vault folder being shown; its root is files/locker1762. */
	public static String lastPath;
	/** The vault's root folder. */
	public static String rootPath;
	/** Where restored files go. */
	public static String pendingFilePath;
	public static Typeface appTypeface;
	/** Screen height and width in pixels. */
	public static int screenHeight;
	public static int screenWidth;
	public static char dotChar = '.';
	/** The calculator's chosen colour. */
	public static int calculatorColor;
	public static int selectedColorPosition = -1;

	/** Item types of a vault listing. */
	public static final int typeFolder = 0;
	public static final int typeImage = 1;
	public static final int typeVideo = 2;
	public static final int typeNote = 3;

	public static final String serviceStartedAction = "com.valrelin.videolocker.SERVICE_STARTED";
	public static final String settingsChangedAction = "com.valrelin.videolocker.SETTINGS_CHANGED";

	public static boolean nightMode;

	public static void setNightMode(Context context, boolean on) {
		nightMode = on;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isNightMode", on).commit();
	}

	public static void applyTheme(Activity activity) {
		applyVisibility(activity.findViewById(R.id.viewNightMode));
	}

	/** Shows the screen's night overlay while night mode is on. */
	public static void applyVisibility(View overlay) {
		if (overlay != null) {
			overlay.setVisibility(nightMode ? View.VISIBLE : View.GONE);
		}
	}

	public static void createLockerDirectories(Context context) {
		new File(context.getFilesDir(), "locker1762").mkdirs();
		if (pendingFilePath != null) {
			new File(pendingFilePath).mkdirs();
		}
	}

	/** Deletes a file or a whole folder, ignoring failures. */
	public static void deleteQuietly(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteQuietly(child);
			}
		}
		file.delete();
	}

	/** Moves a file or folder: a rename where it can, else a copy and a delete. */
	public static void moveFile(File source, File target) throws IOException {
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		if (source.renameTo(target)) {
			return;
		}
		if (source.isDirectory()) {
			target.mkdirs();
			for (File child : source.listFiles()) {
				moveFile(child, new File(target, child.getName()));
			}
			source.delete();
			return;
		}
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		}
		if (!source.delete()) {
			throw new IOException("Could not remove " + source);
		}
	}

	public static void notifyMediaScanner(Context context, File file, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
				new String[] { mimeType }, null);
	}

	/** Decodes an asset image scaled down to about width x height; throws rather than return null. */
	public static Bitmap decodeSampledBitmapFromAssets(Context context, String name, int width, int height)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = context.getAssets().open(name)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try (InputStream in = context.getAssets().open(name)) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		}
		if (bitmap == null) {
			throw new IOException("Cannot decode " + name);
		}
		return bitmap;
	}

	/** The largest power of two that keeps the decoded image at least width x height. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	public static boolean isCallActive(TelephonyManager telephonyManager) {
		try {
			return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * The package of the app in front: from the usage events of the last minute, else from the
	 * running tasks this app may see; "" when unknown.
	 */
	public static String getForegroundApp(Context context) {
		String foreground = "";
		UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		UsageEvents events = usage == null ? null : usage.queryEvents(now - 60000, now);
		UsageEvents.Event event = new UsageEvents.Event();
		while (events != null && events.hasNextEvent()) {
			events.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				foreground = event.getPackageName();
			}
		}
		if (foreground.isEmpty()) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
				foreground = tasks.get(0).topActivity.getPackageName();
			}
		}
		return foreground;
	}

	public static boolean isScreenInteractive(PowerManager powerManager) {
		return powerManager.isInteractive();
	}

	public static void launchApp(Context context, PackageManager packageManager, String packageName) {
		Intent launch = packageName == null ? null : packageManager.getLaunchIntentForPackage(packageName);
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}

	/** Whether this app's accessibility service is switched on. */
	public static boolean isAccessibilityEnabled(Context context) {
		String enabled = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		ComponentName service = new ComponentName(context, WindowChangeDetectingService.class);
		if (enabled != null) {
			for (String name : enabled.split(":")) {
				if (service.equals(ComponentName.unflattenFromString(name))) {
					return true;
				}
			}
		}
		return false;
	}

	public static float dpToPixels(int dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** A text size in sp that grows with the screen's width. */
	public static float scaleTextSize(float size, Context context) {
		return size * context.getResources().getConfiguration().screenWidthDp / 320f;
	}

	/** A floating (dialog-themed) window on a large screen gets most of the screen; others stay as they are. */
	public static void setupWindow(Window window) {
		Configuration config = window.getContext().getResources().getConfiguration();
		if (window.isFloating() && config.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)) {
			DisplayMetrics metrics = window.getContext().getResources().getDisplayMetrics();
			window.setLayout(metrics.widthPixels * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	/** The welcome and help text; counts how often it was shown in "addCount". */
	public static void showWelcomeDialog(Activity activity, SharedPreferences.Editor editor) {
		int shown = PreferenceManager.getDefaultSharedPreferences(activity).getInt("addCount", 0);
		editor.putInt("addCount", shown + 1).commit();
		new AlertDialog.Builder(activity).setTitle(R.string.welcome_title).setMessage(R.string.welcome_text)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Asks for a rating: rate opens the store page, later asks again, never sets "neverRate". */
	public static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
		new AlertDialog.Builder(activity).setTitle(R.string.rate_title).setMessage(R.string.rate_text)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinks.storeUrl)));
					}
				}).setNeutralButton(R.string.rate_later, null)
				.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("neverRate", true).commit();
					}
				}).show();
	}
}
