package com.studio.vault.services.vault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Target of the Cancel button in the lock, unlock and delete progress notifications. A
 * notification can only fire a global broadcast, while the services listen on
 * LocalBroadcastManager, so the action (CANCEL_LOCK_MEDIA, CANCEL_UNLOCK_MEDIA or
 * CANCEL_DELETE_MEDIA) is handed on as a local broadcast.
 */
public class CancelTaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent.getAction()));
    }
}
