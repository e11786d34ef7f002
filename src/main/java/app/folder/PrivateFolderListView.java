/*
 * View side of the folder list: a Host that can also display a list of FolderItems.
 */
package app.folder;

import java.util.List;

import app.mvp.Host;

import app.files.FolderItem;

public interface PrivateFolderListView extends Host {

    void showFolders(List<FolderItem> folderItems);
}
