/*
 * Wraps a DAO session to read and write media vaults, app entries and private notifications, and
 * posts EventBus events after some writes so listeners can refresh. Each data method guards on a
 * non-null session, directly or through getAllNotifications. With a null session, reads return new
 * empty lists and writes do nothing. savePrivateNotification folds notifications into one row per
 * package: it drops a repeat of the same package, text and title within 500 ms, and otherwise
 * reuses the package's existing row id and increments its count. getTotalNotificationCount sums
 * those per-package counts.
 */
package app.vault.store;

import org.greenrobot.eventbus.EventBus;

import com.blankj.utilcode.util.LogUtils;
import com.studio.vault.BaseApplication;
import com.studio.vault.data.models.AppEntity;
import com.studio.vault.data.models.DaoSession;
import com.studio.vault.data.models.MediaVault;
import com.studio.vault.data.models.MediaVaultDao;
import com.studio.vault.data.models.PrivateNotification;
import com.studio.vault.data.models.PrivateNotificationDao;

import events.EventType;
import events.MediaEvent;

import java.util.ArrayList;
import java.util.List;

import app.util2.PermissionUtils;
import utils.Logger;

public class VaultRepository {
    /**
     * May be null. Every query and write below is skipped in that case rather than failing.
     */
    private DaoSession session;

    public VaultRepository(DaoSession session) {
        this.session = session;
    }

    /**
     * Returns the first row stored for the package, or null when there is none.
     */
    private PrivateNotification findNotificationByPackage(String packageName) {
        if (session != null) {
            List<PrivateNotification> notifications = session.getPrivateNotificationDao()
                    .queryBuilder()
                    .where(PrivateNotificationDao.Properties.PackageName.eq(packageName))
                    .list();
            if (!notifications.isEmpty()) return notifications.get(0);
        }
        return null;
    }

    /**
     * Matches on package, text and title together, so a notification that differs in any one of
     * the three is not a duplicate.
     */
    private PrivateNotification findDuplicateNotification(PrivateNotification privateNotification) {
        if (session != null) {
            List<PrivateNotification> notifications = session.getPrivateNotificationDao()
                    .queryBuilder()
                    .where(PrivateNotificationDao.Properties.PackageName.eq(privateNotification.getPackageName()),
                            PrivateNotificationDao.Properties.Text.eq(privateNotification.getText()),
                            PrivateNotificationDao.Properties.Title.eq(privateNotification.getTitle()))
                    .list();
            if (!notifications.isEmpty()) return notifications.get(0);
        }
        return null;
    }

    public void clearApps() {
        if (session != null) {
            session.getAppEntityDao().deleteAll();
        }
    }

    /**
     * The event carries the deleted vault itself, so listeners can tell which one went. The
     * list-changed events elsewhere carry no data.
     */
    public void deleteVault(MediaVault mediaVault) {
        if (session != null && mediaVault != null) {
            session.getMediaVaultDao().delete(mediaVault);
            MediaEvent mediaEvent = new MediaEvent(EventType.MEDIA_VAULT_DELETED);
            mediaEvent.setData(mediaVault);
            EventBus.getDefault().post(mediaEvent);
        }
    }

    /**
     * The list is not checked before deleting, and the event is posted whenever a session exists.
     */
    public void deleteNotifications(List<PrivateNotification> notifications) {
        if (session != null) {
            session.getPrivateNotificationDao().deleteInTx(notifications);
            EventBus.getDefault().post(EventType.PRIVATE_NOTIFICATION_LIST_CHANGED);
        }
    }

    /**
     * Queries first so that the event and the PermissionUtils callback fire only when at least one
     * row was actually removed.
     */
    public void deleteNotificationsForPackage(String packageName) {
        if (session != null) {
            List<PrivateNotification> notifications = session.getPrivateNotificationDao()
                    .queryBuilder()
                    .where(PrivateNotificationDao.Properties.PackageName.eq(packageName))
                    .list();
            if (!notifications.isEmpty()) {
                session.getPrivateNotificationDao().deleteInTx(notifications);
                EventBus.getDefault().post(EventType.PRIVATE_NOTIFICATION_LIST_CHANGED);
                PermissionUtils.onNotificationsDeleted(BaseApplication.getInstance(), packageName);
            }
        }
    }

    /**
     * Results are sorted by name, ascending.
     */
    public List<MediaVault> getVaultsByType(int type) {
        if (session != null) {
            return session.getMediaVaultDao()
                    .queryBuilder()
                    .where(MediaVaultDao.Properties.Type.eq(type))
                    .orderAsc(MediaVaultDao.Properties.Name)
                    .list();
        }
        return new ArrayList<>();
    }

    public List<MediaVault> getVaultsByTypeAndFolder(int type, String folder) {
        if (session != null) {
            return session.getMediaVaultDao()
                    .queryBuilder()
                    .where(MediaVaultDao.Properties.Type.eq(type),
                            MediaVaultDao.Properties.FolderPath.eq(folder))
                    .orderAsc(MediaVaultDao.Properties.Name)
                    .list();
        }
        return new ArrayList<>();
    }

    /**
     * Sums each row's count field, not the number of rows. Two packages with counts 3 and 1 give
     * 4.
     */
    public int getTotalNotificationCount() {
        int count = 0;
        List<PrivateNotification> privateNotifications = getAllNotifications();
        for (PrivateNotification notification : privateNotifications) {
            count += notification.getCount();
        }
        return count;
    }

    public List<PrivateNotification> getAllNotifications() {
        if (session != null) {
            return session.getPrivateNotificationDao().loadAll();
        }
        return new ArrayList<>();
    }

    /**
     * Rows whose keys already exist are overwritten rather than duplicated.
     */
    public void saveVaults(List<MediaVault> mediaVaults) {
        if (session != null && mediaVaults != null) {
            session.getMediaVaultDao().insertOrReplaceInTx(mediaVaults);
            EventBus.getDefault().post(EventType.MEDIA_VAULT_LIST_CHANGED);
        }
    }

    /**
     * Replaces the whole app table. clearApps deletes every row before the new list is saved, so
     * any entry missing from appEntities is gone afterwards.
     */
    public void saveApps(List<AppEntity> appEntities) {
        if (session != null) {
            clearApps();
            session.getAppEntityDao().saveInTx(appEntities);
        }
    }

    /**
     * Unlike saveVaults, this posts no event. Any exception from save is swallowed, so callers
     * cannot tell whether the row was written.
     */
    public void saveVault(MediaVault mediaVault) {
        if (session != null && mediaVault != null) {
            try {
                session.getMediaVaultDao().save(mediaVault);
            } catch (Exception ignored) {}
        }
    }

    public void savePrivateNotification(PrivateNotification privateNotification) {
        if (session != null) {
            PrivateNotification duplicatedNotification = findDuplicateNotification(privateNotification);
            if (duplicatedNotification != null) {
                // The gap is computed as new minus stored. For example, 10300 minus 10000 is 300,
                // so the save is dropped. A stored row with an equal or later timestamp also gives
                // at most 500 and is dropped too.
                long difOfTimestamp = privateNotification.getTimeStamp() - duplicatedNotification.getTimeStamp();
                if (difOfTimestamp <= 500L) {
                    Logger.log("savePrivateNotification - Return when difOfTimestamp <= 500");
                    return;
                }
            }

            // Taking the existing row's id makes save update that row instead of inserting a new
            // one. Each accepted notification raises the count by one, e.g. a stored count of 2
            // becomes 3.
            PrivateNotification existNotification = findNotificationByPackage(privateNotification.getPackageName());
            if (existNotification != null) {
                privateNotification.setCount(existNotification.getCount() + 1);
                privateNotification.setId(existNotification.getId());
            } else {
                privateNotification.setCount(1);
            }
            session.getPrivateNotificationDao().save(privateNotification);
            LogUtils.d("notificationID: " + privateNotification.getId()
                    + "\ntimestamp: " + privateNotification.getTimeStamp() + "\npackageName: " + privateNotification.getPackageName() + "\ncount: " + privateNotification.getCount());
            // Posted only after the row is saved, so listeners re-reading the table see the new
            // count.
            EventBus.getDefault().post(EventType.PRIVATE_NOTIFICATION_LIST_CHANGED);
        }
    }
}
