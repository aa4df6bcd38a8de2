/*
 * Shows a pattern grid and, depending on the intent action, does one of three jobs: records a new
 * pattern (draw, then draw again to confirm), compares a drawn pattern with a stored one to unlock
 * an app, Wi-Fi or Bluetooth, or checks a generated captcha pattern. Finished drawings go from
 * PatternEventListener to processPattern or checkPattern, which start PatternEncryptTask,
 * PatternConfirmTask or PatternVerifyTask. Each task's onPostExecute updates the screen and ends
 * in finishWithPattern or finishWithResult, which report through setResult, an optional
 * ResultReceiver and optional PendingIntents. Failed unlocks count toward maxRetries and can
 * trigger a camera photo that is saved and logged in IntruderLogStore. From the lock flow, a
 * fingerprint match through a keystore-backed cipher can unlock instead, via restoreConnectivity.
 * onCreate must run loadMetaData before setupViews, because setupViews reads stealthMode and
 * captchaDotCount.
 */
package com.valrelin.videolocker.applock;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.calculatorvault.PatternLock.FingerprintHandler;
import com.valrelin.videolocker.calculatorvault.PatternLock.LockPatternView;
import com.valrelin.videolocker.calculatorvault.PatternLock.PatternCodec;
import com.valrelin.videolocker.calculatorvault.PatternLock.PatternEncrypter;
import com.valrelin.videolocker.calculatorvault.PatternLock.PatternSettings;
import com.valrelin.videolocker.calculatorvault.PatternLock.PatternSettings.PatternStorage;
import com.valrelin.videolocker.calculatorvault.PatternLock.PatternTaskBase;
import com.valrelin.videolocker.videolocker.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Most behaviour here branches on getIntent().getAction() against the three action constants
 * below, so the same instance acts as creator, unlocker or captcha checker for its whole life.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LockPatternActivity extends Activity {


    /**
     * Every action and extra key is this fully qualified class name plus a suffix, so the compare
     * action is the class name followed by ".COMPARE_PATTERN"; callers must build intents with
     * these exact strings.
     */
    private static final String CLASS_NAME = LockPatternActivity.class.getName();

    /**
     * Unlock mode: the drawn pattern is checked against a char[] in PATTERN_EXTRA, or against
     * PatternStorage when the extra is absent.
     */
    public static final String COMPARE_PATTERN_ACTION = CLASS_NAME
            + ".COMPARE_PATTERN";

    /**
     * Create mode: on success the result intent carries the new pattern as a char[] under
     * PATTERN_EXTRA.
     */
    public static final String CREATE_PATTERN_ACTION = CLASS_NAME
            + ".CREATE_PATTERN";

    /**
     * Captcha mode: setupViews replaces an existing PATTERN_EXTRA with a generated list of cells,
     * and PatternVerifyTask compares the drawing with that list.
     */
    public static final String VERIFY_CAPTCHA_ACTION = CLASS_NAME
            + ".VERIFY_CAPTCHA";

    /**
     * Holds a char[] in create and compare modes and an ArrayList of cells in captcha mode; in
     * create mode it also stores the first drawing until the confirm drawing is checked.
     */
    public static final String PATTERN_EXTRA = CLASS_NAME + ".PATTERN";

    /**
     * finishWithResult sends this PendingIntent with whatever result code it is given, including
     * the max-retry and forgot-pattern codes, not only cancellation.
     */
    public static final String PENDING_CANCELLED_EXTRA = CLASS_NAME
            + ".PENDING_INTENT_CANCELLED";

    /**
     * Its presence alone turns the confirm button into a forgot-pattern button in compare mode;
     * ConfirmClickListener then sends it.
     */
    public static final String PENDING_FORGOT_PATTERN_EXTRA = CLASS_NAME
            + ".PENDING_INTENT_FORGOT_PATTERN";

    /**
     * Sent by finishWithPattern with RESULT_OK and the filled result intent after a successful
     * create or unlock.
     */
    public static final String PENDING_OK_EXTRA = CLASS_NAME
            + ".PENDING_INTENT_OK";

    /**
     * When supplied, gets the same result code as setResult, with a Bundle that holds the pattern
     * or retry count, or null on a cancel outside compare mode.
     */
    public static final String RESULT_RECEIVER_EXTRA = CLASS_NAME
            + ".RESULT_RECEIVER";

    /**
     * In compare mode a success reports retryCount + 1, counting the winning attempt: two misses
     * followed by a match report 3.
     */
    public static final String RETRY_COUNT_EXTRA = CLASS_NAME
            + ".RETRY_COUNT";

    public static final String THEME_EXTRA = CLASS_NAME + ".THEME";

    /**
     * Set in onCreate to the files directory plus "/selfieVault/"; the trailing slash matters
     * because PhotoSaveTask appends the file name straight to it.
     */
    String selfieDirectory;
    private KeyguardManager keyguardManager;
    /**
     * Loaded from the AndroidKeyStore provider in generateKey and reused by initCipher to fetch
     * the key by alias.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;

    private FingerprintManager fingerprintManager;

    /**
     * AES/CBC/PKCS7 cipher in encrypt mode; wrapped in cryptoObject so the fingerprint sensor must
     * authenticate before it can be used.
     */
    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Non-null only after initCipher succeeded in onCreate; onPause and onResume use it to stop
     * and restart listening.
     */
    FingerprintHandler fingerprintHelper;

    /**
     * Null until setupViews sets CONTINUE in create mode; ConfirmClickListener moves it to DONE
     * after the first drawing is accepted, and onPatternStart and onPatternCleared read it to
     * decide whether to discard that drawing.
     */
    private ButtonStage stage;
    /**
     * Number of failed unlock attempts; starts at 0 and is raised only in
     * PatternVerifyTask.onPostExecute.
     */
    private int retryCount;
    /**
     * Filled by loadMetaData; if both sources throw it stays 0, and the first mismatch then ends
     * the activity because 1 >= 0.
     */
    private int maxRetries;
    /**
     * Minimum number of cells for a new pattern; only processPattern checks it, so compare and
     * captcha modes accept drawings of any length.
     */
    private int minWiredDots;
    private int captchaDotCount;
    private boolean stealthMode;
    /**
     * When true, the confirmed pattern is written to PatternStorage; onCreate stores true as the
     * default before loadMetaData reads it, so manifest meta-data is the only thing that can turn
     * it off here.
     */
    private boolean autoSavePattern;
    /**
     * Stays null when no encrypter class is configured or loading it fails; patterns are then
     * stored and compared as PatternCodec strings.
     */
    private PatternEncrypter patternEncrypter;
    /**
     * The most recently started task; cancelled in onDestroy and when back is pressed in compare
     * mode.
     */
    private PatternTaskBase<Void, Void, Object> currentTask;
    /**
     * Created in onCreate and immediately set as a RESULT_CANCELED result, so any finish before a
     * decision reports a cancel.
     */
    private Intent resultIntent;
    private LockPatternView patternView;
    private TextView infoText;
    private Button cancelButton;
    private Button confirmButton;
    private View footerView;
    private View progressBarGroup;
    RelativeLayout mainLayout;
    /**
     * Screen size in pixels from onCreate; PhotoSaveTask uses it as the target size when
     * subsampling the photo.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Minimum left-to-right swipe in pixels that hides the fake cover; 45% of the cover's width
     * once laid out, raised to 200 if still under 50 when a touch starts.
     */
    private int swipeThreshold;
    CameraPreview cameraPreview;
    /**
     * Set when started by the lock flow; enables the intruder photo, fingerprint unlock, the fake
     * cover and going home on back.
     */
    boolean fromLock;
    /**
     * Wi-Fi and Bluetooth locks have no target app: they replace the app label with a fixed name
     * and re-enable the radio on unlock.
     */
    boolean wifiLock;
    boolean bluetoothLock;
    /**
     * Read from the "isMute" preference, default true; when it is false the system stream is muted
     * just before the photo and unmuted afterwards.
     */
    boolean muted;
    boolean fromReset;
    /**
     * From the "fromAccess" extra; picks WindowChangeDetectingService.lockedPackages rather than
     * the MyAppLockService set or broadcast when a package is unlocked.
     */
    boolean fromWindowMonitor;
    /**
     * Counts failed attempts seen by captureSelfie; a photo is taken only on the call where it
     * equals tryCountLimit, so at most once per activity instance.
     */
    private int selfieAttemptCount = 0;
    int tryCountLimit;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * The "packName" extra; null hides the app info row in setupViews and skips the package unlock
     * in finishWithPattern.
     */
    private String packageName;
    /**
     * Opened lazily by captureSelfie, replaced by CameraErrorCallback on error and released in
     * onDestroy.
     */
    Camera camera;
    protected int touchDownX;
    protected int touchUpX;
    /**
     * Clockwise degrees in the range 0 to 359, computed in captureSelfie and applied to the saved
     * photo.
     */
    int cameraRotation;

    /**
     * CONTINUE means the first drawing of a new pattern is pending, DONE means the confirm drawing
     * is pending.
     */
    private enum ButtonStage {
        CONTINUE, FORGOT_PATTERN, DONE
    }

    /**
     * Photo chain: captureSelfie starts autofocus, AutoFocusPhotoCallback takes the picture, and
     * PictureTakenCallback hands the JPEG to PhotoSaveTask.
     */
    Camera.PictureCallback pictureCallback = new PictureTakenCallback();
    Camera.AutoFocusCallback autoFocusCallback = new AutoFocusPhotoCallback();

    /**
     * Returns a new bitmap rotated about the origin with filtering; createBitmap sizes the result
     * to the rotated bounds, so a 640x480 source at 90 degrees becomes 480x640.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * On any camera error, releases the activity's camera and opens the same camera id again into
     * the shared field; the Camera passed to onError is not used.
     */
    class CameraErrorCallback implements Camera.ErrorCallback {
        private final int cameraId;

        CameraErrorCallback(int id) {
            cameraId = id;
        }

        @Override
        public void onError(int error, Camera cam) {
            camera.release();
            camera = Camera.open(cameraId);
        }
    }

    /**
     * Takes the picture whether or not focusing succeeded; if takePicture throws, the system
     * stream is unmuted so the mute from captureSelfie does not persist.
     */
    class AutoFocusPhotoCallback implements Camera.AutoFocusCallback {


        @SuppressWarnings("deprecation")
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            try {
                cam.takePicture(shutterCallback, null, pictureCallback);
            } catch (Exception e) {
                unmuteSystemStream();
            }
        }
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {


        }
    };


    /**
     * Passes the JPEG bytes to a background task so file writing and bitmap decoding stay off the
     * main thread that delivers this callback.
     */
    class PictureTakenCallback implements Camera.PictureCallback {


        @SuppressWarnings("deprecation")
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {

            new PhotoSaveTask(data).execute();



        }


        /**
         * Writes the raw JPEG, then decodes a subsampled copy, rotates it, overwrites the same
         * file at quality 90, logs the file in IntruderLogStore and sets the "isNew" preference.
         * Both catch branches repeat the rewrite and log, so an entry is still recorded when the
         * first raw write throws.
         */
        class PhotoSaveTask extends AsyncTask<Void, Void, Void> {

            private final byte[] jpegData;

            PhotoSaveTask(byte[] data) {

                jpegData = data;
            }

            protected Void doInBackground(Void... params) {


                // Creates the directory and any missing parents before the first photo.
                File parentDir = new File(selfieDirectory);
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                // Hours, minutes and seconds are joined by underscores, so two photos taken within
                // the same second map to the same file name and the later one replaces the
                // earlier.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
                String photoDate = sdf.format(Calendar.getInstance().getTime());
                String outputFile = selfieDirectory + photoDate + ".jpg";

                OutputStream outputStream = null;



                try {
                    // First write of the untouched camera bytes; the same path is truncated and
                    // rewritten below with the smaller, rotated image.
                    outputStream = new FileOutputStream(outputFile);
                    outputStream.write(jpegData);
                    outputStream.close();
                    outputStream.flush();


                    // decode a scaled bitmap of the photo
                    Bitmap photo;
                    boolean scaledPhoto;

                    // A bounds-only decode fills outWidth and outHeight without allocating pixels,
                    // which is what the sample size calculation reads.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);

                    // AppHelper.calculateInSampleSize chooses a subsampling factor from those
                    // bounds and a target of the screen width by the screen height minus 100
                    // pixels.
                    options.inSampleSize = AppHelper.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    photo = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                    scaledPhoto = true;

                    // If rotation fails, the unrotated subsampled photo is saved instead.
                    try {
                        photo = rotateBitmap(photo, cameraRotation);
                    } catch (Exception e) {

                    }



                    // Reopening the path truncates the raw file, so it ends up holding only the
                    // scaled and rotated JPEG.
                    try {
                        outputStream = new FileOutputStream(outputFile);

                        photo.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.close();
                        outputStream.flush();

                        // The log label is "Wifi" or "Bluetooth" for those locks, otherwise the
                        // locked app's label, or null when the package is not installed.
                        String appName = null;

                        IntruderLogStore logStore = new IntruderLogStore(getApplicationContext());
                        if (wifiLock) {
                            appName = "Wifi";
                        } else if (bluetoothLock)
                        {
                            appName = "Bluetooth";
                        }else {
                            try {
                                PackageManager pm = getPackageManager();
                                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                                appName = pm.getApplicationLabel(ai).toString();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                appName = null;
                            }
                        }

                        // Each saved photo gets one log entry with its path, the time string used
                        // in its name and the label.
                        logStore.addEntry(outputFile, photoDate, appName);

                        // Raised after every logged photo; commit writes it synchronously, which
                        // is acceptable here because this runs on the background thread.
                        prefsEditor.putBoolean("isNew", true);
                        prefsEditor.commit();

                        // scaledPhoto is set true just above in every branch, so the decoded
                        // bitmap is recycled once it has been compressed.
                        if (scaledPhoto) {
                            photo.recycle();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } catch (FileNotFoundException e) {
                    // FileNotFoundException is a subclass of IOException and is caught here first;
                    // the branch tries to open the path once more and returns without logging if
                    // that also fails.
                    e.printStackTrace();


                    // decode a scaled bitmap of the photo
                    Bitmap photo;
                    boolean scaledPhoto;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);

                    options.inSampleSize = AppHelper.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    photo = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                    scaledPhoto = true;

                    photo = rotateBitmap(photo, cameraRotation);


                    try {
                        outputStream = new FileOutputStream(outputFile);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                        return null;
                    }

                    photo.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                    try {
                        outputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    try {
                        outputStream.flush();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    String appName = null;

                    IntruderLogStore logStore = new IntruderLogStore(getApplicationContext());
                    if (wifiLock) {
                        appName = "Wifi";
                    } else if (bluetoothLock)
                    {
                        appName = "Bluetooth";
                    }else {
                        try {
                            PackageManager pm = getPackageManager();
                            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                            appName = pm.getApplicationLabel(ai).toString();
                        } catch (PackageManager.NameNotFoundException e2) {
                            e2.printStackTrace();
                        }
                    }

                    logStore.addEntry(outputFile, photoDate, appName);

                    prefsEditor.putBoolean("isNew", true);
                    prefsEditor.commit();

                    if (scaledPhoto) {
                        photo.recycle();
                    }

                } catch (IOException e) {
                    // Closes the first stream before the path is reopened and the scaled copy is
                    // written again.
                    e.printStackTrace();
                    try {
                        outputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    // decode a scaled bitmap of the photo
                    Bitmap photo;
                    boolean scaledPhoto;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);

                    options.inSampleSize = AppHelper.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    photo = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                    scaledPhoto = true;

                    photo = rotateBitmap(photo, cameraRotation);

                    try {
                        outputStream = new FileOutputStream(outputFile);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                        return null;
                    }

                    photo.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                    try {
                        outputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    try {
                        outputStream.flush();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    String appName = null;

                    IntruderLogStore logStore = new IntruderLogStore(getApplicationContext());
                    if (wifiLock) {
                        appName = "Wifi";
                    } else if (bluetoothLock)
                    {
                        appName = "Bluetooth";
                    }else {
                        try {
                            PackageManager pm = getPackageManager();
                            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                            appName = pm.getApplicationLabel(ai).toString();

                        } catch (PackageManager.NameNotFoundException e2) {
                            e2.printStackTrace();
                            appName = null;
                        }
                    }

                    logStore.addEntry(outputFile, photoDate, appName);

                    prefsEditor.putBoolean("isNew", true);
                    prefsEditor.commit();

                    if (scaledPhoto) {
                        photo.recycle();
                    }

                }






                return null;
            }

            /**
             * Runs on the main thread after saving and lifts the system-stream mute that
             * captureSelfie applied when muted is false.
             */
            protected void onPostExecute(Void result) {
                try {
                    if (!muted) {
                        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    }
                } catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * Reports resultCode, which is RESULT_CANCELED, 2 after too many failed attempts or 3 after
     * forgot pattern, through setResult, the optional ResultReceiver and the
     * PENDING_CANCELLED_EXTRA intent, then finishes. Only compare mode adds the retry count.
     */
    private void finishWithResult(int resultCode) {

        if (COMPARE_PATTERN_ACTION.equals(getIntent()
                .getAction()) ) {
            resultIntent.putExtra(RETRY_COUNT_EXTRA, retryCount);
        }
        setResult(resultCode, resultIntent);

        // If invoked with extra: RESULT_RECEIVER_EXTRA, we send data through
        // the ResultReceiver instance.
        @SuppressWarnings("deprecation")
        ResultReceiver resultReceiver = getIntent().getParcelableExtra(
                RESULT_RECEIVER_EXTRA);
        if (resultReceiver != null) {
            Bundle data = null;
            if (COMPARE_PATTERN_ACTION
                    .equals(getIntent().getAction())) {
                data = new Bundle();
                data.putInt(RETRY_COUNT_EXTRA, retryCount);
            }
            resultReceiver.send(resultCode, data);
        }

        // If invoked with extra: PENDING_CANCELLED_EXTRA, we send an Intent to
        // the given
        // PendingIntent.
        PendingIntent pendingIntent = getIntent().getParcelableExtra(
                PENDING_CANCELLED_EXTRA);
        if (pendingIntent != null) {
            try {
                // A failed send is logged and swallowed so finish() still runs.
                pendingIntent.send(this, resultCode, resultIntent);
            } catch (Throwable th) {
                Log.e(CLASS_NAME,
                        "Error sending PendingIntent: " + pendingIntent,
                        th);
            }
        }

        finish();
    }

    /**
     * Animates a circle centred at the bottom middle of the view, shrinking from radius max(width,
     * height) to 0; for a 1080x1920 view the centre is (540, 1920) and the radius falls from 1920.
     * When the animation ends or is cancelled, the layout is hidden, the package is marked
     * unlocked and the activity finishes with no transition.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void revealView(final View view) {
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2,
                view.getHeight(), Math.max(view.getWidth(), view.getHeight()), 0);
        circularReveal.setInterpolator(new OvershootInterpolator());
        circularReveal.setDuration(500);
        view.setVisibility(View.VISIBLE);
        circularReveal.start();
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // For app locks, removing packageName from the set of locked packages of whichever
                // service started the activity keeps that service from showing the lock again for
                // this package.
                mainLayout.setVisibility(View.GONE);

                if (!wifiLock && !bluetoothLock) {
                    if (fromWindowMonitor) {
                        WindowChangeDetectingService.lockedPackages.remove(packageName);
                    } else {
                        if (MyAppLockService.class != null) {

                            // The MyAppLockService set is changed only when both its current
                            // package and its locked set are non-null, so a service that has not
                            // started yet is left untouched.
                            if (MyAppLockService.currentPackage != null) {

                                if (MyAppLockService.lockedPackages != null) {
                                    MyAppLockService.lockedPackages.remove(packageName);
                                }
                            }

                        }
                    }
                }

                finish();
                overridePendingTransition(0, 0);


            }

            @Override
            public void onAnimationCancel(Animator animation) {

                // Same cleanup as the end callback, except that the window-monitor removal is not
                // limited to app locks here.
                mainLayout.setVisibility(View.GONE);

                if (fromWindowMonitor) {
                    WindowChangeDetectingService.lockedPackages.remove(packageName);
                } else {
                    if (MyAppLockService.class != null) {

                        if (MyAppLockService.currentPackage != null) {

                            if (MyAppLockService.lockedPackages != null && !wifiLock && !bluetoothLock) {
                                MyAppLockService.lockedPackages.remove(packageName);
                            }
                        }

                    }
                }

                finish();
                overridePendingTransition(0, 0);


            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * A null pattern is ignored; otherwise PatternVerifyTask compares it in the background, and
     * its onPostExecute either unlocks or counts a failure.
     */
    private void checkPattern(List<LockPatternView.Cell> pattern) {
        if (pattern != null) {
            currentTask = new PatternVerifyTask(this, progressBarGroup,
                    pattern);
            currentTask.execute();
        }
    }

    /**
     * Finishes with RESULT_OK. Create mode returns the new pattern; the other modes, called with
     * null, return retryCount + 1 and release packageName, either directly from the window
     * monitor's set or by broadcasting "<this app's package>.removeapp" with a "packName" extra.
     * The receivers and PENDING_OK_EXTRA are then notified.
     */
    private void finishWithPattern(char[] pattern) {
        if (CREATE_PATTERN_ACTION.equals(getIntent()
                .getAction())) {
            resultIntent.putExtra(PATTERN_EXTRA, pattern);
        } else {

            resultIntent.putExtra(RETRY_COUNT_EXTRA, retryCount + 1);

            if(packageName != null) {
                // app has been unlocked from window monitor
                if(fromWindowMonitor){
                    WindowChangeDetectingService.lockedPackages.remove(packageName);
                }else{
                    Intent removeIntent = new Intent(getPackageName() + ".removeapp");
                    removeIntent.putExtra("packName", packageName);
                    sendBroadcast(removeIntent);
                }
            }


        }
        setResult(RESULT_OK, resultIntent);

        @SuppressWarnings("deprecation")
        ResultReceiver resultReceiver = getIntent().getParcelableExtra(
                RESULT_RECEIVER_EXTRA);
        if (resultReceiver != null) {
            Bundle data = new Bundle();
            if (CREATE_PATTERN_ACTION.equals(getIntent()
                    .getAction())) {
                data.putCharArray(PATTERN_EXTRA, pattern);
            } else {

                data.putInt(RETRY_COUNT_EXTRA, retryCount + 1);

            }
            resultReceiver.send(RESULT_OK, data);
        }

        PendingIntent pendingIntent = getIntent().getParcelableExtra(
                PENDING_OK_EXTRA);
        if (pendingIntent != null) {
            try {
                pendingIntent.send(this, RESULT_OK, resultIntent);
            } catch (Throwable th) {
                Log.e(CLASS_NAME,
                        "Error sending PendingIntent: " + pendingIntent,
                        th);
            }
        }

        // Also releases whatever MyAppLockService reports as its current package; a null set or
        // any other failure is ignored so finish() still runs.
        try {
            MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
        } catch (Exception e)
        {

        }


        // finally, finish
        finish();
    }

    /**
     * Create-mode handler for a finished drawing. With minWiredDots 4, a three-cell drawing is
     * marked wrong, the plural prompt shows 4, and the grid clears after one second. A long enough
     * drawing is encrypted and kept if no first drawing is stored yet, or compared with the stored
     * one if it is.
     */
    private void processPattern(List<LockPatternView.Cell> pattern) {
        if (pattern.size() < minWiredDots) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            infoText.setText(getResources().getQuantityString(
                    R.plurals.alp_42447968_pmsg_connect_x_dots,
                    minWiredDots, minWiredDots));
            patternView.postDelayed(clearPatternRunnable, 1000);
        } else {
            if (getIntent().hasExtra(PATTERN_EXTRA)) {
                currentTask = new PatternConfirmTask(this, progressBarGroup,
                        pattern);
            } else {
                currentTask = new PatternEncryptTask(this, progressBarGroup,
                        pattern);
            }
            currentTask.execute();
        }
    }

    /**
     * For each setting, a value in this activity's manifest meta-data wins and is passed through
     * the PatternSettings validator; otherwise the stored default is read. An exception leaves the
     * field at its earlier value, which is 0 or false on a fresh instance.
     */
    private void loadMetaData() {

        // read values from metadata or from default configuration and use
        // default values if necessary
        Bundle metaData = null;
        try {
            metaData = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // if no metadata is provided or minWiredDots is not configured, take it
        // from default
        if (metaData != null && metaData.containsKey("minWiredDots")) {
            try {
                minWiredDots = PatternSettings.Display.validateMinWiredDots(this, metaData.getInt("minWiredDots"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                minWiredDots = PatternSettings.Display.getMinWiredDots(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // if no metadata is provided or maxRetries is not configured, take it
        // from default
        if (metaData != null && metaData.containsKey("maxRetries")) {
            try {
                maxRetries = PatternSettings.Display.validateMaxRetries(this, metaData.getInt("maxRetries"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                maxRetries = PatternSettings.Display.getMaxRetries(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // if no metadata is provided or autoSavePattern is not configured, take it
        // from default
        if (metaData != null && metaData.containsKey("autoSavePattern")) {
            try {
                autoSavePattern = metaData.getBoolean("autoSavePattern");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                autoSavePattern = PatternStorage
                        .isAutoSavePattern(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // if no metadata is provided or captchaWiredDots is not configured,
        // take it from default
        if (metaData != null && metaData.containsKey("captchaWiredDots")) {
            try {
                captchaDotCount = PatternSettings.Display.validateCaptchaWiredDots(this, metaData.getInt("captchaWiredDots"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                captchaDotCount = PatternSettings.Display.getCaptchaWiredDots(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // if no metadata is provided or stealthMode is not configured, take it
        // from default
        if (metaData != null && metaData.containsKey("stealthMode")) {
            try {
                stealthMode = metaData.getBoolean("stealthMode");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                stealthMode = PatternSettings.Display.isStealthMode(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // if metadata is provided, try to initialize the provided encrypter
        char[] encrypterClass = null;
        // The encrypter class name can come from meta-data or from PatternStorage; a null name
        // leaves patternEncrypter null.
        if (metaData != null && metaData.containsKey("encrypterClass")) {
            // read meta data
            encrypterClass = metaData.getString("encrypterClass").toCharArray();
        } else {
            // read default configuration
            encrypterClass = PatternStorage.getEncrypterClass(this);
        }
        // if there's an encrypter configured, load it
        if (encrypterClass != null) {
            try {
                // Loads the class through this activity's class loader without running its static
                // initialiser; it must have a no-argument constructor and implement
                // PatternEncrypter, and any failure leaves patternEncrypter null.
                Class<?> clazz = Class
                        .forName(new String(encrypterClass), false, getClassLoader());
                patternEncrypter = (PatternEncrypter) clazz.newInstance();
            } catch (Throwable th) {
                InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException();
            }
        }
    }

    /**
     * Posted one second after a wrong or too-short drawing; onPatternStart and onPatternCleared
     * remove it so a new drawing is not wiped mid-stroke.
     */
    private final Runnable clearPatternRunnable = new ClearPatternRunnable();

    private final View.OnClickListener cancelClickListener = new CancelClickListener();

    private final View.OnClickListener confirmClickListener = new ConfirmClickListener();

    private final LockPatternView.OnPatternListener patternEventListener = new PatternEventListener();


    /**
     * Setting a click listener makes the progress overlay clickable, so it consumes taps while a
     * task runs instead of letting them reach the grid or buttons.
     */
    private final View.OnClickListener progressClickListener = new NoOpClickListener();



    /**
     * Rebuilds the whole screen, and is called from onCreate and onConfigurationChanged. It first
     * captures the current message, confirm-button state and grid state, because setContentView
     * replaces those views. It then loads the layout, background and app info, and configures the
     * grid and buttons per action. In stealth mode outside captcha, the create and compare setup
     * runs twice, and wherever the two passes differ the second one decides.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupViews() {

        final CharSequence message;
        if (infoText != null) {
            message = infoText.getText();
        } else {
            message = null;
        }
        final Boolean confirmEnabled;
        if (confirmButton != null) {
            confirmEnabled = confirmButton.isEnabled();
        } else {
            confirmEnabled = null;
        }
        final LockPatternView.DisplayMode displayMode;
        if (patternView != null) {
            displayMode = patternView.getDisplayMode();
        } else {
            displayMode = null;
        }
        final List<LockPatternView.Cell> pattern;
        if (patternView != null) {
            pattern = patternView.getPattern();
        } else {
            pattern = null;
        }
        try {
            // On Lollipop and later the status bar is drawn by the window and coloured black.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        setContentView(R.layout.alp_42447968_lock_pattern_activity);

        // Read here rather than in onCreate because the app info row below depends on it.
        packageName = getIntent().getStringExtra("packName");

        if (packageName != null) {

            try {

                // Icon and label load on a background task; the row stays visible with its layout
                // defaults until the task finishes.
                new AppIconLoadTask(packageName).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            findViewById(R.id.llAppInfo).setVisibility(View.GONE);
        }
        AppHelper.setupWindow(getWindow());

        File bgFile = new File(getFilesDir() + "/lock_bg.jpg");

        // With "isBackground" on, lock_bg.jpg is decoded at full ARGB_8888 quality into
        // backgroundBitmap; a missing file is logged and the field keeps its earlier value, and
        // showLockBackground applies it later.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isBackground", false)) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; // this will give
            // better quality
            // bg image


            try (FileInputStream in = new FileInputStream(bgFile)) {
                backgroundBitmap = BitmapFactory.decodeStream(in,null,bitmapOptions);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        infoText = (TextView) findViewById(R.id.alp_42447968_textview_info);
        patternView = (LockPatternView) findViewById(R.id.alp_42447968_view_lock_pattern);

        footerView = findViewById(R.id.alp_42447968_viewgroup_footer);
        cancelButton = (Button) findViewById(R.id.alp_42447968_button_cancel);

        confirmButton = (Button) findViewById(R.id.alp_42447968_button_confirm);

        cancelButton.setTypeface(AppHelper.appTypeface);
        confirmButton.setTypeface(AppHelper.appTypeface);

        progressBarGroup = findViewById(R.id.alp_42447968_view_group_progress_bar);

        progressBarGroup.setOnClickListener(progressClickListener);

        // Large and extra-large screens get a fixed square grid size from resources; other sizes
        // keep the size given in the layout.
        final int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                int lockPatternViewSize = getResources().getDimensionPixelSize(
                        R.dimen.alp_42447968_lockpatternview_size);
                ViewGroup.LayoutParams lockPatternViewLayoutParams = patternView
                        .getLayoutParams();
                lockPatternViewLayoutParams.width = lockPatternViewSize;
                lockPatternViewLayoutParams.height = lockPatternViewSize;
                patternView
                        .setLayoutParams(lockPatternViewLayoutParams);
                break;
            default:
                // nothing to adjust here
                break;
        }

        // The system haptic setting defaults to 0 when unset, and any failure leaves tactile
        // feedback off.
        boolean hapticFeedbackEnabled = false;
        try {
            hapticFeedbackEnabled = Settings.System.getInt(getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        patternView.setTactileFeedbackEnabled(hapticFeedbackEnabled);

        if (stealthMode
                && !VERIFY_CAPTCHA_ACTION
                .equals(getIntent().getAction())) {
            try {
                // make it invisible
                patternView
                        .setInStealthMode(true);

                // set the listeners for the pattern event
                patternView
                        .setOnPatternListener(patternEventListener);
                if (pattern != null && displayMode != null) {
                    try {
                        VERIFY_CAPTCHA_ACTION
                                .equals(getIntent().getAction());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // depending on the action we must change name of the
                // buttons and the text view
                if (CREATE_PATTERN_ACTION
                        .equals(getIntent().getAction())) {
                    try {
                        // make buttons visible

                        cancelButton.setOnClickListener(cancelClickListener);

                        confirmButton.setOnClickListener(confirmClickListener);

                        cancelButton.setVisibility(View.VISIBLE);

                        footerView.setVisibility(View.VISIBLE);
                        try {
                            if (message == null) {
                                infoText.setText(message);
                            } else {
                                infoText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                            }
                        } catch (Exception saveMsgLoadEx) {
                            saveMsgLoadEx.printStackTrace();
                        }

                        // if a previous confirm button state has been saved,
                        // restore it
                        if (stage == null) {
                            try {
                                stage = ButtonStage.CONTINUE;
                            } catch (Exception saveLoadEx) {
                                saveLoadEx.printStackTrace();
                            }
                        }
                        // override confirm button text string in case a
                        // different one has been given
                        switch (stage) {
                            case CONTINUE:
                                confirmButton
                                        .setText(R.string.alp_42447968_cmd_continue);
                                break;
                            case DONE:
                                confirmButton
                                        .setText(R.string.alp_42447968_cmd_confirm);
                                break;
                        }
                        // if a previous confirm button state has been saved,
                        // restore it
                        if (confirmEnabled != null) {
                            confirmButton
                                    .setEnabled(confirmEnabled);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (COMPARE_PATTERN_ACTION
                        .equals(getIntent().getAction())) {
                    try {
                        // make it invisible
                        patternView.setInStealthMode(true);

                        // this is the greeter screen
                        try {
                            if (TextUtils.isEmpty(message)) {
                                infoText.setText(message);
                            } else if (fromReset) {
                                infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                            } else {
                                infoText
                                        .setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // if a pending intent for forgetting pattern has been
                        // set, make the button visible
                        if (getIntent().hasExtra(
                                PENDING_FORGOT_PATTERN_EXTRA)) {
                            try {
                                // make footer visible
                                confirmButton
                                        .setOnClickListener(confirmClickListener);
                                confirmButton
                                        .setText(R.string.alp_42447968_cmd_forgot_pattern);
                                confirmButton.setEnabled(true);
                                footerView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (VERIFY_CAPTCHA_ACTION
                        .equals(getIntent().getAction())) {
                    // verify captcha
                    try {
                        // show info message
                        infoText
                                .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                        // replace the given pattern with a generated captcha
                        if (getIntent().hasExtra(PATTERN_EXTRA)) {
                            try {
                                getIntent()
                                        .putParcelableArrayListExtra(
                                                PATTERN_EXTRA,
                                                PatternCodec.generateCaptchaPattern(captchaDotCount));
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                getIntent().getParcelableArrayListExtra(PATTERN_EXTRA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }



        // The stealth flag is applied to the grid in both cases, which also resets it after the
        // earlier block.
        if (stealthMode) {
            // make it invisible
            try {
                patternView.setInStealthMode(true);
            } catch (Exception e) {

                e.printStackTrace();
            }


        } else {
            try {
                patternView.setInStealthMode(false);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        // set the listeners for the pattern event
        patternView
                .setOnPatternListener(patternEventListener);

        // depending on the action we must change name of the
        // buttons and the text view
        if (CREATE_PATTERN_ACTION
                .equals(getIntent().getAction())) {
            try {
                // make buttons visible

                cancelButton.setOnClickListener(cancelClickListener);

                confirmButton.setOnClickListener(confirmClickListener);

                cancelButton.setVisibility(View.VISIBLE);

                footerView.setVisibility(View.VISIBLE);
                // if a previous message has been saved, restore it
                try {
                    if (message == null) {
                        infoText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                    } else {
                        infoText.setText(message);
                    }
                } catch (Exception saveMsgLoadEx) {
                    saveMsgLoadEx.printStackTrace();
                }

                // if a previous confirm button state has been saved, restore
                // it
                if (stage == null) {
                    try {
                        stage = ButtonStage.CONTINUE;
                    } catch (Exception saveLoadEx) {
                        saveLoadEx.printStackTrace();
                    }
                }
                // override confirm button text string in case a different one
                // has been given
                switch (stage) {
                    case CONTINUE:
                        confirmButton
                                .setText(R.string.alp_42447968_cmd_continue);
                        break;
                    case DONE:
                        confirmButton
                                .setText(R.string.alp_42447968_cmd_confirm);
                        break;
                }
                // if a previous confirm button state has been saved, restore
                // it
                if (confirmEnabled != null) {
                    confirmButton.setEnabled(confirmEnabled);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (COMPARE_PATTERN_ACTION
                .equals(getIntent().getAction())) {


            // Keeps the previous text across rebuilds; otherwise fromReset selects the old-pattern
            // prompt and a normal unlock gets the unlock prompt.
            if (!TextUtils.isEmpty(message)) {
                infoText.setText(message);
            } else if (fromReset) {
                infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
            } else {
                infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);

            }

            // if a pending intent for forgetting pattern has been set, make
            // the button visible
            if (getIntent().hasExtra(
                    PENDING_FORGOT_PATTERN_EXTRA)) {
                // make footer visible
                confirmButton
                        .setOnClickListener(confirmClickListener);
                confirmButton
                        .setText(R.string.alp_42447968_cmd_forgot_pattern);
                confirmButton.setEnabled(true);
                footerView.setVisibility(View.VISIBLE);
            }
        } else if (VERIFY_CAPTCHA_ACTION
                .equals(getIntent().getAction())) {
            // show info message
            infoText
                    .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            // replace the given pattern with a generated captcha
            if (getIntent().hasExtra(PATTERN_EXTRA)) {
                getIntent().putParcelableArrayListExtra(
                        PATTERN_EXTRA,
                        PatternCodec.generateCaptchaPattern(captchaDotCount));
            } else {
                getIntent().getParcelableArrayListExtra(PATTERN_EXTRA);
            }
        }
    }

    /**
     * Called after a fingerprint match: clears the "wifiDisabled" or "btDisabled" preference and
     * turns the radio back on, then posts the reveal animation so it runs after the layout pass.
     * If revealView throws, the same package release and finish happen at once, with a fade-out
     * transition.
     */
    private void restoreConnectivity() {
        try {
            if (wifiLock) {
                prefsEditor.putBoolean("wifiDisabled", false);
                prefsEditor.commit();
                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
            } else if (bluetoothLock) {
                prefsEditor.putBoolean("btDisabled", false);
                prefsEditor.commit();
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                bluetoothAdapter.enable();
            }
        } catch (Exception e)
        {
            // The toast names WiFi when wifiLock is set and Bluetooth otherwise.
            Toast.makeText(getApplicationContext(),"not able to start " + (wifiLock?"WiFi":"Bluetooth"), Toast.LENGTH_SHORT).show();
        }
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    revealView(mainLayout);
                } catch (Exception e) {
                    // just finish the activity

                    if (!wifiLock && !bluetoothLock) {
                        if (fromWindowMonitor) {
                            WindowChangeDetectingService.lockedPackages.remove(packageName);
                        } else {
                            if (MyAppLockService.class != null) {

                                if (MyAppLockService.currentPackage != null) {

                                    if (MyAppLockService.lockedPackages != null) {
                                        MyAppLockService.lockedPackages.remove(packageName);
                                    }
                                }

                            }
                        }
                    }

                    finish();
                    overridePendingTransition(0,R.anim.lock_fade_out);
                }
            }
        });
    }


    /**
     * Creates an AES key under the "example_key" alias in the Android keystore for CBC with PKCS7
     * padding, requiring user authentication so the cipher built from it is usable only through a
     * fingerprint CryptoObject. It runs on each onCreate that reaches the fingerprint setup, and
     * failures after the provider lookup surface as RuntimeException, which onCreate catches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void generateKey() {

        try {

            // On failure keyStore stays null, and the load below throws and is wrapped like any
            // other error.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");


            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("example_key",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            keyGenerator.generateKey();
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }

    }

    /**
     * Builds an AES/CBC/PKCS7 cipher in encrypt mode with the keystore key. It returns true when
     * ready, and false with a toast when loading the keystore or initialising the cipher fails; an
     * unknown transformation ends in RuntimeException instead.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);

            try {
                keyStore.load(null);

                cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey("example_key",
                        null));


                return true;
            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), "Failed to init Cipher", Toast.LENGTH_SHORT).show();
                return false;

            }

        } catch (GeneralSecurityException e) {

            throw new RuntimeException("Failed to get Cipher", e);
        }


    }

    /**
     * Counts a failed attempt and, on exactly the tryCountLimit-th one, with "isSelfie" on
     * (default true) and fromLock set, inflates a camera preview, opens a camera and takes a photo
     * one second later. With tryCount 3 the photo follows the third failure, and later failures
     * take none.
     */
    public void captureSelfie() {

        selfieAttemptCount = selfieAttemptCount + 1;
        if (selfieAttemptCount == tryCountLimit) {

            if (prefs.getBoolean("isSelfie", true) && fromLock) {
                try {
                    FrameLayout flMain = (FrameLayout) findViewById(R.id.flMain);
                    ViewStub cameraStub = (ViewStub) findViewById(R.id.viewStub1);
                    View inflated = cameraStub.inflate();
                    SurfaceView mPreview = (SurfaceView) inflated.findViewById(R.id.KutCameraFragment);
                    cameraPreview = new CameraPreview(this, mPreview);
                    flMain.addView(cameraPreview);
                    cameraPreview.setKeepScreenOn(true);

                    if (camera == null) {
                        int id;

                        // Camera id 1 is used when the device reports at least two cameras,
                        // otherwise camera 0.
                        if (Camera.getNumberOfCameras() < 2) {
                            id = 0;
                        } else {
                            id = 1;
                        }
                        camera = Camera.open(id);
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(id, info);
                        // Display rotation constant 0 to 3 times 90 gives degrees. A sensor
                        // orientation of 270 with ROTATION_90 gives 270 + 90 = 360, then (360 +
                        // 360) % 360 = 0, so the photo is stored unrotated.
                        int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
                        cameraRotation = info.orientation + rotation;
                        cameraRotation = (cameraRotation + 360) % 360;
                        camera.startPreview();
                        camera.setErrorCallback(new CameraErrorCallback(id));
                    }
                    if (camera != null) {
                        cameraPreview.setCamera(camera);
                    }
                } catch (Exception e) {

                }

                // take photo in 1000 milliseconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        // Mutes the system stream only when the "isMute" preference is false;
                        // PhotoSaveTask or unmuteSystemStream lifts it again.
                        try {
                            if (!muted) {
                                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                            }
                        } catch (Exception e)
                        {

                        }

                        try {
                            triggerAutoFocus();
                        } catch (Exception e) {
                            unmuteSystemStream();
                        }
                    }
                }, 1000);


            }

        }

    }


    /**
     * Starts autofocus; its callback takes the picture. Throws when camera is null, which the
     * caller catches.
     */
    public void triggerAutoFocus() {
        camera.autoFocus(autoFocusCallback);
    }

    /**
     * Undoes the mute from captureSelfie under the same condition; errors are ignored.
     */
    void unmuteSystemStream() {
        try {
            if (!muted) {
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Request 999 is the background picker started by the theme icon in onCreate; when it returns
     * RESULT_OK, lock_bg.jpg is decoded again and applied, whatever the "isBackground" preference
     * says.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                try {

                    File bgFile = new File(getFilesDir() + "/lock_bg.jpg");


                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; // this will give
                        // better
                        // quality bg
                        // image


                    try (FileInputStream in = new FileInputStream(bgFile)) {
                        backgroundBitmap = BitmapFactory.decodeStream(in,null,bitmapOptions);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showLockBackground();

                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A solid colour selected through "clr1" takes priority over any image; otherwise the cached
     * bitmap, or lock_bg.jpg decoded now, becomes the layout background, and nothing changes when
     * neither exists.
     */
    void showLockBackground() {
        SharedPreferences activityPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (activityPrefs.getBoolean("clr1", false)) {
            mainLayout.setBackgroundColor(activityPrefs.getInt("clr", 0));
            return;
        }
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeFile(getFilesDir() + "/lock_bg.jpg");
        }
        if (backgroundBitmap != null) {
            mainLayout.setBackground(new BitmapDrawable(getResources(), backgroundBitmap));
        }
    }

    /**
     * From the lock flow, the home screen is launched before the normal back handling finishes
     * this activity, so leaving goes home rather than back into the task underneath.
     */
    @Override
    public void onBackPressed() {

        if (fromLock) {
            Intent home = new Intent(
                    Intent.ACTION_MAIN);

            home.addCategory(Intent.CATEGORY_HOME);

            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(home);
        }

        super.onBackPressed();
    }

    /**
     * Rebuilds the views through setupViews, which keeps the message, button state and stage
     * captured from the old views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // reload layout from xml
        setupViews();
    }

    /**
     * Shared by setupViews, onActivityResult and showLockBackground so the image is decoded once
     * and reused.
     */
    Bitmap backgroundBitmap;

    /**
     * Order matters: the stealth extra is stored before loadMetaData reads it, loadMetaData runs
     * before setupViews uses its values, and resultIntent exists before any finish can run. The
     * preferences and lock flags are read after setupViews, then the background, fingerprint
     * unlock and fake cover are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enable auto-saving of the pattern
        PatternStorage.setAutoSavePattern(this, true);
        boolean stealth = getIntent().getBooleanExtra("isStealthMode", false);
        fromLock = getIntent().getBooleanExtra("isFromLock", false);
        fromReset = getIntent().getBooleanExtra("fromReset", false);
        fromWindowMonitor = getIntent().getBooleanExtra("fromAccess", false);

        // Persisting the extra lets the default read in loadMetaData return it, unless the
        // manifest meta-data overrides it.
        PatternSettings.Display.setStealthMode(this, stealth);
        // read additional settings from meta data
        loadMetaData();
        // the intent to return after processing the pattern
        resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);

        setupViews();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        muted = prefs.getBoolean("isMute", true);
        prefsEditor = prefs.edit();
        wifiLock = getIntent().getBooleanExtra("wifiLock", false);
        bluetoothLock = getIntent().getBooleanExtra("btLock", false);
        selfieDirectory =  getFilesDir() + "/selfieVault/";
        // Defaults to 1, so without a stored value the first failed attempt triggers the photo.
        tryCountLimit = PreferenceManager.getDefaultSharedPreferences(this).getInt("tryCount", 1);

        mainLayout = (RelativeLayout) findViewById(R.id.rll_main);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        showLockBackground();


        // Fingerprint unlock needs the "isFinger" preference and the lock flow, plus sensor
        // hardware, a secure keyguard and at least one enrolled fingerprint; a match calls
        // restoreConnectivity. The listed errors are logged and leave the pattern as the only way
        // in.
        if (prefs.getBoolean("isFinger", false) && fromLock) {
            try {

                keyguardManager =
                        (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                fingerprintManager =
                        (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                if (!fingerprintManager.isHardwareDetected()) {
                    try {
                        Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!keyguardManager.isKeyguardSecure() ||
                            !fingerprintManager.hasEnrolledFingerprints()) {
                        // This happens when no fingerprints are registered.
                        Toast.makeText(this,
                                "Register at least one fingerprint in Settings",
                                Toast.LENGTH_LONG).show();
                    } else {

                        try {
                            // Set up the crypto object for later. The object will be
                            // authenticated by use of the fingerprint.
                            generateKey();

                            // Listening starts only when the cipher could be initialised, which is
                            // also what makes fingerprintHelper non-null for onPause and onResume.
                            if (initCipher()) {
                                cryptoObject = new FingerprintManager.CryptoObject(cipher);
                                fingerprintHelper = new FingerprintHandler(this);

                                fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintHandler.FingerprintAuthCallback() {
                                    @Override
                                    public void onAuthenticated() {

                                        restoreConnectivity();
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                });
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }

            }catch (OutOfMemoryError outOfMemoryError)
            {
                outOfMemoryError.printStackTrace();
            }catch (ArrayIndexOutOfBoundsException outOfBoundsException)
            {
                outOfBoundsException.printStackTrace();
            }catch (ActivityNotFoundException activityNotFoundException)
            {
                activityNotFoundException.printStackTrace();
            }catch (Resources.NotFoundException notFoundException)
            {
                notFoundException.printStackTrace();
            }catch (NullPointerException pointerException)
            {
                pointerException.printStackTrace();
            }catch (StackOverflowError stackOverflowError)
            {
                stackOverflowError.printStackTrace();
            }




        }

        // With "isFakeCover" on and the lock flow active, a fake "has stopped" message covers the
        // grid. The first tap shows a swipe hint and clears "isFirstFake", later taps act as back,
        // and a long enough left-to-right swipe hides the cover.
        if (prefs.getBoolean("isFakeCover",false) && fromLock) {
            try {
                ViewStub stub = (ViewStub) findViewById(R.id.stub1);
                View inflated = stub.inflate();

                // "App" is kept when the package label cannot be found.
                String appName = "App";
                if (wifiLock) {
                    appName = "Wifi";

                } else if (bluetoothLock) {
                    appName = "Bluetooth";
                } else {
                    try {
                        appName = getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager()).toString();
                    } catch (PackageManager.NameNotFoundException ignored) {

                    }

                }

                TextView textView = (TextView) inflated.findViewById(R.id.textView1);
                textView.setText("Unfortunately, " + appName + " has stopped");

                FrameLayout frameLayout = (FrameLayout) inflated.findViewById(R.id.fra);
                // Posting waits for a layout pass, so the cover's width is known when the
                // threshold is computed.
                frameLayout.post(new SwipeThresholdUpdater(frameLayout));

                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (prefs.getBoolean("isFirstFake", true)) {
                            Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_SHORT).show();
                            prefsEditor.putBoolean("isFirstFake", false);
                            prefsEditor.commit();
                        } else {
                            onBackPressed();
                        }
                    }
                });

                frameLayout.setOnTouchListener(new SwipeTouchListener(inflated));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The theme icon opens the background picker with request code 999, handled in
        // onActivityResult.
        findViewById(R.id.rlThemeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),BackGroundsActivity.class);
                intent.putExtra("fromLock",true);
                startActivityForResult(intent,999);
            }
        });


    }
    /**
     * Sets swipeThreshold to 45% of the measured cover width using integer arithmetic: a
     * 1000-pixel cover gives 450.
     */
    class SwipeThresholdUpdater implements Runnable {

        private final FrameLayout layout;

        SwipeThresholdUpdater(final FrameLayout frameLayout) {
            layout = frameLayout;
        }

        @Override
        public void run() {
            swipeThreshold = (layout.getWidth() * 45) / 100;
        }
    }

    /**
     * Measures horizontal travel between down and up on the fake cover. With a threshold of 450, a
     * 500-pixel left-to-right swipe hides the cover and a 100-pixel one is consumed with no click.
     * A 20-pixel movement, or any right-to-left one, is left to the click listener.
     */
    class SwipeTouchListener implements View.OnTouchListener {

        private final View view;

        SwipeTouchListener(final View v) {
            view = v;
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    touchDownX = (int) motionEvent.getX();

                    // Covers a touch that arrives before SwipeThresholdUpdater has run, or a very
                    // narrow cover, by falling back to 200 pixels.
                    if (swipeThreshold < 50) {
                        swipeThreshold = 200;
                    }

                    // Returning false lets the clickable cover handle the down event, so it keeps
                    // receiving the move and up events that reach this listener.
                    return false;
                }


                case MotionEvent.ACTION_MOVE: {


                    break;
                }
                case MotionEvent.ACTION_UP: {

                    touchUpX = (int) motionEvent.getX();

                    if ((touchUpX - touchDownX) >= swipeThreshold) {
                        view.setVisibility(View.GONE);
                        return true;
                    } else if ((touchUpX - touchDownX) >= 50) {
                        return true;
                    }

                    return false;
                }


            }

            return false;
        }

    }

    /**
     * Cancels any running pattern task and stops and releases the camera so it is free for other
     * apps; camera errors here are ignored.
     */
    @Override
    protected void onDestroy() {

        if (currentTask != null) {
            currentTask.cancel(true);
        }

        try{
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }catch (Exception e)
        {

        }
        super.onDestroy();
    }

    /**
     * Keys other than back, and back outside compare mode, get normal handling; if that handling
     * throws, control leaves the labelled block and the key is treated like back in compare mode.
     * Back in compare mode cancels the task, goes home when fromLock is set and finishes with
     * RESULT_CANCELED.
     */
    @Override
    @SuppressWarnings("unused")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        supOnKeyDown: {

            if ((keyCode != KeyEvent.KEYCODE_BACK)
                    || !COMPARE_PATTERN_ACTION
                    .equals(getIntent().getAction())) {
                try {
                    return super.onKeyDown(keyCode, event);
                } catch (Exception e) {


                    e.printStackTrace();
                }
                break supOnKeyDown;
            }
        }
        if (currentTask != null) {
            try {


                currentTask.cancel(true);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        if (fromLock) {
            try {
                onBackPressed();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }


        finishWithResult(RESULT_CANCELED);
        return true;
    }

    @Override
    protected void onPause() {
        // A non-null cancellation signal means the helper is listening, so listening is stopped
        // while the activity is not in front.
        if (fingerprintHelper!=null && fingerprintHelper.cancellationSignal!=null)
        {
            fingerprintHelper.stopListening();
        }
        overridePendingTransition(0,R.anim.lock_fade_out);
        super.onPause();
    }

    @Override
    protected void onResume() {

        overridePendingTransition(0,0);
        // Resets and restarts listening with the same crypto object and callback used in onCreate,
        // so fingerprint unlock works again after a pause.
        if (fingerprintHelper!=null && fingerprintHelper.cancellationSignal!=null)
        {
            fingerprintHelper.resetListening();
            fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintHandler.FingerprintAuthCallback() {
                @Override
                public void onAuthenticated() {
                    restoreConnectivity();
                }

                @Override
                public void onFailed() {

                }
            });

        }
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only below Honeycomb: a touch more than the window touch slop outside the window cancels
        // the activity; with a slop of 16 pixels, a touch at x = -20 counts as outside.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && event.getAction() == MotionEvent.ACTION_DOWN
                && getWindow().peekDecorView() != null) {
            try {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int slop = ViewConfiguration.get(this)
                        .getScaledWindowTouchSlop();
                View decorView = getWindow().getDecorView();
                boolean isOutBounds = ((x < (-slop))
                        || (y < (-slop))
                        || (x > (decorView.getWidth() + slop)) || (y > (decorView
                        .getHeight() + slop)));
                if (isOutBounds) {
                    finishWithResult(RESULT_CANCELED);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Second drawing in create mode: compares it with the first drawing stored in PATTERN_EXTRA. A
     * match enables the confirm button; a mismatch marks the grid wrong, disables the button and
     * clears after one second.
     */
    private class PatternConfirmTask extends
            PatternTaskBase<Void, Void, Object> {

        private final List<LockPatternView.Cell> pattern;

        PatternConfirmTask(Context context, View progressBarGroup,
                           List<LockPatternView.Cell> pattern) {
            super(context, progressBarGroup);
            this.pattern = pattern;
        }

        protected Object comparePattern(Void... params) {
            boolean patternsEqual;
            // With an encrypter, the stored value is decrypted back to cells and compared as
            // lists; without one, both sides are compared as PatternCodec strings.
            if (patternEncrypter != null) {
                List decryptedPattern = patternEncrypter.decrypt(
                        LockPatternActivity.this, getIntent()
                                .getCharArrayExtra(PATTERN_EXTRA));
                patternsEqual = pattern.equals(decryptedPattern);
            } else {
                patternsEqual = Arrays.equals(getIntent()
                        .getCharArrayExtra(PATTERN_EXTRA), PatternCodec
                        .patternToString(pattern).toCharArray());
            }
            return Boolean.valueOf(patternsEqual);
        }

        /**
         * The base task's generic parameter forces Object arrays here; the work is delegated to
         * the typed helper.
         */
        @Override
        protected Object doInBackground(Object ignore[]) {
            return comparePattern((Void[]) ignore);
        }

        @Override
        protected void onPostExecute(Object confirmOK) {
            super.onPostExecute(confirmOK);

            // depending on whether patterns are equal or not we must take
            // different actions
            if (((Boolean) confirmOK).booleanValue()) {
                infoText
                        .setText(R.string.alp_42447968_msg_your_new_unlock_pattern);
                confirmButton.setEnabled(true);
            } else {
                infoText
                        .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                confirmButton.setEnabled(false);
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                patternView.postDelayed(clearPatternRunnable, 1000);
            }
        }
    }

    /**
     * First drawing in create mode: encrypts or encodes it and stores the char[] in the intent
     * under PATTERN_EXTRA, which makes processPattern pick the confirm task for the next drawing.
     */
    private class PatternEncryptTask extends
            PatternTaskBase<Void, Void, Object> {

        private final List pattern;

        PatternEncryptTask(Context context, View progressBarGroup,
                           List pattern) {
            super(context, progressBarGroup);
            this.pattern = pattern;
        }

        protected Object computeResult(Void... params) {
            char asCharArray[];
            if (patternEncrypter != null) {
                asCharArray = patternEncrypter.encrypt(LockPatternActivity.this, pattern);
            } else {
                asCharArray = PatternCodec.patternToString(pattern).toCharArray();
            }
            return asCharArray;
        }

        @Override
        protected Object doInBackground(Object ignore[]) {
            return computeResult((Void[]) ignore);
        }

        @Override
        protected void onPostExecute(Object asCharArray) {
            super.onPostExecute(asCharArray);
            getIntent().putExtra(PATTERN_EXTRA, (char[]) asCharArray);
            infoText.setText(R.string.alp_42447968_msg_pattern_recorded);
            // enable confirm button
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Checks a drawing in compare or captcha mode. Compare mode uses PATTERN_EXTRA or, failing
     * that, PatternStorage, and a missing stored pattern counts as a mismatch. Captcha mode
     * compares cells with the generated list. Any other action is a mismatch.
     */
    private class PatternVerifyTask extends
            PatternTaskBase<Void, Void, Object> {

        private final List pattern;

        PatternVerifyTask(Context context, View progressBarGroup,
                          List pattern) {
            super(context, progressBarGroup);
            this.pattern = pattern;
        }

        protected Object verifyPattern(Void... params) {
            // compare
            boolean patternsEqual;
            if (COMPARE_PATTERN_ACTION.equals(getIntent()
                    .getAction())) {
                char[] correctPattern = getIntent().getCharArrayExtra(
                        PATTERN_EXTRA);
                if (correctPattern == null) {
                    correctPattern = PatternStorage
                            .getPattern(LockPatternActivity.this);
                }
                if (correctPattern != null) {
                    if (patternEncrypter != null) {
                        patternsEqual = pattern
                                .equals(patternEncrypter.decrypt(
                                        LockPatternActivity.this, correctPattern));
                    } else {
                        String givenPattern = PatternCodec
                                .patternToString(pattern);
                        patternsEqual = Arrays.equals(correctPattern,
                                givenPattern.toCharArray());
                    }
                } else {
                    patternsEqual = false;
                }
            } else if (VERIFY_CAPTCHA_ACTION
                    .equals(getIntent().getAction())) {
                ArrayList<LockPatternView.Cell> patternCells = getIntent()
                        .getParcelableArrayListExtra(PATTERN_EXTRA);
                patternsEqual = pattern.equals(patternCells);
            } else {
                patternsEqual = false;
            }
            return Boolean.valueOf(patternsEqual);
        }

        @Override
        protected Object doInBackground(Object ignore[]) {
            return verifyPattern((Void[]) ignore);
        }

        /**
         * A match re-enables the locked radio and finishes through finishWithPattern. A mismatch
         * raises retryCount; reaching maxRetries goes home and finishes with code 2, so with
         * maxRetries 3 the third miss ends the activity. Otherwise the miss counts toward the
         * photo and the grid clears after one second.
         */
        @Override
        protected void onPostExecute(Object success) {
            super.onPostExecute(success);

            // depending on whether pattern matched or not we must take
            // different actions
            if (((Boolean) success).booleanValue()) {
                // re-enable the locked connection before finishing


                try {
                    if (wifiLock) {

                        prefsEditor.putBoolean("wifiDisabled", false);
                        prefsEditor.commit();
                        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                        wifiManager.setWifiEnabled(true);

                    } else if (bluetoothLock) {
                        prefsEditor.putBoolean("btDisabled", false);
                        prefsEditor.commit();
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        bluetoothAdapter.enable();
                    }
                } catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(),"not able to start " + (wifiLock?"WiFi":"Bluetooth"), Toast.LENGTH_SHORT).show();
                }




                finishWithPattern(null);
            } else {
                // advance to next try
                retryCount++;
                resultIntent.putExtra(RETRY_COUNT_EXTRA, retryCount);

                // If anything in this block throws before the return, the miss falls through to
                // the normal failure handling below.
                if (retryCount >= maxRetries) {
                    try {
                        Toast.makeText(getApplicationContext(), "Maximum Try Over", Toast.LENGTH_LONG).show();
                        onBackPressed();
                        // too many failed tries
                        finishWithResult(2);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                captureSelfie();
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                infoText.setText(R.string.alp_42447968_msg_try_again);
                patternView.postDelayed(clearPatternRunnable, 1000);
            }
        }
    }

    /**
     * Routes grid events by action: a new stroke cancels the pending clear and resets the prompt,
     * a finished stroke goes to processPattern or checkPattern, and a clear resets text and button
     * state.
     */
    private class PatternEventListener implements
            LockPatternView.OnPatternListener {

        @Override
        public void onPatternStart() {


            patternView.removeCallbacks(clearPatternRunnable);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            if (CREATE_PATTERN_ACTION.equals(getIntent().getAction())) {
                try {
                    infoText
                            .setText(R.string.alp_42447968_msg_release_finger_when_done);
                    confirmButton.setEnabled(false);
                    // Starting to draw while still at the first step drops any stored first
                    // drawing, so redrawing starts over instead of being compared with it.
                    if (stage == ButtonStage.CONTINUE) {
                        getIntent().removeExtra(PATTERN_EXTRA);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (COMPARE_PATTERN_ACTION.equals(getIntent().getAction())) {
                try {
                    if (fromReset)
                        infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                    else
                        infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (VERIFY_CAPTCHA_ACTION
                    .equals(getIntent().getAction())) {
                try {
                    infoText
                            .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (CREATE_PATTERN_ACTION.equals(getIntent().getAction())) {
                try {
                    processPattern(pattern);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (COMPARE_PATTERN_ACTION.equals(getIntent().getAction())) {
                try {
                    checkPattern(pattern);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (VERIFY_CAPTCHA_ACTION.equals(getIntent().getAction())
                    && !LockPatternView.DisplayMode.Animate.equals(patternView.getDisplayMode())) {
                try {
                    checkPattern(pattern);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        /**
         * Also invoked by ClearPatternRunnable after a wrong drawing. In create mode at the first
         * step the stored drawing is discarded and the draw prompt returns; at the confirm step
         * the redraw prompt is shown and the first drawing is kept.
         */
        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(clearPatternRunnable);
            if (CREATE_PATTERN_ACTION.equals(getIntent().getAction())) {
                try {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    confirmButton.setEnabled(false);
                    if (stage == ButtonStage.CONTINUE) {
                        try {
                            getIntent().removeExtra(PATTERN_EXTRA);
                            infoText
                                    .setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                            return;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                    infoText
                            .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (COMPARE_PATTERN_ACTION.equals(getIntent().getAction())) {
                try {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    if (fromReset) {
                        try {
                            infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                }
            } else if (VERIFY_CAPTCHA_ACTION
                    .equals(getIntent().getAction())) {
                try {
                    infoText
                            .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Clears the grid and then runs the cleared handler directly, so the text and button state
     * reset together with the grid.
     */
    private class ClearPatternRunnable implements Runnable {
        public void run() {
            patternView.clearPattern();
            patternEventListener.onPatternCleared();
        }
    }

    private class CancelClickListener implements View.OnClickListener {
        public void onClick(View view) {
            finishWithResult(RESULT_CANCELED);
        }
    }

    /**
     * In create mode the first press accepts the first drawing: it moves the stage to DONE, clears
     * the grid and disables the button until a matching confirm drawing arrives. The second press
     * saves the pattern if autoSavePattern is set and finishes with it. In compare mode the press
     * sends the forgot-pattern intent and finishes with code 3.
     */
    private class ConfirmClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (CREATE_PATTERN_ACTION.equals(getIntent()
                    .getAction())) {
                // create pattern

                try {
                    if (stage == ButtonStage.CONTINUE) {
                        // pattern created
                        try {
                            stage = ButtonStage.DONE;
                            patternView.clearPattern();
                            infoText
                                    .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                            confirmButton
                                    .setText(R.string.alp_42447968_cmd_confirm);
                            confirmButton.setEnabled(false);
                            // Returning here stops the first press from falling through to saving
                            // and finishing.
                            return;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (StackOverflowError e) {
                            e.printStackTrace();
                        }
                    }
                    // pattern created and confirmed
                    char[] pattern = getIntent().getCharArrayExtra(
                            PATTERN_EXTRA);
                    // store pattern
                    if (autoSavePattern) {
                        try {
                            PatternStorage.setPattern(
                                    LockPatternActivity.this, pattern);
                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }
                    // finish with positive result bundling the pattern
                    finishWithPattern(pattern);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                }
            } else if (COMPARE_PATTERN_ACTION.equals(getIntent().getAction())) {
                // execute forgot pattern pending intent
                try {
                    // A send failure is logged, and the activity still finishes with the
                    // forgot-pattern code.
                    PendingIntent pendingIntent = getIntent().getParcelableExtra(
                            PENDING_FORGOT_PATTERN_EXTRA);
                    if (pendingIntent != null) {
                        pendingIntent.send();
                    }
                } catch (Throwable th) {
                    Log.e(CLASS_NAME,
                            "Error sending pending intent: " + null,
                            th);
                }
                // user must have choosen forgot pattern functionality
                finishWithResult(3);
            }
        }
    }

    /**
     * Used only to make the progress overlay swallow taps.
     */
    private final class NoOpClickListener implements
            View.OnClickListener {
        public void onClick(View view) {
            // noop
        }
    }

    /**
     * Loads the header icon on a background thread: the Wi-Fi or Bluetooth drawable for those
     * locks, otherwise the target app's icon. The app label is posted to the UI thread from the
     * background step, and the icon is applied in onPostExecute.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class AppIconLoadTask extends AsyncTask {

        String targetPackage;

        public AppIconLoadTask(String packageName) {
            targetPackage = packageName;
        }

        protected Drawable loadAppIcon(Void... params) {
            if (wifiLock) {

                return getResources().getDrawable(R.drawable.wifi);

            }
            if (bluetoothLock) {

                return getResources().getDrawable(R.drawable.bluetooth);

            }
            PackageManager packageManager = LockPatternActivity.this.getPackageManager();
            ApplicationInfo applicationInfo;
            // An unknown package returns null, so no icon or label is set and the row keeps its
            // layout defaults.
            try {
                applicationInfo = packageManager.getApplicationInfo(
                        targetPackage, 0);

                runOnUiThread(new AppLabelUpdater(applicationInfo));


            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            return applicationInfo.loadIcon(packageManager);
        }

        /**
         * Sets the icon as the image view's background, then for Wi-Fi and Bluetooth locks also
         * sets the fixed name and the matching drawable as the image.
         */
        protected void showAppIcon(Drawable drawable) {


            if (drawable != null) {
                ImageView ivIcon = (ImageView) findViewById(R.id.ivAppIcon);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    ivIcon.setBackgroundDrawable(drawable);
                } else {
                    ivIcon.setBackground(drawable);
                }
            }

            if (wifiLock) {
                ((TextView) findViewById(R.id.tvAppName)).setText("Wifi");
                ((ImageView) findViewById(R.id.ivAppIcon)).setImageDrawable(getResources().getDrawable(R.drawable.wifi));
            }else if (bluetoothLock) {
                ((TextView) findViewById(R.id.tvAppName)).setText("Bluetooth");
                ((ImageView) findViewById(R.id.ivAppIcon)).setImageDrawable(getResources().getDrawable(R.drawable.bluetooth));
            }

            super.onPostExecute(drawable);
        }


        @Override
        protected Object doInBackground(Object[] params) {

            return loadAppIcon();
        }


        @Override
        protected void onPostExecute(Object drawable) {

            showAppIcon((Drawable) drawable);
        }


        /**
         * Sets the header name on the UI thread: fixed names for radio locks, otherwise the
         * application label.
         */
        class AppLabelUpdater implements Runnable {

            private final ApplicationInfo appInfo;

            AppLabelUpdater(ApplicationInfo appInfo) {
                this.appInfo = appInfo;
            }

            @Override
            public void run() {
                final String appName;
                if (wifiLock) {
                    appName = "Wifi";
                } else if (bluetoothLock) {
                    appName = "Bluetooth";
                } else {
                    appName = appInfo.loadLabel(getPackageManager()).toString();
                }
                ((TextView) findViewById(R.id.tvAppName)).setText(appName);
            }
        }
    }


}
