package com.valrelin.videolocker.applock;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.valrelin.videolocker.videolocker.AppHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The polling app lock: every 300 ms it asks which app is in front and opens the lock screen for a
 * chosen app that is not unlocked. The decision (check) and the broadcasts (Watcher) are shared
 * with WindowChangeDetectingService, which passes fromAccess = true and keeps its own state.
 */
public class MyAppLockService extends Service {

    static final long POLL_MS = 300;
    /** Store keys for the Wi-Fi and Bluetooth locks. */
    public static final String WIFI = "wifi";
    public static final String BLUETOOTH = "bluetooth";

    /** The package the lock screen was last opened for. */
    public static String currentPackage;
    /** Chosen packages that wait for an unlock; an unlock removes one. */
    public static Set<String> lockedPackages = new HashSet<String>();
    /** The packages chosen for locking (UninstallGuard's store); one set for both services. */
    public static Set<String> lockedApps = new HashSet<String>();
    /** Chosen packages already put into lockedPackages, so that a newly chosen one gets locked. */
    static Set<String> seenApps = new HashSet<String>();
    /** The app seen in front last time. */
    static String lastPackage;

    Handler handler;
    Watcher watcher;
    final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!WindowChangeDetectingService.running && AppHelper.isScreenInteractive((PowerManager) getSystemService(POWER_SERVICE)))
                check(AppHelper.getForegroundApp(MyAppLockService.this));
            handler.postDelayed(this, POLL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        reset(this, false);
        watcher = Watcher.register(this, false);
        handler = new Handler(Looper.getMainLooper());
        handler.post(poll);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        unregisterReceiver(watcher);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void check(String foreground) {
        check(this, foreground, false);
    }

    /** The installer package that uninstall protection locks (the name ApplockSettingActivity stores). */
    static String installerPackage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "com.google.android.packageinstaller" : "com.android.packageinstaller";
    }

    /** False while the lock is frozen or switched off. */
    static boolean isActive(SharedPreferences prefs) {
        return prefs.getBoolean("startApplock", true) && !prefs.getBoolean("isFrozen", false);
    }

    /** Re-reads the chosen packages from the store (plus the installer with uninstall protection). */
    static void reload(Context ctx) {
        lockedApps.clear();
        lockedApps.addAll(new UninstallGuard(ctx).getLockedApps());
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("uninstallProtection", false))
            lockedApps.add(installerPackage());
    }

    /** A fresh start of one service: every chosen app is locked again. */
    static void reset(Context ctx, boolean fromAccess) {
        if (fromAccess) {
            WindowChangeDetectingService.lockedPackages.clear();
            WindowChangeDetectingService.seenApps.clear();
            WindowChangeDetectingService.lastPackage = null;
            WindowChangeDetectingService.currentPackage = null;
        } else {
            lockedPackages.clear();
            seenApps.clear();
            lastPackage = null;
            currentPackage = null;
        }
        reload(ctx);
    }

    static void setLast(boolean fromAccess, String pkg) {
        if (fromAccess)
            WindowChangeDetectingService.lastPackage = pkg;
        else
            lastPackage = pkg;
    }

    /**
     * Decides for the app now in front and opens the lock screen when it is a chosen app that waits
     * for an unlock and has just come to the front. Returns true when a lock screen was started.
     */
    static boolean check(Context ctx, String foreground, boolean fromAccess) {
        if (foreground == null || foreground.length() == 0 || foreground.equals(ctx.getPackageName()))
            return false;
        Set<String> waiting = fromAccess ? WindowChangeDetectingService.lockedPackages : lockedPackages;
        Set<String> seen = fromAccess ? WindowChangeDetectingService.seenApps : seenApps;
        for (String p : lockedApps)
            if (seen.add(p))
                waiting.add(p);
        seen.retainAll(lockedApps);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (!isActive(prefs))
            return false;
        // Relock immediately: every chosen app that is not in front is locked again.
        if (prefs.getBoolean("immediately", true))
            for (String p : lockedApps)
                if (!p.equals(foreground))
                    waiting.add(p);
        String last = fromAccess ? WindowChangeDetectingService.lastPackage : lastPackage;
        setLast(fromAccess, foreground);
        if (foreground.equals(last) || !lockedApps.contains(foreground) || !waiting.contains(foreground))
            return false;
        if (fromAccess)
            WindowChangeDetectingService.currentPackage = foreground;
        else
            currentPackage = foreground;
        startLockScreen(ctx, foreground, fromAccess, null);
        return true;
    }

    /** Opens the PIN screen, or the pattern screen when "isPattern"; radioExtra is "wifiLock"/"btLock" or null. */
    static void startLockScreen(Context ctx, String packName, boolean fromAccess, String radioExtra) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Intent i = prefs.getBoolean("isPattern", false)
                ? new Intent(LockPatternActivity.COMPARE_PATTERN_ACTION, null, ctx, LockPatternActivity.class)
                : new Intent(ctx, AppLockActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("isFromLock", true);
        i.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        if (packName != null)
            i.putExtra("packName", packName);
        if (fromAccess)
            i.putExtra("fromAccess", true);
        if (radioExtra != null)
            i.putExtra(radioExtra, true);
        ctx.startActivity(i);
    }

    /**
     * The broadcasts of one lock service: screen off/on (relock), "<package>.removeapp" (pattern
     * unlock), settings changed (re-read), a new package (instaLock), Wi-Fi and Bluetooth switched on.
     */
    static class Watcher extends BroadcastReceiver {
        final boolean fromAccess;
        /** Per radio (0 Wi-Fi, 1 Bluetooth): let on by an unlock / switched off by us. */
        final boolean[] open = new boolean[2];
        final boolean[] waiting = new boolean[2];

        Watcher(boolean fromAccess) {
            this.fromAccess = fromAccess;
        }

        static Watcher register(Context ctx, boolean fromAccess) {
            Watcher w = new Watcher(fromAccess);
            IntentFilter f = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            f.addAction(Intent.ACTION_SCREEN_ON);
            f.addAction(ctx.getPackageName() + ".removeapp");
            f.addAction(AppHelper.settingsChangedAction);
            f.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            f.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            added.addDataScheme("package");
            for (IntentFilter filter : new IntentFilter[]{f, added}) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ctx.registerReceiver(w, filter, Context.RECEIVER_NOT_EXPORTED);
                else
                    ctx.registerReceiver(w, filter);
            }
            return w;
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            Set<String> waitingApps = fromAccess ? WindowChangeDetectingService.lockedPackages : lockedPackages;
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                waitingApps.addAll(lockedApps);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // The app left in front counts as coming to the front again.
                String last = fromAccess ? WindowChangeDetectingService.lastPackage : lastPackage;
                setLast(fromAccess, null);
                check(c, last, fromAccess);
            } else if ((c.getPackageName() + ".removeapp").equals(action)) {
                waitingApps.remove(intent.getStringExtra("packName"));
            } else if (AppHelper.settingsChangedAction.equals(action)) {
                reload(c);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && intent.getData() != null
                        && PreferenceManager.getDefaultSharedPreferences(c).getBoolean("instaLock", false)) {
                    String pkg = intent.getData().getSchemeSpecificPart();
                    new UninstallGuard(c).setLockState(pkg, 1);
                    lockedApps.add(pkg);
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED)
                    radio(c, 0, state == WifiManager.WIFI_STATE_ENABLED);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)
                    radio(c, 1, state == BluetoothAdapter.STATE_ON);
            }
        }

        /**
         * A locked radio switched on is switched off again, marked "wifiDisabled"/"btDisabled" and
         * the lock screen opened. The lock screen clears the mark and switches it on when unlocked;
         * it then stays open until it is switched off.
         */
        void radio(Context c, int r, boolean on) {
            if (!fromAccess && WindowChangeDetectingService.running)
                return;
            if (isInitialStickyBroadcast()) {
                open[r] = on;
                return;
            }
            if (!on) {
                if (!waiting[r])
                    open[r] = false;
                return;
            }
            String mark = r == 0 ? "wifiDisabled" : "btDisabled";
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            if (waiting[r] && !prefs.getBoolean(mark, false)) {
                waiting[r] = false;
                open[r] = true;
                return;
            }
            if (open[r] || !lockedApps.contains(r == 0 ? WIFI : BLUETOOTH) || !isActive(prefs))
                return;
            waiting[r] = true;
            prefs.edit().putBoolean(mark, true).commit();
            try {
                if (r == 0)
                    ((WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
                else
                    BluetoothAdapter.getDefaultAdapter().disable();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startLockScreen(c, null, fromAccess, r == 0 ? "wifiLock" : "btLock");
        }
    }
}
