/*
 * Fragment base that mirrors BaseActivity: onCreate builds an optional presenter, and the wait and
 * message calls go to the hosting BaseActivity captured in onAttach, doing nothing under any other
 * kind of activity. onDestroy closes the host's dialogs, detaches the presenter and clears
 * subscriptions.
 */
package app.mvp;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import utils.Logger;

public abstract class BaseFragment<P extends MvpView> extends Fragment implements Host {

    /**
     * Set only when the context given to onAttach is a BaseActivity; stays null otherwise.
     */
    private BaseActivity activity;
    /**
     * Set from getContext in onCreate, after onAttach has run.
     */
    protected Context context;
    protected P presenter;
    protected CompositeDisposable subscriptions = new CompositeDisposable();

    public boolean isPresenterEnabled() {
        return true;
    }

    protected BasePresenter createPresenter() {
        return null;
    }

    @SuppressWarnings("unchecked")
    private void initPresenter() {
        try {
            BasePresenter newPresenter = createPresenter();
            if (newPresenter != null) {
                newPresenter.setView(this);
                presenter = (P) newPresenter;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    @Override
    public void hideWaitDialog() {
        if (activity != null) {
            activity.hideWaitDialog();
        }
    }

    public BaseActivity getBaseActivity() {
        // Null when the host is not a BaseActivity.
        return activity;
    }

    public void onViewReady() {
        // Empty by default; subclasses may override
    }

    @Override
    public void showWaitDialog() {
        if (activity != null) {
            activity.showWaitDialog();
        }
    }

    @Override
    public void showMessage(String message) {
        if (activity != null) {
            activity.showMessage(message);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // This fragment contributes no options menu items.
        setHasOptionsMenu(false);
        initPresenter();
    }

    @Override
    public void onDestroy() {
        if (activity != null) {
            // The message dialog belongs to the activity, so this also closes a message the
            // activity itself showed.
            activity.dismissMessageDialog();
        }
        if (activity != null) {
            activity.hideWaitDialog();
        }
        if (presenter != null) {
            presenter.detachView();
        }
        // Clearing disposes every subscription still running for this fragment.
        if (subscriptions != null) {
            subscriptions.clear();
        }
        super.onDestroy();
    }
}
