package app.recyclebin;

import ae.m_2;

import android.content.Context;

import cf.c_2;

import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.RecycleBinFile;

import java.util.ArrayList;
import java.util.List;

import md.s_2;

import nc.o_2;

import org.greenrobot.eventbus.ThreadMode;

import app.mvp.BasePresenter;

import pc.a_2;

import qc.b_2;

import sc.d_2;

import app.recyclebin2.RecycleBinRepository;

import app.util2.PermissionUtils;

import app.event.EventType;

import app.log.Logger;

import zd.l_2;

public final class RecycleBinPresenter<V extends com.studio.vault.ui.vault.recycle_bin.RecycleBinView> extends BasePresenter<V> implements RecycleBinMvpPresenter<V> {
    private b_2 disposable;
    private final ArrayList<RecycleBinFile> recycleBinItems = new ArrayList<>();

    public RecycleBinPresenter(Context context) {
        super(context);
    }


    @Override
    public void detachView() {
        super.detachView();
        c_2.c().q(this);
        b_2 disposable = this.disposable;
        if (disposable != null && !disposable.d()) {
            disposable.h();
        }
    }

    @Override
    public void loadItems() {
        if (PermissionUtils.hasStoragePermission(this.context)) {
            b_2 disposable = this.disposable;
            if (!(disposable == null || disposable.d())) {
                disposable.h();
            }
            hideLoading();
            o_2 loadSubscribeOnSchedulers = RecycleBinRepository.INSTANCE.loadRecycleBinFilesAsync(this.context).l(jd.a_2.b()).h(a_2.a());
            final LoadSuccess loadSuccess = new LoadSuccess();
            final LoadFailure loadFailure = new LoadFailure();
            this.disposable = loadSubscribeOnSchedulers.j(
                    (d_2) p1 -> invokeLoadSuccess(loadSuccess, p1),
                    (d_2) p1 -> invokeLoadFailure(loadFailure, p1));
        }
    }

    @Override
    public void deleteItems(List<RecycleBinFile> deleteItems) {
        hideLoading();
        o_2 deleteFilesSubscribeOnSchedulers = RecycleBinRepository.INSTANCE.deleteFilesAsync(this.context, deleteItems).l(jd.a_2.b()).h(a_2.a());
        final DeleteSuccess deleteSuccess = new DeleteSuccess();
        d_2 deleteConsumerSuccess = p1 -> invokeDeleteSuccess(deleteSuccess, p1);
        final DeleteFailure deleteFailure = new DeleteFailure();
        d_2 deleteDeleteFailure = p1 -> invokeDeleteFailure(deleteFailure, p1);
        b_2 deleteDisposable = deleteFilesSubscribeOnSchedulers.j(deleteConsumerSuccess, deleteDeleteFailure);
        this.compositeDisposable.b(deleteDisposable);
    }

    @Override
    public void restoreItems(List<RecycleBinFile> restoreItems) {
        hideLoading();
        o_2 restoreSubscribeOnSchedulers = RecycleBinRepository.INSTANCE.restoreFromRecycleBinAsync(this.context, restoreItems).l(jd.a_2.b()).h(a_2.a());
        final RestoreSuccess restoreSuccess = new RestoreSuccess();
        d_2 restoreConsumerSuccess = p1 -> invokeRestoreSuccess(restoreSuccess, p1);
        final RestoreFailure restoreFailure = new RestoreFailure();
        d_2 restoreConsumerFailure = p1 -> invokeRestoreFailure(restoreFailure, p1);
        b_2 restoreDisposable = restoreSubscribeOnSchedulers.j(restoreConsumerSuccess, restoreConsumerFailure);
        this.compositeDisposable.b(restoreDisposable);
    }

    @cf.m_2(threadMode = ThreadMode.MAIN)
    public final void onEvent(EventType event) {
        if (event == EventType.RECYCLE_BIN_ITEM_LIST_CHANGED) {
            loadItems();
        }
    }

    @Override
    public void setView(V v) {
        super.setView(v);
        c_2.c().o(this);
    }


    class LoadSuccess extends m_2 implements l_2 {
        LoadSuccess() {
            super(1);
        }

        @Override
        public Object j(Object obj) {
            invoke((List<RecycleBinFile>) (List) obj);
            return s_2.a;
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

    private static final void invokeLoadSuccess(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    class LoadFailure extends m_2 implements l_2 {
        LoadFailure() {
            super(1);
        }

        @Override
        public Object j(Object obj) {
            invoke((Throwable) obj);
            return s_2.a;
        }

        public final void invoke(Throwable error) {
            RecycleBinPresenter.this.recycleBinItems.clear();
            RecycleBinPresenter.this.notifyFinished();
            Logger.logError(error);
        }
    }

    private static final void invokeLoadFailure(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    class DeleteSuccess extends m_2 implements l_2 {
        DeleteSuccess() {
            super(1);
        }

        @Override
        public Object j(Object obj) {
            invoke((List<RecycleBinFile>) (List) obj);
            return s_2.a;
        }

        public final void invoke(List<RecycleBinFile> deleteItems) {
            if (RecycleBinPresenter.this.isViewAttached()) {
                RecycleBinPresenter.this.recycleBinItems.removeAll(deleteItems);
                final com.studio.vault.ui.vault.recycle_bin.RecycleBinView v = RecycleBinPresenter.this.getView();
                if (v != null) {
                    v.showFiles(RecycleBinPresenter.this.recycleBinItems);
                }
                ToastUtils.showLong(RecycleBinPresenter.this.context.getString(R.string.msg_delete_success), new Object[0]);
            }
            RecycleBinPresenter.this.notifyFinished();
        }
    }

    private static final void invokeDeleteSuccess(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    class DeleteFailure extends m_2 implements l_2 {
        DeleteFailure() {
            super(1);
        }

        @Override
        public Object j(Object obj) {
            invoke((Throwable) obj);
            return s_2.a;
        }

        public final void invoke(Throwable error) {
            if (RecycleBinPresenter.this.isViewAttached()) {
                final com.studio.vault.ui.vault.recycle_bin.RecycleBinView v = RecycleBinPresenter.this.getView();
                if (v != null) {
                    v.showFiles(new ArrayList<>());
                }
                ToastUtils.showLong(RecycleBinPresenter.this.context.getString(R.string.msg_delete_failed), new Object[0]);
            }
            RecycleBinPresenter.this.notifyFinished();
            Logger.logError(error);
        }
    }

    private static final void invokeDeleteFailure(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    class RestoreSuccess extends m_2 implements l_2 {
        RestoreSuccess() {
            super(1);
        }

        @Override
        public Object j(Object obj) {
            invoke((List<RecycleBinFile>) (List) obj);
            return s_2.a;
        }

        public final void invoke(List<RecycleBinFile> restoreItems) {
            if (RecycleBinPresenter.this.isViewAttached()) {
                RecycleBinPresenter.this.recycleBinItems.removeAll(restoreItems);
                final com.studio.vault.ui.vault.recycle_bin.RecycleBinView v = RecycleBinPresenter.this.getView();
                if (v != null) {
                    v.showFiles(RecycleBinPresenter.this.recycleBinItems);
                }
                ToastUtils.showLong(RecycleBinPresenter.this.context.getString(R.string.msg_restore_success), new Object[0]);
            }
            RecycleBinPresenter.this.notifyFinished();
        }
    }

    private static final void invokeRestoreSuccess(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }

    class RestoreFailure extends m_2 implements l_2 {
        RestoreFailure() {
            super(1);
        }

        @Override
        public Object j(Object obj) {
            invoke((Throwable) obj);
            return s_2.a;
        }

        public final void invoke(Throwable error) {
            if (RecycleBinPresenter.this.isViewAttached()) {
                final com.studio.vault.ui.vault.recycle_bin.RecycleBinView v = RecycleBinPresenter.this.getView();
                if (v != null) {
                    v.showFiles(new ArrayList<>());
                }
                ToastUtils.showLong(RecycleBinPresenter.this.context.getString(R.string.msg_restore_failed), new Object[0]);
            }
            RecycleBinPresenter.this.notifyFinished();
            Logger.logError(error);
        }
    }

    private static final void invokeRestoreFailure(l_2 tmp0, Object p0) {
        tmp0.j(p0);
    }
}
