/*
 * Shows a theme picker with two tabs, pattern and PIN, each a ThemePickerFragment held in
 * themeFragments and displayed through TabPagerAdapter. Selection mode is entered and confirmed
 * with the delete button, and left with the close button or any tab change; in it the current tab
 * deletes custom themes. Fragments call pickImage, which needs storage permission and passes the
 * result through an activity result launcher to their callback. Permission and request-code
 * results refresh the tabs or go to the current one. When a flag is set, an interstitial ad is
 * loaded at creation and shown on leaving through onBackAction.
 */
package com.studio.vault.ui.themes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.FragmentUtils;
import com.storevn.applock.R;
import com.studio.vault.BaseApplication;

import ads.AdHelper;
import app.ads2.InterstitialAdWrapper;
import app.attrs.FeatureFlags;
import app.binding.ActivityThemesBinding;
import app.lock2.LockType;
import app.mvp.BaseActivity;
import app.mvp.BasePresenter;
import app.theme.PasscodeSetupFragment;
import app.theme.TabPagerAdapter;
import app.theme.ThemePickerFragment;
import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;
import common.CollectionUtils;
import common.PermissionHelper;

import ads.config.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class ThemesActivity extends BaseActivity implements View.OnClickListener {
    private final List<ThemePickerFragment> themeFragments = new ArrayList<>();
    /**
     * Registered in a field initializer, which satisfies the Activity Result API rule that
     * registration happens before the activity is STARTED. The lambda reads imagePickCallback only
     * when a result arrives.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The pick ran outside the app, so the lock timer starts again from its return.
                if (BaseApplication.getLockManager() != null) {
                    BaseApplication.getLockManager().resetLockTimer();
                }
                if (this.imagePickCallback != null) {
                    this.imagePickCallback.onActivityResult(result);
                }
            });
    private ActivityThemesBinding binding;
    private TabPagerAdapter pagerAdapter;
    /**
     * When true, the delete button deletes rather than entering selection. Only onClick and
     * exitSelectionMode change it.
     */
    private boolean selectionMode;
    /**
     * Overwritten by each pickImage call, so only the most recent caller receives the picked
     * image.
     */
    private ActivityResultCallback<ActivityResult> imagePickCallback;
    private InterstitialAdWrapper adHandler;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.frBottomBanner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityThemesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupTabs();
        // The returned flag is ignored here, and the tabs are built whether or not permission is
        // held.
        requestStoragePermissionIfMissing();
        loadBannerAd();
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        binding.ivDelete.setOnClickListener(this);
        binding.ivClose.setOnClickListener(this);
    }

    /**
     * Returns true when storage permission is missing and a request was started, which tells
     * callers such as pickImage to stop. Below Android 11 the runtime permission is requested;
     * from Android 11 on the all-files dialog is shown.
     */
    private boolean requestStoragePermissionIfMissing() {
        if (!PermissionUtils.hasStoragePermission(this)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                PermissionHelper.requestStoragePermission(this);
            } else {
                showAllFilesPermissionDialog();
            }
            return true;
        }
        return false;
    }

    /**
     * Loads an interstitial only with secondFeatureEnabled. Otherwise adHandler stays null, which
     * onBackAction checks.
     */
    private void loadBannerAd() {
        if (FeatureFlags.secondFeatureEnabled) {
            AdHelper factory = AdHelper.getInstance();
            adHandler = factory.createInterstitial(this);
            if (adHandler != null) {
                adHandler.setLoadingImageRes(R.drawable.bg1);
                adHandler.requestLoad();
            }
        }
    }

    private void setupTabs() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.lbl_pattern));
        titles.add(getString(R.string.lbl_pin_code));
        // Cleared first so that a repeated call does not add the two tabs twice.
        themeFragments.clear();
        themeFragments.add(ThemePickerFragment.newInstance(LockType.PATTERN));
        themeFragments.add(ThemePickerFragment.newInstance(LockType.PIN));
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is resumed, and the
        // other is held at STARTED.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, themeFragments, titles);
        binding.viewpager.setAdapter(pagerAdapter);
        binding.smartTabLayout.setViewPager(binding.viewpager);
        binding.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any tab switch leaves selection mode, so a delete never applies to a tab other
                // than the one where selection started.
                exitSelectionMode();
            }
        });
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    public void onBackAction() {
        onBackPressed();
        // Back runs first. The interstitial shows only if it has already finished loading; nothing
        // waits for it.
        if (adHandler != null && adHandler.isAdLoaded()) {
            adHandler.showInterstitial(this);
        }
    }

    public void openThemeFragment(LockType type, String password) {
        PasscodeSetupFragment fragment = PasscodeSetupFragment.newInstance(type, password);
        // The true flag puts the passcode screen on the back stack, so a back press removes it and
        // returns to the tabs.
        FragmentUtils.add(getSupportFragmentManager(), fragment,
                R.id.fragment_container, true,
                R.anim.fade_in, R.anim.fade_out);
    }

    public void refreshThemes() {
        // Without storage permission a message is shown and no tab reloads.
        if (!PermissionUtils.hasStoragePermission(this)) {
            CollectionUtils.showMessage(this, R.string.msg_alert_not_grant_storage_permissions);
            return;
        }
        if (themeFragments != null) {
            for (ThemePickerFragment fragment : themeFragments) {
                fragment.refreshThemes();
            }
        }
    }

    public void exitSelectionMode() {
        // Does nothing outside selection mode. Otherwise both tab indexes, 0 and 1, are cleared,
        // whichever was active.
        if (selectionMode) {
            selectionMode = false;
            updateEditButton();
            if (pagerAdapter != null) {
                pagerAdapter.setFragmentUserVisible(0, false);
                pagerAdapter.setFragmentUserVisible(1, false);
            }
        }
    }

    @SuppressLint("IntentReset")
    public void pickImage(ActivityResultCallback<ActivityResult> callback) {
        // When permission is missing, a request starts and this pick ends without storing the
        // callback, so nothing is delivered for this attempt.
        boolean noPermission = requestStoragePermissionIfMissing();
        if (noPermission) {
            return;
        }
        this.imagePickCallback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (!VaultAppUtils.canHandleIntent(this, intent)) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent = Intent.createChooser(intent, getString(R.string.action_select_image));
        }
        imagePickerLauncher.launch(intent);
    }

    public void updateEditButton() {
        // The button stays visible in both modes and only its icon changes; the close button
        // appears only during selection.
        binding.ivDelete.setVisibility(View.VISIBLE);
        if (selectionMode) {
            binding.ivClose.setVisibility(View.VISIBLE);
            binding.ivDelete.setImageResource(R.drawable.ic_delete_black_24dp);
        } else {
            binding.ivClose.setVisibility(View.GONE);
            binding.ivDelete.setImageResource(R.drawable.square_edit_outline);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 112 reset the lock timer, as the launcher does, and go only to
        // the current tab's fragment. The bounds check skips indexes past the two tabs.
        if (requestCode == 112) {
            if (BaseApplication.getLockManager() != null) {
                BaseApplication.getLockManager().resetLockTimer();
            }
            int current = binding.viewpager.getCurrentItem();
            if (themeFragments != null && current < themeFragments.size()) {
                themeFragments.get(current).onImageResult(requestCode, resultCode, data);
            }
            return;
        }
        // Request code 1108 only triggers refreshThemes, which checks storage permission again.
        if (requestCode == 1108) {
            refreshThemes();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After request code 1003 the themes reload only if storage permission is now held,
        // because refreshThemes checks it again.
        if (requestCode == 1003) {
            refreshThemes();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            exitSelectionMode();
            return;
        }
        if (id == R.id.iv_delete) {
            // A tap in selection mode asks the current tab to act on its selection and logs the
            // delete event. The mode stays on until the close button or a tab change.
            if (selectionMode) {
                pagerAdapter.notifyFragmentSelected(binding.viewpager.getCurrentItem());
                EventTracker.logEvent("theme_delete_custom_theme");
            } else {
                selectionMode = true;
                updateEditButton();
                if (pagerAdapter != null) {
                    // Entering selection marks only the current tab, while exitSelectionMode
                    // clears both.
                    pagerAdapter.setFragmentUserVisible(binding.viewpager.getCurrentItem(), true);
                }
            }
        }
    }
}
