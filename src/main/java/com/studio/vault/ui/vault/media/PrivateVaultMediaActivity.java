/*
 * Screen for the private photo or video vault. It switches one RecyclerView between an album grid
 * and the file grid of the album the presenter holds as selected. The presenter pushes results
 * through showAlbums, showMediaFiles and showEmptyState; these are copied into the activity's own
 * lists, which the two adapters read by reference. The adapters call back here when something is
 * opened or the selection changes. Toolbar and title refreshes go through a main-thread handler.
 * Bulk unlock and delete collect media from the level on screen, confirm in a dialog, then hand
 * the list to a background service.
 */
package com.studio.vault.ui.vault.media;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import ads.config.EventTracker;

import app.billing.UserManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.AlbumVault;
import com.studio.vault.data.models.MediaVault;
import com.studio.vault.services.vault.DeleteMediaService;
import com.studio.vault.services.vault.UnlockMediaService;
import com.studio.vault.ui.custom.EmptyDataView;

import app.binding.ActivityVaultBinding;

import common.CollectionUtils;
import utils.Logger;
import common.PermissionHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import app.mvp.BaseActivity;
import app.mvp.BasePresenter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import contract.AlbumListContract;

import storage.PathRule;
import storage.StorageUtils;

import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;

@SuppressLint("RestrictedApi")
public class PrivateVaultMediaActivity extends BaseActivity<AlbumListContract<?>> implements MediaView, View.OnClickListener {
    /**
     * Final lists shared with the adapters; they are only cleared and refilled in place, so the
     * adapters always see the current data.
     */
    private final List<AlbumVault> albums = new ArrayList<>();
    private final List<MediaVault> mediaList = new ArrayList<>();
    /**
     * Defers toolbar and title updates to a later pass of the main loop, after the current call's
     * adapter changes are done.
     */
    private final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    private MediaAdapter mediaAdapter;
    private AlbumAdapter albumAdapter;
    private MaterialDialog dialog;
    private ActivityVaultBinding binding;
    private EmptyDataView emptyView;
    /**
     * Read from the EXTRA_MEDIA_TYPE extra and left at 0 when the extra is absent. 0 selects the
     * photo heading and any other value the video heading. The value is also passed on when
     * choosing media to add.
     */
    private int mediaType;
    /**
     * Local copy of the open album, used only for the title. It is set in onAlbumOpened and
     * cleared in showEmptyState.
     */
    private AlbumVault selectedAlbum;

    /**
     * Builds the confirmation text. For unlock, and for delete by a premium user, it joins the
     * confirm text, the action word, the count, a noun and the selected label. Premium deletes get
     * a recycle-bin notice in front. For a non-premium delete, that text is discarded and replaced
     * by a single full-delete warning for either files or folders.
     */
    private String buildConfirmMessage(boolean isDelete) {
        StringBuilder message = new StringBuilder();
        String prefix = "";
        String actionName;

        if (isDelete) {
            if (UserManager.obtain(context).isPremiumUser()) {
                if (presenter.hasSelectedAlbum()) {
                    prefix = String.format("%s ", getString(R.string.msg_move_files_to_recycle_bin));
                } else {
                    prefix = String.format("%s ", getString(R.string.msg_move_all_files_in_folder_to_recycle_bin));
                }
            }
            actionName = getString(R.string.action_delete).toLowerCase();
        } else {
            actionName = getString(R.string.action_unlock).toLowerCase();
        }

        // The count comes from the adapter for the current level: files when an album is open,
        // albums otherwise. The plural noun is used only above 1, so 0 and 1 take the singular.
        int count;
        String subjectPluralOrSingular;
        if (presenter.hasSelectedAlbum()) {
            count = mediaAdapter.getSelectedMedia().size();
            subjectPluralOrSingular = getString(R.string.lbl_file);
            if (count > 1) {
                subjectPluralOrSingular = getString(R.string.lbl_files);
            }
        } else {
            count = albumAdapter.getSelectedAlbums().size();
            subjectPluralOrSingular = getString(R.string.lbl_folder);
            if (count > 1) {
                subjectPluralOrSingular = getString(R.string.lbl_folders);
            }
        }

        message.append(prefix)
                .append(getString(R.string.msg_confirm))
                .append(" ")
                .append(actionName)
                .append(" ")
                .append(count)
                .append(" ")
                .append(subjectPluralOrSingular)
                .append(" ")
                .append(getString(R.string.lbl_selected));

        if (!UserManager.obtain(context).isPremiumUser() && isDelete) {
            message = new StringBuilder();
            if (presenter.hasSelectedAlbum()) {
                message.append(getString(R.string.msg_confirm_completely_delete_selected_file));
            } else {
                message.append(getString(R.string.msg_confirm_completely_delete_selected_folder));
            }
        }

        return message.toString();
    }

    /**
     * Appends to the caller's list and returns false after a toast when nothing is selected. At
     * album level each selected album contributes its whole media list, so two albums of 4 and 6
     * items give 10 entries.
     */
    private boolean collectSelectedMedia(List<MediaVault> selectedMedia) {
        if (presenter.hasSelectedAlbum()) {
            List<MediaVault> media = mediaAdapter.getSelectedMedia();
            if (CollectionUtils.isEmpty(media)) {
                ToastUtils.showLong(context.getString(R.string.msg_media_item_selected_empty));
                return false;
            }
            selectedMedia.addAll(media);
        } else {
            List<AlbumVault> folders = albumAdapter.getSelectedAlbums();
            if (CollectionUtils.isEmpty(folders)) {
                ToastUtils.showLong(context.getString(R.string.msg_folder_selected_empty));
                return false;
            }
            for (AlbumVault folder : folders) {
                selectedMedia.addAll(folder.getMediaVaultList());
            }
        }
        return true;
    }

    /**
     * Does nothing while the permission error panel is visible, so the two panels don't overlap.
     * In landscape the empty view's content is hidden, even when its container has just been made
     * visible.
     */
    private void updateEmptyView(List<?> items) {
        if (binding.subviewError.container.getVisibility() == View.VISIBLE) {
            return;
        }

        if (CollectionUtils.isEmpty(items)) {
            binding.frEmptyData.setVisibility(View.VISIBLE);
            emptyView.show();
        } else {
            binding.frEmptyData.setVisibility(View.GONE);
        }

        if (ScreenUtils.isLandscape() && emptyView != null) {
            emptyView.hide();
        }
    }

    @Override
    public void showMediaFiles(List<MediaVault> mediaVaultList) {
        mediaList.clear();
        binding.indicatorLoading.hide();
        binding.fabAdd.setVisibility(View.GONE);

        if (binding.swipeRefresh.isRefreshing()) {
            binding.swipeRefresh.setRefreshing(false);
        }

        if (mediaVaultList != null) {
            mediaList.addAll(mediaVaultList);
        }

        binding.rvVault.setVisibility(View.VISIBLE);
        binding.rvVault.setAdapter(mediaAdapter);
        mediaAdapter.notifyDataSetChanged();
        updateEmptyView(mediaVaultList);
        onSelectionChanged();
    }

    @Override
    public void showAlbums(List<AlbumVault> albumList) {
        albums.clear();
        binding.indicatorLoading.hide();
        binding.fabAdd.setVisibility(View.VISIBLE);

        if (binding.swipeRefresh.isRefreshing()) {
            binding.swipeRefresh.setRefreshing(false);
        }

        if (albumList != null) {
            albums.addAll(albumList);
        }

        binding.rvVault.setVisibility(View.VISIBLE);
        albumAdapter.notifyDataSetChanged();

        // On return to album level, files and file selection are reset so they don't carry over
        // into the next album.
        if (!presenter.hasSelectedAlbum()) {
            mediaList.clear();
            mediaAdapter.setSelectionMode(false);
            binding.rvVault.setAdapter(albumAdapter);
            updateEmptyView(albumList);
        }
        onSelectionChanged();
    }

    @Override
    protected BasePresenter<MediaView> createPresenter() {
        return new AlbumListPresenter<>(context);
    }

    @Override
    public void showEmptyState() {
        presenter.setSelectedAlbum(null);
        mediaList.clear();
        mediaAdapter.setSelectionMode(false);
        binding.rvVault.setAdapter(albumAdapter);
        binding.fabAdd.setVisibility(View.VISIBLE);
        selectedAlbum = null;
        updateEmptyView(albums);
        postTitleUpdate();
        onSelectionChanged();
    }

    @Override
    public void onMediaOpened(MediaVault mediaVault) {
        if (mediaVault != null) {
            openFilePreview(mediaVault.getFolderPath(), mediaVault.getPath(), mediaVault.getType());
        }
    }

    @Override
    public void onSelectionChanged() {
        mainHandler2.post(this::updateToolbar);
    }

    @Override
    public void onAlbumOpened(AlbumVault album) {
        albumAdapter.setSelectionMode(false);
        presenter.setSelectedAlbum(album);
        selectedAlbum = album;
        postTitleUpdate();
        onSelectionChanged();
    }

    @Override
    protected void onStoragePermissionGranted() {
        loadMedia();
    }

    @Override
    protected void onStoragePermissionDenied() {
        binding.subviewError.container.setVisibility(View.VISIBLE);
        binding.indicatorLoading.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVaultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The intent is checked before the extra is read; mediaType otherwise keeps 0.
        if (getIntent() != null && getIntent().hasExtra("EXTRA_MEDIA_TYPE")) {
            mediaType = getIntent().getIntExtra("EXTRA_MEDIA_TYPE", 0);
        }

        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reload:
                onReloadClicked();
                break;
            case R.id.fab_add:
                onAddClicked();
                break;
            case R.id.iv_edit_mode:
                toggleEditMode();
                break;
            case R.id.iv_select_all:
                selectAll();
                break;
            case R.id.iv_unlock:
                unlockSelected();
                break;
            case R.id.iv_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the presenter to restore its state from the intent extras only when storage permission
     * is held. Without it, nothing changes here.
     */
    void loadMedia() {
        if (PermissionUtils.hasStoragePermission(this)) {
            binding.subviewError.container.setVisibility(View.GONE);
            binding.indicatorLoading.show();
            presenter.onRestoreState(getIntent().getExtras());
        }
    }

    void onReloadClicked() {
        // Stops when ensureStoragePermission reports the permission is still missing.
        if (!ensureStoragePermission()) {
            return;
        }
        loadMedia();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the data reloads after returning from another screen or from a
        // permission prompt.
        loadMedia();
    }

    @Override
    protected void onDestroy() {
        binding.rvVault.clearOnScrollListeners();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        presenter.loadAlbums();
    }

    /**
     * Both adapters must exist before any presenter callback, because the show methods use them
     * directly. They are built over the activity's own lists. The grid uses 4 columns in landscape
     * and 2 in portrait.
     */
    private void initViews() {
        mediaAdapter = new MediaAdapter(context, mediaList, this);
        albumAdapter = new AlbumAdapter(context, albums, this);

        if (ScreenUtils.isLandscape()) {
            binding.rvVault.setLayoutManager(new GridLayoutManager(context, 4));
        } else {
            binding.rvVault.setLayoutManager(new GridLayoutManager(context, 2));
        }

        binding.rvVault.setAdapter(albumAdapter);
        emptyView = new EmptyDataView(context);
        binding.frEmptyData.addView(emptyView);
        binding.indicatorLoading.show();
        binding.subviewError.container.setVisibility(View.GONE);
        binding.frEmptyData.setVisibility(View.GONE);
        binding.swipeRefresh.setOnRefreshListener(this);

        postTitleUpdate();

        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        binding.ivDelete.setOnClickListener(this);
        binding.ivSelectAll.setOnClickListener(this);
        binding.ivUnlock.setOnClickListener(this);
        binding.subviewError.reloadText.setOnClickListener(this);
        binding.fabAdd.setOnClickListener(this);
        binding.ivEditMode.setOnClickListener(this);
        ensureStoragePermission();
    }

    /**
     * Returns until both adapters are built. Selection controls appear when the file adapter is in
     * selection mode with an album open, or when the album adapter is in selection mode. The final
     * check then hides the edit button and action bar and shows the add button when the open album
     * has no files or when there are no albums.
     */
    private void updateToolbar() {
        if (albumAdapter == null || mediaAdapter == null) {
            return;
        }

        binding.ivEditMode.setVisibility(View.VISIBLE);

        if ((presenter.hasSelectedAlbum() && mediaAdapter.isSelectionMode()) || albumAdapter.isSelectionMode()) {
            updateSelectionTitle();
            binding.ivEditMode.setImageResource(R.drawable.ic_close_black_24dp);
            binding.bottomSheetActions.setVisibility(View.VISIBLE);
            binding.fabAdd.setVisibility(View.GONE);
        } else {
            postTitleUpdate();
            binding.bottomSheetActions.setVisibility(View.GONE);
            binding.fabAdd.setVisibility(View.VISIBLE);
            binding.ivEditMode.setImageResource(R.drawable.square_edit_outline);
        }

        if ((presenter.hasSelectedAlbum() && CollectionUtils.isEmpty(mediaList)) || CollectionUtils.isEmpty(albums)) {
            binding.ivEditMode.setVisibility(View.GONE);
            binding.bottomSheetActions.setVisibility(View.GONE);
            binding.fabAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the album name when one is open; otherwise a photo or video heading chosen by
     * mediaType.
     */
    private void updateTitle() {
        if (binding.tvTitle == null) {
            return;
        }

        if (selectedAlbum != null) {
            binding.tvTitle.setText(selectedAlbum.getName());
        } else {
            if (mediaType == 0) {
                binding.tvTitle.setText(getString(R.string.home_private_photo));
            } else {
                binding.tvTitle.setText(getString(R.string.home_private_video));
            }
        }
    }

    private void postTitleUpdate() {
        mainHandler2.post(this::updateTitle);
    }

    /**
     * With 2 files selected inside an album, this gives "2", the plural file label and the
     * selected label, joined by spaces.
     */
    private void updateSelectionTitle() {
        StringBuilder title = new StringBuilder();
        int count;
        String subjectPluralOrSingular;

        if (presenter.hasSelectedAlbum()) {
            count = mediaAdapter.getSelectedMedia().size();
            subjectPluralOrSingular = getString(R.string.lbl_file);
            if (count > 1) {
                subjectPluralOrSingular = getString(R.string.lbl_files);
            }
        } else {
            count = albumAdapter.getSelectedAlbums().size();
            subjectPluralOrSingular = getString(R.string.lbl_folder);
            if (count > 1) {
                subjectPluralOrSingular = getString(R.string.lbl_folders);
            }
        }

        title.append(count)
                .append(" ")
                .append(subjectPluralOrSingular)
                .append(" ")
                .append(getString(R.string.lbl_selected));
        binding.tvTitle.setText(title.toString());
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Flips selection mode for the visible level, then forces it off again if that level has no
     * items, so an empty grid leaves this method outside selection mode.
     */
    private void toggleEditMode() {
        if (presenter.hasSelectedAlbum()) {
            mediaAdapter.setSelectionMode(!mediaAdapter.isSelectionMode());
            if (CollectionUtils.isEmpty(mediaList)) {
                mediaAdapter.setSelectionMode(false);
            }
        } else {
            albumAdapter.setSelectionMode(!albumAdapter.isSelectionMode());
            if (CollectionUtils.isEmpty(albums)) {
                albumAdapter.setSelectionMode(false);
            }
        }
        onSelectionChanged();
    }

    private void selectAll() {
        if (presenter.hasSelectedAlbum()) {
            mediaAdapter.selectAll();
        } else {
            albumAdapter.selectAll();
        }
        onSelectionChanged();
    }

    /**
     * Returns true at once when SD-card write access exists. Otherwise it returns false as soon as
     * any item's original path starts with one of the storage path rules.
     */
    private boolean canUnlockMedia(List<MediaVault> mediaList) {
        if (hasSdcardWriteAccess()) {
            return true;
        }

        List<PathRule> pathRules = StorageUtils.getPathRules(context);
        for (MediaVault item : mediaList) {
            if (VaultAppUtils.startsWithAnyPrefix(pathRules, item.getOriginalPath())) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("CheckResult")
    private void unlockSelected() {
        // This local list shadows the mediaList field; it holds the collected selection, not the
        // displayed files.
        final List<MediaVault> mediaList = new ArrayList<>();
        if (!collectSelectedMedia(mediaList)) {
            return;
        }

        showWaitDialog();
        Disposable disposable = Single.<Boolean>create(emitter -> checkUnlockable(mediaList, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onUnlockCheckResult(mediaList, result),
                        throwable -> onUnlockError(throwable)
                );
        subscriptions.add(disposable);
    }

    private void checkUnlockable(List<MediaVault> mediaList, SingleEmitter<Boolean> emitter) throws Exception {
        emitter.onSuccess(canUnlockMedia(mediaList));
    }

    private void onUnlockCheckResult(List<MediaVault> mediaList, Boolean canUnlock) throws Exception {
        if (canUnlock) {
            showUnlockDialog(mediaList);
        } else {
            // unlockAfterDialog ignores the dialog action it receives and goes straight to the
            // confirm dialog.
            showSdcardGrantDialog((dialog, which) -> unlockAfterDialog(mediaList, dialog, which));
        }
        hideWaitDialog();
    }

    private void onUnlockError(Throwable err) throws Exception {
        hideWaitDialog();
        Logger.error(err.getMessage());
    }

    private void unlockAfterDialog(List<MediaVault> mediaList, MaterialDialog dialog, DialogAction which) {
        showUnlockDialog(mediaList);
    }

    /**
     * Only one dialog at a time: returns while the shared dialog field is still showing.
     */
    private void showUnlockDialog(List<MediaVault> mediaList) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new MaterialDialog.Builder(context)
                .title(presenter.hasSelectedAlbum() ? R.string.lbl_unlock_vault_files : R.string.lbl_unlock_vault_folder)
                .content(buildConfirmMessage(false))
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_unlock)
                .onPositive((confirmDialog, which) -> performUnlock(mediaList, confirmDialog, which))
                .build();
        dialog.show();
    }

    /**
     * Refuses to start while an unlock service is already running. Otherwise it starts the service
     * and turns selection off in both adapters, whichever level is visible. The logged event
     * records whether files or folders were unlocked.
     */
    private void performUnlock(List<MediaVault> mediaList, MaterialDialog dialog, DialogAction which) {
        if (CollectionUtils.isServiceRunning(context, UnlockMediaService.class)) {
            showMessage(getString(R.string.msg_alert_has_unlock_vault_files_process));
        } else {
            UnlockMediaService.start(context, mediaList);

            mediaAdapter.setSelectionMode(false);
            albumAdapter.setSelectionMode(false);
            onSelectionChanged();

            if (presenter.hasSelectedAlbum()) {
                EventTracker.logEvent("vault_unlock_selected_item");
            } else {
                EventTracker.logEvent("vault_unlock_selected_folder");
            }
        }
    }

    /**
     * The selection is captured before the dialog opens, and performDelete receives that same
     * list. No SD-card check is made here, unlike unlock.
     */
    private void showDeleteDialog() {
        List<MediaVault> toDeleteList = new ArrayList<>();
        if (!collectSelectedMedia(toDeleteList)) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new MaterialDialog.Builder(context)
                .title(presenter.hasSelectedAlbum() ? R.string.lbl_delete_vault_files : R.string.lbl_delete_vault_folder)
                .content(buildConfirmMessage(true))
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_delete)
                .onPositive((confirmDialog, which) -> performDelete(toDeleteList, confirmDialog, which))
                .build();
        dialog.show();
    }

    /**
     * Does nothing but show a message while a delete service runs. Otherwise it requests
     * notification permission if needed, starts deletion, clears both selections and logs the
     * level.
     */
    private void performDelete(List<MediaVault> toDeleteList, MaterialDialog dialog, DialogAction which) {
        if (CollectionUtils.isServiceRunning(context, DeleteMediaService.class)) {
            showMessage(getString(R.string.msg_alert_has_unlock_vault_files_process));
        } else {
            PermissionUtils.requestNotificationPermissionIfNeeded(this);
            DeleteMediaService.startDelete(context, toDeleteList);

            mediaAdapter.setSelectionMode(false);
            albumAdapter.setSelectionMode(false);
            onSelectionChanged();
            ToastUtils.showLong(getString(R.string.msg_start_delete));

            if (presenter.hasSelectedAlbum()) {
                EventTracker.logEvent("vault_delete_selected_item");
            } else {
                EventTracker.logEvent("vault_delete_selected_folder");
            }
        }
    }

    /**
     * Without storage permission, devices below Android 11 get the runtime storage request, while
     * Android 11 and later get the all-files access dialog. With permission, the media picker
     * opens for mediaType.
     */
    public void onAddClicked() {
        if (!PermissionUtils.hasStoragePermission(this)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                PermissionHelper.requestStoragePermission(this);
            } else {
                showAllFilesPermissionDialog();
            }
        } else {
            openChooseMedia(mediaType);
        }
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.frBottomBanner;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            binding.toolbar.setVisibility(View.VISIBLE);
            super.onBackPressed();
            return;
        }

        if (presenter.hasSelectedAlbum()) {
            showEmptyState();
        } else {
            super.onBackPressed();
        }
    }
}
