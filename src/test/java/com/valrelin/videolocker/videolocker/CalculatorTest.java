/*
 * Robolectric tests of the calculator screen that hides the vault. They cover first-run password
 * setup, arithmetic, and the key sequences that open the vault, the app-lock list and the reset
 * screen. They also cover the shake unlock, the colour picker and the lock background file. press
 * maps each character through KEYS to the button id at the same index in IDS and returns the
 * display text after the last key. calc seeds the preferences before the activity is built, so the
 * passwords and the needEqual and shake flags are in place when it starts.
 */
package com.valrelin.videolocker.videolocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.applock.ListApplicationActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;

/** First run, arithmetic, vault / app-lock / reset entry, colour picker, lock background. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    // Fingerprint (isFinger) is not tested: Robolectric installs no "AndroidKeyStore" provider, so
    // createKey() fails and the calculator never reaches FingerprintHandler.
    private static final String KEYS = "0123456789+-*/=CD.";
    /**
     * IDS must stay aligned with KEYS, index for index: 0 to 9 are the digits, C is reset_btn at
     * 15, D is del_btn at 16 and . is point_btn at 17.
     */
    private static final int[] IDS = {R.id.char0, R.id.char1, R.id.char2, R.id.char3, R.id.char4, R.id.char5,
            R.id.char6, R.id.char7, R.id.char8, R.id.char9, R.id.plus_btn, R.id.minus_btn, R.id.multiply_btn,
            R.id.divide_btn, R.id.equal_btn, R.id.reset_btn, R.id.del_btn, R.id.point_btn};
    private SharedPreferences prefs;
    private ActivityController<Calculator_Activity> controller;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * isFirstTime false skips first-run setup, mpass 1234 is the code that opens the vault, and
     * controller is kept so a test can destroy the activity.
     */
    private Calculator_Activity calc(boolean needEqual, boolean shake) {
        prefs.edit().putBoolean("isFirstTime", false).putString("mpass", "1234").putString("password", "1111")
                .putBoolean("needEqual", needEqual).putBoolean("shake", shake).commit();
        controller = Robolectric.buildActivity(Calculator_Activity.class).setup();
        return controller.get();
    }

    private static String press(Calculator_Activity c, String keys) {
        for (char k : keys.toCharArray()) {
            // A character missing from KEYS gives indexOf -1 and fails on the array access.
            c.findViewById(IDS[KEYS.indexOf(k)]).performClick();
        }
        return ((EditText) c.findViewById(R.id.ans_edittext)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after each click lets posted work, such as toasts and visibility changes, finish
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Each call pops one started activity, so a loop of calls drains the queue.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void firstRunSetsPasswordAndCreatesVault() {
        // On a first run the calculator requests the setup screen. Cancelling it toasts, finishes
        // the calculator and leaves isFirstTime true.
        Calculator_Activity cancelled = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
        ShadowActivity.IntentForResult req = shadowOf(cancelled).getNextStartedActivityForResult();
        assertEquals(143, req.requestCode);
        shadowOf(cancelled).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You have to set password to start Application", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        assertTrue(prefs.getBoolean("isFirstTime", true));

        Calculator_Activity calc = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
        req = shadowOf(calc).getNextStartedActivityForResult();
        assertEquals(StartSetPasswordActivity.class.getName(), req.intent.getComponent().getClassName());
        StartSetPasswordActivity start = Robolectric.buildActivity(StartSetPasswordActivity.class, req.intent).setup().get();
        // Each row is new password, repeat and expected toast: empty, missing repeat, then a
        // mismatch. None of them reaches the question step in llOp2.
        String[][] refused = {{"", "", "Please Enter New Password"}, {"56", "", "Please reEnter Password"},
                {"56", "57", "Please reEnter Correct Password"}};
        for (String[] r : refused) {
            type(start, R.id.new_pwd, r[0]);
            type(start, R.id.repeat_pwd, r[1]);
            click(start, R.id.create_btn);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, start.findViewById(R.id.llOp2).getVisibility());
        }
        type(start, R.id.new_pwd, "5678");
        type(start, R.id.repeat_pwd, "5678");
        click(start, R.id.create_btn);
        assertEquals(View.GONE, start.findViewById(R.id.llOp1).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.llOp2).getVisibility());
        ((Spinner) start.findViewById(R.id.spinner1)).setSelection(1);
        click(start, R.id.save_btn);
        assertEquals("Please Enter Answer", ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());
        type(start, R.id.et_ans, "Rex");
        click(start, R.id.save_btn);
        assertEquals("5678", prefs.getString("mpass", null));
        assertEquals("Enter your favorite color.", prefs.getString("seq_question", null));
        assertEquals("Rex", prefs.getString("seq_answer", null));
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        assertTrue(start.isFinishing());

        // The setup result is passed back by hand, which completes first run.
        shadowOf(calc).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(start).getResultIntent());
        while (next(calc) != null) ; // the two setup screens
        assertFalse(prefs.getBoolean("isFirstTime", true));
        // Completing first run creates this folder under filesDir.
        assertTrue(new File(calc.getFilesDir(), "locker1762").isDirectory());
        assertEquals("Enter or Calculate password to open Locker", ShadowToast.getTextOfLatestToast());
        press(calc, "0000");
        assertNull(next(calc)); // the old default's reverse opens nothing
        // C clears the display, so each code is read alone. 8765, the new password reversed, opens
        // the app-lock list, and 5678 opens the vault; here neither needs =.
        press(calc, "C8765");
        assertEquals(ListApplicationActivity.class.getName(), next(calc));
        press(calc, "C5678");
        assertEquals(MainActivity.class.getName(), next(calc));
    }

    @Test
    public void arithmetic() {
        Calculator_Activity c = calc(true, false);
        assertEquals("0", press(c, ""));
        // With needEqual on, typing alone never opens a screen, so only the display is checked.
        assertEquals("15", press(c, "12+3="));
        assertEquals("42", press(c, "7*6="));
        assertEquals("4.5", press(c, "9/2="));
        assertEquals("5", press(c, "9-4="));
        // 2+3*4 gives 20, not 14: operators apply left to right as typed, so (2+3)*4.
        assertEquals("20", press(c, "2+3*4="));
        // The second point is ignored, so 1..5 reads as 1.5, and 1.5+1 shows 2.5.
        assertEquals("2.5", press(c, "1..5+1="));
        // C clears, then D drops the last digit of 123, leaving 12.
        assertEquals("12", press(c, "C123D"));
        assertEquals("0", press(c, "C"));
        assertEquals("", ((TextView) c.findViewById(R.id.tvTempText)).getText().toString());
        // Deleting past the only digit leaves 0, not an empty display.
        assertEquals("0", press(c, "5DD"));
        assertNull(next(c));
    }

    @Test
    public void passwordOpensVault() {
        Calculator_Activity c = calc(false, false);
        // With needEqual off, the password alone opens the vault and the calculator finishes.
        press(c, "1234");
        assertEquals(MainActivity.class.getName(), next(c));
        assertTrue(c.isFinishing());

        c = calc(true, false);
        press(c, "1234");
        assertNull(next(c));
        // With needEqual on, the typed 1000+234 opens nothing until = evaluates it to 1234, which
        // then opens the vault.
        press(c, "C1000+234");
        assertNull(next(c));
        assertFalse(c.isFinishing());
        press(c, "=");
        assertEquals(MainActivity.class.getName(), next(c));
        assertTrue(c.isFinishing());
    }

    @Test
    public void passwordThenShakeOpensVault() {
        ShadowSensorManager sensors = shadowOf((SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accel);
        Calculator_Activity c = calc(false, true);
        press(c, "1234C1234"); // typed twice: one shake listener
        assertNull(next(c));
        // With shake on, the password only arms pass_shake and registers one accelerometer
        // listener.
        assertTrue(prefs.getBoolean("pass_shake", false));
        assertEquals(1, sensors.getListeners().size());
        // Timestamps are nanoseconds: 10,000,000 is 10 ms and 300,000,000 is 300 ms.
        long t = 0;
        for (int i = 0; i < 12; i++) { // a 10 ms jitter: throttled away
            float v = i % 2 == 0 ? 5 : -5;
            sensors.sendSensorEventToListeners(event(accel, v, v, v, t += 10_000_000L));
        }
        assertNull(next(c));
        for (int i = 0; i < 8; i++) { // Z alone is no shake
            sensors.sendSensorEventToListeners(event(accel, 0, 0, i % 2 == 0 ? -5 : 5, t += 300_000_000L));
        }
        assertNull(next(c));
        // Six alternating swings on all three axes, 300 ms apart, count as a shake: they open the
        // vault and clear pass_shake.
        for (int i = 0; i < 6; i++) {
            float v = i % 2 == 0 ? -5 : 5;
            sensors.sendSensorEventToListeners(event(accel, v, v, v, t += 300_000_000L));
        }
        assertEquals(MainActivity.class.getName(), next(c));
        assertFalse(prefs.getBoolean("pass_shake", true));
        // Pausing through destroying the activity must unregister its listener.
        controller.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    private static SensorEvent event(Sensor s, float x, float y, float z, long time) {
        return SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[]{x, y, z}).setTimestamp(time).build();
    }

    @Test
    public void reversedPasswordOpensAppLockList() {
        Calculator_Activity c = calc(true, false);
        // 4321 is mpass 1234 reversed; with needEqual on it waits for = before opening the
        // app-lock list.
        press(c, "4321");
        assertNull(next(c));
        press(c, "=");
        assertEquals(ListApplicationActivity.class.getName(), next(c));
        assertTrue(c.isFinishing());
    }

    @Test
    public void resetCodeOpensResetActivity() {
        Calculator_Activity c = calc(true, false);
        // The reset code followed by = opens the reset screen and finishes the calculator.
        press(c, "00112233=");
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(c.isFinishing());

        // The question and answer are seeded before the reset screen is built, since it shows the
        // question when set up.
        prefs.edit().putString("seq_question", "Pet?").putString("seq_answer", "Rex").commit();
        ResetActivity r = Robolectric.buildActivity(ResetActivity.class, i).setup().get();
        assertEquals("Pet?", ((TextView) r.findViewById(R.id.tvQuestion)).getText().toString());
        // Each row is answer, new password, repeat and expected toast. Both the wrong answer and
        // the mismatch leave mpass at 1234 and the screen open.
        String[][] refused = {{"Max", "9999", "9999", "Wrong answer"}, {"Rex", "9999", "9998", "Passwords do not match"}};
        for (String[] f : refused) {
            type(r, R.id.etAnswer, f[0]);
            type(r, R.id.etNewPass, f[1]);
            type(r, R.id.etRepeatPass, f[2]);
            click(r, R.id.btnReset);
            assertEquals(f[3], ShadowToast.getTextOfLatestToast());
            assertEquals("1234", prefs.getString("mpass", null));
            assertFalse(r.isFinishing());
        }
        // Only the repeat is corrected; the answer Rex and the new password 9999 remain from the
        // last refused row.
        type(r, R.id.etRepeatPass, "9999");
        click(r, R.id.btnReset);
        assertEquals("9999", prefs.getString("mpass", null));
        assertTrue(r.isFinishing());

        // With isFromReset, the same form writes password and leaves mpass unchanged.
        r = Robolectric.buildActivity(ResetActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResetActivity.class).putExtra("isFromReset", true)).setup().get();
        type(r, R.id.etAnswer, "Rex");
        type(r, R.id.etNewPass, "4321");
        type(r, R.id.etRepeatPass, "4321");
        click(r, R.id.btnReset);
        assertEquals("4321", prefs.getString("password", null));
        assertEquals("9999", prefs.getString("mpass", null));
    }

    @Test
    public void colourPickerFadesToChosenColour() {
        // Starting from black lets an in-between colour be told apart from both ends of the fade.
        prefs.edit().putInt("CalcColor", Color.BLACK).commit();
        Calculator_Activity c = calc(true, false);
        View panel = c.findViewById(R.id.rlAnswer);
        click(c, R.id.rlColor);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        GridView grid = (GridView) d.findViewById(R.id.grid);
        assertEquals(c.colors.length, grid.getAdapter().getCount());
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the fade can be watched
        grid.performItemClick(null, 3, 3);
        assertFalse(d.isShowing());
        assertEquals(c.colors[3], prefs.getInt("CalcColor", 0));
        boolean faded = false; // an in-between colour shows: the fade starts at the old colour
        // The loop samples three seconds in 100 ms steps, and the panel must end on the chosen
        // colour.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int now = ((ColorDrawable) panel.getBackground()).getColor();
            faded |= now != Color.BLACK && now != c.colors[3];
        }
        assertTrue(faded);
        assertEquals(c.colors[3], ((ColorDrawable) panel.getBackground()).getColor());
    }

    @Test
    public void defaultLockBackgroundWritten() throws Exception {
        prefs.edit().putBoolean("isFirstTime", false).commit();
        Calculator_Activity c = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
        File bg = new File(c.getFilesDir(), "lock_bg.jpg");
        // The file may appear only after setup returns. The loop polls up to 100 times, 50 ms
        // apart (five seconds), idling the looper each time, until the file has content.
        for (int i = 0; i < 100 && bg.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(bg.length() > 0);
    }
}
