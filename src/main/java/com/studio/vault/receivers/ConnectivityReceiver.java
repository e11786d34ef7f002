/*
 * Relaunches the app-check service on a received broadcast if protection is enabled and the
 * service is not running; the intent's contents are never read.
 */
package com.studio.vault.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.studio.vault.services.AppCheckService;

import prefs.AppPrefs;

import common.CollectionUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPrefs.isProtectionEnabled(context)) {
            // Without this check, every broadcast would issue a fresh launch even while the
            // service runs.
            if (!CollectionUtils.isServiceRunning(context, AppCheckService.class)) {
                AppCheckService.launchService(context);
            }
        }
    }
}
