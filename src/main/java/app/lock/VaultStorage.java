/*
 * Points to the hidden vault folder on external storage and offers helpers around it. It lists the
 * folder's readable files and resolves background settings that are either "resource_"-prefixed
 * drawable names or file paths. It also copies a file into the folder under an encoded name
 * through StorageUtils.
 */
package app.lock;

import android.content.Context;
import android.os.Environment;

import app.attrs.FeatureFlags;
import storage.StorageUtils;
import utils.Logger;
import app.util2.VaultAppUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VaultStorage {


    /**
     * Computed once when the class loads, and an extra subfolder is appended when
     * FeatureFlags.featureEnabled is set.
     */
    public static final String vaultDir = Environment.getExternalStorageDirectory() + "/.PrivateGalleryVault/" + ".VGhlbWVCYWNrZ3JvdW5kcw==" + (FeatureFlags.featureEnabled ? "/.com.storevn.applock" : "");

    /**
     * Joins the two parts with "-" and trims, so (3, "abc ") gives "3-abc".
     */
    public static String formatKey(int index, String key) {
        return (index + "-" + key).trim();
    }

    /**
     * Creates the folder if it is missing and skips entries that can't be read. The reversal only
     * flips listFiles order, which itself is not defined, so the result has no guaranteed sort.
     * Any exception gives an empty list.
     */
    public static List<String> listVaultFiles() {
        try {
            List<String> list = new ArrayList<>();
            FileFilter fileFilter = File::canRead;
            File vaultFile = new File(vaultDir);
            if (!vaultFile.exists()){
                vaultFile.mkdirs();
            }
            File[] files = vaultFile.listFiles(fileFilter);
            if (files != null) {
                for (File f : files) {
                    list.add(f.getPath());
                }
            }
            Collections.reverse(list);
            return list;
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * @param context Context
     * @return Object
     * className : app.lock.VaultStorage
     */
    public static Object getBackground(Context context) {
        // When the stored path no longer exists, the pref is reset to "resource_bg1", but this
        // call still returns the stale path; the default takes effect on the next call.
        String pathBG = prefs.AppPrefs.getBackground(context);
        if (pathBG.startsWith("resource_")) {
            return VaultAppUtils.getDrawableByName(context, pathBG.substring("resource_".length()));
        } else {
            try {
                if (!new File(pathBG).exists()) {
                    prefs.AppPrefs.setBackground(context, "resource_bg1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pathBG;
        }
    }

    /**
     * @param context Context
     * @param resource String
     * className : app.lock.VaultStorage
     */
    public static Object resolveResource(Context context, String resource) {
        // Uses the same prefix rule as getBackground but does not check that the file exists;
        // "resource_bg1" looks up the drawable named "bg1".
        if (resource.startsWith("resource_")) {
            return VaultAppUtils.getDrawableByName(context, resource.substring("resource_".length()));
        }
        return resource;
    }

    /**
     * @param context Context
     * @param sourceFile File
     * @return boolean
     * className : app.lock.VaultStorage
     */
    public static boolean encryptFile(Context context, File sourceFile) {
        try {
            File dir = new File(vaultDir);
            // The stored name comes from MappingMigrator.transformName. The result is whatever
            // execute reports, and any exception is logged and gives false.
            String name = MappingMigrator.transformName(sourceFile.getName());
            return new StorageUtils().prepare(context, sourceFile, dir.getPath(), name).execute();
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }
}
