/*
 * Shows the app's data and cache sizes and clears them through CacheCleaner, which reports back
 * through the CacheListener callbacks. Clearing the cache only updates the cache line; clearing
 * all data asks for confirmation first, then starts a four-second countdown after which the app
 * exits.
 */
package com.studio.vault.ui.clear_data;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.BaseApplication;

import app.binding.ClearDataBinding;
import app.mvp.BaseActivity;
import app.storage.CacheCleaner;
import app.storage.CacheListener;

import storage.StorageUtils;

import io.reactivex.disposables.CompositeDisposable;

public class ClearDataAndCacheActivity extends BaseActivity implements CacheListener, View.OnClickListener {
    private CacheCleaner presenter2;
    private ClearDataBinding binding;
    private CountDownTimer countDownTimer;
    private AlertDialog confirmDialog;
    private CompositeDisposable disposables = new CompositeDisposable();
    private final int countdownStartSeconds = 4;
    /**
     * Starts at countdownStartSeconds, drops by one on each timer tick and is shown in the toast.
     */
    private int secondsLeft;

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Closes the dialog and starts the full delete; the result arrives through onAllCleared.
     */
    private void onConfirmDelete(DialogInterface dialog, int which) {
        dialog.cancel();
        presenter2.deleteAll();
    }

    private static void onCancelDelete(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onNavigateBack(View v) {
        onBackPressed();
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return null;
    }

    /**
     * Any running timer is cancelled first, so a repeat call never leaves two timers running. The
     * timer runs 4000 ms in 1000 ms steps, and each tick lowers secondsLeft before showing it, so
     * the first toast reads 3. When the timer finishes, the activity closes and the app exits.
     */
    private void startCountDown() {
        cancelCountDown();
        secondsLeft = countdownStartSeconds;
        countDownTimer = new CountDownTimer(countdownStartSeconds * 1000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                secondsLeft--;
                ToastUtils.showShort(String.format("%s %s %s", getString(R.string.mgs_app_lock_will_quit_after), secondsLeft, getString(R.string.lbl_seconds)));
            }
            public void onFinish() {
                finish();
                BaseApplication.exitApp();
            }
        }.start();
    }

    public void showConfirmDeleteDialog() {
        // A dialog that is already showing is dismissed first, so only one confirm dialog is open
        // at a time; setCancelable(false) leaves the two buttons as the only way to close it.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        confirmDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_delete_app_data))
                .setMessage(getString(R.string.msg_delete_app_data))
                .setPositiveButton(R.string.action_yes, (dialog1, which1) -> onConfirmDelete(dialog1, which1))
                .setNegativeButton(R.string.action_cancel, (dialog12, which12) -> onCancelDelete(dialog12, which12))
                .setCancelable(false).show();
    }

    @Override
    public void onSizeComputed(long appDataSize, long cacheSize) {
        binding.dataText.setText(String.format("%s: %s", getString(R.string.lbl_data), StorageUtils.formatSize(appDataSize)));
        binding.cacheText.setText(String.format("%s: %s", getString(R.string.lbl_cache_data), StorageUtils.formatSize(cacheSize)));
    }

    @Override
    public void onCacheCleared() {
        // After clearing, the cache line shows a size of 0, and the button is disabled and dimmed
        // to half opacity so it cannot be pressed again.
        binding.cacheText.setText(String.format("%s: %s", getString(R.string.lbl_cache_data), StorageUtils.formatSize(0)));
        binding.cacheButton.setEnabled(false);
        binding.cacheButton.setAlpha(0.5f);
    }

    @Override
    public void onAllCleared() {
        // The countdown starts first; the lines after it zero both size lines and disable both
        // buttons, reusing onCacheCleared for the cache line.
        startCountDown();
        onCacheCleared();
        binding.dataText.setText(String.format("%s: %s", getString(R.string.lbl_data), StorageUtils.formatSize(0)));
        binding.dataButton.setEnabled(false);
        binding.dataButton.setAlpha(0.5f);
    }

    @Override
    public void onClick(View v) {
        // The clear-cache view starts clearing at once; the clear-data view goes through the
        // confirm dialog first.
        switch (v.getId()) {
            case R.id.lnl_clear_cache:
                presenter2.clearCaches();
                break;
            case R.id.lnl_clear_data:
                showConfirmDeleteDialog();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ClearDataBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        presenter2 = new CacheCleaner(this, disposables);
        // The listener is set before computeSizes, so the first onSizeComputed report reaches this
        // screen.
        presenter2.setListener(this);
        presenter2.computeSizes();

        binding.toolbar.setNavigationOnClickListener(v -> onNavigateBack(v));
        binding.cacheButton.setOnClickListener(this);
        binding.dataButton.setOnClickListener(this);
    }

    /**
     * Leaving this screen exits the app as well. A rotation recreates it instead, unless the
     * countdown to exit after clearing all data is running. The disposables were shared with
     * CacheCleaner, so its pending work stops here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        if (!isChangingConfigurations() || countDownTimer != null) {
            BaseApplication.exitApp();
        }
        // Runs after the check above because it sets countDownTimer to null, and the check needs
        // to see whether the countdown was running.
        cancelCountDown();
    }
}
