/*
 * Image viewer over MainActivity's shared file list. onCreate collects the list positions of the
 * image entries and finds the opened name among them. show decodes the current image scaled to the
 * screen, and step moves through the images with wrap-around, driven by the prev/next buttons or
 * by a Handler slideshow that reposts itself every "interval" seconds. Each shown image also
 * writes its position into MainActivity.selectedPosition, which the delete and restore buttons
 * hand to MainActivity. With no image entries, the screen shows the named file from
 * AppHelper.lastPath.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelin.videolocker.R;

import java.io.File;
import java.util.ArrayList;

/** Shows one image of the current vault folder; steps through its images, slideshow, delete, restore. */
public class ViewImageActivity extends Activity {
	ImageView imageView;
	TextView nameText;
	Button slideButton;
	String name;
	/** Positions in MainActivity.fileList of the folder's images. */
	final ArrayList<Integer> imagePositions = new ArrayList<Integer>();
	/**
	 * Index into imagePositions, not into MainActivity.fileList; it stays 0 when the name is not
	 * found.
	 */
	int current;
	/**
	 * Seconds between slides; 2 when the preference is unset.
	 */
	int interval;
	boolean sliding;
	final Handler handler = new Handler();
	final Runnable slideStep = new Runnable() {
		@Override
		public void run() {
			step(1);
			// Reposting from inside run keeps the slideshow going until stopSlideshow removes the
			// callback.
			handler.postDelayed(this, interval * 1000L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);
		imageView = (ImageView) findViewById(R.id.ivImage);
		nameText = (TextView) findViewById(R.id.tvImageName);
		slideButton = (Button) findViewById(R.id.btnSlideshow);
		interval = PreferenceManager.getDefaultSharedPreferences(this).getInt("interval", 2);
		name = getIntent().getStringExtra("name");

		ArrayList<FileItem> list = MainActivity.fileList;
		for (int i = 0; i < list.size(); i++) {
			FileItem item = list.get(i);
			if (item.isFile && item.type == AppHelper.typeImage) {
				// current is read before the add, so it is the index the matching entry is about
				// to get.
				if (item.name.equals(name))
					current = imagePositions.size();
				imagePositions.add(i);
			}
		}

		findViewById(R.id.btnPrev).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(-1);
			}
		});
		findViewById(R.id.btnNext).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
		slideButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sliding)
					stopSlideshow();
				else {
					sliding = true;
					slideButton.setText(R.string.stop_slideshow);
					handler.postDelayed(slideStep, interval * 1000L);
				}
			}
		});
		findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownInList()) {
					MainActivity.instance.deleteItem(MainActivity.selectedPosition);
					finish();
				}
			}
		});
		findViewById(R.id.btnRestore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownInList()) {
					// The default target is a folder named after the app on external storage, used
					// only when no restore path is pending.
					if (AppHelper.pendingFilePath == null)
						AppHelper.pendingFilePath = Environment.getExternalStorageDirectory()
								+ "/" + getString(R.string.app_name);
					MainActivity.instance.restoreItem(MainActivity.selectedPosition);
					finish();
				}
			}
		});
		show();
	}

	/** True when the shown image is an entry of MainActivity's list (so it can be deleted or restored). */
	boolean shownInList() {
		// False when the list had no images, because show then never set selectedPosition.
		return MainActivity.instance != null && !imagePositions.isEmpty();
	}

	void step(int delta) {
		// With one image or none there is nothing to move to, so the call does nothing.
		if (imagePositions.size() < 2)
			return;
		// Adding the size before the modulo keeps the result non-negative: with 5 images, current
		// 0 and delta -1, the result is (0 - 1 + 5) % 5 = 4.
		current = (current + delta + imagePositions.size()) % imagePositions.size();
		show();
	}

	void show() {
		String path;
		if (imagePositions.isEmpty()) {
			path = new File(AppHelper.lastPath, name).getAbsolutePath();
		} else {
			MainActivity.selectedPosition = imagePositions.get(current);
			FileItem item = MainActivity.fileList.get(MainActivity.selectedPosition);
			path = item.path;
			name = item.name;
		}
		nameText.setText(name);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so the sample size can be chosen before any
		// pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The sample size comes from the decoded bounds and the screen size in pixels, so large
		// photos are shrunk while decoding.
		options.inSampleSize = AppHelper.calculateInSampleSize(options,
				metrics.widthPixels, metrics.heightPixels);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A null bitmap, from an unreadable or missing file, shows the error drawable instead.
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(R.drawable.error_image);
	}

	void stopSlideshow() {
		sliding = false;
		handler.removeCallbacks(slideStep);
		slideButton.setText(R.string.slideshow);
	}

	@Override
	protected void onPause() {
		// Stopping on pause keeps the handler from stepping images while the screen is not
		// visible.
		stopSlideshow();
		super.onPause();
	}
}
