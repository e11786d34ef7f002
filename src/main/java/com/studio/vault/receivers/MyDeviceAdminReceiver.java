package com.studio.vault.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import prefs.AppPrefs;

/**
 * The device admin that DeviceAdminManager asks for: while it is active the app cannot be
 * uninstalled, so its state is the "prevent uninstall" setting.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        AppPrefs.setPreventUninstall(context, true);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        AppPrefs.setPreventUninstall(context, false);
    }
}
