/*
 * Robolectric tests of the PIN lock screen. setUp stores the PIN "1234" and makes this app the
 * only locked and current package. open asks MyAppLockService to start the lock screen, checks
 * that it chose AppLockActivity and builds the activity from that very intent. The tests press
 * keypad views by id and check release on the right PIN, the intruder photo after repeated wrong
 * PINs, the swipe-away fake cover, and the reset and background links.
 */
package com.valrelin.videolocker.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.videolocker.ResetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

/** The PIN lock screen as MyAppLockService opens it for a locked app. */
@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    /**
     * These fields are recreated for each test, but the preferences and MyAppLockService's static
     * fields outlive a test, hence the reset in setUp.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    String pkg = app.getPackageName();

    @Before
    public void setUp() {
        // commit writes synchronously, so the activity sees the PIN as soon as it starts.
        prefs.edit().putString("password", "1234").commit();
        // Clearing first keeps packages locked by an earlier test from leaking in.
        MyAppLockService.lockedPackages.clear();
        MyAppLockService.lockedPackages.add(pkg);
        MyAppLockService.currentPackage = pkg;
    }

    AppLockActivity open() {
        MyAppLockService.startLockScreen(app, pkg, false, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppLockActivity.class, intent).setup().get();
    }

    /**
     * Clicks each view id in order, like key presses.
     */
    void type(Activity a, int... keys) {
        for (int k : keys) a.findViewById(k).performClick();
    }

    @Test
    public void rightPinReleasesTheApp() {
        AppLockActivity a = open();
        // Delete removes the 9, leaving "123", one digit short, so the screen stays open.
        type(a, R.id.r1, R.id.r2, R.id.r9, R.id.rDelete, R.id.r3);
        assertFalse(a.isFinishing());
        // The fourth digit completes "1234", which releases the package and closes the screen.
        type(a, R.id.r4);
        assertFalse(MyAppLockService.lockedPackages.contains(pkg));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPinsShakeAndTakeTheIntruderPhoto() throws Exception {
        // Selfie capture on with a try count of 2: below, the first wrong PIN opens no camera and
        // the second does.
        prefs.edit().putBoolean("isSelfie", true).putInt("tryCount", 2).commit();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Registers two cameras, ids 0 and 1, both with default info, so the activity has a camera
        // to open.
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamera.addCameraInfo(1, info);
        AppLockActivity a = open();
        type(a, R.id.r5, R.id.r5, R.id.r5, R.id.r5);
        // Advances the main looper by two seconds so delayed work after the wrong PIN runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(((ToggleButton) a.findViewById(R.id.imageView1)).isChecked());
        // After the first failure there is no camera yet and the app stays locked.
        assertNull(a.camera);
        assertTrue(MyAppLockService.lockedPackages.contains(pkg));

        type(a, R.id.r6, R.id.r6, R.id.r6, R.id.r6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second failure opens a camera and asks it to autofocus.
        assertNotNull(a.camera);
        assertTrue(shadowOf(a.camera).hasRequestedAutoFocus());
        // Robolectric's camera delivers an empty picture: hand the activity's callback a real JPEG.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        a.pictureCallback.onPictureTaken(jpeg.toByteArray(), a.camera);
        // Waits up to 100 polls of 50 ms, about 5 s, for the "isNew" flag that the save sets.
        for (int i = 0; i < 100 && !prefs.getBoolean("isNew", false); i++) Thread.sleep(50);
        assertTrue(prefs.getBoolean("isNew", false));
        File[] photos = new File(app.getFilesDir(), "selfieVault").listFiles();
        // Exactly one photo file is expected in the private "selfieVault" folder.
        assertEquals(1, photos.length);
        String[] entry = new IntruderLogStore(app).getEntry(photos[0].getAbsolutePath());
        // The log entry is keyed by the photo's path: entry 0 is the file name without ".jpg", and
        // entry 1 is the label of the locked app, here this app itself.
        assertEquals(photos[0].getName(), entry[0] + ".jpg");
        assertEquals(app.getString(R.string.app_name), entry[1]);
    }

    @Test
    public void fakeCoverIsSwipedAway() {
        prefs.edit().putBoolean("isFakeCover", true).commit();
        AppLockActivity a = open();
        View fra = a.findViewById(R.id.fra);
        // The cover is the grandparent of the swipe area fra.
        View cover = (View) fra.getParent().getParent();
        assertEquals("Unfortunately, " + app.getString(R.string.app_name) + " has stopped",
                ((TextView) cover.findViewById(R.id.textView1)).getText().toString());
        // Runs pending main-looper work before the first swipe.
        shadowOf(Looper.getMainLooper()).idle();
        // A 60 px drag is too short to dismiss the cover.
        swipe(fra, 60);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // A drag across the full width of fra hides the cover.
        swipe(fra, fra.getWidth());
        assertEquals(View.GONE, cover.getVisibility());
    }

    /**
     * A two-event drag: down at x 0, up at x dx 100 ms later, both at y 10, with no move events in
     * between.
     */
    void swipe(View v, int dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, dx, 10, 0));
    }

    @Test
    public void forgotOpensResetAndThemeSetsTheBackground() {
        AppLockActivity a = open();
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.rForget).performClick();
        Intent reset = sa.getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), reset.getComponent().getClassName());
        // The flag tells ResetActivity to reset the 4-digit lock PIN instead of the vault
        // password.
        assertTrue(reset.getBooleanExtra("isFromReset", false));

        a.findViewById(R.id.rlThemeIcon).performClick();
        ShadowActivity.IntentForResult theme = sa.getNextStartedActivityForResult();
        // receiveResult below must pass this same intent so that the result is matched to this
        // request.
        assertEquals(999, theme.requestCode);
        assertEquals(BackGroundsActivity.class.getName(), theme.intent.getComponent().getClassName());
        // An image: BackGroundsActivity writes files/lock_bg.jpg, the lock screen shows it.
        assertEquals(Activity.RESULT_OK, pickBackground(theme.intent, 0));
        // Delivering the result makes the lock screen reload its background from the saved image.
        sa.receiveResult(theme.intent, Activity.RESULT_OK, null);
        assertNotNull(((BitmapDrawable) a.findViewById(R.id.rll_main).getBackground()).getBitmap());
        // A colour: "clr" with "clr1", shown by the next lock screen.
        assertEquals(Activity.RESULT_OK, pickBackground(theme.intent, BackGroundsActivity.IMAGES.length + 1));
        // A freshly opened lock screen picks up the colour; position IMAGES.length + 1 maps to
        // COLORS[1], so the grid lists all images first and then the colours.
        View root = open().findViewById(R.id.rll_main);
        assertEquals(BackGroundsActivity.COLORS[1], ((ColorDrawable) root.getBackground()).getColor());
    }

    /**
     * Opens the background picker with the lock screen's intent, taps the grid item at position
     * and returns the result code the picker finished with.
     */
    int pickBackground(Intent intent, int position) {
        BackGroundsActivity b = Robolectric.buildActivity(BackGroundsActivity.class, intent).setup().get();
        GridView grid = b.findViewById(R.id.bg_grid);
        // performItemClick needs a row view, so one is built from the adapter for that position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertTrue(b.isFinishing());
        return shadowOf(b).getResultCode();
    }
}
