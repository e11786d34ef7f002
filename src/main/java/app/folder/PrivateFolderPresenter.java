package app.folder;

import android.content.Context;

import app.event.EventMessage;
import app.event.EventType;
import app.files.FolderItem;
import app.files.VaultItem;
import app.mvp.BasePresenter;
import app.mvp.Host;
import app.util.Logger;
import app.vault.PrivateFolderManager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import md.s_2;

import nd.n_2;

import org.greenrobot.eventbus.ThreadMode;

import qc.b_2;

import cf.c_2;
import cf.m_2;

import nc.o_2;
import nc.p_2;

import sc.d_2;

import zd.l_2;

public final class PrivateFolderPresenter<V extends PrivateFolderListView> extends BasePresenter<V> implements PrivateFolderView<V> {

    private final List<FolderItem> folders;

    private b_2 pendingLoad;

    public PrivateFolderPresenter(Context context) {
        super(context);
        this.folders = new ArrayList();
    }

    private static final Boolean invokeExistsCheck(l_2 tmp0, Object p0) {
        return (Boolean) tmp0.j(p0);
    }

    private static final void invokeRenameResult(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    private static final void invokeRenameError(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    private static final void invokeLoadResult(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    private static final void invokeLoadError(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    private static final void invokeCreateResult(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    private static final void invokeCreateError(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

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

    private static final void emitCreateFolder(String folderName, PrivateFolderPresenter presenter, String parentFolderPath, p_2 emitter) {
        PrivateFolderManager vault = PrivateFolderManager.INSTANCE;
        String encryptedName = vault.encryptName(folderName);
        FolderItem folder = new FolderItem();
        folder.setPath(vault.buildFolderPath(folderName, parentFolderPath));
        folder.setEncryptedName(encryptedName);
        folder.setName(folderName);
        folder.setItemCount(0);
        folder.setCreatedTime(System.currentTimeMillis());
        folder.setCover("drawable:cover_folder_default");
        if (parentFolderPath.length() > 0) {
            String parentName = new File(parentFolderPath).getName();
            folder.setParentName(parentName);
            folder.setParentPath(parentFolderPath);
        }
        emitter.onSuccess(vault.insertFolder(presenter.context, folder));
    }

    // Moves the folder on disk to the encrypted form of its name and stores the new location
    private static final void emitRenameFolder(FolderItem privateFolder, PrivateFolderPresenter presenter, p_2 emitter) {
        PrivateFolderManager vault = PrivateFolderManager.INSTANCE;
        String encryptedName = vault.encryptName(privateFolder.getName());
        File folder = new File(privateFolder.getPath());
        File parentFile = folder.getParentFile();
        String parentPath = parentFile.getPath();
        File renamedFolder = new File(parentPath, encryptedName);
        boolean renamed = folder.renameTo(renamedFolder);
        if (renamed) {
            privateFolder.setEncryptedName(encryptedName);
            privateFolder.setPath(renamedFolder.getPath());
            vault.updateFolder(presenter.context, privateFolder);
        }
        emitter.onSuccess(renamed);
    }

    private static final void emitLoadFolders(PrivateFolderPresenter presenter, p_2 emitter) throws IOException {
        PrivateFolderManager vault = PrivateFolderManager.INSTANCE;
        emitter.onSuccess(vault.getFolders(presenter.context, ""));
    }

    @Override
    public void setView(V mvpView) {
        super.setView(mvpView);
        c_2.c().o(this);
    }

    @Override
    public void createFolder(final String folderName, final String parentFolderPath) {
        LogUtils.d("folderName: " + folderName, "parentFolderPath: " + parentFolderPath);
        Host host = (PrivateFolderListView) getView();
        if (host != null) {
            host.showWaitDialog();
        }
        PrivateFolderPresenter presenter = this;
        o_2 single = o_2.b(emitter -> emitCreateFolder(folderName, presenter, parentFolderPath, emitter)).l(jd.a_2.b()).h(pc.a_2.a());
        final l_2<Boolean, s_2> function1 = result -> {
            if ((PrivateFolderListView) this.getView() != null) {
                hideLoadingOf(this);
                if (result.booleanValue()) {
                    ToastUtils.showLong(contextOf(this).getString(R.string.msg_create_folder_success), new Object[0]);
                } else {
                    ToastUtils.showLong(contextOf(this).getString(R.string.msg_create_folder_failed), new Object[0]);
                }
            }
            return s_2.a;
        };
        d_2 it = next -> invokeCreateResult(function1, next);
        final l_2<Throwable, s_2> function12 = throwable -> {
            if ((PrivateFolderListView) this.getView() != null) {
                hideLoadingOf(this);
                ToastUtils.showLong(contextOf(this).getString(R.string.msg_create_folder_failed), new Object[0]);
            }
            return s_2.a;
        };
        b_2 disposable = single.j(it, next -> invokeCreateError(function12, next));
        this.compositeDisposable.b(disposable);
    }

    @Override
    public void detachView() {
        super.detachView();
        c_2.c().q(this);
    }

    @Override
    public boolean isFolderNameAvailable(String folderName, String parentFolderPath) {
        PrivateFolderManager vault = PrivateFolderManager.INSTANCE;
        File vaultFolder = new File(vault.getVaultDir());
        if (parentFolderPath.length() > 0) {
            vaultFolder = new File(parentFolderPath);
        }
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
            b_2 pending = this.pendingLoad;
            if (pending != null && !pending.d()) {
                pending.h();
            }
            Host host = (PrivateFolderListView) getView();
            if (host != null) {
                host.showWaitDialog();
            }
            PrivateFolderPresenter presenter = this;
            o_2 single = o_2.b(emitter -> emitLoadFolders(presenter, emitter)).l(jd.a_2.b()).h(pc.a_2.a());
            final l_2<List<FolderItem>, s_2> onFolders = folderItems -> {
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
                return s_2.a;
            };
            d_2 onFinish = next -> invokeLoadResult(onFolders, next);
            final l_2<Throwable, s_2> function1 = throwable -> {
                Host host2 = (PrivateFolderListView) this.getView();
                if (host2 != null) {
                    host2.hideWaitDialog();
                }
                Logger.log(throwable);
                return s_2.a;
            };
            this.pendingLoad = single.j(onFinish, next -> invokeLoadError(function1, next));
            return;
        }
        Host host2 = (PrivateFolderListView) getView();
        if (host2 != null) {
            host2.hideWaitDialog();
        }
        PrivateFolderListView view = (PrivateFolderListView) getView();
        if (view != null) {
            view.showFolders(n_2.h());
        }
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public final void onEvent(EventType event) {
        boolean listChanged = event == EventType.RECYCLE_BIN_ITEM_LIST_CHANGED || event == EventType.MEDIA_VAULT_LIST_CHANGED;
        if (listChanged) {
            loadFolders();
        }
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(EventMessage messageEvent) {
        if (messageEvent.getType() == EventType.PRIVATE_FOLDER_LIST_CHANGED && messageEvent.getData().contains(PrivateFolderManager.INSTANCE.getVaultDir())) {
            loadFolders();
        }
    }

    @Override
    public void deleteFolder(final FolderItem privateFolder) {
        Host host = (PrivateFolderListView) getView();
        if (host != null) {
            host.showWaitDialog();
        }
        List folderItems = n_2.d(privateFolder);
        PrivateFolderManager vault = PrivateFolderManager.INSTANCE;
        o_2 deletion = vault.deleteFolders(this.context, folderItems);
        // The deletion counts as successful once the folder is gone from disk
        final l_2<List<? extends VaultItem>, Boolean> existsCheck = it -> {
            File folder = new File(privateFolder.getPath());
            return !folder.exists();
        };
        o_2 single = deletion.g(next -> invokeExistsCheck(existsCheck, next)).l(jd.a_2.b()).h(pc.a_2.a());
        final l_2<Boolean, s_2> onResult = result -> {
            if (isViewAttachedOf(this)) {
                Host host2 = (PrivateFolderListView) getView();
                if (host2 != null) {
                    host2.hideWaitDialog();
                }
                String msg = result.booleanValue() ? contextOf(this).getString(R.string.msg_delete_success) : contextOf(this).getString(R.string.msg_delete_failed);
                ToastUtils.showLong(msg, new Object[0]);
            }
            return s_2.a;
        };
        d_2 onDeleted = next -> invokeDeleteResult(onResult, next);
        final l_2<Throwable, s_2> onError = throwable -> {
            if (isViewAttachedOf(this)) {
                Host host2 = (PrivateFolderListView) getView();
                if (host2 != null) {
                    host2.hideWaitDialog();
                }
                ToastUtils.showLong(contextOf(this).getString(R.string.msg_delete_failed), new Object[0]);
            }
            Logger.log(throwable.getMessage());
            return s_2.a;
        };
        b_2 disposable = single.j(onDeleted, next -> invokeDeleteError(onError, next));
        this.compositeDisposable.b(disposable);
    }

    private static final void invokeDeleteResult(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    private static final void invokeDeleteError(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    @Override
    public void renameFolder(final FolderItem privateFolder) {
        Host host = (PrivateFolderListView) getView();
        if (host != null) {
            host.showWaitDialog();
        }
        PrivateFolderPresenter presenter = this;
        o_2 single = o_2.b(emitter -> emitRenameFolder(privateFolder, presenter, emitter)).l(jd.a_2.b()).h(pc.a_2.a());
        final l_2<Boolean, s_2> function1 = result -> {
            if ((PrivateFolderListView) this.getView() != null) {
                hideLoadingOf(this);
                ToastUtils.showLong(contextOf(this).getString(R.string.msg_edit_success), new Object[0]);
            }
            return s_2.a;
        };
        d_2 it = next -> invokeRenameResult(function1, next);
        final l_2<Throwable, s_2> function12 = throwable -> {
            if ((PrivateFolderListView) this.getView() != null) {
                hideLoadingOf(this);
                ToastUtils.showLong(contextOf(this).getString(R.string.msg_edit_failed), new Object[0]);
            }
            return s_2.a;
        };
        b_2 disposable = single.j(it, next -> invokeRenameError(function12, next));
        this.compositeDisposable.b(disposable);
    }
}
