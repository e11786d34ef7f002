/*
 * Handles package broadcasts: it relaunches the app-check service when protection is on, then, if
 * new-app locking is enabled, prompts to lock an added package or removes an uninstalled one from
 * the locked list.
 */
package com.studio.vault.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.studio.vault.services.AppCheckService;
import com.studio.vault.services.AskLockNewAppService;

import prefs.AppPrefs;

public class NewAppInstalledReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPrefs.isProtectionEnabled(context)) {
            AppCheckService.launchService(context);
        }
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (AppPrefs.isNewAppLockEnabled(context)) {

                String action = intent.getAction();
                // ACTION_PACKAGE_REPLACED passes through, but an added or removed broadcast
                // flagged EXTRA_REPLACING is dropped, so an update neither prompts nor unlocks.
                if (!TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)
                        && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // Ignore add/remove broadcasts that belong to an update
                    return;
                }

                if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
                    String pkgName = intent.getDataString();
                    // A data string such as package:com.example.app splits on the colon, so the
                    // last piece is the bare package name.
                    String[] pkgArray = pkgName.split(":");
                    String packageName = pkgArray[pkgArray.length - 1];
                    // No prompt is started while isAskingNewApp reports true.
                    if (AppPrefs.isProtectionEnabled(context) && !AppPrefs.isAskingNewApp(context)) {
                        AskLockNewAppService.start(context, packageName);
                    }
                }
                if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)) {
                    String pkgName = intent.getDataString();
                    String[] pkgArray = pkgName.split(":");
                    String packageName = pkgArray[pkgArray.length - 1];
                    // Removing the package keeps the locked list from holding packages that are no
                    // longer installed.
                    AppPrefs.removeLockedPackage(context, packageName);
                }
            }
        }
    }
}
