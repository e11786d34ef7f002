/*
 * Gives one session its own copy of each DAO's configuration, with an identity scope of the chosen
 * type. It then builds the three DAOs on those copies and registers them by entity class, so the
 * base session's generic methods can route an entity to its DAO. clear empties all three scopes
 * together. The getters return the same DAO instances for the life of the session.
 */
package com.studio.vault.data.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity for a session, in the form greenDAO's generator gives it.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appEntityDaoConfig;
    private final DaoConfig mediaVaultDaoConfig;
    private final DaoConfig privateNotificationDaoConfig;

    private final AppEntityDao appEntityDao;
    private final MediaVaultDao mediaVaultDao;
    private final PrivateNotificationDao privateNotificationDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone leaves the shared map's config untouched, so each session holds its own identity
        // cache. initIdentityScope must run before the DAO is built, because the DAO takes its
        // scope from the config.
        appEntityDaoConfig = daoConfigMap.get(AppEntityDao.class).clone();
        appEntityDaoConfig.initIdentityScope(type);

        mediaVaultDaoConfig = daoConfigMap.get(MediaVaultDao.class).clone();
        mediaVaultDaoConfig.initIdentityScope(type);

        privateNotificationDaoConfig = daoConfigMap.get(PrivateNotificationDao.class).clone();
        privateNotificationDaoConfig.initIdentityScope(type);

        appEntityDao = new AppEntityDao(appEntityDaoConfig, this);
        mediaVaultDao = new MediaVaultDao(mediaVaultDaoConfig, this);
        privateNotificationDao = new PrivateNotificationDao(privateNotificationDaoConfig, this);

        // Registering by entity class lets base-session calls such as insert(entity) find the
        // right DAO from the object's class.
        registerDao(AppEntity.class, appEntityDao);
        registerDao(MediaVault.class, mediaVaultDao);
        registerDao(PrivateNotification.class, privateNotificationDao);
    }

    /**
     * After clear, later loads build fresh objects instead of returning cached ones. Rows in the
     * database are not touched.
     */
    public void clear() {
        appEntityDaoConfig.clearIdentityScope();
        mediaVaultDaoConfig.clearIdentityScope();
        privateNotificationDaoConfig.clearIdentityScope();
    }

    public AppEntityDao getAppEntityDao() {
        return appEntityDao;
    }

    public MediaVaultDao getMediaVaultDao() {
        return mediaVaultDao;
    }

    public PrivateNotificationDao getPrivateNotificationDao() {
        return privateNotificationDao;
    }
}
