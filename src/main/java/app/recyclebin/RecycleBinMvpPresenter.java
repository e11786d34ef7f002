/*
 * Declares the recycle-bin operations a view can trigger: loading the list, and deleting or
 * restoring a chosen set of files.
 */
package app.recyclebin;

import com.studio.vault.data.models.RecycleBinFile;

import java.util.List;

import app.mvp.MvpView;

public interface RecycleBinMvpPresenter<V extends com.studio.vault.ui.vault.recycle_bin.RecycleBinView> extends MvpView<V> {
    void loadItems();

    void deleteItems(List<RecycleBinFile> items);

    void restoreItems(List<RecycleBinFile> items);
}
