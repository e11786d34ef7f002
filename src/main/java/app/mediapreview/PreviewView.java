/*
 * Declares what a preview screen implements: loading indicators, file details, the item list, item
 * changes and video controller navigation callbacks.
 */
package app.mediapreview;

import com.studio.vault.ui.player.VideoControllerView;

import java.util.List;

import app.mvp.Host;

public interface PreviewView extends Host, VideoControllerView.NavigationListener {
    void showLoading();
    void hideLoading();
    void showFileInfo(String path, String title, String description);
    void showItems(List<Object> layouts, int currentItem);
    void onItemChanged(int from, int to, Object anchor);
}
