/*
 * Declares what a presenter for the private files screen offers, tied through MvpView to a view
 * type extending PrivateFilesView. It covers loading, moving, deleting and renaming files, and
 * reading the current path and keyword. It also pushes files, folders, search results and toasts
 * for display.
 */
package app.privatefiles.ui;

import app.files.FileItem;
import app.files.FileSystemItem;
import app.mvp.MvpView;

public interface PrivateFilesPresenter2<V extends PrivateFilesView> extends MvpView<V> {
   void deleteFiles(java.util.List<String> paths);

   String getKeyword();

   String getPath();

   void loadFiles();

   void moveFiles(java.util.List<? extends FileSystemItem> files, Runnable onComplete);

   void renameFile(String newName);

   void showFileOptions(FileItem file);

   void showFiles(java.util.List<? extends FileSystemItem> files);

   void showFolders(java.util.List<? extends FileSystemItem> folders);

   void showSearchResults(java.util.List<? extends FileSystemItem> results);

   void showToast(String message);
}
