/*
 * Actions the lock-list screen asks of its presenter: starting a tab, searching, expanding groups,
 * refreshing, queueing a pending app and toggling a lock.
 */
package app.applist;

import com.studio.vault.data.models.AppEntity;

import app.mvp.MvpView;

public interface LockAppsPresenterApi<V extends LockAppsView> extends MvpView<V> {
    void setLockedTab(boolean lockedOnly);

    void search(String query);

    void toggleGroup(AppEntity entity);

    void refresh(boolean lockedOnly);

    void selectApp(AppEntity entity);

    void toggleLock(AppEntity entity);
}
