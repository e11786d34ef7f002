/*
 * Deletes and measures the app's own storage and reports results to an optional CacheListener.
 * deleteAll clears AppDataManager and every app directory on an RxJava io thread, then calls
 * onAllCleared on the main thread. clearCaches and computeSizes run synchronously on the caller's
 * thread. All three read the shared listener once into a local, so a null listener just means no
 * callback.
 */
package app.storage;

import android.content.Context;
import android.os.Build;

import data.AppDataManager;

import com.blankj.utilcode.util.FileUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

public class CacheCleaner {
    private Context context;
    private CacheListener listener;
    /**
     * Owned by the caller; deleteAll adds its subscription here, so disposing the composite stops
     * the main-thread callback.
     */
    private CompositeDisposable runner;

    public CacheCleaner(Context context, CompositeDisposable compositeDisposable) {
        this.context = context;
        this.runner = compositeDisposable;
    }

    /**
     * Clears AppDataManager before removing files, then deletes the files, OBB, code cache,
     * internal and external cache directories. On API 24+ the whole data directory, which holds
     * the internal ones, goes too. Success is emitted only after every delete call returns.
     */
    private void deleteAllFiles(SingleEmitter<Boolean> singleEmitter) throws Exception {
        AppDataManager.getInstance().clear();
        FileUtils.delete(context.getFilesDir());
        FileUtils.delete(context.getObbDir());
        FileUtils.delete(context.getCodeCacheDir());
        FileUtils.delete(context.getCacheDir());
        FileUtils.delete(context.getExternalCacheDir());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileUtils.delete(context.getDataDir());
        }
        singleEmitter.onSuccess(Boolean.TRUE);
    }

    private void onDeleteDone(Object o) throws Exception {
        CacheListener cacheListener = listener;
        if (cacheListener != null) {
            cacheListener.onAllCleared();
        }
    }

    private static void handleError(Throwable th) throws Exception {
    }

    public void deleteAll() {
        CacheCleaner cleaner = this;
        Disposable disposable = Single.<Boolean>create(emitter -> cleaner.deleteAllFiles(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> cleaner.onDeleteDone(result), th -> handleError(th));
        this.runner.add(disposable);
    }

    public void clearCaches() {
        Context context = this.context;
        if (context != null) {
            FileUtils.delete(context.getCacheDir());
            FileUtils.delete(this.context.getExternalCacheDir());
            FileUtils.delete(this.context.getCodeCacheDir());
            CacheListener cacheListener = listener;
            if (cacheListener != null) {
                cacheListener.onCacheCleared();
            }
        }
    }

    public void computeSizes() {
        Context context = this.context;
        if (context != null) {
            // cacheSize sums the internal, external and code caches; for example 2 MB + 1 MB + 0
            // gives 3 MB.
            long cacheSize = FileUtils.getLength(context.getCacheDir()) + FileUtils.getLength(this.context.getExternalCacheDir()) + FileUtils.getLength(this.context.getCodeCacheDir());
            long totalSize = FileUtils.getLength(this.context.getFilesDir()) + FileUtils.getLength(this.context.getObbDir()) + cacheSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the total is recomputed from the data directory, which already
                // contains the files and internal caches, plus the OBB and external cache that lie
                // outside it.
                totalSize = FileUtils.getLength(this.context.getDataDir()) + FileUtils.getLength(this.context.getObbDir()) + FileUtils.getLength(this.context.getExternalCacheDir());
            }
            CacheListener cacheListener = listener;
            if (cacheListener != null) {
                cacheListener.onSizeComputed(totalSize, cacheSize);
            }
        }
    }

    public void setListener(CacheListener cacheListener) {
        listener = cacheListener;
    }
}
