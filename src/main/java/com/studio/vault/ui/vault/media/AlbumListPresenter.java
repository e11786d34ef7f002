/*
 * Loads the vault's stored media of one type, groups it into albums by folder path and hands them
 * to a MediaView, keeping the open album in step across reloads. onRestoreState reads the media
 * type from the bundle and starts a load. When the import preference is on, it also runs a
 * background scan of existing data. Each load builds the album list on an io thread and delivers
 * it on the main thread, where the view receives the albums and any selected album is matched
 * again by path. The presenter registers with the default EventBus when constructed and
 * unregisters in detachView. A MEDIA_VAULT_LIST_CHANGED event in between triggers a fresh load.
 */
package com.studio.vault.ui.vault.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.lock.VaultImporter;
import app.mvp.BasePresenter;

import com.studio.vault.data.models.AlbumVault;
import com.studio.vault.data.models.MediaVault;

import contract.AlbumListContract;

import data.AppDataManager;

import events.EventType;

import prefs.AppPrefs;

import utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AlbumListPresenter<V extends MediaView> extends BasePresenter<V>
        implements AlbumListContract<V> {

    /**
     * Album whose media the view is showing; after each reload it is replaced by the instance with
     * the same path from the new list, and null means no album is open.
     */
    private AlbumVault selectedAlbum;
    /**
     * Type passed to getVaultsByType; only onRestoreState sets it, so a load triggered earlier
     * (for example by an event) uses the default 0.
     */
    private int mediaType;
    /**
     * Handle of the latest album load, kept so that a newer load can cancel one still running.
     */
    private Disposable loadDisposable;

    AlbumListPresenter(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    // Groups the stored media of the current type into albums keyed by folder path.
    private void buildAlbums(SingleEmitter emitter) throws Exception {
        AppDataManager manager = AppDataManager.getInstance();
        List<MediaVault> mediaVaults = manager.getVaultRepository().getVaultsByType(mediaType);
        Map<String, AlbumVault> albumMap = new HashMap<>();

        // Example: media with folder paths A, B, A yield two albums, with A holding two items;
        // each album's name, original path and type come from the first media seen for that path.
        for (MediaVault mediaVault : mediaVaults) {
            String path = mediaVault.getFolderPath();

            if (!albumMap.containsKey(path)) {
                AlbumVault album = new AlbumVault();
                album.setName(mediaVault.getOriginalFolderName());
                album.setPath(path);
                album.setOriginalPath(mediaVault.getOriginalFolderPath());
                album.setType(mediaVault.getType());
                album.addMediaVault(mediaVault);
                albumMap.put(path, album);
            } else {
                AlbumVault album = albumMap.get(path);
                if (album != null) {
                    album.addMediaVault(mediaVault);
                }
            }
        }

        // The list follows HashMap iteration order, so album order is unspecified and may differ
        // between loads; no media gives an empty list, not an error.
        List<AlbumVault> albumList = new ArrayList<>();

        if (!albumMap.isEmpty()) {
            for (Map.Entry<String, AlbumVault> entry : albumMap.entrySet()) {
                albumList.add(entry.getValue());
            }
        }

        emitter.onSuccess(albumList);
    }

    private void onAlbumsLoaded(List list) throws Exception {
        if (isViewAttached()) {
            ((MediaView) getView()).showAlbums(list);

            // Matching again swaps the open album for the freshly built object, so the shown media
            // list reflects this load.
            if (selectedAlbum != null) {
                restoreSelectedAlbum(list);
            }
        }
    }

    private void onLoadError(Throwable t) throws Exception {
        Logger.error(t.getMessage());

        // A failed load clears the album list on screen; the error message is only logged.
        if (isViewAttached()) {
            ((MediaView) getView()).showAlbums(new ArrayList());
        }
    }

    /**
     * Runs VaultImporter.scanAndInsertExistingData on the subscribing thread (io here) and reports
     * TRUE once it returns; a thrown exception goes to the Single's error path instead.
     */
    private void deleteMediaFiles(SingleEmitter emitter) throws Exception {
        VaultImporter.scanAndInsertExistingData(context);
        emitter.onSuccess(Boolean.TRUE);
    }

    private static void ignoreResult(Object result) throws Exception {}

    private static void logError(Throwable error) throws Exception {
        Logger.error(error.getMessage());
    }

    // Re-selects the previously opened album from the reloaded list, if it still exists.
    private void restoreSelectedAlbum(List<AlbumVault> albums) {
        // Only reached from onAlbumsLoaded after the view-attached check, so getView is usable
        // here. TextUtils.equals also treats two null paths as equal. If no album has the old
        // path, the view shows its empty state while selectedAlbum keeps the old object.
        for (AlbumVault album : albums) {
            if (TextUtils.equals(album.getPath(), selectedAlbum.getPath())) {
                setSelectedAlbum(album);
                return;
            }
        }

        ((MediaView) getView()).showEmptyState();
    }

    @SuppressLint("CheckResult")
    private void deleteMediaFilesIfAllowed() {
        // The scan result is discarded and failures are only logged, so the album load started
        // alongside does not wait for it.
        if (AppPrefs.isImportEnabled(context)) {
            Single.create(emitter -> deleteMediaFiles(emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> ignoreResult(result),
                            error -> logError(error));
        }
    }

    @Override
    public void setSelectedAlbum(AlbumVault album) {
        selectedAlbum = album;

        // Passing null clears the selection without updating the view.
        if (album != null && isViewAttached()) {
            ((MediaView) getView()).showMediaFiles(album.getMediaVaultList());
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // Pairs with the register call in the constructor, so events keep triggering loads until
        // the view is detached.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean hasSelectedAlbum() {
        return selectedAlbum != null;
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        // Without EXTRA_MEDIA_TYPE nothing loads, no scan runs and mediaType keeps its previous
        // value.
        if (bundle != null && bundle.containsKey("EXTRA_MEDIA_TYPE")) {
            mediaType = bundle.getInt("EXTRA_MEDIA_TYPE");
            loadAlbums();
            deleteMediaFilesIfAllowed();
        }
    }

    @Override
    public void loadAlbums() {
        // Disposing the running load stops its result from reaching onAlbumsLoaded, so only the
        // newest list is shown.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        loadDisposable = Single.<List<AlbumVault>>create(emitter -> buildAlbums(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        list -> onAlbumsLoaded(list),
                        throwable -> onLoadError(throwable));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType type) {
        // Delivered on the main thread; every other event type is ignored.
        if (type == EventType.MEDIA_VAULT_LIST_CHANGED) {
            loadAlbums();
        }
    }
}
