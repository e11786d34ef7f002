/*
 * Callbacks GalleryPresenterImpl uses to drive the gallery screen, plus the adapter click and
 * swipe-refresh listeners the screen implements.
 */
package ui.gallery;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.studio.vault.data.models.MediaFolder;
import com.studio.vault.data.models.MediaObj;

import java.util.List;

import app.mvp.Host;

public interface GalleryView extends Host, FolderAdapter.Listener, MediaAdapter.Listener, SwipeRefreshLayout.OnRefreshListener {
    void showFolders(List<MediaFolder> items);

    void showError(String msg);

    void showMediaItems(List<MediaObj> items);

    void setToolbarTitle(String title);
}
