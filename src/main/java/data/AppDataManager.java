package data;

import android.content.Context;

import app.vault.store.JalnoZoHelper;
import app.vault.store.VaultRepository;

import com.studio.vault.data.models.DaoMaster;
import com.studio.vault.data.models.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import utils.Logger;

/**
 * Process-wide holder of the greenDAO database: init opens JalnoZoHelper, then DaoMaster and a
 * DaoSession, and hands the session to the VaultRepository that callers use.
 */
public final class AppDataManager {
    private static final String DATABASE_NAME = "jalnozo-db";
    private static final AppDataManager INSTANCE = new AppDataManager();

    // Set on the init thread and read from others.
    private volatile Context context;
    private volatile DaoSession daoSession;
    private volatile VaultRepository vaultRepository;

    private AppDataManager() {
    }

    public static AppDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the database once; later calls keep the open session.
     */
    public synchronized void init(Context context) {
        if (daoSession != null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        JalnoZoHelper helper = new JalnoZoHelper(this.context, DATABASE_NAME);
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
        vaultRepository = new VaultRepository(daoSession);
        Logger.log("AppDataManager - database opened");
    }

    /**
     * Null until init has run.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Null until init has run.
     */
    public VaultRepository getVaultRepository() {
        return vaultRepository;
    }

    /**
     * Opens the database first if that has not happened yet.
     */
    public VaultRepository getVaultRepository(Context context) {
        if (vaultRepository == null) {
            init(context);
        }
        return vaultRepository;
    }

    /**
     * Empties every table and the session's cached entities.
     */
    public synchronized void clear() {
        if (daoSession != null) {
            for (AbstractDao<?, ?> dao : daoSession.getAllDaos()) {
                dao.deleteAll();
            }
            daoSession.clear();
        }
    }
}
