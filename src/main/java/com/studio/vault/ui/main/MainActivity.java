/*
 * Hosts the main menu screen. onCreate inflates MainBinding, may forward straight to settings when
 * the launch Intent carries a flag extra, and runs a splash that only premium users see. onClick
 * sends each menu button's click to the matching screen. A back press pops fragments first, then
 * shows an exit dialog or finishes. All delayed work goes through one main-thread Handler, and
 * onDestroy clears whatever is still queued on it.
 */
package com.studio.vault.ui.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import ads.AdHelper;
import app.billing.UserManager;
import app.binding.MainBinding;
import app.mvp.BaseActivity;
import app.mvp.BasePresenter;
import app.mvp.Host;

import com.storevn.applock.R;
import com.studio.vault.ui.private_notification.PrivateNotificationActivity;
import com.studio.vault.ui.settings.SettingsActivity;
import com.studio.vault.ui.themes.ThemesActivity;

import prefs.AppPrefs;

public class MainActivity extends BaseActivity<MainPresenter> implements Host, View.OnClickListener {

    private MainBinding binding;
    /**
     * Carries the delayed finish and the splash hide on the main thread; onDestroy removes both if
     * they are still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by showExitDialog and read by onExitConfirmed to dismiss the dialog whose button was
     * pressed.
     */
    private AlertDialog exitDialog;

    private void openSettingsIfRequested() {
        // Removing the extra after acting on it means a later call on the same Intent does not
        // open settings a second time.
        if (getIntent().hasExtra("EXTRA_GO_TO_SETTINGS")) {
            getIntent().removeExtra("EXTRA_GO_TO_SETTINGS");
            openActivity(SettingsActivity.class);
        }
    }

    private void finishWithDelay() {
        // finish runs 150 ms after this is posted, which is after the dismiss call that
        // onExitConfirmed makes just before.
        handler.postDelayed(this::finish, 150);
    }

    private void showLoadingThenHide() {
        // Premium users see the splash layout for 2000 ms before finishLoading hides it. Everyone
        // else only has the fake progress view hidden, and the splash keeps whatever visibility
        // the layout gives it.
        if (UserManager.obtain(context).isPremiumUser()) {
            binding.splashLayout.setVisibility(View.VISIBLE);
            hideLoadingView();
            handler.postDelayed(this::finishLoading, 2_000);
        } else {
            hideLoadingView();
        }
    }

    private void onLoadComplete() {
        binding.splashLayout.setVisibility(View.GONE);

    }

    private void finishLoading() {
        onLoadComplete();
    }

    private void onNeverShowAgainChanged(CompoundButton buttonView, boolean isChecked) {
        // The stored flag is the inverse of the box: ticking never show again stores false, so
        // onBackPressed then finishes directly.
        AppPrefs.setShowExitDialog(context, !isChecked);
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Relies on showExitDialog having assigned exitDialog before the button could be pressed.
        exitDialog.dismiss();
        finishWithDelay();
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.bottomBanner;
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public void hideLoadingView() {
        // The null check covers a binding whose layout has no fake progress view.
        if (binding.fakeProgressLayout != null) {
            binding.fakeProgressLayout.setVisibility(View.GONE);
        }
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View view = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        ViewGroup adContainer = view.findViewById(R.id.fr_ads_container_exit);
        // The native ad is requested into the dialog's container before the dialog is built.
        AdHelper.getInstance().loadNativeAdInto(this, adContainer);
        ((CheckBox) view.findViewById(R.id.cb_never_show_again))
                .setOnCheckedChangeListener(this::onNeverShowAgainChanged);
        builder.setView(view);
        builder.setPositiveButton(R.string.action_yes, this::onExitConfirmed);
        builder.setNegativeButton(R.string.action_cancel, MainActivity::onExitCancelled);
        // If create or show throws, the error is only printed, no dialog appears, and the activity
        // stays open.
        try {
            exitDialog = builder.create();
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // Passes this activity as the presenter's Context.
        return new MainPresenter<>(this);
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped first, so the exit prompt only appears once none
        // are left.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (AppPrefs.shouldShowExitDialog(this)) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed do nothing. The photo and video buttons share openPrivateVault and differ
        // only in passing 0 or 1.
        switch (v.getId()) {
            case R.id.btn_lock_apps:
                openLockApps();
                break;
            case R.id.btn_private_photo:
                openPrivateVault(0);
                break;
            case R.id.btn_private_video:
                openPrivateVault(1);
                break;
            case R.id.btn_themes:
                openActivity(ThemesActivity.class);
                break;
            case R.id.btn_settings:
                openActivity(SettingsActivity.class);
                break;
            case R.id.fr_notification_count:
                openActivity(PrivateNotificationActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The binding must be set before showLoadingThenHide, which reads splashLayout and
        // fakeProgressLayout.
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        openSettingsIfRequested();
        showLoadingThenHide();
        binding.btnLockApps.setOnClickListener(this);
        binding.btnPrivatePhoto.setOnClickListener(this);
        binding.btnPrivateVideo.setOnClickListener(this);
        binding.btnThemes.setOnClickListener(this);
        binding.btnSettings.setOnClickListener(this);
        binding.notificationCountLayout.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending finish and splash-hide callbacks so none of them runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
