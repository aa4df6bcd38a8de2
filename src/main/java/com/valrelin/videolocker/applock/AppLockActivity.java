/*
 * Shows a four-digit PIN keypad that guards either a locked app or the Wi-Fi or Bluetooth switch,
 * and unlocks on a matching PIN or fingerprint. onCreate reads preferences and intent extras, then
 * wires up the keypad, dots, click sound, background, optional fingerprint listening and an
 * optional fake crash cover. Each key press edits enteredPin, redraws the dots and calls
 * verifyPin. A match turns the radio back on or removes the current package from a service's
 * static locked set, then finishes. A mismatch shakes the dots and counts toward an intruder
 * photo, which SaveSelfieTask rotates, writes and records in IntruderLogStore.
 */
package com.valrelin.videolocker.applock;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.videolocker.AppHelper;
import com.valrelin.videolocker.videolocker.AppLinks;
import com.valrelin.videolocker.videolocker.ResetActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
public class AppLockActivity extends Activity {

	/**
	 * Copied from the "isMute" preference, default true. Only when it is false is the system
	 * stream muted around the selfie capture and unmuted afterwards.
	 */
	boolean muted;
	/**
	 * Default shared preferences. The editor below is created from them in onCreate and is used to
	 * commit wifiDisabled, btDisabled, isNew, isFirstTimeFinger and isFirstFake.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Read from the "fromAccess" extra. True makes every unlock path use
	 * WindowChangeDetectingService's static currentPackage and lockedPackages; false makes them
	 * use MyAppLockService's.
	 */
	boolean fromAccess;
	Animation shakeAnimation;
	/**
	 * Wrong attempts since this activity was created. maybeCaptureSelfie compares it to tryCount
	 * with ==, so only the tryCount-th failure takes a photo, not later ones.
	 */
	private int attemptCount;
	/**
	 * From the "tryCount" preference, default 1, so by default the first wrong PIN triggers the
	 * photo.
	 */
	int tryCount;
	View.OnClickListener keypadListener = new KeypadClickListener();
	/**
	 * Set on a wrong PIN and cleared by ShakeAnimationListener when the shake ends. While it is
	 * set, KeypadClickListener ignores every tap.
	 */
	private boolean inputLocked;
	/**
	 * lock_bg.jpg decoded from the files directory. It stays null when the file cannot be read,
	 * and showLockBackground then leaves the layout background alone.
	 */
	Bitmap background;
	
	/* Vibration */
	boolean vibrateEnabled;
	/**
	 * Used for the 40 ms key tick (only when vibrateEnabled), the 300 ms wrong-PIN buzz and the
	 * 200 ms failed-fingerprint buzz.
	 */
	Vibrator vibrator;
	
	/* Sounds */
	boolean soundEnabled;
	/**
	 * Built by initSoundPool or initLegacySoundPool depending on the API level, and released in
	 * onDestroy.
	 */
	SoundPool soundPool;
	/**
	 * Sample id returned by soundPool.load for R.raw.click, the only sound loaded.
	 */
	int clickSoundId;
	/**
	 * Id of the last click played by the keypad. onDestroy passes it to stop().
	 */
	int streamId;
	/**
	 * Set by SoundLoadListener. Clicks are skipped until it is true, so taps made before loading
	 * completes stay silent.
	 */
	boolean soundLoaded;
	/**
	 * Music stream volume as a fraction of its maximum, computed once in onCreate and used for
	 * both channels.
	 */
	float volume;
	/**
	 * The stored PIN from the "password" preference. It is compared with enteredPin only once four
	 * digits have been typed.
	 */
	String password;
	/**
	 * Digits typed so far. Its length, not enteredDigits, drives updateDots and the four-digit
	 * check.
	 */
	String enteredPin = "";
	/**
	 * Files directory plus "/selfieVault/". The trailing slash lets saveSelfie append the file
	 * name directly.
	 */
	String selfieDir;

	/**
	 * Intent extras choosing Wi-Fi or Bluetooth mode. In either mode, unlocking re-enables that
	 * radio instead of touching any lockedPackages set.
	 */
	boolean wifiLock;
	boolean btLock;
	/**
	 * Toggle buttons used as PIN dots. Checked means a digit has been entered at that position.
	 */
	ToggleButton dot1;
	ToggleButton dot2;
	ToggleButton dot3;
	ToggleButton dot4;
	LinearLayout dotsLayout;
	RelativeLayout mainLayout;
	/**
	 * Mirrors enteredPin one character per entry. Both are cleared together on a wrong PIN.
	 */
	ArrayList<String> enteredDigits = new ArrayList<String>();

	/**
	 * Preview surface added to flMain the first time a selfie is taken.
	 */
	CameraPreview cameraPreview;
	/**
	 * Opened lazily in maybeCaptureSelfie and released in onDestroy. CameraErrorListener replaces
	 * it after an error.
	 */
	Camera camera;
	Camera.PictureCallback pictureCallback = new PictureTakenListener();
    Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener();
    Camera.ShutterCallback shutterCallback = new EmptyShutterCallback();
    /**
     * Degrees the saved photo is rotated by. It is set when the camera is opened and read by
     * SaveSelfieTask.
     */
    int cameraRotation;
    
    /**
     * Display size from onCreate. saveSelfie passes it, less 100 pixels of height, as the target
     * size for down-sampling the photo.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Horizontal swipe distance that dismisses the fake cover. LayoutWidthRunnable sets it to 45%
     * of the cover's width, and SwipeTouchListener substitutes 200 while it is below 50.
     */
    private int swipeThreshold;

	/**
	 * Fingerprint state, set up in onCreate only when "isFinger" is on. If any step fails,
	 * fingerprintHandler stays null and onPause and onResume do nothing with it.
	 */
	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;
	private KeyStore keyStore;
	private KeyGenerator keyGenerator;
	private Cipher cipher;
	private FingerprintManager.CryptoObject cryptoObject;
	com.valrelin.videolocker.calculatorvault.PatternLock.FingerprintHandler fingerprintHandler;

	/**
	 * Opens ResetActivity from the "forget" button.
	 */
	View.OnClickListener forgetListener = new ResetClickListener();

	/**
	 * X positions of the last touch-down and touch-up on the fake cover's swipe area.
	 */
	protected int touchDownX;
	protected int touchUpX;
	
	/**
	 * Returns a new bitmap rotated about the origin with filtering. createBitmap sizes the result
	 * to the rotated bounds, so a 640x480 input rotated 90 degrees comes back 480x640.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Runs a circular animation centred on the bottom middle of the view whose radius goes from
	 * max(width, height) down to 0. A 1080x1920 layout shrinks from radius 1920 at (540, 1920).
	 * When it ends or is cancelled, the lock layout is hidden, the current package is unlocked
	 * (outside Wi-Fi or Bluetooth mode) and the activity finishes without a transition.
	 */
	private void revealView(final View mLayout) {
		Animator anim;
		anim = ViewAnimationUtils.createCircularReveal(mLayout, mLayout.getWidth() / 2, mLayout.getHeight(), Math.max(mLayout.getWidth(), mLayout.getHeight()), 0);
		anim.setInterpolator(new OvershootInterpolator());
		anim.setDuration(500);
		mLayout.setVisibility(View.VISIBLE);
		anim.start();
		// The listener is attached after start(), but the 500 ms animation ends on a later frame,
		// so onAnimationEnd and onAnimationCancel are still delivered.
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				
				// The layout is hidden before finish(), so nothing is drawn between the end of the
				// animation and the activity closing.
				mainLayout.setVisibility(View.GONE);
				try {
					// In Wi-Fi or Bluetooth mode there is no package to unlock; the activity only
					// finishes.
					if (wifiLock || btLock) {

					} else {
						// Removing currentPackage from the chosen service's static lockedPackages
						// is the same unlock that verifyPin and unlockWithReveal's fallback
						// perform. Any exception is printed and finishing still happens.
						if (fromAccess) {
							WindowChangeDetectingService.lockedPackages.remove(WindowChangeDetectingService.currentPackage);
						} else {
							if (MyAppLockService.class != null) {
								if (MyAppLockService.currentPackage != null) {
									if (MyAppLockService.lockedPackages != null) {
										MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				overridePendingTransition(0, 0);
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
				mainLayout.setVisibility(View.GONE);
				// Same unlock as onAnimationEnd folded into one condition. Note that the
				// lockedPackages null check always reads MyAppLockService, even when fromAccess
				// picks WindowChangeDetectingService.
				if (MyAppLockService.class == null || (fromAccess ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage) == null || MyAppLockService.lockedPackages == null || wifiLock || btLock) {
					
				} else {

					try {
						(fromAccess ? WindowChangeDetectingService.lockedPackages : MyAppLockService.lockedPackages).remove(fromAccess ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * Called after every key press, including delete. It vibrates 40 ms when vibrateEnabled and
	 * otherwise does nothing until enteredPin has exactly four characters. On a match it unlocks
	 * and finishes with the lock_fade_out animation; on a mismatch it resets the entry and counts
	 * an attempt.
	 */
	private void verifyPin() {
		if (vibrateEnabled) {
			vibrator.vibrate(40);
		}
        if (enteredPin.length() == 4) {
			if (enteredPin.equals(password)){
				try {
					// Clearing the disabled flag is committed before the radio is enabled, so the
					// flag is cleared even if enabling throws and only the toast is shown.
					if (wifiLock){
						editor.putBoolean("wifiDisabled", false);
						editor.commit();
						((WifiManager)getSystemService(WIFI_SERVICE)).setWifiEnabled(true);
					} else if (btLock){
						editor.putBoolean("btDisabled", false);
						editor.commit();
						BluetoothAdapter.getDefaultAdapter().enable();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "not able to start " + (wifiLock? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
				}
				if (wifiLock || btLock) {
					
				} else {
					if (fromAccess) {
						WindowChangeDetectingService.lockedPackages.remove(WindowChangeDetectingService.currentPackage);
					} else {
						if (MyAppLockService.class == null || MyAppLockService.currentPackage == null || MyAppLockService.lockedPackages == null) {
							// With a null currentPackage or lockedPackages this returns before
							// finish(), so the lock screen stays open after a correct PIN.
							return;
						} else {
							MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
						}
					}
				}
				finish();
	    		overridePendingTransition(0, R.anim.lock_fade_out);
			} else {
				// enteredPin is emptied before the shake, but the dots keep showing four until
				// ShakeAnimationListener calls updateDots when the shake ends.
				enteredPin = "";
				inputLocked = true;
				enteredDigits.clear();
				dotsLayout.startAnimation(shakeAnimation);
				// This 300 ms buzz does not depend on vibrateEnabled.
				vibrator.vibrate(300);
				// Counts this failure and may start the camera capture.
				maybeCaptureSelfie();
			}
        }
    }

	/**
	 * Unlock path for a recognised fingerprint. The radio is re-enabled here, and the rest is
	 * posted to mainLayout's queue so revealView runs after the current layout pass. If revealView
	 * throws, the catch performs the same package unlock and finishes with the fade.
	 */
	private void unlockWithReveal() {
		try {
			if (wifiLock){
				editor.putBoolean("wifiDisabled", false);
				editor.commit();
				((WifiManager)getSystemService(WIFI_SERVICE)).setWifiEnabled(true);
			} else if (btLock){
				editor.putBoolean("btDisabled", false);
				editor.commit();
				BluetoothAdapter.getDefaultAdapter().enable();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "not able to start " + (wifiLock? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
		}
		mainLayout.post(new Runnable() {

			@Override
			public void run() {
				try {
					revealView(mainLayout);
				} catch (Exception e) {
					if (wifiLock || btLock) {
						
					} else {
						if (fromAccess) {
							WindowChangeDetectingService.lockedPackages.remove(WindowChangeDetectingService.currentPackage);
						} else {
							if (MyAppLockService.class == null || MyAppLockService.currentPackage == null || MyAppLockService.lockedPackages == null) {
								
							} else {
								MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
							}
						}
					}
					finish();
		    		overridePendingTransition(0, R.anim.lock_fade_out);
				}
			}
		});
	}

	class ShakeAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Redraws the dots from the now-empty enteredPin and re-enables input only after the
			// shake, so digits cannot be typed while it plays.
			updateDots();
			inputLocked = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Handles every digit key and the delete key. Each accepted tap plays the click if loaded,
	 * redraws the dots, then asks verifyPin to check the entry.
	 */
	class KeypadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// Taps during the wrong-PIN shake are dropped entirely, with no sound and no dot
			// change.
			if (!inputLocked) {
				switch (view.getId()){
					case R.id.r0:
						enteredPin += "0";
						enteredDigits.add("0");
						break;
					case R.id.r1:
						enteredDigits.add("1");
						enteredPin +="1";
						break;
					case R.id.r2:
						enteredDigits.add("2");
						enteredPin +="2";
						break;
					case R.id.r3:
						enteredDigits.add("3");
						enteredPin +="3";
						break;
					case R.id.r4:
						enteredDigits.add("4");
						enteredPin +="4";
						break;
					case R.id.r5:
						enteredDigits.add("5");
						enteredPin +="5";
						break;
					case R.id.r6:
						enteredDigits.add("6");
						enteredPin +="6";
						break;
					case R.id.r7:
						enteredDigits.add("7");
						enteredPin +="7";
						break;
					case R.id.r8:
						enteredDigits.add("8");
						enteredPin +="8";
						break;
					case R.id.r9:
						enteredDigits.add("9");
						enteredPin +="9";
						break;
					case R.id.rDelete:
						// The regex ".$" removes the last character, so "123" becomes "12". An
						// empty string is left as it is.
						enteredPin = enteredPin.replaceFirst(".$","");
						if (!enteredDigits.isEmpty()) {
							try {
								enteredDigits.remove(enteredDigits.size()-1);
							} catch (Exception e){
								e.printStackTrace();
							}
						}
						break;
					default:
						break;
				}
				// Play failures are swallowed so a sound problem never blocks PIN entry.
				if (soundLoaded && soundEnabled) {
					try {
						streamId = soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
					} catch (Exception e) {

					}
				}
				// updateDots runs first so the fourth dot is filled before verifyPin decides on a
				// match or a shake.
				updateDots();
				verifyPin();
			}
		}
	}

	/**
	 * Checks the first N dots for N = enteredPin.length(). Lengths above four hit no case and
	 * leave the dots unchanged.
	 */
	void updateDots(){
		switch (enteredPin.length()) {
			case 0:
				dot1.setChecked(false);
				dot2.setChecked(false);
				dot3.setChecked(false);
				dot4.setChecked(false);
				break;
			case 1:
				dot1.setChecked(true);
				dot2.setChecked(false);
				dot3.setChecked(false);
				dot4.setChecked(false);
				break;
			case 2:
				dot1.setChecked(true);
				dot2.setChecked(true);
				dot3.setChecked(false);
				dot4.setChecked(false);
				break;
			case 3:
				dot1.setChecked(true);
				dot2.setChecked(true);
				dot3.setChecked(true);
				dot4.setChecked(false);
				break;
			case 4:
				dot1.setChecked(true);
				dot2.setChecked(true);
				dot3.setChecked(true);
				dot4.setChecked(true);
				break;
		}
	}

	/*************** Sound ***************/

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void initSoundPool() {
		// API 21 and later: a pool for up to six simultaneous clicks with sonification attributes.
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();

		soundPool = new SoundPool.Builder()
				.setAudioAttributes(attributes)
				.setMaxStreams(6)
				.build();
	}

	@SuppressWarnings("deprecation")
	protected void initLegacySoundPool() {
		// Pre-Lollipop constructor: up to 10 streams on the music stream with source quality 0.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}
	
	class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// Any completion sets the flag; the status argument is not checked.
			soundLoaded = true;
		}
	}

	/****** FingerPrint ********/

	@TargetApi(Build.VERSION_CODES.M)
	protected void createFingerprintKey() {
		// Generates an AES key for encrypt and decrypt under the alias "example_key" in the
		// Android keystore, using CBC with PKCS7 padding and requiring user authentication.
		// initCipher reads the same alias, so this must run first. If getInstance fails, keyStore
		// stays null and load throws a NullPointerException, which onCreate's surrounding catch
		// absorbs.
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
					"AndroidKeyStore");
			try {
				keyStore.load(null);
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			keyGenerator.init(new
					KeyGenParameterSpec.Builder("example_key",
					KeyProperties.PURPOSE_ENCRYPT |
							KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());
			keyGenerator.generateKey();
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			// Provider or algorithm problems become unchecked exceptions, which the try block
			// around fingerprint setup in onCreate prints.
			throw new RuntimeException("Failed to get KeyGenerator instance", e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new RuntimeException(e);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean initCipher() {
		try {
			cipher = Cipher.getInstance(
					KeyProperties.KEY_ALGORITHM_AES + "/"
							+ KeyProperties.BLOCK_MODE_CBC + "/"
							+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
		} catch (NoSuchAlgorithmException |
				NoSuchPaddingException e) {
			throw new RuntimeException("Failed to get Cipher", e);
		}

		try {
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey("example_key",
					null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return true;
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Failed to init Cipher", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Fingerprint success runs the same reveal-and-unlock as onResume's anonymous callback;
	 * failure only buzzes 200 ms and leaves the PIN pad usable.
	 */
	class FingerprintAuthListener implements com.valrelin.videolocker.calculatorvault.PatternLock.FingerprintHandler.FingerprintAuthCallback {

		@Override
		public void onAuthenticated() {
			unlockWithReveal();
		}

		@Override
		public void onFailed() {
			vibrator.vibrate(200);// wrong FingerPrint
		}
	}

	/**
	 * Plays the click, then opens ResetActivity with isFromReset set. The lock activity stays open
	 * underneath.
	 */
	class ResetClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (soundLoaded && soundEnabled) {
				try {
					soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
				} catch (Exception e) {

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (StackOverflowError e) {
					e.printStackTrace();
				}
			}
			
			Intent it = new Intent(getApplicationContext(), ResetActivity.class);
			it.putExtra("isFromReset", true);
			startActivity(it);
			
		}
	}

	/**
	 * Loads the icon off the main thread: a fixed Wi-Fi or Bluetooth drawable, or the locked
	 * package's icon. For a package, the label is sent to the UI thread first, because views may
	 * only be touched there.
	 */
	private class LoadIconTask extends AsyncTask<Void, Void, Drawable> {

		@Override
		protected Drawable doInBackground(Void... params) {
			if (wifiLock) {
				return getResources().getDrawable(R.drawable.wifi);
			} else if (btLock) {
				return getResources().getDrawable(R.drawable.bluetooth);
			} else {
				try {
					final ApplicationInfo info = getPackageManager().getApplicationInfo(fromAccess? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage, 0);
					runOnUiThread(new ShowLabelRunnable(info));
					return info.loadIcon(getPackageManager());
				} catch (final PackageManager.NameNotFoundException e) {
					// An unknown package returns null, so neither the icon nor the label is
					// changed.
					return null;
				}
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// onPostExecute runs on the main thread, so the icon view can be set directly.
			if (result != null) {
				((ImageView) findViewById(R.id.iv_appicon)).setBackgroundDrawable(result);
			}
			if (wifiLock) {
				((TextView) findViewById(R.id.lock_textView1)).setText("Wifi");
			} else if (btLock) {
				((TextView) findViewById(R.id.lock_textView1)).setText("Bluetooth");
			}
			super.onPostExecute(result);
		}

		class ShowLabelRunnable implements Runnable {

			private final ApplicationInfo appInfo;

			ShowLabelRunnable(ApplicationInfo info) {
				appInfo = info;
			}

			@Override
			public void run() {
				// Wi-Fi and Bluetooth names win over the package label, matching what
				// onPostExecute writes.
				String label = wifiLock ? "Wifi" : btLock ? "Bluetooth" : appInfo.loadLabel(getPackageManager()).toString();
				((TextView) findViewById(R.id.lock_textView1)).setText(label);
			}
		}
	}

	/**
	 * Increments the attempt count, and on exactly the tryCount-th failure, with "isSelfie" on
	 * (default true), sets up a preview and opens a camera. It then schedules autofocus one second
	 * later, which leads to takePicture and SaveSelfieTask. Because the == test matches once per
	 * activity, the view stub is inflated only once.
	 */
	public void maybeCaptureSelfie() {
		attemptCount++;
        if (attemptCount == tryCount && prefs.getBoolean("isSelfie", true)) {
			try {
				FrameLayout mContFrame = (FrameLayout) findViewById(R.id.flMain);
				View view = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
				cameraPreview = new CameraPreview(this, (SurfaceView) view.findViewById(R.id.KutCameraFragment));
				mContFrame.addView(cameraPreview);

				cameraPreview.setKeepScreenOn(true);
	            if (camera == null) {
	                int cameraId;
	                // Camera 0 is used when the device reports fewer than two cameras, otherwise
	                // camera 1.
	                if (Camera.getNumberOfCameras() < 2) {
	                    cameraId = 0;
	                } else {
	                    cameraId = 1;
	                }
	                camera = Camera.open(cameraId);
	                Camera.CameraInfo info = new Camera.CameraInfo();
	                Camera.getCameraInfo(cameraId, info);

	                // The sensor orientation plus the display's rotation in degrees (the front
	                // camera's form). In portrait the rotation equals the sensor orientation.
	                cameraRotation = (info.orientation + getWindowManager().getDefaultDisplay().getRotation() * 90) % 360;
	                // Preview must be running before autoFocus and takePicture are called on the
	                // delayed runnable.
	                camera.startPreview();
					camera.setErrorCallback(new CameraErrorListener(cameraId));
				}
				// A camera left from an earlier capture is reused instead of being reopened.
				if (camera != null) 
					cameraPreview.setCamera(camera);
			} catch (Exception e) {

			}
			
			// The one-second delay gives the preview time to start before autofocus. The system
			// stream is muted only when "isMute" is false, and SaveSelfieTask.unmute restores it
			// under the same condition once the file is saved, or unmuteSystemStream when no
			// picture is taken.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The catch around triggerAutoFocus undoes the mute when no picture can be
					// taken.
					if (!muted) {
						try {
							((AudioManager)getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
						} catch (Exception e) {
						}
					} try {
						triggerAutoFocus();
					} catch (Exception e) {
						unmuteSystemStream();
					}
				}
			}, 1000);
        }
    }

	/**
	 * Requires an open camera; with camera null this throws, which callers catch.
	 */
	public void triggerAutoFocus() {
        camera.autoFocus(autoFocusCallback);
    }

	/**
	 * Undoes the mute under the same !muted condition that applied it.
	 */
	void unmuteSystemStream() {
		if (!muted) {
			try {
				((AudioManager)getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
			} catch (Exception e) {
			}
		}
	}
	
	class AutoFocusListener implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                // The picture is taken whether or not focusing succeeded. The raw callback is
                // null, so only the JPEG callback receives data.
                camera.takePicture(shutterCallback, null, pictureCallback);
            } catch (Exception e) {
                unmuteSystemStream();
            }
        }
    }

	class EmptyShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
        }
    }
	
	class PictureTakenListener implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(final byte[] data, Camera cam) {
			// The JPEG bytes are handed to a background task so that decoding, rotating and
			// writing stay off the main thread.
			new SaveSelfieTask(data).execute();
		}

		class SaveSelfieTask extends AsyncTask<Void, Void, Void> {
			private final byte[] photoData;

			SaveSelfieTask(byte[] data) {
				photoData = data;
			}

			/**
			 * Creates selfieDir if needed and names the file from the current time, so paths are
			 * unique only to the second. It first writes the raw JPEG bytes, then decodes a
			 * down-sampled copy, rotates it by cameraRotation and overwrites the same path at JPEG
			 * quality 90. Finally it records path, time and app name in IntruderLogStore and sets
			 * "isNew".
			 */
			protected Void saveSelfie(Void... params) {
				File directory = new File(selfieDir);
				if (!directory.exists()) {
					directory.mkdirs();
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
				String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());
			 	String filePath = selfieDir + currentDateAndTime + ".jpg";
			
			 	try {
			 		OutputStream output = new FileOutputStream(filePath);
			 		try {
				 		output.write(photoData);
				 		output.close();
						output.flush();
				
				 		BitmapFactory.Options options = new BitmapFactory.Options();
				 		// A bounds-only pass reads the photo size without allocating pixels, so
				 		// the sample size can be computed before the real decode.
				 		options.inJustDecodeBounds = true;
				 		BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
				 		options.inSampleSize = AppHelper.calculateInSampleSize(options, screenWidth, screenHeight - 100);
				 		options.inJustDecodeBounds = false;
				 		options.inPurgeable = true;
				 		options.inInputShareable = true;
				
				 		Bitmap rotatedSelfie = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
						try {
							// If rotation throws, the unrotated decoded bitmap is saved instead.
							rotatedSelfie = rotateBitmap(rotatedSelfie, cameraRotation);
						} catch (Exception e){

						}

						try {
							OutputStream output1 = new FileOutputStream(filePath);
							rotatedSelfie.compress(Bitmap.CompressFormat.JPEG, 90, output1);
							output1.close();
							output1.flush();

							IntruderLogStore store = new IntruderLogStore(getApplicationContext());

							String appName;
							if (wifiLock){
								appName = "Wifi";
							} else if (btLock){
								appName = "Bluetooth";
							} else {
								try {
									appName = getPackageManager().getApplicationInfo((fromAccess? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage), 0).loadLabel(getPackageManager()).toString();
								} catch (PackageManager.NameNotFoundException e){
									// In this branch an unknown package is logged with a null app
									// name.
									appName = null;
									e.printStackTrace();
								}
							}

							store.addEntry(filePath, currentDateAndTime, appName);
							// "isNew" is committed after every logged capture, in every branch
							// below as well.
							editor.putBoolean("isNew", true);
							editor.commit();

							rotatedSelfie.recycle();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						try {
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inJustDecodeBounds = true;
							BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
							opt.inSampleSize = AppHelper.calculateInSampleSize(opt, screenWidth, screenHeight - 100);
							opt.inJustDecodeBounds = false;
							opt.inPurgeable = true;
							opt.inInputShareable = true;

							Bitmap rotatedImage = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
							rotatedImage = rotateBitmap(rotatedImage, cameraRotation);
							FileOutputStream fos = new FileOutputStream(filePath);
							rotatedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.close();
							fos.flush();
							IntruderLogStore store = new IntruderLogStore(getApplicationContext());

							String appName;
							if (wifiLock){
								appName = "Wifi";
							} else if (!btLock) {
								try {
									appName = getPackageManager().getApplicationInfo((fromAccess ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage), 0).loadLabel(getPackageManager()).toString();
								} catch (PackageManager.NameNotFoundException e1) {
									appName = "app lock";
								}
							} else {
								appName = "Bluetooth";
							}
							store.addEntry(filePath, currentDateAndTime, appName);
							editor.putBoolean("isNew", true);
							editor.commit();
							rotatedImage.recycle();
						} catch (FileNotFoundException ex) {
							ex.printStackTrace();
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inJustDecodeBounds = true;
							BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
							opt.inSampleSize = AppHelper.calculateInSampleSize(opt, screenWidth, screenHeight - 100);
							opt.inJustDecodeBounds = false;
							opt.inPurgeable = true;
							opt.inInputShareable = true;

							Bitmap rotatedImage = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
							rotatedImage = rotateBitmap(rotatedImage, cameraRotation);
							OutputStream output2 = null;
							try {
								output2 = new FileOutputStream(filePath);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
								// If the file cannot be opened a second time, nothing is logged;
								// onPostExecute still unmutes.
								return null;
							}
							rotatedImage.compress(Bitmap.CompressFormat.JPEG, 90, output2);
							try {
								output2.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							try {
								output2.flush();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							IntruderLogStore store = new IntruderLogStore(getApplicationContext());

							String appName = null;
							if (wifiLock) {
								appName = "Wifi";
							} else if (!btLock) {
								try {
									appName = getPackageManager().getApplicationInfo((fromAccess ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage), 0).loadLabel(getPackageManager()).toString();
								} catch (PackageManager.NameNotFoundException e1) {
									e1.printStackTrace();
								}
							} else {
								appName = "Bluetooth";
							}
							store.addEntry(filePath, currentDateAndTime, appName);
							editor.putBoolean("isNew", true);
							editor.commit();
							rotatedImage.recycle();
						} catch (IOException ex) {
							ex.printStackTrace();
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inJustDecodeBounds = true;
							BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
							opt.inSampleSize = AppHelper.calculateInSampleSize(opt, screenWidth, screenHeight - 100);
							opt.inJustDecodeBounds = false;
							opt.inPurgeable = true;
							opt.inInputShareable = true;
							Bitmap rotatedImage = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
							rotatedImage = rotateBitmap(rotatedImage, cameraRotation);
							OutputStream output2 = null;
							try {
								output2 = new FileOutputStream(filePath);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
								return null;
							}
							rotatedImage.compress(Bitmap.CompressFormat.JPEG, 90, output2);
							try {
								output2.close();
							} catch (IOException et) {
								et.printStackTrace();
							}
							try {
								output2.flush();
							} catch (IOException et) {
								et.printStackTrace();
							}
							IntruderLogStore store = new IntruderLogStore(getApplicationContext());

							String appName = null;
							if (wifiLock) {
								appName = "Wifi";
							} else if (!btLock) {
								try {
									appName = getPackageManager().getApplicationInfo((fromAccess ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage), 0).loadLabel(getPackageManager()).toString();
								} catch (PackageManager.NameNotFoundException e1) {
									e1.printStackTrace();
								}
							} else {
								appName = "Bluetooth";
							}
							store.addEntry(filePath, currentDateAndTime, appName);
							editor.putBoolean("isNew", true);
							editor.commit();
							rotatedImage.recycle();
						}
					} catch (IOException e) {
						e.printStackTrace();
						// An IOException thrown by close() or by the steps after it leaves this
						// catch and is handled by the outer IOException catch, which starts the
						// sequence again.
						output.close();
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
						opt.inSampleSize = AppHelper.calculateInSampleSize(opt, screenWidth, screenHeight - 100);
						opt.inJustDecodeBounds = false;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						Bitmap rotatedImage = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
						rotatedImage = rotateBitmap(rotatedImage, cameraRotation);
						FileOutputStream fos = new FileOutputStream(filePath);
						rotatedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.close();
						fos.flush();
						IntruderLogStore store = new IntruderLogStore(getApplicationContext());

						String appName = null;
						if (wifiLock) {
							appName = "Wifi";
						} else if (!btLock) {
							try {
								appName = getPackageManager().getApplicationInfo((fromAccess ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage), 0).loadLabel(getPackageManager()).toString();
							} catch (PackageManager.NameNotFoundException e1) {
								e1.printStackTrace();
							}
						} else {
							appName = "Bluetooth";
						}
						store.addEntry(filePath, currentDateAndTime, appName);
						editor.putBoolean("isNew", true);
						editor.commit();
						rotatedImage.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
					opt.inSampleSize = AppHelper.calculateInSampleSize(opt, screenWidth, screenHeight - 100);
					opt.inJustDecodeBounds = false;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					Bitmap rotatedImage = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
					rotatedImage = rotateBitmap(rotatedImage, cameraRotation);
					OutputStream output = null;
					try {
						output = new FileOutputStream(filePath);
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
						return null;
					}
					rotatedImage.compress(Bitmap.CompressFormat.JPEG, 90, output);
					try {
						output.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						output.flush();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					IntruderLogStore store = new IntruderLogStore(getApplicationContext());

					String appName = null;
					if (wifiLock) {
						appName = "Wifi";
					} else if (btLock) {
						appName = "Bluetooth";
					} else {
						try {
							appName = getPackageManager().getApplicationInfo((fromAccess ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage), 0).loadLabel(getPackageManager()).toString();
						} catch (PackageManager.NameNotFoundException et) {
							et.printStackTrace();
						}
					}
					store.addEntry(filePath, currentDateAndTime, appName);
					editor.putBoolean("isNew", true);
					editor.commit();
					rotatedImage.recycle();
				} catch (IOException e) {
					e.printStackTrace();
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
					opt.inSampleSize = AppHelper.calculateInSampleSize(opt, screenWidth, screenHeight - 100);
					opt.inJustDecodeBounds = false;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					Bitmap rotatedImage = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, opt);
					rotatedImage = rotateBitmap(rotatedImage, cameraRotation);
					OutputStream output = null;
					try {
						output = new FileOutputStream(filePath);
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
						return null;
					}
					rotatedImage.compress(Bitmap.CompressFormat.JPEG, 90, output);
					try {
						output.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						output.flush();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					IntruderLogStore store = new IntruderLogStore(getApplicationContext());

					String appName = null;
					if (wifiLock) {
						appName = "Wifi";
					} else if (!btLock) {
						try {
							appName = getPackageManager().getApplicationInfo((fromAccess ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage), 0).loadLabel(getPackageManager()).toString();
						} catch (PackageManager.NameNotFoundException et) {
							et.printStackTrace();
						}
					} else {
						appName = "Bluetooth";
					}
					store.addEntry(filePath, currentDateAndTime, appName);
					editor.putBoolean("isNew", true);
					editor.commit();
					rotatedImage.recycle();
				}
			 	return null;
			}
			/**
			 * Runs from onPostExecute on the main thread, including after the early null returns,
			 * and restores the system stream under the same condition used when muting.
			 */
			protected void unmute(Void result) {
				if (!muted) {
					try {
						((AudioManager)getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
					} catch (Exception e) {
					}
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				return saveSelfie(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				unmute(result);
			}

		}
	}

	/**
	 * On any camera error, releases the current camera and reopens the same id. The new instance
	 * is not previewed or attached to cameraPreview here.
	 */
	class CameraErrorListener implements Camera.ErrorCallback {
    	private final int cameraId;

    	CameraErrorListener(int id){
			cameraId = id;
		}

        @Override
        public void onError(int err, Camera cam) {
            camera.release();
            camera = Camera.open(cameraId);
        }
    }

	/**
	 * Tracks a horizontal drag on the fake cover. With a 1000-pixel-wide area the threshold is
	 * 450, so a drag from 100 to 600 hides the cover, and a drag from 100 to 300 is consumed
	 * without hiding. A move under 50 returns false, letting the click listener run.
	 */
	class SwipeTouchListener implements View.OnTouchListener {

		private final View view;

		SwipeTouchListener(View v){
			view = v;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					touchDownX = (int) event.getX();
					// Falls back to 200 when the measured threshold is still 0, or when the width
					// is under 112 pixels: 111 × 45 / 100 = 49, while 112 × 45 / 100 = 50.
					if (swipeThreshold < 50) {
						swipeThreshold = 200;
					}
					break;

				case MotionEvent.ACTION_UP:
					touchUpX = (int) event.getX();

					if (touchUpX - touchDownX >= swipeThreshold){
						this.view.setVisibility(View.GONE);
						return true;
					} else if (touchUpX - touchDownX >= 50){
						return true;
					}
					break;
				default:
					break;
			}
			return false;
		}
	}

	/**
	 * Posted to the fake cover so it runs after layout, when getWidth() is known. A
	 * 1080-pixel-wide cover gives a threshold of 486.
	 */
	class LayoutWidthRunnable implements Runnable {
		private final FrameLayout layout;

		LayoutWidthRunnable(final FrameLayout l){
			layout = l;
		}

		@Override
		public void run() {
			swipeThreshold = (layout.getWidth() * 45) / 100;
		}
	}

	/**
	 * Shows the lock colour (pref "clr") when "clr1" is set, otherwise the lock_bg.jpg bitmap, as
	 * the background of the lock screen.
	 */
	void showLockBackground() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The "clr" default of 0 is a fully transparent colour int.
		if (sharedPreferences.getBoolean("clr1", false)) {
			mainLayout.setBackgroundColor(sharedPreferences.getInt("clr", 0));
		} else if (background != null) {
			mainLayout.setBackground(new BitmapDrawable(getResources(), background));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 999 is the request code the theme icon uses to start BackGroundsActivity. On RESULT_OK
		// the possibly new lock_bg.jpg is decoded again and applied.
		if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
			try {
				File imageFileLock = new File(getFilesDir() + "/lock_bg.jpg");
				BitmapFactory.Options optionsLock = new BitmapFactory.Options();
				optionsLock.inPreferredConfig = Bitmap.Config.ARGB_8888;
				try (FileInputStream in = new FileInputStream(imageFileLock)) {
					background = BitmapFactory.decodeStream(in, null, optionsLock);
				} catch (IOException e) {
					e.printStackTrace();
				}
				showLockBackground();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Sends the user to the home screen in a new task, then lets super finish this activity.
		// lockedPackages is left unchanged, so nothing is unlocked.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		
		startMain.addCategory(Intent.CATEGORY_HOME);
		
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(startMain);
		super.onBackPressed();
	}

    /**
     * Order matters: prefs must be read before the flags and PIN, mainLayout must be found before
     * showLockBackground, and the editor must exist before any listener that commits. Fingerprint
     * and fake-cover setup run last, each inside its own try.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so by default the system stream is never muted for the selfie.
		muted = prefs.getBoolean("isMute", true);
		// Shared through the static AppHelper.appTypeface field, so other screens see the same font.
		AppHelper.appTypeface = Typeface.createFromAsset(getAssets(), AppLinks.fontPath);
		wifiLock = getIntent().getBooleanExtra("wifiLock", false);
		btLock = getIntent().getBooleanExtra("btLock", false);
		fromAccess = getIntent().getBooleanExtra("fromAccess", false);
		selfieDir = getFilesDir() + "/selfieVault/";
		tryCount = prefs.getInt("tryCount", 1);
		mainLayout = (RelativeLayout) findViewById(R.id.rll_main);

		// Runs in the background and fills the icon and label views when it finishes.
		new LoadIconTask().execute();

		((TextView) findViewById(R.id.textView1)).setTypeface(AppHelper.appTypeface);
		((TextView) findViewById(R.id.textView2)).setTypeface(AppHelper.appTypeface);
		((TextView) findViewById(R.id.textView3)).setTypeface(AppHelper.appTypeface);
		((TextView) findViewById(R.id.textView4)).setTypeface(AppHelper.appTypeface);
		((TextView) findViewById(R.id.textView5)).setTypeface(AppHelper.appTypeface);
		((TextView) findViewById(R.id.textView6)).setTypeface(AppHelper.appTypeface);
		((TextView) findViewById(R.id.textView7)).setTypeface(AppHelper.appTypeface);
		((TextView) findViewById(R.id.textView8)).setTypeface(AppHelper.appTypeface);
		((TextView) findViewById(R.id.textView9)).setTypeface(AppHelper.appTypeface);
		((TextView) findViewById(R.id.textView0)).setTypeface(AppHelper.appTypeface);

		dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
		File imageFileLock = new File(getFilesDir() + "/lock_bg.jpg");
		BitmapFactory.Options optionsLock = new BitmapFactory.Options();
		optionsLock.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try (FileInputStream in = new FileInputStream(imageFileLock)) {
			background = BitmapFactory.decodeStream(in, null, optionsLock);
		} catch (IOException e) {
			e.printStackTrace();
		}
		showLockBackground();

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		int version = Build.VERSION.SDK_INT;
		try {
			if (version >= Build.VERSION_CODES.LOLLIPOP) {
				initSoundPool();
			} else {
				initLegacySoundPool();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registered before load() so the completion that sets soundLoaded is not missed.
		soundPool.setOnLoadCompleteListener(new SoundLoadListener());
		clickSoundId = soundPool.load(this, R.raw.click, 1);
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
    	float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Ratio of the current to the maximum music volume; a level of 9 out of 15 gives 0.6 for
		// each channel.
		volume = actualVolume / maxVolume;

		password = prefs.getString("password","176");
		soundEnabled = prefs.getBoolean("sound_flag_app", true);
		vibrateEnabled = prefs.getBoolean("vib_flag_app", false);
		editor = prefs.edit();
		findViewById(R.id.lock_editText1);

		//Reset Pin Code
		findViewById(R.id.rForget).setOnClickListener(forgetListener);
		findViewById(R.id.rDelete).setOnClickListener(keypadListener);
		findViewById(R.id.r0).setOnClickListener(keypadListener);
		findViewById(R.id.r1).setOnClickListener(keypadListener);
		findViewById(R.id.r2).setOnClickListener(keypadListener);
		findViewById(R.id.r3).setOnClickListener(keypadListener);
		findViewById(R.id.r4).setOnClickListener(keypadListener);
		findViewById(R.id.r5).setOnClickListener(keypadListener);
		findViewById(R.id.r6).setOnClickListener(keypadListener);
		findViewById(R.id.r7).setOnClickListener(keypadListener);
		findViewById(R.id.r8).setOnClickListener(keypadListener);
		findViewById(R.id.r9).setOnClickListener(keypadListener);
		findViewById(R.id.r0).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.r1).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.r2).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.r3).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.r4).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.r5).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.r6).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.r7).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.r8).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.r9).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.rForget).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.rDelete).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));


		dot1 = findViewById(R.id.imageView1);
		dot2 = findViewById(R.id.imageView2);
		dot3 = findViewById(R.id.imageView3);
		dot4 = findViewById(R.id.imageView4);

		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		shakeAnimation.setAnimationListener(new ShakeAnimationListener());

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	try {
		// Everything fingerprint-related is wrapped so that a missing service or keystore failure
		// only prints a trace and leaves PIN entry working.
		if (prefs.getBoolean("isFinger", false)){
			keyguardManager =
					(KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			fingerprintManager =
					(FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

			if (fingerprintManager.isHardwareDetected()) {
				// Fingerprint setup is skipped when the keyguard is not secure or no fingerprint is
				// enrolled. The fake cover and theme icon setup below still run.
				if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
					Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
				} else {
					try {
						createFingerprintKey();
						// Order: key, then cipher, then CryptoObject, then listening. If
						// initCipher returns false, no handler is created.
						if (initCipher()) {
							cryptoObject = new FingerprintManager.CryptoObject(cipher);
							fingerprintHandler = new com.valrelin.videolocker.calculatorvault.PatternLock.FingerprintHandler(this);
							fingerprintHandler.startListening(fingerprintManager, cryptoObject, new FingerprintAuthListener());
							// The hint toast appears only the first time fingerprint unlock starts
							// successfully.
							if (prefs.getBoolean("isFirstTimeFinger", true)){
								try {
									editor.putBoolean("isFirstTimeFinger", false);
									editor.commit();
									Toast.makeText(getApplicationContext(), "Touch the fingerprint scanner to unlock", Toast.LENGTH_SHORT).show();
								} catch(Exception e){
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
			}
		}
	} catch (Exception e){
		e.printStackTrace();
	}
		// When "isFakeCover" is on, inflates a cover reading "Unfortunately, <name> has stopped"
		// over the pad. A long right swipe hides it; a plain tap shows a hint the first time and
		// afterwards goes home via onBackPressed.
		if (prefs.getBoolean("isFakeCover", false)){
			try {
				View view = ((ViewStub) findViewById(R.id.stub1)).inflate();

				String appName;
				if (wifiLock) {
					appName = "Wifi";
				} else if (btLock) {
					appName = "Bluetooth";
				} else {
					try {
						appName = getPackageManager().getApplicationInfo(fromAccess? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage, 0).loadLabel(getPackageManager()).toString();
					} catch (PackageManager.NameNotFoundException e) {
						// Here an unknown package falls back to the name "App".
						appName = "App";
					}
				}
				TextView textView = (TextView)view.findViewById(R.id.textView1);
				textView.setText("Unfortunately, " + appName +" has stopped");

				FrameLayout swipeLayout = (FrameLayout) view.findViewById(R.id.fra);
				// The swipe threshold can only be computed once the cover has been laid out.
				swipeLayout.post(new LayoutWidthRunnable(swipeLayout));

				swipeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (prefs.getBoolean("isFirstFake", true)) {
							Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_SHORT).show();
							editor.putBoolean("isFirstFake", false);
							editor.commit();
						} else {
							onBackPressed();
						}
					}
				});

				swipeLayout.setOnTouchListener(new SwipeTouchListener(view));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Opens the background picker; its result comes back through onActivityResult with code
		// 999.
		findViewById(R.id.rlThemeIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(), BackGroundsActivity.class);
				it.putExtra("fromLock", true);
				startActivityForResult(it, 999);
			}
		});
    	
    }
	@Override
	protected void onDestroy() {
		// autoPause and stop run before release so no click keeps playing once the pool is gone.
		if (soundPool != null) {
			soundPool.autoPause();
			soundPool.stop(streamId);
			soundPool.release();
		}
		try {
			// Camera shutdown errors are ignored so that super.onDestroy always runs.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			System.gc();
		} catch (Exception re) {

		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Fingerprint listening is stopped whenever the screen leaves the foreground, and resumed
		// in onResume.
		if (fingerprintHandler != null && fingerprintHandler.cancellationSignal != null) {
			fingerprintHandler.stopListening();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		overridePendingTransition(0, 0);
		// onResume also runs right after onCreate, so when cancellationSignal is already set,
		// listening is reset and started again there with a callback that matches
		// FingerprintAuthListener.
		if (fingerprintHandler != null && fingerprintHandler.cancellationSignal != null) {
			fingerprintHandler.resetListening();
			fingerprintHandler.startListening(fingerprintManager, cryptoObject, new com.valrelin.videolocker.calculatorvault.PatternLock.FingerprintHandler.FingerprintAuthCallback() {
				@Override
				public void onAuthenticated() {
					unlockWithReveal();
				}

				@Override
				public void onFailed() {
					vibrator.vibrate(200);// wrong FingerPrint
				}
			});
		}
		super.onResume();
	}
}
