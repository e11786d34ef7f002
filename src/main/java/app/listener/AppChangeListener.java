package app.listener;

import com.studio.vault.data.models.AppEntity;

import java.util.List;

/**
 * Told by AppListManager when the installed-app list is ready, or when loading it failed.
 */
public interface AppChangeListener {
    /**
     * hasNewApp is true when the list is the one kept from an earlier load (replayed to a new
     * listener, so it may be out of date), false right after a fresh read of the package manager.
     */
    void onAppsLoaded(List<AppEntity> apps, boolean hasNewApp);

    /**
     * Loading failed; message tells why.
     */
    void onAppChanged(String message);
}
