/*
 * Activity host for LockView that also serves as its LifecycleListener: failures vibrate, toast
 * and reach onIncorrectPassword, and onDestroy2 finishes the unlock through the application, a
 * local broadcast and stored flags. Each instance tags its broadcasts with its own hashCode and
 * ignores broadcasts carrying that tag, so instances only react to each other. Fingerprint
 * scanning starts in onResume and stops in onPause and onDestroy. Banners load only in portrait,
 * on ad events or on resume.
 */
package com.studio.vault.ui.unlock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ads.AdController;
import ads.AdListener;
import app.ads.AdManager;
import app.binding.ActivityUnlockBinding;
import app.listeners.LifecycleListener;
import app.listeners.ListenerRegistry;
import app.sybetro.MaskAppIcon;
import app.sybetro.SybeTroManager;
import prefs.AppPrefs;
import utils.Logger;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.storevn.applock.R;
import com.studio.vault.BaseApplication;

public class UnlockAppActivity extends AppCompatActivity implements LifecycleListener {
    
    private ActivityUnlockBinding binding;
    
    private Context context;
    
    /**
     * Every ad event triggers a fresh banner load, subject to the portrait check.
     */
    private final AdListener lockCallback = new AdListener() {
        @Override
        public void onAdEvent() {
            showBannerIfPortrait();
        }
    };
    
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts from this same instance are skipped; another instance's success finishes
            // this one, and a move-to-back request sends its task back.
            if (intent != null && !intent.getStringExtra("EXTRA_HASHCODE").equals(String.valueOf(hashCode()))) {
                if (intent.getAction().equals("BROADCAST_UNLOCK_SUCCESS")) {
                    finish();
                } else if (intent.getAction().equals("BROADCAST_MOVE_TASK_TO_BACK")) {
                    moveTaskToBack(true);
                }
            }
        }
    };
    
    private void registerUnlockReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_UNLOCK_SUCCESS");
            filter.addAction("BROADCAST_MOVE_TASK_TO_BACK");
            LocalBroadcastManager.getInstance(this).registerReceiver(unlockReceiver, filter);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    private void showBannerIfPortrait() {
        if (!ScreenUtils.isLandscape()) {
            AdController.getInstance().loadBanner(binding.frBottomBanner);
        }
    }
    
    private void unregisterUnlockReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unlockReceiver);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    @Override
    public void onAuthFailed() {
        VibrateUtils.vibrate(500);
        ToastUtils.showLong(getString(R.string.msg_wrong_password));
        
        binding.lockView.onIncorrectPassword();
    }
    
    @Override
    public void onStop2() {
        ListenerRegistry.register(this);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 11 matches the forgot-password launch in LockView; a successful reset hides
        // the link.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            binding.lockView.setShowForgotPassword(false);
        }
    }
    
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Back never finishes this activity; it sends the whole task behind, leaving the lock in
        // place.
        moveTaskToBack(true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        binding = ActivityUnlockBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        binding.lockView.setAuthListener(this);
        
        // Use the launcher icon unless a mask icon other than the default one is selected
        SybeTroManager sybeTroManager = SybeTroManager.instance;
        MaskAppIcon currentIcon = sybeTroManager.getCurrentSybeTro(context);
        int iconRes = !currentIcon.getActivityAlias().equals(sybeTroManager.getDefaultSybeTro(context).getActivityAlias()) ? currentIcon.getIconResource() : R.mipmap.ic_launcher;
        // setupView also loads the background and starts fingerprint or pattern/PIN auth.
        binding.lockView.setupView(ResourcesCompat.getDrawable(getResources(), iconRes, null));
        registerUnlockReceiver();
        
        AdController.getInstance().addListener(lockCallback);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        unregisterUnlockReceiver();
        
        AdController.getInstance().removeListener(lockCallback);
        
        binding.lockView.stopFingerprintAuth();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        binding.lockView.stopFingerprintAuth();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Banner loading on resume depends on the ad manager's isAppNull check.
        if (AdManager.getInstance().isAppNull()) {
            showBannerIfPortrait();
        }
        
        // Restarts the scan that onPause stopped, or falls back to pattern/PIN.
        binding.lockView.startFingerprintAuth();
    }
    
    /**
     * The broadcast goes out before the unlocked and pending-relock flags are stored.
     */
    public void sendUnlockBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("BROADCAST_UNLOCK_SUCCESS");
            intent.putExtra("EXTRA_HASHCODE", String.valueOf(hashCode()));
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            
            AppPrefs.setUnlocked(context, true);
            AppPrefs.setPendingRelock(context, true);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    @Override
    public void onDestroy2() {
        // Reached through LockView's listener, including the fingerprint path. It notifies the
        // application, broadcasts and records the completed unlock before finishing.
        if (BaseApplication.getInstance() != null) { BaseApplication.getInstance().onUnlocked(); }
        
        sendUnlockBroadcast();
        
        AppPrefs.setLastUnlockCompleted(context, true);
        
        finish();
    }
}
