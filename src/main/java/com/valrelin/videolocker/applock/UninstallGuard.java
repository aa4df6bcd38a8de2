package com.valrelin.videolocker.applock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The store of the packages chosen for the app lock (also the package installer for uninstall
 * protection and the "wifi"/"bluetooth" keys). A package is locked when its state is 1.
 */
public class UninstallGuard {

    private final SharedPreferences store;

    public UninstallGuard(Context context) {
        store = context.getSharedPreferences("lockedApps", Context.MODE_PRIVATE);
    }

    /** 1 locks the package, 0 releases it. */
    public void setLockState(String packageName, int state) {
        if (state == 1)
            store.edit().putInt(packageName, 1).commit();
        else
            store.edit().remove(packageName).commit();
    }

    public boolean isLocked(String packageName) {
        return store.getInt(packageName, 0) == 1;
    }

    public Set<String> getLockedApps() {
        Set<String> apps = new HashSet<String>();
        for (Map.Entry<String, ?> e : store.getAll().entrySet())
            if (Integer.valueOf(1).equals(e.getValue()))
                apps.add(e.getKey());
        return apps;
    }
}
