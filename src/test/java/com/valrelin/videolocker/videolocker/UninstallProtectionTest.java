/*
 * Drives UninstallProtectionActivity through one Robolectric run of the uninstall-protection
 * switch. A tap on the start row must ask for device admin for MyAdmin. A refusal must undo both
 * the switch and the stored "uninstall" flag, while an acceptance must keep both. A fresh activity
 * must restore the switch from preferences without asking again, and switching off must clear the
 * flag and the active admin. Every stage shares the default SharedPreferences and starts from the
 * state the previous stage left, so the order of steps matters.
 */
package com.valrelin.videolocker.videolocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import com.valrelin.videolocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The uninstall-protection toggle asks for device admin (MyAdmin) and keeps `uninstall`. */
@RunWith(RobolectricTestRunner.class)
public class UninstallProtectionTest {

    @Test
    public void toggleRequestsAndRemovesDeviceAdmin() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        UninstallProtectionActivity a = Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get();
        ToggleButton toggle = (ToggleButton) a.findViewById(R.id.uninstall_toggle);
        ComponentName admin = new ComponentName(a, MyAdmin.class);
        assertFalse(toggle.isChecked());

        a.findViewById(R.id.rlstart).performClick(); // on, the user refuses
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, req.intent.getAction());
        assertEquals(admin, req.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(1, req.requestCode);
        // The flag is already true before any answer arrives, so a refusal has to reset it
        // actively rather than just leave it unset.
        assertTrue(prefs.getBoolean("uninstall", false));
        // receiveResult matches the intent to its recorded start, so the activity gets request
        // code 1 with RESULT_CANCELED.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Without permission Protection will not work", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertFalse(prefs.getBoolean("uninstall", true));

        a.findViewById(R.id.rlstart).performClick(); // on, the user accepts
        req = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertTrue(toggle.isChecked());
        assertTrue(prefs.getBoolean("uninstall", false));

        a = Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get(); // state kept, no new request
        toggle = (ToggleButton) a.findViewById(R.id.uninstall_toggle);
        assertTrue(toggle.isChecked());
        // A null here shows that restoring the checked state from preferences does not start the
        // admin request again.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        DevicePolicyManager dpm = (DevicePolicyManager) a.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Robolectric's DevicePolicyManager does not activate an admin when the request is merely
        // started, so the grant is made here. Without it, the isAdminActive check below would pass
        // even if switching off removed nothing.
        shadowOf(dpm).setActiveAdmin(admin); // granted by the system screen
        toggle.performClick(); // off
        assertFalse(prefs.getBoolean("uninstall", true));
        assertFalse(dpm.isAdminActive(admin));
    }
}
