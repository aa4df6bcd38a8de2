/*
 * Lets the user pick images from one named MediaStore album and hands their paths back to the
 * caller. onCreate starts LoadAlbumTask, which queries the album off the main thread and then
 * fills the header and an ImageSelectionAdapter grid. The select-all, deselect-all and
 * get-selected controls act only once that adapter exists. Confirming a selection stores it in
 * selectedPaths and shows an interstitial if one is loaded; when the ad closes, or at once if none
 * is ready, the paths are returned as the result and the activity finishes. Optional face-down
 * detection, and a timer started in onStop, can leave or close the vault screens.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valrelin.videolocker.R;
import com.valrelin.videolocker.calculatorvault.adapter.ImageSelectionAdapter;
import com.valrelin.videolocker.calculatorvault.adapter.SelectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Passes itself to the adapter it creates as the SelectionListener, so the selected count comes
 * back through updateSelectedCount.
 */
public class NewImagePhotoActivity extends Activity implements SelectionListener {
	
	private InterstitialAd interstitialAd;
	private AdView adView;
	private GridView gridView = null;
	ImageView thumbnail;
	ImageSelectionAdapter adapter;
	FrameLayout deselectAllLayout;
	FrameLayout selectAllLayout;
	TextView albumNameText,selectedCountText,countText;
	SharedPreferences prefs;
	
	TelephonyManager telephonyManager;
	Timer checkTimer;
	/**
	 * Filled from the adapter when the user confirms. returnSelection reads it later, possibly
	 * only after the interstitial has closed.
	 */
	ArrayList<String>selectedPaths;
	
	PowerManager powerManager;
	Sensor sensor;
	SensorManager sensorManager;
	private SensorEventListener sensorListener = new FaceDownListener();
	/**
	 * Set on the first face-down reading and never cleared in this class, so the face-down action
	 * runs at most once per activity instance.
	 */
	boolean faceDownTriggered;
	/**
	 * Face-down action read from the "selectedPos" preference: 0 goes to the home screen, 1
	 * launches the saved package and 2 opens the saved URL. Any other value does nothing.
	 */
	public int selectedPos;
	String url;	
	
	/**
	 * Returns the images whose BUCKET_DISPLAY_NAME equals the given name exactly, newest first by
	 * DATE_TAKEN. Any failure, including a null cursor, is printed, and the method returns
	 * whatever items were gathered so far, possibly an empty list.
	 */
	private ArrayList<FileItem> queryImages(String newAlbumName) {
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,null, 
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { newAlbumName },
					MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
			if (cursor.getCount() > 0) {
				
				cursor.moveToFirst();
				do {					
						String fileName,filePath;
						// With a null projection, column index 1 is read as the file's path, and
						// the file name is the last segment of that path.
						filePath = cursor.getString(1);
						fileName = new File(filePath).getName();
						list.add(new FileItem(filePath, true, fileName,true, AppHelper.typeImage));																
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();					
		}
		return list;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while picking; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_images);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		gridView = (GridView) findViewById(R.id.gridview);
		thumbnail=(ImageView) findViewById(R.id.iv_albumThumb);
		int w=AppHelper.screenWidth;
		int h=AppHelper.screenHeight;	
		// The thumbnail is a square a quarter of one screen dimension. It uses the height when
		// either album orientation flag is set and the width otherwise; for example, h = 1920
		// gives 1920*120/480 = 480 px.
		if(NewImageAlbumActivity.isPortrait||NewImageAlbumActivity.isLandscape){
			thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(h*120/480, h*120/480));	
		}
		else
		{
			thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(w*120/480, w*120/480));	
		}
		
		((TextView) findViewById(R.id.textView1)).setTypeface(AppHelper.appTypeface);
		albumNameText = (TextView) findViewById(R.id.tv_albumName);
		countText = (TextView) findViewById(R.id.tv_count);
		selectedCountText = (TextView) findViewById(R.id.tv_selected_count);
		// The album name comes from the "albumName" extra. The query runs in the background, and
		// the views are filled in onPostExecute.
		new LoadAlbumTask(getIntent().getStringExtra("albumName")).execute();
		findViewById(R.id.rlGetSelected).setOnClickListener(new GetSelectedClickListener());
		
		selectAllLayout = (FrameLayout) findViewById(R.id.rlSelectAll);
		deselectAllLayout = (FrameLayout) findViewById(R.id.rlDeselectAll);
		
		selectAllLayout.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {							
				if (adapter != null)
					adapter.selectAll();
			}
		});
		
		deselectAllLayout.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {								
				if (adapter != null)
					adapter.deselectAll();
			}
		});
		try {
			// Face-down detection is set up only when the "faceDown" preference is on; otherwise
			// sensorManager stays null, and onResume and onStop skip it. With no accelerometer,
			// get(0) throws and the exception is swallowed.
			if (prefs.getBoolean("faceDown", false)) {
				selectedPos=prefs.getInt("selectedPos", 0);
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
			
		}
		adView = (AdView) findViewById(R.id.banner_AdView);		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// returnSelection is tied to the ad's close, so when an ad is shown the result is sent
		// only after the user dismisses it.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.InterstitialAd));
		interstitialAd.setAdListener(new AdListener(){
			public void onAdClosed() {
				returnSelection();
			}
		});
		loadAd();
	}	

	/**
	 * Requests an interstitial only when none is loading or loaded, so repeated calls do not stack
	 * requests.
	 */
	private void loadAd() {
		if (!interstitialAd.isLoading()&&!interstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
	}
	
	/**
	 * If no ad is ready, the selection is returned at once instead of waiting.
	 */
	private void showAdThenReturn() {
		if (interstitialAd != null&&interstitialAd.isLoaded()){
			interstitialAd.show();
		}
		else
		{
			returnSelection();
		}
	}
	
	private void returnSelection() {
		Intent intent = new Intent();
		// Result contract for the caller: RESULT_OK with the chosen paths under "paths".
		intent.putExtra("paths", selectedPaths);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void updateSelectedCount(int count) {
		// Writes the count exactly as given; for example, 3 shows "3 items(s) selected".
		selectedCountText.setText(count + " items(s) selected");
	}
	
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Discards any exit check still pending from onStop.
		if (checkTimer != null)
			checkTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			// Re-registers the listener that onStop removed. sensorManager is non-null only when
			// face-down was enabled in onCreate.
			if(sensorManager!=null)
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			
		}
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
		// Stops accelerometer updates while the activity is not visible.
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {
			
		}
		// One second after the activity stops, ExitCheckTask decides whether the vault should
		// close. A single Timer, created lazily, is reused for every stop.
		if (telephonyManager != null) {
			if (checkTimer == null)
				checkTimer = new Timer();
			checkTimer.schedule(new ExitCheckTask(), 1000);
		}
	}
			
	class FaceDownListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		/**
		 * Acts only when z is strictly between -10 and -9 and nothing has fired yet. For example,
		 * -9.7 fires, while -8.5 or 9.8 do not. Any exception, such as a failed launch, is
		 * swallowed by the outer catch.
		 */
		public void onSensorChanged(SensorEvent event) {
			try{
				float z = event.values[2];
				// device lying face down
				if ((z <= 9 || z >= 10) && (z > -10 && z < -9 && !faceDownTriggered)) {
					faceDownTriggered = true;
					if(selectedPos==1)
					{
						
						// The package name comes from the "Package_Name" preference.
						AppHelper.launchApp(getApplicationContext(), getPackageManager(),prefs.getString("Package_Name", null));	
					}
					if(selectedPos==2)
					{
						// The URL comes from the "URL_Name" preference. If it is null, or no app
						// can view it, the exception ends in the outer catch.
						url=prefs.getString("URL_Name", null);
			            Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(i);
						
					}
					if(selectedPos==0)
					{
						// Sends the user to the home screen.
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);

					}
					
				}			
			}catch(Exception e){
				
			}
		}		
	}
	
	/**
	 * Loads the album off the main thread and touches the activity's views only in onPostExecute,
	 * which runs on the main thread.
	 */
	class LoadAlbumTask extends AsyncTask<Void, Void, ArrayList<FileItem>> {

		private final String albumName;

		LoadAlbumTask(String albumName) {
			this.albumName = albumName;
		}

		@Override
		protected ArrayList<FileItem> doInBackground(Void... params) {
			return queryImages(albumName);
		}

		@Override
		protected void onPostExecute(ArrayList<FileItem> result) {
			showAlbum(result);
		}

		/**
		 * For an empty album, shows the no-image message, hides the header, the get-selected
		 * button and the grid, and returns before an adapter is made, so adapter stays null.
		 * Otherwise the first, newest image becomes the centre-cropped album thumbnail.
		 */
		protected void showAlbum(ArrayList<FileItem> result) {
			albumNameText.setText(albumName);
			countText.setText(result.size() + " Picture(s)");
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			if (result.size() < 1) {
				try{
					findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);	
				findViewById(R.id.ll_header).setVisibility(View.GONE);
				findViewById(R.id.rlGetSelected).setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				return;
				}catch(Exception e){
					e.printStackTrace();					
				}
			}
			Glide.with(getApplicationContext())
					.load(result.get(0).path)
					.asBitmap()
					.centerCrop()
					.error(R.drawable.error_image)						
					.into(new ThumbnailTarget(thumbnail));
			
			// The adapter receives this activity both as its context and as its SelectionListener.
			adapter = new ImageSelectionAdapter(
					NewImagePhotoActivity.this, result, false,NewImagePhotoActivity.this);
			adapter.initSelection(0);
			gridView.setAdapter(adapter);
		}

		/**
		 * Puts the decoded bitmap on the thumbnail field rather than on the view given to the
		 * constructor; here both are the same ImageView.
		 */
		class ThumbnailTarget extends BitmapImageViewTarget {
			ThumbnailTarget(ImageView view) {
				super(view);
			}

			@Override
			protected void setResource(Bitmap resource) {
				thumbnail.setImageDrawable(new BitmapDrawable(getResources(), resource));
			}	
		}
	}
	
	/**
	 * An empty selection shows a toast and keeps the picker open; otherwise the paths go back
	 * through showAdThenReturn.
	 */
	class GetSelectedClickListener implements OnClickListener {
		public void onClick(View v) {
			// Does nothing until an album with items has loaded.
			if (adapter == null)
				return;
			selectedPaths = adapter.getSelectedPaths();
			if (selectedPaths.isEmpty()) {
				try{
					Toast.makeText(NewImagePhotoActivity.this, "must select atleast One Image", Toast.LENGTH_LONG).show();	
					return;
				}catch(Exception e){
					e.printStackTrace();					
				}
			}
			showAdThenReturn();
		}
	}
	
	// closes the vault screens on an incoming call, when another app is in front or the screen is off
	class ExitCheckTask extends TimerTask {
		/**
		 * Finishes MainActivity, NewImageAlbumActivity, ImportActivity and this activity through
		 * their static instance fields; in the screen-off case, Calculator_Activity is started
		 * first. Both checks are evaluated, so both branches can run. The task runs on the Timer's
		 * thread, and an exception from any call ends the check silently, skipping the calls after
		 * it.
		 */
		public void run() {
			try{
				if (AppHelper.isCallActive(telephonyManager)
						|| !AppHelper.getForegroundApp(getApplicationContext()).equals(getPackageName())) {
					MainActivity.instance.finish();
					NewImageAlbumActivity.instance.finish();
					ImportActivity.instance.finish();
					NewImagePhotoActivity.this.finish();
				}
				if (!AppHelper.isScreenInteractive(powerManager)) {
					startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
					MainActivity.instance.finish();
					NewImageAlbumActivity.instance.finish();
					ImportActivity.instance.finish();
					NewImagePhotoActivity.this.finish();
				}
				}catch(Exception e){
				
			}
		}
	}
}
