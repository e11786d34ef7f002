/*
 * Relaunches the app-check service on each received broadcast, but only while protection is
 * enabled.
 */
package com.studio.vault.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.studio.vault.services.AppCheckService;

import prefs.AppPrefs;

import common.CollectionUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPrefs.isProtectionEnabled(context)) {
            // Checking the running state first avoids a redundant launch when the service is
            // already alive.
            if (!CollectionUtils.isServiceRunning(context, AppCheckService.class)) {
                AppCheckService.launchService(context);
            }
        }
    }
}
