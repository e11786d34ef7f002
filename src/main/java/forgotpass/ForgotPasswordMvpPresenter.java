package forgotpass;

import app.mvp.BaseView;
import app.mvp.MvpView;

/**
 * Presenter of the forgot-password screen.
 */
public interface ForgotPasswordMvpPresenter<V extends BaseView> extends MvpView<V> {

    /**
     * True when the question at questionIndex with this answer (surrounding spaces ignored) is the
     * pair the user stored during setup.
     */
    boolean isSecurityAnswerValid(int questionIndex, String answer);
}
