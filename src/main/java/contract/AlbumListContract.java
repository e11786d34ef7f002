package contract;

import android.os.Bundle;

import com.studio.vault.data.models.AlbumVault;
import com.studio.vault.ui.vault.media.MediaView;

import app.mvp.MvpView;

/**
 * Presenter side of the vault album screen: albums of one media type, the album opened in it,
 * and reloads.
 */
public interface AlbumListContract<V extends MediaView> extends MvpView<V> {

    /** Opens an album (its media go to the view), or clears the opened album with null. */
    void setSelectedAlbum(AlbumVault album);

    boolean hasSelectedAlbum();

    /** Reads EXTRA_MEDIA_TYPE from the screen's extras and loads the albums of that type. */
    void onRestoreState(Bundle bundle);

    void loadAlbums();
}
