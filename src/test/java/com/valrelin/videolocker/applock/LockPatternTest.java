/*
 * Robolectric tests of the pattern screen in three roles: creating a pattern from the settings
 * lock-type row, comparing the old pattern before a change, and unlocking a locked app started by
 * the lock service. draw turns cell indices into touch events on the laid-out pattern view, then
 * runs the main looper so the screen's background checks post their results before the info text
 * is read. The pattern screen's results reach the settings screen only through returnResult. The
 * unlock test also installs a fake package and two cameras so that a wrong drawing reaches the
 * intruder-photo path.
 */
package com.valrelin.videolocker.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.calculatorvault.PatternLock.LockPatternView;
import com.valrelin.videolocker.calculatorvault.PatternLock.PatternSettings.PatternStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

/** LockPatternActivity creates, compares and (as the app lock) verifies a pattern. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a real JPEG for the intruder photo
public class LockPatternTest {

    private static final String LOCKED = "com.example.locked";
    /**
     * Four cells, the smallest drawing the create mode accepts.
     */
    private static final int[] PATTERN = {0, 3, 6, 7}; // cells row*3+column: stored as "1478"
    /**
     * A four-cell drawing that shares only cell 0 with PATTERN, used as the wrong one.
     */
    private static final int[] OTHER = {0, 1, 2, 5};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // The pattern tasks' background work runs at once; their results still come via the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Drags the finger over the centres of the given cells of the laid-out pattern view, then lifts it. */
    private static void draw(Activity activity, int... cells) {
        View view = activity.findViewById(R.id.alp_42447968_view_lock_pattern);
        long t = SystemClock.uptimeMillis();
        // The loop runs one step past the last cell, so four cells give five events. Step 0 is the
        // down on the first cell, steps 1 to n-1 move through the others, and step n repeats the
        // last cell as the up.
        for (int i = 0; i <= cells.length; i++) {
            // Math.min keeps the extra final step on the last cell instead of indexing past the
            // array.
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Events are 10 ms apart, and each lands on its cell's centre. For example, cell 7 is
            // column 1, row 2, so it lands at 1.5/3 of the width and 2.5/3 of the height.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action,
                    (cell % 3 + 0.5f) * view.getWidth() / 3, (cell / 3 + 0.5f) * view.getHeight() / 3, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // The executor set in setUp already ran the background work; idling delivers the results,
        // so the info text and button reflect the drawing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(R.id.alp_42447968_textview_info)).getText().toString();
    }

    private static Button confirm(Activity activity) {
        return (Button) activity.findViewById(R.id.alp_42447968_button_confirm);
    }

    /**
     * The intent's action picks the screen's mode, so the same helper builds the create, compare
     * and unlock screens.
     */
    private static LockPatternActivity start(Intent intent) {
        return Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
    }

    private static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity lock) {
        // Hands the pattern screen's recorded result code and data to the caller's
        // onActivityResult for the request that started it.
        shadowOf(caller).receiveResult(started.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
    }

    @Test
    public void createFromLockTypeRow_needsFourDotsAndTheSameSecondDrawing() {
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_LockType).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvpattern).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.CREATE_PATTERN_ACTION, started.intent.getAction());
        // The create intent comes from the real settings flow, so the action the settings screen
        // sets is what selects create mode.
        LockPatternActivity lock = start(started.intent);

        // Three dots are below the minimum, so the screen asks for four and keeps confirm
        // disabled.
        draw(lock, 0, 4, 8);
        assertEquals("Connect at least 4 dots", info(lock));
        assertFalse(confirm(lock).isEnabled());

        draw(lock, PATTERN);
        assertEquals("Pattern recorded", info(lock));
        // The first valid drawing is only recorded; Continue moves to the confirm step, whose
        // button starts disabled again.
        confirm(lock).performClick(); // Continue
        assertEquals("Draw pattern again to confirm", info(lock));
        assertFalse(confirm(lock).isEnabled());

        draw(lock, OTHER); // a different second drawing is refused
        assertEquals("Draw pattern again to confirm", info(lock));
        assertFalse(confirm(lock).isEnabled());
        // The mismatch puts the view in Wrong display mode, while the step stays at confirm.
        assertEquals(LockPatternView.DisplayMode.Wrong,
                ((LockPatternView) lock.findViewById(R.id.alp_42447968_view_lock_pattern)).getDisplayMode());

        draw(lock, PATTERN);
        assertEquals("Your new unlock pattern", info(lock));
        confirm(lock).performClick(); // Confirm
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // The stored characters use the 1-based cell numbers noted on PATTERN.
        assertEquals("1478", new String(PatternStorage.getPattern(app)));

        // isPattern is checked only after the result is passed back, because the settings screen
        // acts on that result.
        returnResult(settings, started, lock);
        assertTrue(prefs.getBoolean("isPattern", false));
    }

    @Test
    public void changePattern_comparesTheOldOneFirst() {
        // stealthMode is preset true so that any write to it by the pattern screen would show.
        PatternStorage.setPattern(app, "1478".toCharArray());
        prefs.edit().putBoolean("isPattern", true).putBoolean("stealthMode", true).commit();
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        // The change-pattern row first starts the pattern screen in compare mode.
        settings.findViewById(R.id.rl_changePattern).performClick();
        ShadowActivity.IntentForResult compare = shadowOf(settings).getNextStartedActivityForResult();
        LockPatternActivity lock = start(compare.intent);
        assertEquals("Draw your old pattern", info(lock));
        // the screen's own stealth setting must not touch the app lock's "stealthMode"
        assertTrue(prefs.getBoolean("stealthMode", false));

        // A wrong drawing keeps the screen open and shows Try again.
        draw(lock, OTHER);
        assertEquals("Try again", info(lock));
        assertFalse(lock.isFinishing());

        // The right drawing finishes the compare. Passing its result back makes settings open the
        // create screen with the same request code the lock-type row uses.
        draw(lock, PATTERN);
        assertTrue(lock.isFinishing());
        returnResult(settings, compare, lock);
        ShadowActivity.IntentForResult create = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.CREATE_PATTERN_ACTION, create.intent.getAction());
        assertEquals(654, create.requestCode);
    }

    @Test
    public void appLock_wrongPatternTakesIntruderPhoto_rightOneReleasesTheApp() throws Exception {
        // A fake installed package gives the lock screen a label to show for LOCKED.
        PackageInfo info = new PackageInfo();
        info.packageName = LOCKED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LOCKED;
        info.applicationInfo.nonLocalizedLabel = "Locked App";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Camera 0 has a default CameraInfo, which faces back; camera 1 faces front with a
        // 270-degree sensor. The screen must therefore search for the front-facing one.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        PatternStorage.setPattern(app, "1478".toCharArray());
        prefs.edit().putBoolean("isPattern", true).commit();
        MyAppLockService.reset(app, false);
        MyAppLockService.lockedApps.add(LOCKED);
        // With LOCKED listed and isPattern true, check starts the pattern screen, which is then
        // built from the very intent it started.
        assertTrue(MyAppLockService.check(app, LOCKED, false)); // the service starts the lock screen
        LockPatternActivity lock = start(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Locked App", ((TextView) lock.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Draw pattern to unlock", info(lock));

        draw(lock, OTHER);
        assertEquals("Try again", info(lock));
        assertFalse(lock.isFinishing());
        // tryCount (default 1) reached: the front camera is opened and focused a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The opened camera is id 1, so the choice went by facing and not by the first id.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(lock.camera).hasRequestedAutoFocus());
        // Robolectric's camera answers takePicture with an empty byte[] (no photo), so that save
        // gets nowhere; what follows is tested by handing the picture callback a real JPEG.
        shadowOf(lock.camera).invokeAutoFocusCallback(true, lock.camera);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The callback gets a 40×20 JPEG. The saved file lands in selfieVault under filesDir and
        // is found through its IntruderLogStore entry, whose second field holds the app label.
        lock.pictureCallback.onPictureTaken(jpeg.toByteArray(), lock.camera);
        shadowOf(Looper.getMainLooper()).idle();
        File photo = null;
        for (File f : new File(app.getFilesDir(), "selfieVault").listFiles()) {
            if (new IntruderLogStore(app).getEntry(f.getPath()) != null) {
                photo = f;
            }
        }
        assertNotNull(photo);
        assertEquals("Locked App", new IntruderLogStore(app).getEntry(photo.getPath())[1]);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        // Decoding only the bounds reads the saved size without loading pixels; 40 wide by 20
        // high, turned 270 degrees, becomes 20 wide.
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), saved);
        assertEquals(20, saved.outWidth); // turned upright by the sensor's 270 degrees
        // isNew flags an unseen intruder photo; the intruder screen clears it when opened.
        assertTrue(prefs.getBoolean("isNew", false));
        // A photo whose file cannot be opened (a plain file stands where its folder goes) is dropped.
        for (File f : photo.getParentFile().listFiles()) f.delete();
        assertTrue(photo.getParentFile().delete() && photo.getParentFile().createNewFile());
        // The same JPEG is passed again with the folder path now a plain file; the call must
        // return without throwing.
        lock.pictureCallback.onPictureTaken(jpeg.toByteArray(), lock.camera);
        shadowOf(Looper.getMainLooper()).idle();

        // The right pattern finishes with RESULT_OK, and the app leaves lockedPackages.
        draw(lock, PATTERN);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        boolean released = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The flag is OR-ed over every broadcast, so other broadcasts sent earlier do not
            // matter.
            released |= (app.getPackageName() + ".removeapp").equals(sent.getAction())
                    && LOCKED.equals(sent.getStringExtra("packName"));
        }
        assertTrue(released);
        assertFalse(MyAppLockService.lockedPackages.contains(LOCKED));
    }
}
