package base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Presenter base of the file chooser module. It holds the attached view and the subscriptions made
 * while it is attached; detachView drops the view and cancels them.
 */
public abstract class BasePresenter<V extends BaseView> {
    private V view;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter() {
    }

    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Results arriving after this call find no view, and every pending subscription is cancelled.
     */
    public void detachView() {
        view = null;
        disposables.clear();
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
