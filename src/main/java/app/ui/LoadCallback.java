/*
 * A view contract that adds a single readiness callback, onReady, to MvpView.
 */
package app.ui;

import app.mvp.BaseView;
import app.mvp.MvpView;

public interface LoadCallback<V extends BaseView> extends MvpView<V> {

    void onReady();
}
