/*
 * Robolectric tests that drive the app-lock settings screen by clicking its rows and the views in
 * the dialogs those rows open. After each click they check the default shared preferences, the
 * activities and services started, toasts, alarms and broadcasts. JUnit makes a new instance for
 * each test, so the field initialisers build a fresh, fully set-up screen every time. Within one
 * test, the preferences written by a click are what the next assertion reads. clickInDialog only
 * reaches the dialog shown by the click just before it.
 */
package com.valrelin.videolocker.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.videolocker.AppHelper;
import com.valrelin.videolocker.videolocker.AppIntruderActivity;
import com.valrelin.videolocker.videolocker.AppLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** The rows of the app-lock settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ApplockSettingActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * setup() takes the activity through create, start and resume, so its views exist before any
     * row is clicked.
     */
    ApplockSettingActivity a = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
    ShadowActivity sa = shadowOf(a);

    void click(int id) {
        a.findViewById(id).performClick();
    }

    void clickInDialog(int id) {
        // getLatestDialog is the last dialog shown, so the preceding click must be the one that
        // opened it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void lockTypeAndPasscodeChanges() {
        // A fresh screen already uses the passcode type, so choosing passcode again only shows a
        // toast and starts nothing.
        assertEquals("Passcode", text(R.id.textView6));
        click(R.id.rl_LockType);
        clickInDialog(R.id.tvpasscode);
        assertEquals("Passcode Already set", ShadowToast.getTextOfLatestToast());
        click(R.id.rl_LockType);
        clickInDialog(R.id.tvpattern);
        // Choosing pattern starts the pattern screen for a result; the settings screen matches
        // this request code and create action when the result returns.
        ShadowActivity.IntentForResult create = sa.getNextStartedActivityForResult();
        assertEquals(654, create.requestCode);
        assertEquals(LockPatternActivity.CREATE_PATTERN_ACTION, create.intent.getAction());
        // The pattern screen is never run here: feeding RESULT_OK back runs the settings screen's
        // result handling, which sets isPattern and the label.
        sa.receiveResult(create.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("isPattern", false));
        assertEquals("Pattern", text(R.id.textView6));

        click(R.id.rl_LockType);
        clickInDialog(R.id.tvpasscode);
        // With a pattern in use, choosing passcode no longer toasts but opens the PIN screen for a
        // result.
        ShadowActivity.IntentForResult set = sa.getNextStartedActivityForResult();
        assertEquals(987, set.requestCode);
        SetAppPwdActivity pwd = Robolectric.buildActivity(SetAppPwdActivity.class, set.intent).setup().get();
        // Two digits are refused with the four-digit toast. A first four-digit entry is kept and
        // the second must match it, so 1234 then 1235 is refused. After that the pair 4321, 4321
        // is what gets stored.
        enter(pwd, "12");
        assertEquals(app.getString(R.string.al_enter_four_digits), ShadowToast.getTextOfLatestToast());
        enter(pwd, "1234");
        enter(pwd, "1235");
        assertEquals(app.getString(R.string.al_passcodes_differ), ShadowToast.getTextOfLatestToast());
        enter(pwd, "4321");
        enter(pwd, "4321");
        assertEquals("4321", prefs.getString("password", null));
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        assertTrue(pwd.isFinishing());
        // The PIN screen's result is handed back by hand; only then does isPattern turn false and
        // the passcode block show.
        sa.receiveResult(set.intent, Activity.RESULT_OK, null);
        assertFalse(prefs.getBoolean("isPattern", true));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llPasscode).getVisibility());

        // Change password opens a screen flagged isFromReset; cancelling it gives this exact
        // toast, trailing space included.
        click(R.id.rl_changePassword);
        ShadowActivity.IntentForResult change = sa.getNextStartedActivityForResult();
        assertEquals(121, change.requestCode);
        assertTrue(change.intent.getBooleanExtra("isFromReset", false));
        sa.receiveResult(change.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Password did not changed ", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types one entry into the PIN field and presses OK, which is one step of the set-then-confirm
     * flow.
     */
    void enter(SetAppPwdActivity pwd, String pin) {
        ((EditText) pwd.findViewById(R.id.etPin)).setText(pin);
        pwd.findViewById(R.id.btnPinOk).performClick();
    }

    @Test
    public void colourHintFreezeAndRelock() {
        click(R.id.rlbackground);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid)).performItemClick(null, 3, 3);
        assertEquals(a.lockColors[3], prefs.getInt("clr", 0));
        assertTrue(prefs.getBoolean("clr1", false));

        click(R.id.rlHint);
        Dialog hint = ShadowDialog.getLatestDialog();
        clickInDialog(R.id.li);
        assertFalse(hint.isShowing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // now is read before the click, so the trigger time can be compared with now plus 3 ×
        // 3,600,000 = 10,800,000 ms, within a one-minute tolerance.
        long now = System.currentTimeMillis();
        // Option lv3 freezes the lock: it schedules the alarm, sets isFrozen, clears startApplock,
        // shows the end time and sends settingsChangedAction.
        click(R.id.rlFreeze);
        clickInDialog(R.id.lv3);
        assertEquals(now + 3 * 3600000L, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 60000);
        assertTrue(prefs.getBoolean("isFrozen", false));
        assertFalse(prefs.getBoolean("startApplock", true));
        assertTrue(text(R.id.tvFreezeTime).startsWith("Disabled until "));
        assertEquals(AppHelper.settingsChangedAction, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Option lv1 ends the freeze: it cancels the alarm, flips both flags back and starts the
        // polling service again.
        click(R.id.rlFreeze);
        clickInDialog(R.id.lv1);
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Choosing tvturn in the relock dialog clears immediately and relabels the row.
        click(R.id.rlRelock);
        clickInDialog(R.id.tvturn);
        assertFalse(prefs.getBoolean("immediately", true));
        assertEquals("After screen turns off", text(R.id.tvImmediately));
    }

    @Test
    public void toggleRows() {
        // The installer package is what the uninstall-protection row locks, both in the stored
        // guard and in the service's in-memory list.
        String installer = "com.google.android.packageinstaller";
        click(R.id.rlUninstallProtection);
        assertTrue(prefs.getBoolean("uninstallProtection", false));
        assertTrue(new UninstallGuard(app).isLocked(installer));
        assertTrue(MyAppLockService.lockedApps.contains(installer));
        click(R.id.rlUninstallProtection);
        assertFalse(new UninstallGuard(app).isLocked(installer));
        assertFalse(MyAppLockService.lockedApps.contains(installer));

        // Each of these four rows is clicked once; sound ends false and the other three end true.
        for (int row : new int[]{R.id.rlLockNew, R.id.rlSound, R.id.rlVib, R.id.rl_stealth}) click(row);
        assertTrue(prefs.getBoolean("instaLock", false));
        assertFalse(prefs.getBoolean("sound_flag_app", true));
        assertTrue(prefs.getBoolean("vib_flag_app", false));
        assertTrue(prefs.getBoolean("stealthMode", false));
    }

    @Test
    public void screensAndLinks() {
        click(R.id.rl_fakecover);
        Intent cover = sa.getNextStartedActivity();
        // Opening the fake-cover screen hides the new-feature marker on its row.
        assertEquals(View.GONE, a.findViewById(R.id.tvNewFakeCover).getVisibility());
        // The cover screen is built from the started intent; clicking its cover row sets
        // isFakeCover.
        Robolectric.buildActivity(CoverActivity.class, cover).setup().get().findViewById(R.id.rlCover).performClick();
        assertTrue(prefs.getBoolean("isFakeCover", false));

        click(R.id.rl_lock_themes);
        assertEquals(BackGroundsActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        click(R.id.rl_intruder);
        assertEquals(AppIntruderActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        click(R.id.rlAccess);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, sa.getNextStartedActivity().getAction());
        click(R.id.rl_rateApp);
        // The rate row opens the store link as the intent's data, and the share text ends with
        // that same link.
        assertEquals(AppLinks.storeUrl, sa.getNextStartedActivity().getDataString());
        click(R.id.rl_shareApp);
        Intent share = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppLinks.storeUrl));
    }
}
