package app.documents;

import java.util.List;

import app.files.FolderItem;
import app.mvp.MvpView;

import com.studio.vault.data.models.MediaObj;

/**
 * Presenter contract of the document picker: load the device's documents, filter them by name, and
 * move the chosen ones into the private folder.
 */
public interface PrivateFilesPresenter<V extends PrivateFilesView> extends MvpView<V> {
    void loadDocuments(FolderItem privateFolder);

    void onSearchTextChanged(String text);

    /**
     * Runs onAllowed when the documents may be moved now; otherwise the view asks for SD access.
     */
    void verifyBeforeMove(List<MediaObj> documents, Runnable onAllowed);

    void moveToVault(List<MediaObj> documents);
}
