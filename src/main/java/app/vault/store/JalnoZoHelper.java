/*
 * Database open helper for the DaoMaster schema. On upgrade it first runs the base class's
 * upgrade, then calls a per-version migration step for each version after oldVersion up to
 * newVersion, in ascending order.
 */
package app.vault.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.studio.vault.data.models.DaoMaster;

public class JalnoZoHelper extends DaoMaster.OpenHelper {

    public JalnoZoHelper(Context context, String name) {
        super(context, name);
    }

    private void migrateToVersion(SQLiteDatabase db, int version) {

    }

    @Override
    public void onConfigure(SQLiteDatabase db){
        super.onConfigure(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        super.onUpgrade(db, oldVersion, newVersion);

        // Upgrading from 2 to 4 runs step 3 and then step 4. Equal versions run no step.
        for(int version = oldVersion + 1; version <= newVersion; version++) {
            migrateToVersion(db, version);
        }
    }
}
