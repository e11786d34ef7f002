/*
 * Loads storage volumes and folder listings on an io thread with RxJava and hands the results to
 * the attached ChooserView on the main thread. The volume scan decides, through publishRoot,
 * whether the root is a volume list or the single external storage folder. openFolder cancels any
 * running load, records currentFolder and lists its entries through listSorted. currentItems keeps
 * the last listing, so filter can match names without reading the disk again. Search text is
 * debounced through a subject, and navigateUp climbs parent folders but never above
 * currentPathString.
 */
package app.chooser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.media.MediaFileUtils;

import utils.Logger;

import storage.StorageUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import prefs.PreferenceUtils;

import model.FileEntry;
import model.VolumeItem;

import base.BasePresenter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChooserPresenter extends BasePresenter<ChooserView> {

    private final Context context;
    private final List<VolumeItem> volumes = new ArrayList<>();
    /**
     * Last full listing of currentFolder; filter searches it and shows it again for an empty
     * query.
     */
    private final List<FileEntry> currentItems = new ArrayList<>();
    private final int mode;

    /**
     * Folder being loaded or shown; it is null while the volume list is the root, which makes
     * filter return early.
     */
    private FileEntry currentFolder;
    private boolean showHidden;
    /**
     * Root of the current volume: navigateUp only climbs to parents whose path starts with it, and
     * an empty value means the volume list is on screen.
     */
    private String currentPathString;
    /**
     * Set when more than one volume was found; the root is then the volume list instead of the
     * external storage folder.
     */
    private boolean hasMultipleVolumes;
    /**
     * Kept so the next folder load can cancel this one.
     */
    private Disposable loadDisposable;
    private PublishSubject<String> searchSubject;
    private Disposable searchDisposable;

    /**
     * Reads the hidden-files preference here; toggleHidden keeps it in sync later.
     */
    public ChooserPresenter(Context context, int mode, ChooserView view) {
        attachView(view);
        this.context = context;
        this.mode = mode;

        showHidden = PreferenceUtils.isShowHidden(context);
        setupSearch();
    }

    /**
     * Scans the volumes on an io thread and publishes the root on the main thread, whether the
     * scan succeeds or fails.
     */
    public void loadVolumes() {
        getView().showLoading();

        Disposable d = Single.create(this::loadStorageVolumes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVolumesLoaded, this::onVolumesError);

        disposables.add(d);
    }

    /**
     * When other volumes are found, the primary external storage is put first with its formatted
     * total size; an empty result stays empty, which leads to single-root mode.
     */
    private void loadStorageVolumes(SingleEmitter<List<VolumeItem>> emitter) throws Exception {
        List<VolumeItem> result = MediaFileUtils.getStorageVolumes(context);
        if (!result.isEmpty()) {
            VolumeItem primary = new VolumeItem();
            primary.path = Environment.getExternalStorageDirectory().getPath();
            primary.totalSize = StorageUtils.formatSize(Environment.getExternalStorageDirectory().getTotalSpace());
            result.add(0, primary);
        }
        emitter.onSuccess(result);
    }

    /**
     * A result of one item or none leaves volumes empty, which selects single-root mode. One SD
     * card plus the primary storage gives two items, so the volume list becomes the root.
     */
    private void onVolumesLoaded(List<VolumeItem> result) throws Exception {
        volumes.clear();
        if (result.size() > 1) {
            hasMultipleVolumes = true;
            volumes.addAll(result);
        }
        publishRoot();
    }

    private void onVolumesError(Throwable error) throws Exception {
        Logger.error(error.getMessage());
        publishRoot();
    }

    public void openFolder(FileEntry entry) {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        currentFolder = entry;
        File target = entry.file;

        getView().showLoading();

        loadDisposable = Single.<List<FileEntry>>create(emitter -> loadFolder(target, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFolderLoaded, this::onFolderError);
    }

    /**
     * Runs on the io thread. It reads each child's own listing to get the child count, costing one
     * extra listing per entry; plain files count as 0.
     */
    private void loadFolder(File folder, SingleEmitter<List<FileEntry>> emitter) throws Exception {
        List<File> files = listSorted(folder);

        if (currentFolder != null && currentFolder.file != null
                && currentFolder.file.getPath().equals(folder.getPath())) {
            currentFolder.childCount = files.size();
        }

        List<FileEntry> result = new ArrayList<>();
        for (File f : files) {
            FileEntry e = new FileEntry();
            e.file = f;
            e.childCount = listSorted(f).size();
            result.add(e);
        }
        emitter.onSuccess(result);
    }

    /**
     * Stores the listing for filter before showing it; results that arrive after the view detached
     * are dropped.
     */
    private void onFolderLoaded(List<FileEntry> files) throws Exception {
        if (!isViewAttached()) return;
        currentItems.clear();
        currentItems.addAll(files);
        getView().showFiles(files, currentFolder);
        getView().hideLoading();
    }

    /**
     * A failed load shows an empty listing, so the fragment shows its empty view.
     */
    private void onFolderError(Throwable error) throws Exception {
        if (!isViewAttached()) return;
        currentItems.clear();
        getView().showFiles(new ArrayList<>(), currentFolder);
        getView().hideLoading();
    }

    @SuppressLint("CheckResult")
    private void setupSearch() {
        searchSubject = PublishSubject.create();

        Disposable disposable = searchSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchQuery);

        disposables.add(disposable);
    }

    private void onSearchQuery(String query) throws Exception {
        if (query != null) {
            filter(query);
        }
    }

    public void submitQuery(String query) {
        searchSubject.onNext(query);
    }

    /**
     * Called with "" for the volume list and with a volume path when one is opened; it clears
     * currentFolder until the next openFolder.
     */
    public void setCurrentPath(String path) {
        currentPathString = path;
        currentFolder = null;
        if (path.isEmpty()) {
            currentItems.clear();
        }
    }

    /**
     * Cancels any running search, does nothing without a folder and restores the full listing for
     * an empty query. A non-empty query is matched on the io thread, and the result is shown only
     * if the same folder is still open.
     */
    public void filter(String query) {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        if (currentFolder == null) return;

        if (query.isEmpty()) {
            getView().showFiles(currentItems, currentFolder);
            return;
        }

        FileEntry target = currentFolder;
        getView().showLoading();

        searchDisposable = Single.<List<FileEntry>>create(emitter -> searchItems(query, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSearchResult(target, result), this::onSearchError);
    }

    /**
     * Matches names case-insensitively: "img" keeps "IMG_01.jpg" but not "photo.png". It works on
     * a copy of currentItems because it runs off the main thread.
     */
    private void searchItems(String query, SingleEmitter<List<FileEntry>> emitter) throws Exception {
        List<FileEntry> source = new ArrayList<>(currentItems);
        List<FileEntry> result = new ArrayList<>();

        for (FileEntry e : source) {
            if (e.file.getName().toLowerCase().contains(query.toLowerCase())) {
                result.add(e);
            }
        }

        emitter.onSuccess(result);
    }

    private void onSearchResult(FileEntry target, List<FileEntry> result) throws Exception {
        if (!isViewAttached()) return;
        // Compares paths because another folder may have been opened while the search ran.
        if (currentFolder != null && target.file.getPath().equals(currentFolder.file.getPath())) {
            getView().showFiles(result, currentFolder);
        }
        getView().hideLoading();
    }

    private void onSearchError(Throwable error) throws Exception {
        if (!isViewAttached()) return;
        getView().hideLoading();
    }

    /**
     * Returns true when it starts a move. With root /storage/emulated/0, from
     * /storage/emulated/0/DCIM the parent starts with the root and is opened. At the root, the
     * parent /storage/emulated does not match, so with several volumes the volume list is
     * published; otherwise the result is false.
     */
    public boolean navigateUp() {
        if (TextUtils.isEmpty(currentPathString)) {
            return false;
        }

        File parent = currentFolder != null ? currentFolder.file.getParentFile() : null;

        if (currentFolder != null && parent != null
                && parent.getPath().startsWith(currentPathString)) {

            FileEntry e = new FileEntry();
            e.file = currentFolder.file.getParentFile();
            e.childCount = 0;
            openFolder(e);
            return true;
        }

        if (hasMultipleVolumes) {
            currentPathString = "";
            publishRoot();
            return true;
        }

        return false;
    }

    /**
     * Flips the stored preference, reads it back into showHidden for the listing filters, and
     * reloads the open folder.
     */
    public void toggleHidden() {
        PreferenceUtils.setShowHidden(context, !PreferenceUtils.isShowHidden(context));
        showHidden = PreferenceUtils.isShowHidden(context);

        if (currentFolder != null) {
            openFolder(currentFolder);
        }
    }

    /**
     * Publishes the marker "HOME_STORAGE" when there are several volumes, otherwise the external
     * storage path; in the single-root case it also opens that folder.
     */
    private void publishRoot() {
        if (!isViewAttached()) return;
        getView().setRoot(
                hasMultipleVolumes ? "HOME_STORAGE"
                        : Environment.getExternalStorageDirectory().getPath(),
                volumes
        );
        getView().hideLoading();

        if (!hasMultipleVolumes) {
            openStorageRoot();
        }
    }

    /**
     * Sets the volume root and the current folder to the external storage directory before loading
     * it.
     */
    public void openStorageRoot() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        currentPathString = Environment.getExternalStorageDirectory().getPath();
        currentFolder = new FileEntry();
        currentFolder.file = Environment.getExternalStorageDirectory();
        currentFolder.childCount = 0;

        openFolder(currentFolder);
    }

    /**
     * Returns an empty list for anything that is not an existing directory. Otherwise folders come
     * before files, each group newest first: modification times 100, 300, 200 sort to 100, 200,
     * 300 and reverse to 300, 200, 100.
     */
    private List<File> listSorted(File folder) {
        List<File> directories = new ArrayList<>();
        List<File> files = new ArrayList<>();

        if (!folder.isDirectory() || !folder.exists()) {
            return new ArrayList<>();
        }

        Collection<File> items = listVisible(folder);
        if (items.isEmpty()) {
            return new ArrayList<>();
        }

        for (File f : items) {
            if (f.isDirectory()) {
                directories.add(f);
            } else {
                files.add(f);
            }
        }

        // newest first, folders before files
        Collections.sort(directories, ChooserPresenter::compareDirectories);
        Collections.reverse(directories);

        Collections.sort(files, ChooserPresenter::compareFiles);
        Collections.reverse(files);

        directories.addAll(files);
        return directories;
    }

    /**
     * On Android 8 and later the listing goes through Commons IO with the same entry rules as
     * acceptFile; on older versions, or when that throws, it uses File.listFiles.
     */
    private Collection<File> listVisible(File folder) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Collection<File> files = FileUtils.listFilesAndDirs(folder,
                        new IOFileFilter() {
                            @Override
                            public boolean accept(File file, String s) {
                                return false;
                            }

                            @Override
                            public boolean accept(File f) {
                                // folder mode shows directories only
                                if (mode == 2 && !f.isDirectory()) {
                                    return false;
                                }
                                // Drops hidden entries unless showHidden is set.
                                if (f.isHidden() && (!showHidden || !f.isHidden())) {
                                    return false;
                                }
                                return true;
                            }
                        },
                        null);

                // the result also contains the folder itself
                files.remove(folder);
                return files;
            }
            return listFilesFallback(folder);
        } catch (Exception e) {
            e.printStackTrace();
            return listFilesFallback(folder);
        }
    }

    /**
     * listFiles returns null when the folder cannot be read; that case becomes an empty list.
     */
    private Collection<File> listFilesFallback(File folder) {
        File[] files = folder.listFiles(this::acceptFile);
        if (files != null) {
            return new ArrayList<>(Arrays.asList(files));
        }
        return new ArrayList<>();
    }

    /**
     * Folder mode keeps only directories, and hidden entries pass only when showHidden is set.
     */
    private boolean acceptFile(File f) {
        if (mode == 2 && !f.isDirectory()) {
            return false;
        }
        if (f.isHidden() && (!showHidden || !f.isHidden())) {
            return false;
        }
        return true;
    }

    private static int compareFiles(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }

    private static int compareDirectories(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
