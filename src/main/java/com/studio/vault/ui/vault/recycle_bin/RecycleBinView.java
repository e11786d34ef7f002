/*
 * Contract for the recycle-bin screen, which shows the file list and also receives the adapter's
 * row callbacks.
 */
package com.studio.vault.ui.vault.recycle_bin;

import app.mvp.Host;
import com.studio.vault.data.models.RecycleBinFile;

import java.util.List;

public interface RecycleBinView extends Host, RecycleBinAdapter.RecycleBinListener {
    void showFiles(List<RecycleBinFile> recycleBinFiles);
}
