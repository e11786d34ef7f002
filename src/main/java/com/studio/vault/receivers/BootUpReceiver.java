/*
 * Starts the app-check service on any received broadcast when protection is enabled in AppPrefs.
 */
package com.studio.vault.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.studio.vault.services.AppCheckService;

import prefs.AppPrefs;

public class BootUpReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the alarm and connectivity receivers, this makes no running-service check:
        // launchService is called whenever protection is on.
        if (AppPrefs.isProtectionEnabled(context)) {
            AppCheckService.launchService(context);
        }
    }
}
