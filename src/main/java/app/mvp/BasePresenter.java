package app.mvp;

import android.content.Context;

/**
 * Every helper below casts the attached view to Host, so an attached view must also implement Host
 * or these calls throw ClassCastException.
 */
public abstract class BasePresenter<V extends BaseView> implements MvpView<V> {
    private V presenterView;
    protected Context context;
    protected qc.a_2 compositeDisposable;

    public BasePresenter(Context context) {
        this.context = context;
        compositeDisposable = new qc.a_2();
    }

    @Override
    public void detachView() {
        presenterView = null;
        if (compositeDisposable != null) {
            compositeDisposable.e();
        }
    }

    public void setView(V view) {
        presenterView = view;
    }

    public V getView() {
        return presenterView;
    }

    protected void showLoading() {
        if (isViewAttached()) {
            ((Host) presenterView).hideWaitDialog();
        }
    }

    /**
     * The view counts as attached from setView until detachView; helpers silently do nothing while
     * it is null.
     */
    protected boolean isViewAttached() {
        return presenterView != null;
    }

    protected void showError(String msg) {
        if (isViewAttached()) {
            ((Host) presenterView).showMessage(msg);
        }
    }

    protected void hideLoading() {
        if (isViewAttached()) {
            ((Host) presenterView).showWaitDialog();
        }
    }
}
