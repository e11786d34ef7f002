/*
 * Presenter that creates, renames, deletes and lists vault folders through PrivateFolderManager,
 * doing the disk work on an IO thread and handling results on the Android main thread. Each
 * operation shows the host's wait dialog, builds a Single, and routes success and error through
 * Kotlin Function1 callbacks wrapped by small static invoke helpers. Create, rename and delete
 * subscriptions go into compositeDisposable, while the list load is held in pendingLoad so a new
 * load can cancel the previous one. setView registers the presenter on the default EventBus and
 * detachView unregisters it; in between, list-change events call loadFolders.
 */
package app.folder;

import android.content.Context;

import events.EventMessage;
import events.EventType;
import app.files.FolderItem;
import app.files.FileSystemItem;
import app.mvp.BasePresenter;
import app.mvp.Host;
import utils.Logger;
import app.vault.PrivateFolderManager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

public final class PrivateFolderPresenter<V extends PrivateFolderListView> extends BasePresenter<V> implements PrivateFolderView<V> {

    /**
     * Cache of the most recently loaded folders; within this class only the load success callback
     * writes it, clearing it and then adding the new items.
     */
    private final List<FolderItem> folders;

    /**
     * Subscription of the latest storage-permitted loadFolders call, kept apart from
     * compositeDisposable so a new load can dispose it; null until the first such load.
     */
    private Disposable pendingLoad;

    public PrivateFolderPresenter(Context context) {
        super(context);
        this.folders = new ArrayList();
    }

    /**
     * Adapters that call a Kotlin Function1 with an untyped value; this one casts the result to
     * Boolean so the map step in deleteFolder yields a typed value, the others discard the Unit
     * result.
     */
    private static final Boolean invokeExistsCheck(Function1 callback, Object value) {
        return (Boolean) callback.invoke(value);
    }

    private static final void invokeRenameResult(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void invokeRenameError(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void invokeLoadResult(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void invokeLoadError(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void invokeCreateResult(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void invokeCreateError(Function1 callback, Object value) {
        callback.invoke(value);
    }

    /**
     * Static accessors for a presenter's context, folder cache, hideLoading and isViewAttached;
     * the callbacks below reach presenter state through them.
     */
    public static final Context contextOf(PrivateFolderPresenter presenter) {
        return presenter.context;
    }

    public static final List foldersOf(PrivateFolderPresenter presenter) {
        return presenter.folders;
    }

    public static final void hideLoadingOf(PrivateFolderPresenter presenter) {
        presenter.hideLoading();
    }

    public static final boolean isViewAttachedOf(PrivateFolderPresenter presenter) {
        return presenter.isViewAttached();
    }

    /**
     * Runs on the IO thread: builds a new FolderItem whose file name is the encrypted name and
     * whose original name keeps the typed name, with zero items, the current time and the default
     * cover. parentFolderPath must not be null.
     */
    private static final void emitCreateFolder(String folderName, PrivateFolderPresenter presenter, String parentFolderPath, SingleEmitter emitter) {
        PrivateFolderManager vault = PrivateFolderManager.INSTANCE;
        String encryptedName = vault.encryptName(folderName);
        FolderItem folder = new FolderItem();
        // A folder item's parentPath is its own directory (see PrivateFolderManager).
        folder.setParentPath(vault.buildFolderPath(folderName, parentFolderPath));
        folder.setFileName(encryptedName);
        folder.setOriginalName(folderName);
        folder.setItemCount(0);
        folder.setLastModified(System.currentTimeMillis());
        folder.setCoverImage("drawable:cover_folder_default");
        // An empty parentFolderPath leaves the parent fields unset; otherwise the parent name is
        // the last path segment, e.g. a parent path ending in /abc records abc.
        if (parentFolderPath.length() > 0) {
            String parentName = new File(parentFolderPath).getName();
            folder.setParentFolderName(parentName);
            folder.setParentFolderPath(parentFolderPath);
        }
        // createFolder's callback treats this value as a Boolean success flag.
        emitter.onSuccess(vault.addFolder(presenter.context, folder));
    }

    // Moves the folder on disk to the encrypted form of its name and stores the new location
    private static final void emitRenameFolder(FolderItem privateFolder, PrivateFolderPresenter presenter, SingleEmitter emitter) {
        PrivateFolderManager vault = PrivateFolderManager.INSTANCE;
        String encryptedName = vault.encryptName(privateFolder.getOriginalName());
        File folder = new File(privateFolder.getParentPath());
        // The renamed folder stays in the same containing directory. If the path has no parent,
        // getPath throws, and Single.create routes that exception to the error callback, which
        // shows the edit-failed toast.
        File parentFile = folder.getParentFile();
        String parentPath = parentFile.getPath();
        File renamedFolder = new File(parentPath, encryptedName);
        // The item and its stored record change only after renameTo reports true, so a false
        // result leaves both at the old location.
        boolean renamed = folder.renameTo(renamedFolder);
        if (renamed) {
            privateFolder.setFileName(encryptedName);
            privateFolder.setParentPath(renamedFolder.getPath());
            vault.updateFolder(presenter.context, privateFolder);
        }
        // Emits the outcome in both cases; false becomes the edit-failed toast.
        emitter.onSuccess(renamed);
    }

    /**
     * Emits the list that listFolders returns for an empty parent path; an IOException thrown here
     * is forwarded by Single.create to loadFolders' error callback.
     */
    private static final void emitLoadFolders(PrivateFolderPresenter presenter, SingleEmitter emitter) throws IOException {
        PrivateFolderManager vault = PrivateFolderManager.INSTANCE;
        emitter.onSuccess(vault.listFolders(presenter.context, ""));
    }

    @Override
    public void setView(V mvpView) {
        super.setView(mvpView);
        EventBus.getDefault().register(this);
    }

    @Override
    public void createFolder(final String folderName, final String parentFolderPath) {
        LogUtils.d("folderName: " + folderName, "parentFolderPath: " + parentFolderPath);
        Host host = (PrivateFolderListView) getView();
        if (host != null) {
            host.showWaitDialog();
        }
        PrivateFolderPresenter presenter = this;
        Single single = Single.create(emitter -> emitCreateFolder(folderName, presenter, parentFolderPath, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        final Function1<Boolean, Unit> function1 = result -> {
            // The view is checked again because it may have detached while the IO work ran; with
            // no view, neither the dialog nor a toast is touched.
            if ((PrivateFolderListView) this.getView() != null) {
                hideLoadingOf(this);
                if (result.booleanValue()) {
                    ToastUtils.showLong(contextOf(this).getString(R.string.msg_create_folder_success));
                } else {
                    ToastUtils.showLong(contextOf(this).getString(R.string.msg_create_folder_failed));
                }
            }
            return Unit.INSTANCE;
        };
        Consumer it = next -> invokeCreateResult(function1, next);
        final Function1<Throwable, Unit> function12 = throwable -> {
            if ((PrivateFolderListView) this.getView() != null) {
                hideLoadingOf(this);
                ToastUtils.showLong(contextOf(this).getString(R.string.msg_create_folder_failed));
            }
            return Unit.INSTANCE;
        };
        // Errors, including exceptions thrown inside emitCreateFolder, land here and show the same
        // failed toast as a false result.
        Disposable disposable = single.subscribe(it, next -> invokeCreateError(function12, next));
        this.compositeDisposable.add(disposable);
    }

    @Override
    public void detachView() {
        // Unregistering after the base detach pairs with setView's register, so events stop
        // reaching the presenter once the view is gone.
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isFolderNameAvailable(String folderName, String parentFolderPath) {
        PrivateFolderManager vault = PrivateFolderManager.INSTANCE;
        File vaultFolder = new File(vault.getVaultDir());
        if (parentFolderPath.length() > 0) {
            vaultFolder = new File(parentFolderPath);
        }
        // The directory is created only with storage permission. Without it the check still runs,
        // and a missing directory means no entry exists, so the name counts as available.
        if (app.util2.PermissionUtils.hasStoragePermission(this.context) && !vaultFolder.exists()) {
            vaultFolder.mkdirs();
        }
        String encryptName = vault.encryptName(folderName);
        boolean available = !new File(vaultFolder, encryptName).exists();
        return available;
    }

    @Override
    public void loadFolders() {
        if (app.util2.PermissionUtils.hasStoragePermission(this.context)) {
            // Cancels an unfinished earlier load so an older result can't overwrite a newer one;
            // two events in quick succession leave only the second load's result.
            Disposable pending = this.pendingLoad;
            if (pending != null && !pending.isDisposed()) {
                pending.dispose();
            }
            Host host = (PrivateFolderListView) getView();
            if (host != null) {
                host.showWaitDialog();
            }
            PrivateFolderPresenter presenter = this;
            Single single = Single.create(emitter -> emitLoadFolders(presenter, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            // Replaces the cache first, then hides the dialog and hands the same list to the view.
            final Function1<List<FolderItem>, Unit> onFolders = folderItems -> {
                foldersOf(this).clear();
                foldersOf(this).addAll(folderItems);
                Host host2 = (PrivateFolderListView) this.getView();
                if (host2 != null) {
                    host2.hideWaitDialog();
                }
                PrivateFolderListView view = (PrivateFolderListView) this.getView();
                if (view != null) {
                    view.showFolders(folderItems);
                }
                return Unit.INSTANCE;
            };
            Consumer onFinish = next -> invokeLoadResult(onFolders, next);
            // On failure the dialog is hidden and the error is logged; the cache and the view's
            // list stay as they were.
            final Function1<Throwable, Unit> function1 = throwable -> {
                Host host2 = (PrivateFolderListView) this.getView();
                if (host2 != null) {
                    host2.hideWaitDialog();
                }
                Logger.log(throwable);
                return Unit.INSTANCE;
            };
            this.pendingLoad = single.subscribe(onFinish, next -> invokeLoadError(function1, next));
            return;
        }
        Host host2 = (PrivateFolderListView) getView();
        if (host2 != null) {
            host2.hideWaitDialog();
        }
        PrivateFolderListView view = (PrivateFolderListView) getView();
        if (view != null) {
            view.showFolders(CollectionsKt.emptyList());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(EventType event) {
        boolean listChanged = event == EventType.RECYCLE_BIN_ITEM_LIST_CHANGED || event == EventType.MEDIA_VAULT_LIST_CHANGED;
        if (listChanged) {
            loadFolders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(EventMessage messageEvent) {
        // Reloads only for a private-folder list change whose paths contain the directory returned
        // by getVaultDir.
        if (messageEvent.getType() == EventType.PRIVATE_FOLDER_LIST_CHANGED && messageEvent.getPaths().contains(PrivateFolderManager.INSTANCE.getVaultDir())) {
            loadFolders();
        }
    }

    @Override
    public void deleteFolder(final FolderItem privateFolder) {
        Host host = (PrivateFolderListView) getView();
        if (host != null) {
            host.showWaitDialog();
        }
        List folderItems = CollectionsKt.listOf(privateFolder);
        PrivateFolderManager vault = PrivateFolderManager.INSTANCE;
        Single deletion = vault.deleteFolders(this.context, folderItems);
        // The deletion counts as successful once the folder is gone from disk
        final Function1<List<? extends FileSystemItem>, Boolean> existsCheck = it -> {
            File folder = new File(privateFolder.getParentPath());
            return !folder.exists();
        };
        // The list emitted by deleteFolders is ignored; map only turns its completion into the
        // result of the existence check.
        Single single = deletion.map(next -> invokeExistsCheck(existsCheck, next)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        final Function1<Boolean, Unit> onResult = result -> {
            // Delete callbacks check isViewAttached and then the view, where create and rename
            // only check that getView is non-null.
            if (isViewAttachedOf(this)) {
                Host host2 = (PrivateFolderListView) getView();
                if (host2 != null) {
                    host2.hideWaitDialog();
                }
                String msg = result.booleanValue() ? contextOf(this).getString(R.string.msg_delete_success) : contextOf(this).getString(R.string.msg_delete_failed);
                ToastUtils.showLong(msg);
            }
            return Unit.INSTANCE;
        };
        Consumer onDeleted = next -> invokeDeleteResult(onResult, next);
        // Errors log only their message and show the same failed toast as a folder that still
        // exists.
        final Function1<Throwable, Unit> onError = throwable -> {
            if (isViewAttachedOf(this)) {
                Host host2 = (PrivateFolderListView) getView();
                if (host2 != null) {
                    host2.hideWaitDialog();
                }
                ToastUtils.showLong(contextOf(this).getString(R.string.msg_delete_failed));
            }
            Logger.log(throwable.getMessage());
            return Unit.INSTANCE;
        };
        Disposable disposable = single.subscribe(onDeleted, next -> invokeDeleteError(onError, next));
        this.compositeDisposable.add(disposable);
    }

    /**
     * Same adapter pattern as the helpers above, used by deleteFolder's subscription.
     */
    private static final void invokeDeleteResult(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void invokeDeleteError(Function1 callback, Object value) {
        callback.invoke(value);
    }

    @Override
    public void renameFolder(final FolderItem privateFolder) {
        Host host = (PrivateFolderListView) getView();
        if (host != null) {
            host.showWaitDialog();
        }
        PrivateFolderPresenter presenter = this;
        Single single = Single.create(emitter -> emitRenameFolder(privateFolder, presenter, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        final Function1<Boolean, Unit> function1 = result -> {
            if ((PrivateFolderListView) this.getView() != null) {
                hideLoadingOf(this);
                if (result.booleanValue()) {
                    ToastUtils.showLong(contextOf(this).getString(R.string.msg_edit_success));
                } else {
                    ToastUtils.showLong(contextOf(this).getString(R.string.msg_edit_failed));
                }
            }
            return Unit.INSTANCE;
        };
        Consumer it = next -> invokeRenameResult(function1, next);
        final Function1<Throwable, Unit> function12 = throwable -> {
            if ((PrivateFolderListView) this.getView() != null) {
                hideLoadingOf(this);
                ToastUtils.showLong(contextOf(this).getString(R.string.msg_edit_failed));
            }
            return Unit.INSTANCE;
        };
        Disposable disposable = single.subscribe(it, next -> invokeRenameError(function12, next));
        this.compositeDisposable.add(disposable);
    }
}
