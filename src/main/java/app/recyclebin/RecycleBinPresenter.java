/*
 * Loads, deletes and restores recycle-bin files through RecycleBinRepository. Each job runs on the
 * io scheduler and delivers its result on the main thread. The presenter keeps a local copy of the
 * listed files: a successful load replaces it, and a successful delete or restore trims it before
 * it is pushed to the view. setView registers with EventBus so that a list-changed event triggers
 * a reload, and detachView unregisters and disposes the pending load. Every job calls showLoading
 * first, and every success and failure callback ends it through notifyFinished.
 */
package app.recyclebin;

import kotlin.jvm.internal.Lambda;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.RecycleBinFile;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import io.reactivex.Single;

import org.greenrobot.eventbus.ThreadMode;

import app.mvp.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.recyclebin2.RecycleBinRepository;

import app.util2.PermissionUtils;

import events.EventType;

import utils.Logger;

import kotlin.jvm.functions.Function1;

public final class RecycleBinPresenter<V extends com.studio.vault.ui.vault.recycle_bin.RecycleBinView> extends BasePresenter<V> implements RecycleBinMvpPresenter<V> {
    /**
     * Holds only the latest load subscription, so a new load can cancel the previous one. Delete
     * and restore jobs are tracked separately in compositeDisposable.
     */
    private Disposable disposable;
    /**
     * Mirrors the last successful load. Delete and restore remove entries with removeAll, so
     * matching depends on RecycleBinFile equality.
     */
    private final ArrayList<RecycleBinFile> recycleBinItems = new ArrayList<>();

    public RecycleBinPresenter(Context context) {
        super(context);
    }


    @Override
    public void detachView() {
        super.detachView();
        // Pairs with the registration in setView, so that events stop reaching a presenter whose
        // view is gone.
        EventBus.getDefault().unregister(this);
        Disposable disposable = this.disposable;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void loadItems() {
        // Without storage permission nothing happens: no loading state is shown and the view is
        // not updated.
        if (PermissionUtils.hasStoragePermission(this.context)) {
            Disposable disposable = this.disposable;
            // Cancels a load still in flight, so that an older result cannot arrive after this one
            // and overwrite it.
            if (!(disposable == null || disposable.isDisposed())) {
                disposable.dispose();
            }
            showLoading();
            Single loadSubscribeOnSchedulers = RecycleBinRepository.INSTANCE.loadRecycleBinFilesAsync(this.context).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            final LoadSuccess loadSuccess = new LoadSuccess();
            final LoadFailure loadFailure = new LoadFailure();
            this.disposable = loadSubscribeOnSchedulers.subscribe(
                    (Consumer) value -> invokeLoadSuccess(loadSuccess, value),
                    (Consumer) value -> invokeLoadFailure(loadFailure, value));
        }
    }

    @Override
    public void deleteItems(List<RecycleBinFile> deleteItems) {
        showLoading();
        Single deleteFilesSubscribeOnSchedulers = RecycleBinRepository.INSTANCE.deleteFilesAsync(this.context, deleteItems).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        final DeleteSuccess deleteSuccess = new DeleteSuccess();
        Consumer deleteConsumerSuccess = value -> invokeDeleteSuccess(deleteSuccess, value);
        final DeleteFailure deleteFailure = new DeleteFailure();
        Consumer deleteDeleteFailure = value -> invokeDeleteFailure(deleteFailure, value);
        Disposable deleteDisposable = deleteFilesSubscribeOnSchedulers.subscribe(deleteConsumerSuccess, deleteDeleteFailure);
        // Kept in compositeDisposable rather than the single disposable field, so a reload
        // triggered meanwhile does not cancel the delete.
        this.compositeDisposable.add(deleteDisposable);
    }

    @Override
    public void restoreItems(List<RecycleBinFile> restoreItems) {
        showLoading();
        Single restoreSubscribeOnSchedulers = RecycleBinRepository.INSTANCE.restoreFromRecycleBinAsync(this.context, restoreItems).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        final RestoreSuccess restoreSuccess = new RestoreSuccess();
        Consumer restoreConsumerSuccess = value -> invokeRestoreSuccess(restoreSuccess, value);
        final RestoreFailure restoreFailure = new RestoreFailure();
        Consumer restoreConsumerFailure = value -> invokeRestoreFailure(restoreFailure, value);
        Disposable restoreDisposable = restoreSubscribeOnSchedulers.subscribe(restoreConsumerSuccess, restoreConsumerFailure);
        // Tracked in compositeDisposable, like delete, so it runs independently of any reload.
        this.compositeDisposable.add(restoreDisposable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(EventType event) {
        // A list-changed event reruns the full load, including its permission check and the
        // cancelling of any load in flight.
        if (event == EventType.RECYCLE_BIN_ITEM_LIST_CHANGED) {
            loadItems();
        }
    }

    @Override
    public void setView(V v) {
        super.setView(v);
        // Registration comes after the view is stored, so an event delivered right away reloads
        // with the view already set.
        EventBus.getDefault().register(this);
    }

    /**
     * Ends the wait state that showLoading() started before each job.
     */
    private void notifyFinished() {
        hideLoading();
    }


    /**
     * On a successful load, replaces the local list with the loaded files and shows them. Unlike
     * delete and restore, it checks only that getView is non-null, not isViewAttached.
     */
    class LoadSuccess extends Lambda implements Function1 {
        LoadSuccess() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            // Bridges the untyped Function1 call from the Rx consumer to the typed overload below.
            // The cast is unchecked.
            invoke((List<RecycleBinFile>) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(List<RecycleBinFile> loadedItems) {
            RecycleBinPresenter.this.recycleBinItems.clear();
            RecycleBinPresenter.this.recycleBinItems.addAll(loadedItems);
            final com.studio.vault.ui.vault.recycle_bin.RecycleBinView v = RecycleBinPresenter.this.getView();
            if (v != null) {
                v.showFiles(loadedItems);
            }
            RecycleBinPresenter.this.notifyFinished();
        }
    }

    /**
     * Each static invoke helper forwards the Rx value to its callback object, which does the
     * actual handling.
     */
    private static final void invokeLoadSuccess(Function1 callback, Object value) {
        callback.invoke(value);
    }

    class LoadFailure extends Lambda implements Function1 {
        LoadFailure() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((Throwable) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(Throwable error) {
            // Failure empties the local list but leaves the view showing whatever it had, then
            // logs the error.
            RecycleBinPresenter.this.recycleBinItems.clear();
            RecycleBinPresenter.this.notifyFinished();
            Logger.logError(error);
        }
    }

    private static final void invokeLoadFailure(Function1 callback, Object value) {
        callback.invoke(value);
    }

    class DeleteSuccess extends Lambda implements Function1 {
        DeleteSuccess() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((List<RecycleBinFile>) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(List<RecycleBinFile> deleteItems) {
            // When the view is detached, the local list is not trimmed either; only the loading
            // state is ended.
            if (RecycleBinPresenter.this.isViewAttached()) {
                // For example, a local list of [a, b, c] with [b] deleted leaves the view showing
                // [a, c].
                RecycleBinPresenter.this.recycleBinItems.removeAll(deleteItems);
                final com.studio.vault.ui.vault.recycle_bin.RecycleBinView v = RecycleBinPresenter.this.getView();
                if (v != null) {
                    v.showFiles(RecycleBinPresenter.this.recycleBinItems);
                }
                ToastUtils.showLong(RecycleBinPresenter.this.context.getString(R.string.msg_delete_success));
            }
            RecycleBinPresenter.this.notifyFinished();
        }
    }

    private static final void invokeDeleteSuccess(Function1 callback, Object value) {
        callback.invoke(value);
    }

    class DeleteFailure extends Lambda implements Function1 {
        DeleteFailure() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((Throwable) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(Throwable error) {
            if (RecycleBinPresenter.this.isViewAttached()) {
                final com.studio.vault.ui.vault.recycle_bin.RecycleBinView v = RecycleBinPresenter.this.getView();
                if (v != null) {
                    // On failure the view is shown an empty list, while the local list keeps its
                    // contents until the next load.
                    v.showFiles(new ArrayList<>());
                }
                ToastUtils.showLong(RecycleBinPresenter.this.context.getString(R.string.msg_delete_failed));
            }
            RecycleBinPresenter.this.notifyFinished();
            Logger.logError(error);
        }
    }

    private static final void invokeDeleteFailure(Function1 callback, Object value) {
        callback.invoke(value);
    }

    class RestoreSuccess extends Lambda implements Function1 {
        RestoreSuccess() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((List<RecycleBinFile>) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(List<RecycleBinFile> restoreItems) {
            if (RecycleBinPresenter.this.isViewAttached()) {
                // Restored files leave the bin the same way deleted ones do: they are removed from
                // the local list and the remainder is shown.
                RecycleBinPresenter.this.recycleBinItems.removeAll(restoreItems);
                final com.studio.vault.ui.vault.recycle_bin.RecycleBinView v = RecycleBinPresenter.this.getView();
                if (v != null) {
                    v.showFiles(RecycleBinPresenter.this.recycleBinItems);
                }
                ToastUtils.showLong(RecycleBinPresenter.this.context.getString(R.string.msg_restore_success));
            }
            RecycleBinPresenter.this.notifyFinished();
        }
    }

    private static final void invokeRestoreSuccess(Function1 callback, Object value) {
        callback.invoke(value);
    }

    class RestoreFailure extends Lambda implements Function1 {
        RestoreFailure() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((Throwable) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(Throwable error) {
            if (RecycleBinPresenter.this.isViewAttached()) {
                final com.studio.vault.ui.vault.recycle_bin.RecycleBinView v = RecycleBinPresenter.this.getView();
                if (v != null) {
                    // As with delete, a failure shows an empty list without clearing the local
                    // list.
                    v.showFiles(new ArrayList<>());
                }
                ToastUtils.showLong(RecycleBinPresenter.this.context.getString(R.string.msg_restore_failed));
            }
            RecycleBinPresenter.this.notifyFinished();
            Logger.logError(error);
        }
    }

    private static final void invokeRestoreFailure(Function1 callback, Object value) {
        callback.invoke(value);
    }
}
