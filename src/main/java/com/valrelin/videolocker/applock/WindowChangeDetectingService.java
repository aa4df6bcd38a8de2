package com.valrelin.videolocker.applock;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * The app lock through accessibility: an Activity window coming to the front is judged by
 * MyAppLockService.check (with fromAccess = true), so its lock screens get "fromAccess".
 */
public class WindowChangeDetectingService extends AccessibilityService {

    public static String currentPackage;
    public static Set<String> lockedPackages = new HashSet<String>();
    /** The same set as MyAppLockService.lockedApps. */
    public static Set<String> lockedApps = MyAppLockService.lockedApps;
    static Set<String> seenApps = new HashSet<String>();
    static String lastPackage;
    /** True while this service runs; the polling service then stands aside. */
    static boolean running;

    MyAppLockService.Watcher watcher;

    @Override
    public void onCreate() {
        super.onCreate();
        MyAppLockService.reset(this, true);
        watcher = MyAppLockService.Watcher.register(this, true);
        running = true;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null || event.getClassName() == null)
            return;
        String pkg = event.getPackageName().toString();
        try {
            // Only Activities count: dialogs, keyboards and system panels do not change the app in front.
            getPackageManager().getActivityInfo(new ComponentName(pkg, event.getClassName().toString()), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        MyAppLockService.check(this, pkg, true);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        running = false;
        if (watcher != null)
            unregisterReceiver(watcher);
        super.onDestroy();
    }
}
