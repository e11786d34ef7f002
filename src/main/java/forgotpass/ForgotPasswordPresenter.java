/*
 * Backs the forgot-password screen: the view asks isSecurityAnswerValid, which rebuilds a key from
 * the question index and the trimmed answer and compares it with the key saved in preferences.
 */
package forgotpass;

import android.content.Context;
import android.text.TextUtils;

import app.lock.VaultStorage;
import app.mvp.BasePresenter;
import app.mvp.BaseView;
import prefs.AppPrefs;

/**
 * Checks a security answer against the "index-answer" key SecurityQuestionFragment stored.
 */
public class ForgotPasswordPresenter<V extends BaseView> extends BasePresenter<V>
        implements ForgotPasswordMvpPresenter<V> {

    public ForgotPasswordPresenter(Context context) {
        super(context);
    }

    @Override
    public boolean isSecurityAnswerValid(int questionIndex, String answer) {
        // String.valueOf turns a null answer into the text "null" instead of throwing, so trim
        // never sees null.
        String key = VaultStorage.formatKey(questionIndex, String.valueOf(answer).trim());
        // TextUtils.equals compares by content and returns false when only one side is null.
        return TextUtils.equals(key, AppPrefs.getSecurityQuestion(context));
    }
}
