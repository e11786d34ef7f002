/*
 * Callbacks through which the presenter updates the theme picker, plus background-selection events
 * from BackgroundAdapter.
 */
package app.theme;

import android.net.Uri;

import java.util.List;

import app.mvp.Host;

public interface ThemePickerView extends Host, BackgroundAdapter.BackgroundSelectListener {

    void clearSelection();

    void onThemesLoaded(List<String> themes);

    void showPreview(Uri imageUri);
}
