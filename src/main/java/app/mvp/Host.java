package app.mvp;

/**
 * Common view contract of activities and fragments that host a presenter.
 */
public interface Host extends BaseView {

    /**
     * Fragments forward these calls to their host activity.
     */
    void hideWaitDialog();

    void showWaitDialog();

    void showMessage(String message);

}
