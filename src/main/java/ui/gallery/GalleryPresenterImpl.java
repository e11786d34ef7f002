/*
 * Loads device images, videos or audio files by media type and groups them into MediaFolder
 * objects by parent directory on an io thread. The result goes to the attached GalleryView on the
 * main thread. The presenter remembers the open folder, so each reload reopens it with fresh
 * contents. It also reloads itself one second after lock, unlock or delete success events, and the
 * EventBus registration made in the constructor is removed in detachView.
 */
package ui.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.storevn.applock.R;
import com.studio.vault.data.models.MediaFolder;
import com.studio.vault.data.models.MediaObj;

import events.EventType;
import events.MediaEvent;
import app.lock.MediaLoader;
import app.mvp.BasePresenter;
import utils.Logger;
import app.util2.PermissionUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryPresenterImpl<V extends GalleryView> extends BasePresenter<V> implements GalleryPresenter<V> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mediaType;
    private MediaFolder currentFolder;
    /**
     * Holds the running folder load; disposeLoading cancels it so only the newest load reaches the
     * view.
     */
    private Disposable disposable;

    GalleryPresenterImpl(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    private void disposeLoading() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @SuppressLint("CheckResult")
    private void loadMediaData() {
        if (!isViewAttached()) {
            return;
        }
        // Cancels first, so overlapping calls from refresh, retry and events deliver only the last
        // result.
        disposeLoading();
        if (PermissionUtils.hasStoragePermission(context)) {
            disposable = Single.create(this::buildFolders).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onFoldersLoaded, this::onLoadError);
        } else {
            if (isViewAttached()) {
                getView().showError("");
            }
        }
    }

    private void buildFolders(SingleEmitter<List<MediaFolder>> emitter) throws Exception {
        List<MediaObj> items;
        // Type 0 reads images, 1 reads videos and any other value reads audio files.
        if (mediaType == 0) {
            items = MediaLoader.getImageFiles(context);
        } else if (mediaType == 1) {
            items = MediaLoader.getVideoFiles(context);
        } else {
            items = MediaLoader.getAudioFiles(context);
        }
        // Groups files by parent directory path: for example, files a/b/x and a/b/y become one
        // folder named b that holds both and keeps its absolute path. The result follows HashMap
        // iteration order, so the folders are not sorted.
        Map<String, MediaFolder> folderMap = new HashMap<>();
        for (MediaObj obj : items) {
            File parentFile = new File(obj.getPath()).getParentFile();
            if (!folderMap.containsKey(parentFile.getPath())) {
                List<MediaObj> list = new ArrayList<>();
                list.add(obj);
                MediaFolder folder = new MediaFolder(parentFile.getName(), parentFile.getAbsolutePath(), list);
                folderMap.put(parentFile.getPath(), folder);
            } else {
                folderMap.get(parentFile.getPath()).getMediaObjList().add(obj);
            }
        }
        List<MediaFolder> result = new ArrayList<>();
        if (!folderMap.isEmpty()) {
            for (Map.Entry<String, MediaFolder> entry : folderMap.entrySet()) {
                result.add(entry.getValue());
            }
        }
        emitter.onSuccess(result);
    }

    private void onFoldersLoaded(List<MediaFolder> items) throws Exception {
        if (isViewAttached()) {
            getView().showFolders(items);
            // update lai current folder neu con ton tai
            if (currentFolder != null) {
                for (MediaFolder folder : items) {
                    // Paths are compared ignoring case; on a match the new folder object replaces
                    // the old one and its media are shown again. If no folder matches,
                    // currentFolder keeps the old object.
                    if (folder.getPath().equalsIgnoreCase(currentFolder.getPath())) {
                        currentFolder = folder;
                        getView().showMediaItems(currentFolder.getMediaObjList());
                        break;
                    }
                }
            }
        }
    }

    private void onLoadError(Throwable e) throws Exception {
        Logger.error(e);
        if (isViewAttached()) {
            getView().showError("");
        }
    }

    @Override
    public void setCurrentFolder(MediaFolder folder) {
        currentFolder = folder;
        // Passing null clears the open folder without touching the view.
        if (currentFolder == null) {
            return;
        }
        if (isViewAttached()) {
            getView().showMediaItems(currentFolder.getMediaObjList());
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadData(Bundle arguments) {
        // Without the key the previous mediaType is kept; only types 0 and 1 set a title.
        if (arguments != null && arguments.containsKey("EXTRA_MEDIA_TYPE")) {
            mediaType = arguments.getInt("EXTRA_MEDIA_TYPE");
        }
        if (mediaType == 0) {
            getView().setToolbarTitle(context.getString(R.string.lbl_choose_image));
        } else if (mediaType == 1) {
            getView().setToolbarTitle(context.getString(R.string.lbl_choose_video));
        }
        loadMediaData();
    }

    @Override
    public void reloadMedia() {
        loadMediaData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaEvent event) {
        // Events arrive on the main thread; the reload is posted 1000 ms later on the main-looper
        // handler, and loadMediaData still checks isViewAttached.
        if (event.getType() == EventType.UNLOCK_MEDIA_SUCCESS || event.getType() == EventType.DELETE_MEDIA_SUCCESS ||
                event.getType() == EventType.LOCK_MEDIA_SUCCESS) {
            // Reload sau 1 giây khi có sự thay đổi dữ liệu
            handler.postDelayed(this::loadMediaData, 1000);
        }
    }
}
