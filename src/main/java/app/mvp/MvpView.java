/*
 * Contract for objects that can drop their reference to a BaseView.
 */
package app.mvp;

public interface MvpView<V extends BaseView> {
    void detachView();
}
