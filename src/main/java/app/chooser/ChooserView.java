/*
 * Callbacks the presenter uses to drive the chooser screen, plus the file and storage adapters'
 * listener methods, all handled by the fragment.
 */
package app.chooser;

import java.util.List;

import model.FileEntry;
import model.VolumeItem;

import adapter.FileAdapter;
import adapter.StorageAdapter;

import base.BaseView;

public interface ChooserView extends BaseView,
        FileAdapter.FileAdapterListener,
        StorageAdapter.StorageAdapterListener {

    void setRoot(String rootPath, List<VolumeItem> volumes);

    void showFiles(List<FileEntry> files, FileEntry current);

    void hideLoading();

    void showLoading();
}
