/*
 * Presenter contract the gallery screen calls to load folders, reload them and open one folder.
 */
package ui.gallery;

import android.os.Bundle;

import com.studio.vault.data.models.MediaFolder;

import app.mvp.MvpView;

public interface GalleryPresenter<V extends GalleryView> extends MvpView<V> {

    void setCurrentFolder(MediaFolder folder);

    void loadData(Bundle bundle);

    void reloadMedia();
}
