/*
 * A presenter that, when its view reports ready, runs MappingMigrator.migrateMappingData on an I/O
 * thread, but only if storage access is held. The work is fire-and-forget: the Boolean result is
 * discarded, errors go to LoggingObserver, and the subscription is never disposed, so detaching
 * the view does not stop it.
 */
package app.ui;

import android.content.Context;

import androidx.annotation.NonNull;

import app.lock.MappingMigrator;
import app.mvp.BasePresenter;
import app.mvp.BaseView;
import app.util2.LoggingObserver;
import app.util2.PermissionUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class StoragePermissionTask<V extends BaseView> extends BasePresenter<V> implements LoadCallback<V> {

    public StoragePermissionTask(@NonNull Context context) {
        super(context);
    }

    private Boolean grantStorageAccess() throws Exception {
        MappingMigrator.migrateMappingData(this.context);
        return Boolean.TRUE;
    }

    private void runInBackground() {
        Completable.fromCallable(() -> grantStorageAccess())
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingObserver());
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void onReady() {
        if (PermissionUtils.hasStoragePermission(this.context)) {
            runInBackground();
        }
    }
}
