package com.studio.vault.ui.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.storevn.applock.R;
import com.studio.vault.services.LockViewService;

import ads.AdHelper;
import app.listeners.LifecycleListener;
import app.util2.AppUtil;
import prefs.AppPrefs;
import utils.Logger;

/**
 * Hosts the lock screen for another app, started by LockViewService over the app being locked.
 * While it is showing (action_lock_activity_showing) the service drops its overlay; when it stops
 * (action_lock_activity_stopped) the service checks again; it finishes once the service is gone
 * (action_lock_view_finished). A correct PIN, pattern or finger unlocks the app and stops the
 * service.
 */
public class LockAppActivity extends AppCompatActivity implements LifecycleListener {

    private LockView lockView;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals("action_lock_view_finished", intent.getAction())) {
                finish();
            }
        }
    };

    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, LockAppActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockView = new LockView(this);
        setContentView(lockView);
        lockView.setAuthListener(this);
        lockView.setupView(getLockedAppIcon());
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("action_lock_view_finished"));
    }

    /** The icon of the app being locked; recents and unknown packages get the app's own icons. */
    private Drawable getLockedAppIcon() {
        String packageName = AppPrefs.getLockedPackage(this);
        if (TextUtils.equals(packageName, "com.android.systemui.recent")) {
            return ContextCompat.getDrawable(this, R.drawable.ic_recent_app);
        }
        Drawable icon = TextUtils.isEmpty(packageName) ? null : AppUtils.getAppIcon(packageName);
        return icon != null ? icon : ContextCompat.getDrawable(this, R.drawable.default_app_icon);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendLocalBroadcast("action_lock_activity_showing");
    }

    @Override
    protected void onResume() {
        super.onResume();
        lockView.startFingerprintAuth();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lockView.stopFingerprintAuth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sendLocalBroadcast("action_lock_activity_stopped");
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        lockView.stopFingerprintAuth();
        super.onDestroy();
    }

    /** Back never reveals the locked app: it goes to the home screen. */
    @SuppressWarnings("MissingSuperCall")
    @Override
    public void onBackPressed() {
        AppUtil.goToHomeScreen(this);
    }

    private void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    @Override
    public void onAuthFailed() {
        VibrateUtils.vibrate(500);
        ToastUtils.showLong(getString(R.string.msg_wrong_password));
        lockView.onIncorrectPassword();
    }

    @Override
    public void onStop2() {
        // Fingerprint giving up is handled inside LockView, which falls back to PIN or pattern.
    }

    @Override
    public void onDestroy2() {
        AdHelper.clear(this);
        LockViewService.onAppUnlocked(this, AppPrefs.getLockedPackage(this));
        LockViewService.requestStop(this);
        finish();
    }
}
