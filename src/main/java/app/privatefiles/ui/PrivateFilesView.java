/*
 * View contract that shows either a list of file entries or an empty state.
 */
package app.privatefiles.ui;

import app.files.FileSystemItem;
import app.mvp.Host;

public interface PrivateFilesView extends Host {
   void showEmptyState();

   void showFiles(java.util.List<? extends FileSystemItem> files);
}
