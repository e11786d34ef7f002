/*
 * Acts as a pass-through screen: when started or re-delivered with the
 * "action_open_private_notification" extra, it closes all open activities, launches
 * PrivateNotificationOutsideActivity in a fresh task carrying that extra, and on older platforms
 * collapses the notification shade. It finishes itself in every case, so it never stays visible.
 */
package com.studio.vault.ui.private_notification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ActivityUtils;

public class NotificationDeliverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("action_open_private_notification")) {
            // Clearing the existing stack first lets the list open by itself rather than on top of
            // other screens.
            ActivityUtils.finishAllActivities();
            // clean extra
            intent.removeExtra("action_open_private_notification");

            Intent privateNotificationIntent = new Intent(this, PrivateNotificationOutsideActivity.class);
            // NEW_TASK together with CLEAR_TASK makes the list screen the root of a new task and
            // drops anything already in that task.
            privateNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            privateNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            privateNotificationIntent.putExtra("action_open_private_notification", true);
            startActivity(privateNotificationIntent);

            //Close notification shade
            try {
                // The close-dialogs broadcast is sent only below Android 12 (S); any exception it
                // raises is printed and ignored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    Intent closeShadeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(closeShadeIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This also runs when the extra is missing, so a plain launch just closes.
        finish();
    }
}
