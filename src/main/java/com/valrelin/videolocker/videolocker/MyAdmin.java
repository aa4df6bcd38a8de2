package com.valrelin.videolocker.videolocker;

import android.app.admin.DeviceAdminReceiver;

/** Device admin receiver, enabled by UninstallProtectionActivity. */
public class MyAdmin extends DeviceAdminReceiver {
}
