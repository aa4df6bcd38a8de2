/*
 * Robolectric test of the app-lock list. installApp registers a fake launchable app with the
 * shadow package manager. The test then opens ListApplicationActivity and checks the service
 * start, the row order and label, the lock toggle with and without a stored PIN, and the settings
 * button.
 */
package com.valrelin.videolocker.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelin.videolocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** The app-lock list. */
@RunWith(RobolectricTestRunner.class)
public class AppLockListTest {
    /**
     * Package of the fake app; it must differ from this app's own package, which the list leaves
     * out.
     */
    static final String PKG = "com.example.notes";

    /** Installs a launchable app PKG with the activity PKG.Main labelled "Notes". */
    static void installApp(Context c) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        pi.applicationInfo.nonLocalizedLabel = "Notes";
        ShadowPackageManager spm = shadowOf(c.getPackageManager());
        spm.installPackage(pi);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        // The activity with a MAIN/LAUNCHER filter is what makes the package show up in launcher
        // queries, not the package entry alone.
        spm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, f);
    }

    @Before
    public void setUp() {
        // lockedApps is static and outlives a test, so it is emptied first.
        MyAppLockService.lockedApps.clear();
    }

    @Test
    public void listsAppsKeepsTheChoiceAndAsksForAPinFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        installApp(app);
        ListApplicationActivity a = Robolectric.setupActivity(ListApplicationActivity.class);
        ShadowActivity sa = shadowOf(a);
        // Opening the list starts MyAppLockService.
        assertEquals(MyAppLockService.class.getName(), sa.getNextStartedService().getComponent().getClassName());

        ListView list = (ListView) a.findViewById(R.id.lvApps);
        int pos = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String p = ((ListApplicationActivity.AppRow) list.getItemAtPosition(i)).packageName;
            assertNotEquals("this app is not listed", app.getPackageName(), p);
            if (PKG.equals(p))
                pos = i;
        }
        // Row 0 is the MyAppLockService.WIFI entry, and the installed app is expected at index 2
        // or later.
        assertEquals(MyAppLockService.WIFI, ((ListApplicationActivity.AppRow) list.getItemAtPosition(0)).packageName);
        assertTrue("the installed app is listed", pos >= 2);
        // getView builds a fresh row for pos, so its label and toggle reflect the current state.
        assertEquals("Notes", ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.tvLockAppName)).getText().toString());

        // No PIN yet: the toggle asks for one; cancelled locks nothing, set locks the app.
        UninstallGuard guard = new UninstallGuard(app);
        // The first pass cancels the PIN setup and the second stores a PIN and returns RESULT_OK;
        // neither starts with a stored PIN, so both clicks ask for one.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            list.getAdapter().getView(pos, null, list).findViewById(R.id.tbLockApp).performClick();
            ShadowActivity.IntentForResult asked = sa.getNextStartedActivityForResult();
            assertEquals(SetAppPwdActivity.class.getName(), asked.intent.getComponent().getClassName());
            // Nothing is locked while the PIN screen is open.
            assertFalse(guard.isLocked(PKG));
            if (result == Activity.RESULT_OK)
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", "1234").commit();
            sa.receiveResult(asked.intent, result, null);
        }
        // Empties the started-activity queue so the later assertNull sees only new starts.
        sa.clearNextStartedActivities();
        // After the OK pass, the app is locked both in the UninstallGuard record and in the
        // service's set.
        assertTrue(guard.isLocked(PKG));
        assertTrue(MyAppLockService.lockedApps.contains(PKG));

        // With a PIN the toggle releases and locks at once.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.tbLockApp).performClick();
        // With a PIN stored, the first click unlocks at once.
        assertFalse(guard.isLocked(PKG));
        assertFalse(MyAppLockService.lockedApps.contains(PKG));
        list.getAdapter().getView(pos, null, list).findViewById(R.id.tbLockApp).performClick();
        assertTrue(guard.isLocked(PKG));
        // Neither toggle click started an activity.
        assertNull(sa.getNextStartedActivity());

        a.findViewById(R.id.btnLockSettings).performClick();
        // The settings button opens ApplockSettingActivity.
        assertEquals(ApplockSettingActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }
}
