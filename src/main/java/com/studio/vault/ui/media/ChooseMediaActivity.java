/*
 * Hosts one GalleryFragment, built from an int media type passed in the launching intent; without
 * that extra the activity finishes at once. The fragment reference is kept so that a
 * storage-permission grant can trigger loadMedia. It also lets back presses be swallowed while the
 * fragment reports its presenter as disabled.
 */
package com.studio.vault.ui.media;

import android.os.Bundle;
import android.view.ViewGroup;

import app.binding.OnlyFragmentBinding;

import com.blankj.utilcode.util.FragmentUtils;
import com.storevn.applock.R;

import ui.gallery.GalleryFragment;

import app.mvp.BaseActivity;
import app.mvp.BasePresenter;

public class ChooseMediaActivity extends BaseActivity {
    private OnlyFragmentBinding binding;
    private GalleryFragment mediaFragment;

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.frBottomBanner;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        if (mediaFragment != null) {
            mediaFragment.loadMedia();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the fragment says its presenter is disabled; with no fragment,
        // default back handling runs.
        if (mediaFragment != null && !mediaFragment.isPresenterEnabled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = OnlyFragmentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (getIntent() != null && getIntent().hasExtra("EXTRA_MEDIA_TYPE")) {
            // The default 0 is never used, because hasExtra was checked first.
            mediaFragment = GalleryFragment.newInstance(getIntent().getIntExtra("EXTRA_MEDIA_TYPE", 0));
            FragmentUtils.add(getSupportFragmentManager(), mediaFragment, R.id.fragment_container, false, false);
        } else {
            finish();
        }
    }
}
