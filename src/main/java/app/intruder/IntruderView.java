/*
 * Presenter operations the intruder screens call: load photos or settings, toggle selfies, delete
 * photos, and read or store the wrong-attempt value.
 */
package app.intruder;

import java.util.List;

import app.mvp.MvpView;

public interface IntruderView<V extends IntruderDataView> extends MvpView<V> {
    void loadFiles();

    void setSelfieEnabled(boolean enabled);

    void loadSettings();

    void deleteFiles(List<String> paths);

    int getWrongTimeIndex();

    void setWrongTimeValue(int value);
}
