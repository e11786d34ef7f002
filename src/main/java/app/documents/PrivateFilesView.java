package app.documents;

import java.util.List;

import app.mvp.Host;

import com.studio.vault.data.models.MediaObj;

/**
 * View of the document picker that fills a private folder.
 */
public interface PrivateFilesView extends Host {
    void showDocuments(List<MediaObj> documents);

    /**
     * Asks for the SD card grant, needed before files on the card can be moved.
     */
    void showVaultAuth();
}
