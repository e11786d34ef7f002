/*
 * Contract the album presenter drives: showAlbums after each load, showMediaFiles for the open
 * album and showEmptyState when that album disappears, plus selection and pull-to-refresh
 * callbacks.
 */
package com.studio.vault.ui.vault.media;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.mvp.Host;

import com.studio.vault.data.models.AlbumVault;
import com.studio.vault.data.models.MediaVault;

import java.util.List;

public interface MediaView
        extends Host,
                AlbumAdapter.AlbumSelectionListener,
                SwipeRefreshLayout.OnRefreshListener,
                MediaAdapter.MediaSelectionListener {
    void showAlbums(List<AlbumVault> paths);

    void showMediaFiles(List<MediaVault> files);

    void showEmptyState();
}
