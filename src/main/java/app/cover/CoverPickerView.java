/*
 * View contract for picking a cover: shows the chosen cover and restores saved state.
 */
package app.cover;

import android.os.Bundle;

import app.mvp.MvpView;

public interface CoverPickerView<V extends CoverListView> extends MvpView<V> {
    void showSelectedCover(String cover);
    void restoreState(Bundle savedInstanceState);
}
