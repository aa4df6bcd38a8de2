package com.valrelin.videolocker.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.valrelin.videolocker.calculatorvault.Service.AlarmReciever;
import com.valrelin.videolocker.videolocker.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The lock services. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    static final String LOCKED = AppLockListTest.PKG, OTHER = "com.example.other";
    Application app;
    SharedPreferences prefs;
    ServiceController<MyAppLockService> poller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("password", "1234").putBoolean("immediately", false).commit();
        MyAppLockService.lockedApps.clear();
        WindowChangeDetectingService.running = false;
        new UninstallGuard(app).setLockState(LOCKED, 1);
    }

    @After
    public void tearDown() {
        if (poller != null)
            poller.destroy();
    }

    void startPoller() {
        poller = Robolectric.buildService(MyAppLockService.class).create();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Brings pkg to the front, lets the service poll and returns the lock screen it opened, or null.
     * The app reads the real clock while the looper's time is fake: the event is dated 1 ms back so
     * that a poll within the same millisecond (query end is exclusive) sees it.
     */
    Intent front(String pkg) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyAppLockService.POLL_MS + 50));
        return shadowOf(app).getNextStartedActivity();
    }

    static void assertLock(Intent i, Class<?> screen, String packName) {
        assertNotNull("lock screen opened", i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isFromLock", false));
        assertEquals(packName, i.getStringExtra("packName"));
    }

    @Test
    public void lockedAppIsLockedUntilUnlocked() {
        startPoller();
        assertNull("unlisted app", front(OTHER));
        assertLock(front(LOCKED), AppLockActivity.class, LOCKED);

        // The pattern screen's unlock broadcast releases it (no relock while "immediately" is off) ...
        app.sendBroadcast(new Intent(app.getPackageName() + ".removeapp").putExtra("packName", LOCKED));
        assertNull(front(OTHER));
        assertNull("unlocked app", front(LOCKED));
        // ... until the screen goes off; then the pattern screen compares.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        prefs.edit().putBoolean("isPattern", true).commit();
        assertNull(front(OTHER));
        Intent i = front(LOCKED);
        assertLock(i, LockPatternActivity.class, LOCKED);
        assertEquals(LockPatternActivity.COMPARE_PATTERN_ACTION, i.getAction());

        // The PIN screen's unlock removes it from lockedPackages; "immediately" relocks on leaving.
        MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
        prefs.edit().putBoolean("immediately", true).commit();
        assertNull(front(OTHER));
        assertLock(front(LOCKED), LockPatternActivity.class, LOCKED);
    }

    @Test
    public void freezeSettingsAndNewApps() {
        prefs.edit().putBoolean("startApplock", false).putBoolean("isFrozen", true).commit();
        startPoller();
        assertNull("frozen", front(LOCKED));
        assertNull(front(OTHER));

        // The alarm ends the freeze and starts the polling service (the accessibility one runs by itself).
        new AlarmReciever().onReceive(app, new Intent());
        assertTrue(prefs.getBoolean("startApplock", false));
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertLock(front(LOCKED), AppLockActivity.class, LOCKED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, WindowChangeDetectingService.class).flattenToString());
        new AlarmReciever().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());

        // A changed store is re-read on settingsChangedAction.
        new UninstallGuard(app).setLockState(OTHER, 1);
        app.sendBroadcast(new Intent(AppHelper.settingsChangedAction));
        assertLock(front(OTHER), AppLockActivity.class, OTHER);

        // A newly installed app is locked only with "instaLock".
        for (boolean insta : new boolean[]{false, true}) {
            prefs.edit().putBoolean("instaLock", insta).commit();
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
            idle();
            assertEquals(insta, new UninstallGuard(app).isLocked("com.example.new"));
            assertEquals(insta, MyAppLockService.lockedApps.contains("com.example.new"));
        }
    }

    @Test
    public void accessibilityWindowEventsLockWithFromAccess() throws Exception {
        AppLockListTest.installApp(app);
        ServiceController<WindowChangeDetectingService> access =
                Robolectric.buildService(WindowChangeDetectingService.class).create();
        startPoller();
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(LOCKED);
        e.setClassName("android.app.Dialog");
        access.get().onAccessibilityEvent(e);
        assertNull("not an Activity window", shadowOf(app).getNextStartedActivity());
        e.setClassName(LOCKED + ".Main");
        access.get().onAccessibilityEvent(e);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertLock(i, AppLockActivity.class, LOCKED);
        assertTrue(i.getBooleanExtra("fromAccess", false));
        assertEquals(LOCKED, WindowChangeDetectingService.currentPackage);
        // The polling service stands aside while the accessibility service runs.
        assertNull(front(LOCKED));
        access.destroy();
    }

    /** Wi-Fi switched on or off, with the broadcast the system sends. */
    void switchWifi(WifiManager wifi, boolean on) {
        wifi.setWifiEnabled(on);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        idle();
    }

    @Test
    public void lockedWifiSwitchedOnIsSwitchedOffAndLocked() {
        new UninstallGuard(app).setLockState(MyAppLockService.WIFI, 1);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        startPoller();
        for (int round = 0; round < 2; round++) {
            switchWifi(wifi, true);
            assertFalse(wifi.isWifiEnabled());
            assertTrue(prefs.getBoolean("wifiDisabled", false));
            Intent i = shadowOf(app).getNextStartedActivity();
            assertLock(i, AppLockActivity.class, null);
            assertTrue(i.getBooleanExtra("wifiLock", false));

            // The lock screen's unlock clears the mark and switches Wi-Fi on: it stays on until switched off.
            prefs.edit().putBoolean("wifiDisabled", false).commit();
            switchWifi(wifi, true);
            assertTrue(wifi.isWifiEnabled());
            switchWifi(wifi, false);
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
