package com.studio.vault.ui.vault.files.choose_files;

import android.os.Bundle;
import android.view.ViewGroup;

import app.binding.OnlyFragmentBinding;
import app.documents.DocumentsFragment;
import app.files.FolderItem;
import app.mvp.BaseActivity;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;

import com.blankj.utilcode.util.FragmentUtils;
import com.storevn.applock.R;

import ui.gallery.GalleryFragment;

/**
 * Picks files to move into a private folder. EXTRA_PRIVATE_FILE_TYPE chooses the screen: 1 photos,
 * 2 videos and 3 audio open the gallery (media types 0, 1 and 2) and 5 opens the document list;
 * both move the picks into EXTRA_PRIVATE_FOLDER.
 */
public class ChooseFilesActivity extends BaseActivity {
    private OnlyFragmentBinding binding;
    private BaseFragment<?> filesFragment;

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.frBottomBanner;
    }

    @Override
    protected BasePresenter createPresenter() {
        // The hosted fragment brings its own presenter.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = OnlyFragmentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Without the folder there is nowhere to move files to, so the activity closes.
        if (getIntent() == null || !getIntent().hasExtra("EXTRA_PRIVATE_FOLDER")) {
            finish();
            return;
        }
        FolderItem privateFolder = (FolderItem) getIntent().getSerializableExtra("EXTRA_PRIVATE_FOLDER");
        int fileType = getIntent().getIntExtra("EXTRA_PRIVATE_FILE_TYPE", 1);
        if (fileType == 5) {
            filesFragment = DocumentsFragment.Companion.newInstance(privateFolder);
        } else {
            filesFragment = GalleryFragment.newInstance(fileType - 1, privateFolder);
        }
        FragmentUtils.add(getSupportFragmentManager(), filesFragment, R.id.fragment_container, false, false);
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        if (filesFragment instanceof GalleryFragment) {
            ((GalleryFragment) filesFragment).loadMedia();
        } else if (filesFragment != null) {
            filesFragment.onViewReady();
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment holds a selection it asks first, and back waits for the answer.
        if (filesFragment != null && !filesFragment.isPresenterEnabled()) {
            return;
        }
        super.onBackPressed();
    }
}
