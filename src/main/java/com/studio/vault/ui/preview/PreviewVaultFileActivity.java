/*
 * Shows vault files either as a swipeable image pager or, when the media type extra is 1, as a
 * single video player with previous and next controls. The presenter owns the file list and the
 * current item. It pushes whole lists through showItems and single-item changes through
 * onItemChanged, while page swipes go back to it through onItemSelected. The delete, unlock, share
 * and info buttons each end in a presenter call. Delete and unlock go through a confirmation
 * dialog first, and one dialog field keeps a second dialog from opening over the first. The info
 * overlay is shown on each list load, hidden 1.5 seconds later, and toggled by tapping the video
 * overlay.
 */
package com.studio.vault.ui.preview;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.storevn.applock.R;
import com.studio.vault.data.models.MediaVault;

import ads.config.EventTracker;

import app.billing.UserManager;
import app.binding.PreviewVaultFileBinding;
import app.files.FileItem;
import app.mediapreview.PreviewPresenter;
import app.mediapreview.PreviewView;
import app.mvp.BaseActivity;
import app.mvp.BasePresenter;
import app.util2.VaultAppUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class PreviewVaultFileActivity extends BaseActivity<PreviewPresenter> implements PreviewView, View.OnClickListener {

    private PreviewVaultFileBinding binding;
    /**
     * Stays 0 when the intent has no media type extra, which selects the image pager.
     */
    private int mediaType;
    private MediaPagerAdapter pagerAdapter;
    /**
     * Shared by the confirmation and file-info dialogs, so while either is showing the other is
     * not opened.
     */
    private MaterialDialog dialog;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks visibility first, so it does nothing when the user has already toggled the
            // overlay off.
            if (binding.overlayView.rootLayout.getVisibility() == View.VISIBLE) {
                binding.overlayView.rootLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return new PreviewVaultFilePresenter<>(getHostContext());
    }

    @Override
    public void onPrevious() {
        // Stops the running video before the presenter steps back one item; showControls lowers
        // the position and calls onItemChanged, which loads the new path.
        stopVideo();
        presenter.showControls();
    }

    @Override
    public void onNext() {
        // Same as onPrevious but forward: pausePlayback advances the position only when a later
        // item exists.
        stopVideo();
        presenter.pausePlayback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PreviewVaultFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Media type must be read before setupViews, which switches to the video layout only for
        // type 1.
        if (getIntent() != null && getIntent().hasExtra("EXTRA_MEDIA_TYPE")) {
            mediaType = getIntent().getIntExtra("EXTRA_MEDIA_TYPE", 0);
        }
        setupViews();
        binding.overlayView.toolbar.setNavigationOnClickListener(this::onNavigateBack);
        Bundle arguments = null;
        if (getIntent() != null) {
            arguments = getIntent().getExtras();
        }
        // Called last because the presenter may call straight back into showItems, onItemChanged
        // or hideLoading, which need the binding and views set up above; a null bundle makes it
        // load from the repository.
        presenter.restoreState(arguments);
    }

    private void updateNavigationButtons() {
        // Forward is enabled when the presenter reports a later item and rewind when the position
        // is above 0; with 3 files at position 2, forward is off and rewind on.
        binding.overlayView.videoControllerView.setForwardEnabled(presenter.isPlaying());
        binding.overlayView.videoControllerView.setRewindEnabled(presenter.isFullscreen());
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopVideo();
    }


    private String getName(Object item) {
        if (item instanceof MediaVault) {
            return ((MediaVault) item).getOriginalName();
        } else if (item instanceof FileItem) {
            return ((FileItem) item).getOriginalName();
        }

        return "";
    }

    /**
     * For a FileItem the parent path is used, matching the path the pager and presenter use for
     * the same item.
     */
    private String getPath2(Object item) {
        if (item instanceof MediaVault) {
            return ((MediaVault) item).getPath();
        } else if (item instanceof FileItem) {
            return ((FileItem) item).getParentPath();
        }

        return "";
    }

    /**
     * Falls back to the app name when no adapter is set or the current page has no entry;
     * otherwise page index 2 of 5 gives "(3/5) name".
     */
    private String buildTitle() {
        if (pagerAdapter == null) {
            return getString(R.string.app_name_not_translate);
        }

        int position = binding.viewPagerImage.getCurrentItem();
        Object item = pagerAdapter.getFileAt(position);
        if (item == null) {
            return getString(R.string.app_name_not_translate);
        }

        int count = pagerAdapter.getCount();
        return String.format("(%s/%s) %s", position + 1, count, getName(item));
    }

    private void setupPager(List<Object> files, int position) {
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(),
                1,
                files);

        binding.viewPagerImage.setAdapter(pagerAdapter);

        // Cleared first because showItems runs again on every reload; without this each reload
        // would add another listener and repeat every title and selection update.
        binding.viewPagerImage.clearOnPageChangeListeners();
        binding.viewPagerImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position < files.size()) {
                    Object file = files.get(position);
                    binding.overlayView.toolbar.setTitle(String.format("(%s/%s) %s", position + 1, files.size(), PreviewVaultFileActivity.this.getName(file)));
                    // Tells the presenter which item is on screen, so delete, unlock, share and
                    // info act on the visible page.
                    presenter.onItemSelected(file);
                }
            }
        });

        pagerAdapter.notifyDataSetChanged();

        // An out-of-range position, such as 0 on an empty list, leaves the pager where it is;
        // false jumps without the scroll animation.
        if (position < files.size()) {
            binding.viewPagerImage.setCurrentItem(position, false);
        }

        // Set after the jump so buildTitle reads the page that is now current.
        binding.overlayView.toolbar.setTitle(buildTitle());
    }

    private void showMedia(int position, int count, Object item) {
        // Buttons are refreshed and playback stopped before the checks below, so a null item or
        // one without a path still leaves the player stopped.
        updateNavigationButtons();

        stopVideo();

        if (item == null) {
            return;
        }

        String name = getName(item);
        String path = getPath2(item);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        binding.overlayView.toolbar.setTitle(String.format("(%s/%s) %s", position + 1, count, name));

        try {
            // A failure while setting the source is only printed, and the toolbar already shows
            // the new title.
            binding.mediaPlayerView.setVideoPath(path);
            binding.mediaPlayerView.setOnPreparedListener(this::onVideoPrepared);
            binding.mediaPlayerView.setOnCompletionListener(this::onVideoCompleted);
            binding.mediaPlayerView.setOnErrorListener(this::onVideoError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        // Media type 1 is played as a single video instead of the image pager
        if (mediaType == 1) {
            binding.viewPagerImage.setVisibility(View.GONE);
            binding.overlayView.videoControllerView.setVisibility(View.VISIBLE);
            binding.mediaPlayerView.setVisibility(View.VISIBLE);

            binding.overlayView.videoControllerView.setListener(this);
            binding.overlayView.videoControllerView.setMediaPlayer(binding.mediaPlayerView);
        }

        binding.overlayView.toolbar.setAlpha(0.9F);
        binding.overlayView.bottomSheetActions.setAlpha(0.9F);

        binding.overlayView.ivDelete.setOnClickListener(this);
        binding.overlayView.ivUnlock.setOnClickListener(this);
        binding.overlayView.ivShare.setOnClickListener(this);
        binding.overlayView.ivInfo.setOnClickListener(this);

        binding.tvVideoOverlay.setOnClickListener(this);
    }

    // mode 1 asks to delete the file, any other mode asks to unlock it
    private void showDeleteOrUnlockDialog(int mode) {
        // Any open dialog, including file info, blocks a new one, so repeated taps cannot stack
        // confirmations.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        if (mode == 1) {
            // Premium users get a message joined from four strings with spaces; others get one
            // fixed message.
            if (UserManager.obtain(context).isPremiumUser()) {
                sb.append(getString(R.string.msg_move_files_to_recycle_bin));
                sb.append(" ");
                sb.append(getString(R.string.msg_confirm));
                sb.append(" ");
                sb.append(getString(R.string.action_delete).toLowerCase());
                sb.append(" ");
                sb.append(getString(R.string.lbl_this_file));
            } else {
                sb.append(getString(R.string.msg_confirm_delete_recycle_bin_file));
            }
        } else {
            sb.append(getString(R.string.msg_confirm));
            sb.append(" ");
            sb.append(getString(R.string.action_unlock).toLowerCase());
            sb.append(" ");
            sb.append(getString(R.string.lbl_this_file));
        }

        dialog = new MaterialDialog.Builder(context)
                .title(mode == 1 ? R.string.lbl_delete_vault_files : R.string.lbl_unlock_vault_files)
                .content(sb.toString())
                .negativeText(R.string.action_cancel)
                .positiveText(mode == 1 ? R.string.action_delete : R.string.action_unlock)
                .onPositive((m, a) -> onDialogConfirm(mode, m, a))
                .build();
        dialog.show();
    }

    @Override
    public void showLoading() {
        // The presenter calls this when an unlock target is on an SD card it cannot write to, so
        // it opens the SD card grant dialog rather than a progress indicator.
        showSdcardGrantDialog(null);
    }

    @Override
    public void hideLoading() {
        // The presenter calls this when its list is empty; it stops the video and leaves the
        // screen.
        stopVideo();
        onBackPressed();
    }

    @Override
    public void showFileInfo(String fileName, String fileSize, String date) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        String fileSizeText = getString(R.string.lbl_file_size);
        String modifiedText = getString(R.string.lbl_date_modified);

        dialog = new MaterialDialog.Builder(context)
                .title(fileName)
                .content(fileSizeText + ": " + fileSize + "\n" + modifiedText + ": " + date)
                .positiveText(R.string.action_ok)
                .build();
        dialog.show();
    }

    @Override
    public void showItems(List<Object> files, int position) {
        // A copy goes to the pager, so the presenter's later clear and addAll on its own list
        // cannot change the adapter's data.
        setupPager(new ArrayList<>(files), position);

        binding.overlayView.rootLayout.setVisibility(View.VISIBLE);
        scheduleHideInfo();
    }

    @Override
    public void onItemChanged(int position, int count, Object item) {
        // When the player already holds this item's path only the buttons are refreshed, so a
        // reload that keeps the same item does not restart the video.
        if (TextUtils.equals(getPath2(item), binding.mediaPlayerView.getPath())) {
            updateNavigationButtons();

            return;
        }

        showMedia(position, count, item);
    }

    @Override
    public void onClick(View view) {
        if (!VaultAppUtils.isNotDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_video_overlay:
                onVideoOverlayClick();

                break;

            case R.id.iv_unlock:
                // Any mode other than 1 opens the unlock confirmation.
                showDeleteOrUnlockDialog(2);

                EventTracker.logEvent("vault_preview_unlock");

                break;

            case R.id.iv_share:
                // release decrypts the current item to a file and shares it.
                presenter.release();

                break;

            case R.id.iv_delete:
                showDeleteOrUnlockDialog(1);

                EventTracker.logEvent("vault_preview_delete");

                break;

            case R.id.iv_info:
                // retry reads the current file's size and modified date and calls showFileInfo.
                presenter.retry();

                break;

            default:
                break;
        }
    }

    public void onVideoOverlayClick() {
        // Posted to the view's queue, so the toggle runs after the click handling returns.
        binding.overlayView.rootLayout.post(this::toggleInfoVisibility);
    }

    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        binding.mediaPlayerView.seekToPosition(0L);
        binding.mediaPlayerView.resumePlayback();
        binding.mediaPlayerView.start();
    }

    private void onVideoCompleted(MediaPlayer mediaPlayer) {
        // Rewinds to the start once the end is reached, then stopVideo stops it if it still
        // reports playing.
        binding.mediaPlayerView.pausePlayback();
        binding.mediaPlayerView.seekToPosition(0L);

        stopVideo();
    }

    private boolean onVideoError(MediaPlayer mp, int what, int extra) {
        binding.mediaPlayerView.setExtraError(extra);
        binding.mediaPlayerView.pausePlayback();
        stopVideo();

        return false;
    }

    private void onDialogConfirm(int mode, MaterialDialog dialog, DialogAction which) {
        // Mode 1 runs the presenter's delete path (toggleFullscreen); any other mode runs its
        // unlock path (hideControls).
        if (mode == 1) {
            presenter.toggleFullscreen();
        } else {
            presenter.hideControls();
        }
    }

    private void toggleInfoVisibility() {
        if (binding.overlayView.rootLayout.getVisibility() == View.VISIBLE) {
            binding.overlayView.rootLayout.setVisibility(View.GONE);
        } else {
            binding.overlayView.rootLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    private void stopVideo() {
        try {
            // Stops only a playing player, and errors are printed rather than thrown, since this
            // runs from many callbacks and lifecycle steps.
            if (binding.mediaPlayerView.isPlaying()) {
                binding.mediaPlayerView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.frBottomBanner;
    }

    private void scheduleHideInfo() {
        // Removing first keeps one pending hide; two loads 1 second apart hide the overlay 1.5
        // seconds after the second.
        handler.removeCallbacks(hideInfoRunnable);
        handler.postDelayed(hideInfoRunnable, 1500L);
    }
}
