/*
 * Declares the calls the theme picker fragment makes on its presenter: loading for a lock type,
 * deleting, updating the shown themes and forwarding image results.
 */
package app.theme;

import android.content.Intent;

import java.util.List;

import app.lock2.LockType;
import app.mvp.MvpView;

public interface ThemePickerPresenter<V extends ThemePickerView> extends MvpView<V> {

    void applyLockType(LockType type);
    void deleteSelected();
    void showThemes(List<String> exclude);

    void handleResult(int expectedRequestCode, int expectedResultCode, Intent data);
}
