/*
 * Loads the list of vault files that the preview screen pages through and carries out actions on
 * the current item. The list comes from a memory cache for a private folder. Otherwise it comes
 * from the vault repository, queried off the main thread by media type and folder path, and is
 * reloaded when a lock, delete or unlock success event arrives. position and current track the
 * shown item: stepping forward or back moves both and notifies the view, while page swipes set
 * only current. Delete and unlock go to background services for vault items and to the private
 * folder manager or unlock service for file items, and share decrypts a copy first.
 */
package com.studio.vault.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.blankj.utilcode.util.CacheMemoryUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.MediaVault;
import com.studio.vault.services.vault.DeleteMediaService;
import com.studio.vault.services.vault.UnlockMediaService;

import common.CollectionUtils;
import utils.Logger;

import events.EventType;
import events.MediaEvent;

import app.files.FileItem;
import app.files.FileSystemItem;
import app.files.FolderItem;

import app.mediapreview.PreviewPresenter;
import app.mediapreview.PreviewView;

import app.mvp.BasePresenter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.ThreadMode;

import data.AppDataManager;

import storage.StorageUtils;

import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;

import app.vault.PrivateFolderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewVaultFilePresenter<V extends PreviewView> extends BasePresenter<V> implements PreviewPresenter<V> {
    /**
     * Refilled in place with clear and addAll on every load.
     */
    private final List<Object> files = new ArrayList<>();
    /**
     * Holds only the running list load, so a new load can cancel the previous one.
     */
    private Disposable disposable;
    /**
     * Stays -1 until a list is loaded; any value of 0 or below makes onFilesLoaded look up the
     * preview path.
     */
    private int position = -1;
    private String path;
    /**
     * Path of the file that was opened, used to pick the starting page.
     */
    private String previewPath;
    /**
     * 0 selects the image pager; any other value drives the single-item video view.
     */
    private int mediaType = -1;
    /**
     * Item every action works on; set by stepping, by page selection and by each load.
     */
    private Object current;
    /**
     * Non-null only when opened from a private folder; the list then comes from the cache and
     * events do not reload it.
     */
    private FolderItem privateFolder;

    PreviewVaultFilePresenter(Context context) {
        super(context);

        // Registered until detachView, which must run to unregister it from the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isPlaying() {
        // True when a later item exists: with 3 files, positions 0 and 1 give true and 2 gives
        // false.
        return !CollectionUtils.isEmpty(files) && position < files.size() - 1;
    }

    @Override
    public void pausePlayback() {
        if (CollectionUtils.isEmpty(files)) {
            return;
        }

        // At the last item nothing changes and the view is not called.
        if (position < files.size() - 1) {
            position = position + 1;

            current = files.get(position);

            if (isViewAttached()) {
                getView().onItemChanged(position, files.size(), current);
            }
        }
    }

    @Override
    public boolean isFullscreen() {
        // True when an earlier item exists, that is, when the position is above 0.
        return !CollectionUtils.isEmpty(files) && position > 0;
    }

    @Override
    public void release() {
        // With no current item nothing is shared and no loading state is shown.
        if (current == null) {
            return;
        }

        showLoading();

        // Decryption runs on the io scheduler and the share or error handling on the main thread;
        // the subscription joins compositeDisposable.
        Disposable disposable = Single.<File>create(emitter -> decryptToCache(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> onShareReady(file), e1 -> onShareFailed(e1));
        compositeDisposable.add(disposable);
    }

    @Override
    public void toggleFullscreen() {
        if (current == null) {
            return;
        }

        // A vault item is not queued while a delete service run is active; the user gets an error
        // instead.
        if (current instanceof MediaVault && CollectionUtils.isServiceRunning(context, DeleteMediaService.class)) {
            showError(context.getString(R.string.msg_alert_has_unlock_vault_files_process));
        } else if (current instanceof MediaVault) {
            if (context instanceof Activity) {
                PermissionUtils.requestNotificationPermissionIfNeeded((Activity) context);
            }

            List<MediaVault> vaults = new ArrayList<>();
            vaults.add((MediaVault) current);
            DeleteMediaService.startDelete(context, vaults);

            ToastUtils.showLong(context.getString(R.string.msg_start_delete));
        } else if (current instanceof FileSystemItem) {
            // File items are moved to the private folder's recycle bin.
            deletePrivateFile((FileItem) current);
        }
    }

    @Override
    public void restoreState(Bundle inState) {
        if (inState != null) {
            // Media type defaults to 0 and both paths to empty strings when the extras are
            // missing.
            mediaType = inState.getInt("EXTRA_MEDIA_TYPE", 0);
            path = inState.getString("EXTRA_PATH", "");
            previewPath = inState.getString("EXTRA_PREVIEW_PATH", "");

            if (inState.containsKey("EXTRA_PRIVATE_FOLDER")) {
                privateFolder = (FolderItem) inState.getSerializable("EXTRA_PRIVATE_FOLDER");
                position = inState.getInt("EXTRA_POSITION");

                String key = inState.getString("EXTRA_PRIVATE_FILES_CACHE_KEY");

                // An unknown cache key yields an empty list, which closes the screen below.
                List<Object> cached = CacheMemoryUtils.getInstance().get(key, new ArrayList<>());

                files.clear();
                files.addAll(cached);

                if (CollectionUtils.isEmpty(files)) {
                    getView().hideLoading();
                } else {
                    current = files.get(position);

                    if (mediaType == 0) {
                        getView().showItems(files, position);
                    } else {
                        getView().onItemChanged(position, files.size(), CollectionUtils.isEmpty(files) ? null : current);
                    }
                }

                // Returns so the repository is not queried for a private folder.
                return;
            }
        }

        loadFiles();
    }

    @Override
    public void showControls() {
        if (!CollectionUtils.isEmpty(files)) {
            if (position > 0) {
                // Steps back one item and notifies the view; at position 0 nothing happens.
                --position;

                current = files.get(position);

                if (isViewAttached()) {
                    getView().onItemChanged(position, files.size(), current);
                }
            }
        }
    }

    @Override
    public void hideControls() {
        if (current == null) {
            return;
        }

        // Below Android 11 without SD card access, an SD card target makes the view show its grant
        // dialog and the unlock stops here.
        if (!checkUnlockPrerequisites() && isViewAttached()) {
            getView().showLoading();
            return;
        }

        if (context instanceof Activity) {
            PermissionUtils.requestNotificationPermissionIfNeeded((Activity) context);
        }

        // A vault item is refused while an unlock run is active; a file item starts without that
        // check.
        if ((current instanceof MediaVault) && CollectionUtils.isServiceRunning(context, UnlockMediaService.class)) {
            showError(context.getString(R.string.msg_alert_has_unlock_vault_files_process));
        } else if (current instanceof MediaVault) {
            List<MediaVault> mediaCaptureEntities = new ArrayList<>();
            mediaCaptureEntities.add((MediaVault) current);

            UnlockMediaService.start(context, mediaCaptureEntities);
        } else if (current instanceof FileItem) {
            List<FileItem> items = new ArrayList<>();
            items.add((FileItem) current);

            UnlockMediaService.startWithItems(context, items);
        }
    }

    /**
     * Delivered on the main thread. Any successful lock, delete or unlock reloads the list, so the
     * screen reflects the change. A private-folder preview has no vault list to reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        if (privateFolder == null && (event.getType() == EventType.LOCK_MEDIA_SUCCESS || event.getType() == EventType.DELETE_MEDIA_SUCCESS || event.getType() == EventType.UNLOCK_MEDIA_SUCCESS)) {
            loadFiles();
        }
    }

    @Override
    public void onItemSelected(Object current) {
        // Only the item changes and position keeps its value, so the next step starts from the
        // last stepped or loaded position.
        this.current = current;
    }

    @Override
    public void retry() {
        if (current == null) {
            return;
        }

        // Size and date are read from the item's storage path, while the title uses its original
        // name.
        File file = new File(getPath3(current));
        String name = getName(current);
        String size = FileUtils.getSize(file);
        String date = CollectionUtils.formatDate(FileUtils.getFileLastModified(file), "yyyy-MM-dd HH:mm:ss");

        if (isViewAttached()) {
            getView().showFileInfo(name, size, date);
        }
    }

    private void onLoadFailed(Throwable e) throws Exception {
        // On a query error the list is emptied and the view gets an empty pager at position 0
        // instead of closing.
        files.clear();

        Logger.logMessage(e.getMessage());

        if (isViewAttached()) {
            getView().showItems(new ArrayList<>(), 0);
        }
    }

    // Decrypts the current file into the emptied app files directory so it can be shared
    private void decryptToCache(SingleEmitter<File> emitter) throws Exception {
        try {
            // The files directory is emptied first, so each share leaves only the newest decrypted
            // copy there.
            File outFolder = context.getFilesDir();
            FileUtils.deleteAllInDir(outFolder);

            File f = new File(getPath3(current));
            String fileName = getName(current);
            File outFile = new File(outFolder, fileName);

            new StorageUtils().decryptFile(context, f, outFolder.getAbsolutePath(), fileName);

            // outFile is emitted even if decryption wrote nothing there; onShareReady checks
            // whether it exists.
            emitter.onSuccess(outFile);
        } catch (Exception e) {
            Logger.logException(e);
            emitter.onError(e);
        }
    }

    private void onShareReady(File file) throws Exception {
        hideLoading();

        if (file.exists()) {
            VaultAppUtils.shareFile(context, file);
        } else {
            ToastUtils.showLong(context.getString(R.string.msg_error_has_an_error_occurred));
        }
    }

    private void onShareFailed(Throwable e) throws Exception {
        hideLoading();

        ToastUtils.showLong(context.getString(R.string.msg_error_has_an_error_occurred));
    }

    private void loadFiles() {
        // Cancels a load still in flight, so an older query cannot replace a newer result.
        disposeLoad();

        this.disposable = Single.<List<Object>>create(emitter -> queryFiles(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFilesLoaded,
                        this::onLoadFailed);
    }

    private void disposeLoad() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    // Before Android 11, unlocking to an SD card path needs the SD card permission first
    private boolean checkUnlockPrerequisites() {
        // Returns false only below Android 11, without SD card permission, and when the current
        // item's original path is on the SD card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || StorageUtils.hasSdCardPermission(context)) {
            return true;
        }

        if (current != null) {
            String outPath = getOriginalPath2(current);

            return !StorageUtils.isOnSdCard(context, outPath);
        }

        return true;
    }

    private void deletePrivateFile(FileItem item) {
        showLoading();

        List<FileItem> files1 = new ArrayList<>();
        files1.add(item);

        // The move runs on the io scheduler against the folder this screen was opened from.
        Disposable disposable1 = PrivateFolderManager.INSTANCE.moveFilesToRecycleBin(context, files1, privateFolder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteSuccess, this::onDeleteError);
        compositeDisposable.add(disposable1);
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
     * Original location of the item, used to check whether an unlock would write to the SD card.
     */
    private String getOriginalPath2(Object item) {
        if (item instanceof MediaVault) {
            return ((MediaVault) item).getOriginalPath();
        } else if (item instanceof FileItem) {
            return ((FileItem) item).getOriginalPath();
        }

        return "";
    }

    private String getPath3(Object item) {
        if (item instanceof MediaVault) {
            return ((MediaVault) item).getPath();
        } else if (item instanceof FileItem) {
            return ((FileItem) item).getParentPath();
        }

        return "";
    }

    private void onDeleteSuccess(List<?> deleted) throws Exception {
        hideLoading();

        // An empty result means nothing was moved, so the failure message is shown.
        if (!deleted.isEmpty()) {
            ToastUtils.showLong(context.getString(R.string.msg_file_moved_to_trash));
        } else {
            ToastUtils.showLong(context.getString(R.string.msg_delete_files_failed));
        }
    }

    private void onDeleteError(Throwable e) throws Exception {
        // Errors are logged and the loading state cleared, with no message to the user.
        Logger.logThrowable(e);

        hideLoading();
    }

    private void queryFiles(SingleEmitter emitter) throws Exception {
        // Runs on the io thread from loadFiles and filters the vault repository by media type and
        // folder path.
        emitter.onSuccess(AppDataManager.getInstance().getVaultRepository().getVaultsByTypeAndFolder(mediaType, path));
    }

    private void onFilesLoaded(List<Object> mediaCaptureEntities) throws Exception {
        files.clear();
        files.addAll(mediaCaptureEntities);

        if (isViewAttached()) {
            // Without a valid position, start at the file that was opened for preview
            if (position <= 0) {
                int idx = 0;

                for (int i = 0; i < files.size(); ++i) {
                    Object item = files.get(i);
                    String outPath = getPath3(item);

                    if (TextUtils.equals(previewPath, outPath)) {
                        idx = i;
                        break;
                    }
                }

                position = idx;
            } else if (position >= files.size()) {
                // After removals the position is clamped to the last index: at position 3 with 3
                // files left it becomes 2.
                position = files.size() - 1;
            }

            if (CollectionUtils.isEmpty(files)) {
                // An empty list closes the screen through the view.
                getView().hideLoading();
            } else {
                current = files.get(position);

                // Same dispatch as restoreState: the pager gets the whole list, the video view
                // only the current item.
                if (mediaType == 0) {
                    getView().showItems(files, position);
                } else {
                    getView().onItemChanged(position, files.size(), CollectionUtils.isEmpty(files) ? null : current);
                }
            }
        }
    }
}
