/*
 * Callbacks the presenter uses to show grouped apps and the locked count, plus the adapter and
 * sheet listeners.
 */
package app.applist;

import com.studio.vault.data.models.AppEntity;

import java.util.List;

import app.mvp.Host;

public interface LockAppsView extends Host, AppListAdapter.AppActionListener, AppOptionsSheet.OnLockToggleListener {
    void updateLockedCount(int size);

    void showApps(List<AppEntity> apps);
}
