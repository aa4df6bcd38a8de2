/*
 * Lets the user pick videos from one named MediaStore album and returns their paths to the caller.
 * onCreate starts LoadVideoAlbumTask, which shows a loading label, queries the album in the
 * background and then fills the header and a VideoSelectionAdapter grid. The three buttons act
 * only once that adapter exists. A confirmed selection is kept in selectedPaths and sent back as
 * the result, after an interstitial closes if one is ready, or at once otherwise. Face-down
 * detection, and a timed check after onStop, may leave or close the vault screens.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.util.DisplayMetrics;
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
import com.valrelin.videolocker.calculatorvault.adapter.SelectionListener;
import com.valrelin.videolocker.calculatorvault.adapter.VideoSelectionAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Passes itself to the adapter as its SelectionListener, so the selected count can be shown
 * through updateSelectedCount.
 */
public class NewVidePhotoActivity extends Activity implements SelectionListener {
	
	private InterstitialAd interstitialAd;
	private AdView adView;
	private GridView gridView = null;
	ImageView thumbnail;
	VideoSelectionAdapter adapter;
	FrameLayout deselectAllLayout;
	FrameLayout selectAllLayout;
	FrameLayout getSelectedLayout;
	TextView albumNameText,selectedCountText,countText;
	SharedPreferences prefs;
	
	TelephonyManager telephonyManager;
	Timer checkTimer;
	/**
	 * Set when the user confirms. returnSelection reads it, possibly only after the interstitial
	 * is dismissed.
	 */
	ArrayList<String>selectedPaths;
	PowerManager powerManager;
	Sensor sensor;
	SensorManager sensorManager;
	private SensorEventListener sensorListener = new VideoFaceDownListener();
	/**
	 * Becomes true on the first face-down reading and is never reset in this class, so at most one
	 * action runs per activity instance.
	 */
	boolean faceDownTriggered;
	/**
	 * Chosen face-down action, read from the "selectedPos" preference: 0 is the home screen, 1 the
	 * saved package and 2 the saved URL. Any other value does nothing.
	 */
	public int selectedPos;
	String url;	
	
	/**
	 * Returns the videos of the named bucket, newest first by DATE_TAKEN. On any failure,
	 * including a null cursor, the trace is printed and whatever was collected, possibly nothing,
	 * is returned.
	 */
	private ArrayList<FileItem> queryVideos(String newAlbumName) {
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		try (Cursor cursor=getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,null,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME+ " = ?",
					new String[] { newAlbumName }, MediaStore.Video.Media.DATE_TAKEN + " DESC")) {
			if (cursor.getCount()>0) {
				
					cursor.moveToFirst();
				do {							
					// With a null projection, column index 1 is taken as the file path.
					String filePath = cursor.getString(1);
					String fileName = new File(filePath).getName();
					list.add(new FileItem(filePath, true, fileName,true, AppHelper.typeVideo));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();					
		}
		return list;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_images);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		gridView = (GridView) findViewById(R.id.gridview);
		thumbnail=(ImageView) findViewById(R.id.iv_albumThumb);
		
		// Unlike the image picker, the thumbnail size here always follows the current display
		// width: a square of w*120/480, so a display 1080 px wide gives 270 px.
		DisplayMetrics metrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w=metrics.widthPixels;
       
        thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(w*120/480, w*120/480));
		
		albumNameText = (TextView) findViewById(R.id.tv_albumName);
		
		albumNameText.setTypeface(AppHelper.appTypeface);
        
		TextView viewTitle=(TextView) findViewById(R.id.textView1);
		
		viewTitle.setText("Video Gallery");
		viewTitle.setTypeface(AppHelper.appTypeface);
		
		countText = (TextView) findViewById(R.id.tv_count);
		selectedCountText = (TextView) findViewById(R.id.tv_selected_count);
		
		countText.setTypeface(AppHelper.appTypeface);
	     selectedCountText.setTypeface(AppHelper.appTypeface);
	     
		// The album name arrives in the "albumName" intent extra.
		new LoadVideoAlbumTask(getIntent().getStringExtra("albumName")).execute();
		
		selectAllLayout = (FrameLayout) findViewById(R.id.rlSelectAll);
		deselectAllLayout = (FrameLayout) findViewById(R.id.rlDeselectAll);
		getSelectedLayout = (FrameLayout) findViewById(R.id.rlGetSelected);
		
		
		// An empty selection raises a toast and keeps the picker open; a non-empty one goes back
		// through showAdThenReturn.
		getSelectedLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Does nothing until an album with items has loaded.
				if (adapter == null)
					return;
				selectedPaths = adapter.getSelectedPaths();
				if (selectedPaths.isEmpty()) {
                   try{
                	   Toast.makeText(getApplicationContext(), "must select atleast One Video", Toast.LENGTH_LONG).show();
                	   return;
                   }catch(Exception e){
                	   e.printStackTrace();
                   }				}
				showAdThenReturn();

				
			}
				
		});
		
		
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
			// Sensor setup happens only when the "faceDown" preference is on. With no
			// accelerometer, get(0) throws, and the exception is swallowed here.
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
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.InterstitialAd));
		// The result is sent from onAdClosed, so when an ad is shown the activity finishes only
		// after it is dismissed.
		interstitialAd.setAdListener(new AdListener(){
			public void onAdClosed() {
			returnSelection();
			}
		});
		loadAd();
	}
	

	/**
	 * Avoids a second request while one is loading or already loaded.
	 */
	private void loadAd() {
		if (!interstitialAd.isLoading()&&!interstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
	}
	
	
	/**
	 * Falls back to returning immediately when no interstitial is loaded.
	 */
	private void showAdThenReturn() {
		if (interstitialAd != null&&interstitialAd.isLoaded()){
			interstitialAd.show();
		}
		else
			returnSelection();

	}
	private void returnSelection() {
		
		Intent intent = new Intent();
		// The caller receives RESULT_OK and the chosen paths under "paths".
		intent.putExtra("paths", selectedPaths);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void updateSelectedCount(int count) {
		selectedCountText.setText(count + " items(s) selected");
	}

	
	
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Drops any exit check still scheduled from onStop.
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
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		try {
			// sensorManager is non-null only when face-down was enabled, so this re-registers what
			// onStop removed.
			if(sensorManager!=null)
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {
			
		}
		// Schedules VideoExitCheckTask one second after the activity stops, reusing one lazily
		// created Timer.
		if (telephonyManager != null) {
			if (checkTimer == null)
				checkTimer = new Timer();
			checkTimer.schedule(new VideoExitCheckTask(), 1000);
		}
	}	

	class VideoFaceDownListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try{
				float z = event.values[2];
				// device lying face down
				if ((z <= 9 || z >= 10) && (z > -10 && z < -9 && !faceDownTriggered)) {
					faceDownTriggered = true;
					if(selectedPos==1)
					{
						try{
							// Launches the package saved under "Package_Name".
							AppHelper.launchApp(getApplicationContext(), getPackageManager(),prefs.getString("Package_Name", null));	
						}catch(Exception e){
							e.printStackTrace();					
						}
					}
					if(selectedPos==2)
					{
						try{
							// Opens the URL saved under "URL_Name". A null URL, or no app able to
							// view it, lands in the catch below.
							url=prefs.getString("URL_Name", null);
				            Intent i = new Intent(Intent.ACTION_VIEW,
                                  Uri.parse(url));
                          startActivity(i);
						}catch(Exception e){
							e.printStackTrace();					
						}
					}
					if(selectedPos==0)
					{
						try{
							// Leaves for the home screen.
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
						}catch(Exception e){
							e.printStackTrace();					
						}
					}
				}			
			}catch(Exception e){
				
			}
		}
	}
	

	/**
	 * Background loader for the album. Views are touched only in onPreExecute and onPostExecute,
	 * which run on the main thread.
	 */
	class LoadVideoAlbumTask extends AsyncTask<Void, Void, ArrayList<FileItem>> {
		
		private final String albumName;

		LoadVideoAlbumTask(String albumName) {
			this.albumName = albumName;
		}

		@Override
		protected void onPreExecute() {
			// Placeholder label until showAlbum replaces it with the album name.
			albumNameText.setText("Loading Videos");
			super.onPreExecute();
		}

		@Override
		protected ArrayList<FileItem> doInBackground(Void... params) {
			return queryVideos(albumName);
		}

		@Override
		protected void onPostExecute(ArrayList<FileItem> result) {
			showAlbum(result);
		}
		
		/**
		 * An empty result only updates the name and shows "0 Video(s)". No thumbnail or adapter is
		 * made, so adapter stays null and the buttons do nothing. Otherwise the first, newest
		 * video gives the centre-cropped thumbnail.
		 */
		protected void showAlbum(ArrayList<FileItem> result) {
			albumNameText.setText(albumName);
			countText.setText(result.size() + " Video(s)");
			
			if(result.size()>0){	
			 Glide.with(getApplicationContext())
			          .load(result.get(0).path)
					  .asBitmap()
					  .centerCrop()
					  .error(R.drawable.error_video)
					  .into(new VideoThumbnailTarget(thumbnail));
				// VideoSelectionAdapter receives this activity as both its context and its
				// SelectionListener.
				adapter = new VideoSelectionAdapter(NewVidePhotoActivity.this, result,NewVidePhotoActivity.this);
				adapter.initSelection(0);
				gridView.setAdapter(adapter);
			} 
			
		}	
		

		/**
		 * Sets the bitmap on the thumbnail field, which is the same ImageView passed in here.
		 */
		class VideoThumbnailTarget extends BitmapImageViewTarget {
			VideoThumbnailTarget(ImageView view) {
				super(view);
			}

			@Override
			protected void setResource(Bitmap resource) {
				thumbnail.setImageDrawable(new BitmapDrawable(getResources(), resource));
				
			}
		}
	}
	
	
	// closes the vault screens on an incoming call, when another app is in front or the screen is off
	class VideoExitCheckTask extends TimerTask {
		/**
		 * Finishes MainActivity, NewVideoAlbumActivity, ImportActivity and this activity through
		 * their static instance fields; with the screen off, Calculator_Activity is started first.
		 * Both checks are evaluated, so both branches can run in one pass. The task runs on the
		 * Timer's thread, and an exception from any call silently stops the calls after it.
		 */
		public void run() {
			try{
				if (AppHelper.isCallActive(telephonyManager)
						|| !AppHelper.getForegroundApp(getApplicationContext()).equals(
								getPackageName())) {

					MainActivity.instance.finish();
					NewVideoAlbumActivity.instance.finish();
					ImportActivity.instance.finish();
					NewVidePhotoActivity.this.finish();
				}
				if (!AppHelper.isScreenInteractive(powerManager)) {
					startActivity(new Intent(getApplicationContext(),Calculator_Activity.class));
					MainActivity.instance.finish();
					NewVideoAlbumActivity.instance.finish();
					ImportActivity.instance.finish();
					NewVidePhotoActivity.this.finish();
				}
				}catch(Exception e){
			}
		}
	} 
}
