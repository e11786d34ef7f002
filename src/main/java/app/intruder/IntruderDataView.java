/*
 * Callbacks a presenter uses to push selfie settings and intruder photo paths into a screen.
 */
package app.intruder;

import android.view.View;

import java.util.List;

import app.mvp.Host;

public interface IntruderDataView extends Host, View.OnClickListener {
    void showSelfieState(boolean enabled, String summary);

    void showPaths(List<String> paths);
}
