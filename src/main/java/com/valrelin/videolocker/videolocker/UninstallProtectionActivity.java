/*
 * Offers a toggle that turns uninstall protection on or off by requesting or removing device-admin
 * rights for the MyAdmin component, and stores the choice under "uninstall". When the "faceDown"
 * preference is set, an accelerometer listener waits for the device to be turned face down. It
 * then goes home, launches a saved package or opens a saved URL, depending on the saved mode. Each
 * time the screen stops, a one-shot timer task checks a second later whether a call is active,
 * another app is in front, or the screen is off, and may then close this screen along with the
 * main and settings screens. The adminRequested flag keeps the call and foreground check from
 * closing the screen while the system's admin prompt is showing.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrelin.videolocker.R;

import java.util.Timer;
import java.util.TimerTask;

public class UninstallProtectionActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	ToggleButton uninstallToggle;
	SharedPreferences.Editor prefsEditor;
	ComponentName adminComponent;
	DevicePolicyManager devicePolicyManager;
	PowerManager powerManager;
	/**
	 * True from the admin request until onActivityResult or onStart resets it. While it is true,
	 * ProtectionCheckTask does not close screens for a call or a foreground change.
	 */
	boolean adminRequested;
	SensorManager sensorManager;
	Sensor accelerometer;
	/**
	 * Set on the first face-down reading and never cleared here, so the action fires at most once
	 * per activity instance.
	 */
	boolean faceDownTriggered;
	private SensorEventListener sensorListener = new FaceDownListener();
	/**
	 * Read from the "selectedPos" preference: 0 goes to the home screen, 1 launches the saved
	 * package and 2 opens the saved URL. Any other value does nothing.
	 */
	public int mode;
	TelephonyManager telephonyManager;
	Timer checkTimer;
	SharedPreferences prefs;
	String url;
	private com.google.android.gms.ads.AdView adView;

	class FaceDownListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		/**
		 * Only values[2], the z axis, is read. Readings outside the range -10 to -9, such as 9.7
		 * for face up or -8.5 for a tilted device, leave shouldLaunch false.
		 */
		public void onSensorChanged(SensorEvent event) {
			try {
				float zValue = event.values[2];
				boolean shouldLaunch = false;

				// A z value near -9.8 means the device lies face down
				if ((zValue > 9.0f) && (zValue < 10.0f)) {
					shouldLaunch = false;
				} else if ((zValue > -10.0f) && (zValue < -9.0f)) {
					shouldLaunch = true;
				}

				if (!shouldLaunch || faceDownTriggered) {
					return;
				}

				// Set before the action runs, so even an action that fails blocks further
				// triggers.
				faceDownTriggered = true;
				// Reads the package saved under "Package_Name" and hands it to AppHelper.launchApp
				// along with this app's package manager.
				if (mode == 1) {
					try {
						String packageToLaunch = prefs.getString("Package_Name", null);
						AppHelper.launchApp(getApplicationContext(), getPackageManager(), packageToLaunch);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();

					} catch (ArrayIndexOutOfBoundsException error) {
						error.printStackTrace();

					} catch (ActivityNotFoundException error) {
						error.printStackTrace();

					} catch (Resources.NotFoundException error) {
						error.printStackTrace();

					} catch (NullPointerException error) {
						error.printStackTrace();

					} catch (StackOverflowError error) {
						error.printStackTrace();
					}
				}
				if (mode == 2) {
					try {
						// The URL comes from "URL_Name". A URL that no installed app can view
						// raises ActivityNotFoundException, which is caught and printed.
						url = prefs.getString("URL_Name", null);
						startActivity(new Intent(Intent.ACTION_VIEW
								, Uri.parse(url)));
					} catch (OutOfMemoryError error) {
						error.printStackTrace();

					} catch (ArrayIndexOutOfBoundsException error) {
						error.printStackTrace();

					} catch (ActivityNotFoundException error) {
						error.printStackTrace();

					} catch (Resources.NotFoundException error) {
						error.printStackTrace();

					} catch (NullPointerException error) {
						error.printStackTrace();

					} catch (StackOverflowError error) {
						error.printStackTrace();
					}
				}

				if(mode == 0) {
					try {
						// ACTION_MAIN with CATEGORY_HOME opens the launcher, the same as pressing
						// Home. NEW_TASK lets it start as its own task.
						Intent homeIntent = new Intent(Intent.ACTION_MAIN);
						homeIntent.addCategory(Intent.CATEGORY_HOME);
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(homeIntent);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();

					} catch (ArrayIndexOutOfBoundsException error) {
						error.printStackTrace();

					} catch (ActivityNotFoundException error) {
						error.printStackTrace();

					} catch (Resources.NotFoundException error) {
						error.printStackTrace();

					} catch (NullPointerException error) {
						error.printStackTrace();

					} catch (StackOverflowError error) {
						error.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Marks the request as in progress, then opens the system's add-device-admin screen with
	 * request code 1, which onActivityResult matches.
	 */
	private void requestAdminPermission() {
		adminRequested = true;
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, this.adminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin Permissions need to Prevent application from Uninstallation and disable Applock.");
		startActivityForResult(intent, 1);
	}

	/**
	 * True only when an active network exists and is connected or connecting. It is used once in
	 * onCreate to show or hide the banner.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Any non-OK answer to request 1 unchecks the toggle. That re-enters onCheckedChanged with
	 * false, which stores false and calls removeActiveAdmin.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.adminRequested = false;

		if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
			try {
				Toast.makeText(this, "Without permission Protection will not work", Toast.LENGTH_LONG).show();
				uninstallToggle.setChecked(false);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turning the toggle on stores true and asks for admin rights. Turning it off stores false and
	 * removes the admin, with errors printed. The commit runs on every call, including calls from
	 * another button id.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.uninstall_toggle) {
			prefsEditor.putBoolean("uninstall", isChecked);

			if (!isChecked) {
				try {
					devicePolicyManager.removeActiveAdmin(adminComponent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				requestAdminPermission();
			}
		}
		prefsEditor.commit();
	}

	/**
	 * The toggle's saved state is restored before the listener is attached, so restoring it does
	 * not trigger an admin request.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uninstall_protection);

		AppHelper.applyVisibility(findViewById(R.id.viewNightMode));

		// Tapping the surrounding row flips the toggle, which goes through onCheckedChanged just
		// like a direct tap.
		findViewById(R.id.rlstart).setOnClickListener(new ToggleClickListener());

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		devicePolicyManager = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, MyAdmin.class);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		uninstallToggle = (ToggleButton) findViewById(R.id.uninstall_toggle);
		uninstallToggle.setChecked(prefs.getBoolean("uninstall", false));
		uninstallToggle.setOnCheckedChangeListener(this);

		findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
		((TextView) findViewById(R.id.textView1)).setTypeface(AppHelper.appTypeface);

		try {
			// Face-down sensing is set up only when "faceDown" is true. Otherwise sensorManager
			// stays null, and onResume and onStop skip the listener.
			if (prefs.getBoolean("faceDown", false)) {
				mode = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
				// get(0) throws on a device with no accelerometer, and the empty catch skips
				// registration.
				accelerometer = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(this.sensorListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}

		// The ad is always requested; connectivity only decides whether the banner is shown.
		adView = (AdView) findViewById(R.id.banner_AdView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		if(isOnline()){
			adView.setVisibility(View.VISIBLE);
		}else{
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancels the timer so that no further scheduled checks run after the activity is destroyed.
	 */
	protected void onDestroy() {
		if (checkTimer != null) checkTimer.cancel();
		super.onDestroy();
	}

	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	/**
	 * Re-registers the listener that onStop removed. On first launch, both onCreate and this
	 * method register it.
	 */
	protected void onResume() {
		try {
			if (this.sensorManager != null) {
				this.sensorManager.registerListener(this.sensorListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	/**
	 * Clears adminRequested whenever the screen becomes visible again, for example after the admin
	 * prompt closes.
	 */
	public void onStart() {
		super.onStart();
		this.adminRequested = false;
	}

	/**
	 * Stops sensing, then schedules one ProtectionCheckTask a second later. The timer is created
	 * once and reused for later stops.
	 */
	protected void onStop() {
		try {
			if (this.sensorManager != null) {
				this.sensorManager.unregisterListener(this.sensorListener);
			}
		} catch (Exception e) {
		}

		if (this.telephonyManager != null) {
			if (checkTimer == null) checkTimer = new Timer();
			checkTimer.schedule(new ProtectionCheckTask(), 1000);
		}
		super.onStop();
	}

	class ToggleClickListener implements View.OnClickListener {

		public void onClick(View v) {
			uninstallToggle.setChecked(!uninstallToggle.isChecked());
		}
	}

	/**
	 * Runs on the timer thread. It closes the three screens when a call is active or another
	 * package is in the foreground, unless an admin request is pending. When the screen is not
	 * interactive, it starts Calculator_Activity and closes them regardless of adminRequested. Any
	 * exception ends the check silently.
	 */
	class ProtectionCheckTask extends TimerTask {

		public void run() {
			try {
				if ((AppHelper.isCallActive(telephonyManager) || !AppHelper.getForegroundApp(getApplicationContext()).equals(getPackageName())) && !adminRequested) {
					MainActivity.instance.finish();
					SettingActivity.instance.finish();
					finish();
				}
				if (!AppHelper.isScreenInteractive(powerManager)) {
					Intent i = new Intent(getApplicationContext(), Calculator_Activity.class);
					startActivity(i);
					MainActivity.instance.finish();
					SettingActivity.instance.finish();
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Behaves like the system back key.
	 */
	class BackClickListener implements View.OnClickListener {

		public void onClick(View v) {
			onBackPressed();
		}
	}
}
