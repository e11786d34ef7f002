/*
 * Presenter contract for the folder screen: create, delete, rename and list folders, plus a
 * synchronous check whether a folder name is free.
 */
package app.folder;

import app.mvp.MvpView;

import app.files.FolderItem;

public interface PrivateFolderView<V extends PrivateFolderListView> extends MvpView<V> {
    void createFolder(String folderName, String parentPath);

    void deleteFolder(FolderItem folderItem);

    boolean isFolderNameAvailable(String folderName, String parentPath);

    void loadFolders();

    void renameFolder(FolderItem folderItem);
}
