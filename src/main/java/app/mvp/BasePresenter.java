/*
 * Holds the view a presenter drives and a CompositeDisposable for its subscriptions. setView
 * attaches the view, and detachView drops it and clears the subscriptions. The loading and error
 * helpers reach the view only while one is attached.
 */
package app.mvp;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BasePresenter<V extends BaseView> implements MvpView<V> {
    private V presenterView;
    protected Context context;
    protected CompositeDisposable compositeDisposable;

    public BasePresenter(Context context) {
        this.context = context;
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void detachView() {
        presenterView = null;
        if (compositeDisposable != null) {
            // clear rather than dispose, so the same container still accepts new subscriptions
            // after a view is set again.
            compositeDisposable.clear();
        }
    }

    public void setView(V view) {
        presenterView = view;
    }

    public V getView() {
        return presenterView;
    }

    /**
     * Each helper does nothing while no view is attached; otherwise it casts the view to Host, so
     * an attached view must also implement Host.
     */
    protected void showLoading() {
        if (isViewAttached()) {
            ((Host) presenterView).showWaitDialog();
        }
    }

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
            ((Host) presenterView).hideWaitDialog();
        }
    }
}
