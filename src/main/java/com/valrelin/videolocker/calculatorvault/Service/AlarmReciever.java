package com.valrelin.videolocker.calculatorvault.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.valrelin.videolocker.applock.MyAppLockService;
import com.valrelin.videolocker.videolocker.AppHelper;

/**
 * The end of an app-lock freeze: does what "enable now" in ApplockSettingActivity does.
 */
public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("startApplock", true)
                .putBoolean("isFrozen", false)
                .commit();
        if (!AppHelper.isAccessibilityEnabled(context)) {
            try {
                context.startService(new Intent(context, MyAppLockService.class));
            } catch (IllegalStateException e) {
                // Not allowed from the background; the app-lock list starts it again.
                e.printStackTrace();
            }
            context.sendBroadcast(new Intent(AppHelper.serviceStartedAction));
        }
    }
}
