/*
 * Callbacks for tap, delete, edit and open actions on a single FolderItem.
 */
package app.folder;

import app.files.FolderItem;

public interface PrivateFolderActions {
    void onItemClick(FolderItem folderItem);

    void onDeleteClick(FolderItem folderItem);

    void onEditClick(FolderItem folderItem);

    void onOpenClick(FolderItem folderItem);
}
