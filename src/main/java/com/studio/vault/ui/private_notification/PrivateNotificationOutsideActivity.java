/*
 * Reuses the list screen for launches from the notification path. When the create or new intent
 * carries "action_open_private_notification", it finishes every other activity, then strips the
 * extra so a redelivery of the same intent does not repeat this. Lifecycle callbacks log the
 * instance hash.
 */
package com.studio.vault.ui.private_notification;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;

import utils.Logger;

public class PrivateNotificationOutsideActivity extends PrivateNotificationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("PrivateNotificationOutsideActivity\nonCreate - " + this.hashCode());
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("action_open_private_notification")) {
            // Runs after super.onCreate, so the list is already set up and loading.
            ActivityUtils.finishOtherActivities(PrivateNotificationOutsideActivity.class);
            getIntent().removeExtra("action_open_private_notification");
        }
    }

    @Override
    protected void onDestroy() {
        Logger.log("PrivateNotificationOutsideActivity\nonDestroy - " + this.hashCode());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("PrivateNotificationOutsideActivity\nonNewIntent - " + this.hashCode());
        if (intent.hasExtra("action_open_private_notification")) {
            // Same handling as in onCreate, for an intent delivered to the existing instance.
            ActivityUtils.finishOtherActivities(PrivateNotificationOutsideActivity.class);
            intent.removeExtra("action_open_private_notification");
        }
    }
}
