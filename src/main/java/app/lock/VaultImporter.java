/*
 * Rebuilds vault database records from files already in the hidden vault directory.
 * scanAndInsertExistingData runs MappingMigrator.migrateMappingData, walks each readable subfolder
 * of vaultRootPath with collectVaultFiles, saves the collected MediaVault list through
 * VaultRepository and clears the needs-scan flag. For each file a stored MediaObj supplies the
 * original name, folder and type; without one they come from names, where a folder name encodes
 * the original folder path and a file name holds a type segment and an encoded name joined by "_".
 * The other static methods build records and encode or decode names through MappingMigrator.
 */
package app.lock;

import app.attrs.FeatureFlags;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.studio.vault.data.models.MediaObj;
import com.studio.vault.data.models.MediaVault;

import app.vault.store.VaultRepository;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.vault.PrivateFolderManager;

import jalnozo.VaultDatabase;

import utils.Logger;
import common.CollectionUtils;

import data.AppDataManager;

import prefs.AppPrefs;

public class VaultImporter {
    /**
     * One more hidden subfolder is appended when FeatureFlags.featureEnabled is set, so the
     * scanned root depends on that flag.
     */
    public static final String vaultRootPath = Environment.getExternalStorageDirectory() + "/.PrivateGalleryVault/.R2FsbGVyeVZhdWx0" + (FeatureFlags.featureEnabled ? "/.com.storevn.applock" : "");

    /**
     * The vault file's parent gives the folder fields and the original file's parent the
     * original-folder fields; type is 1 for video and 0 otherwise.
     */
    public static MediaVault buildMediaVault(MediaObj media, File originalFile, File newFile) {
        MediaVault mediaVault = new MediaVault();
        mediaVault.setName(originalFile.getName());
        mediaVault.setPath(newFile.getPath());
        mediaVault.setFolderName(newFile.getParentFile().getName());
        mediaVault.setFolderPath(newFile.getParentFile().getPath());

        mediaVault.setOriginalName(originalFile.getName());
        mediaVault.setOriginalPath(originalFile.getPath());
        mediaVault.setOriginalFolderName(originalFile.getParentFile().getName());
        mediaVault.setOriginalFolderPath(originalFile.getParentFile().getPath());
        mediaVault.setOriginalExtension(FileUtils.getFileExtension(originalFile));
        mediaVault.setCreatedTime(System.currentTimeMillis());
        mediaVault.setType(media.isVideo() ? 1 : 0);

        return mediaVault;
    }

    /**
     * For ".X_Y_Z" the dot is stripped, split on "_" keeps only "Y", and that segment is decoded.
     */
    public static String restoreOriginalName(String encodeName) {
        String name = encodeName;
        if (name.startsWith(".")) {
            name = name.substring(1);
        }

        // Encoded names carry a prefix joined with '_'
        if (name.contains("_")) {
            try {
                // For a name like "x_" split drops the trailing empty part, index 1 throws, and
                // the caught exception leaves "x_" to be decoded whole.
                name = name.split("_")[1];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return MappingMigrator.decodeBase64Path(name);
    }

    /**
     * Same dot stripping as restoreOriginalName but without the "_" split; used for folder names.
     */
    public static String decodeFileName(String name) {
        String nameDecode = name;
        if (nameDecode.startsWith(".")) {
            nameDecode = nameDecode.substring(1);
        }
        return MappingMigrator.decodeBase64Path(nameDecode);
    }

    public static String encodeFileName(File file) {
        // Encodes the whole path, not just the file name, and prefixes a dot.
        return "." + MappingMigrator.transformName(file.getPath());
    }

    public static String encodeName(String name) {
        return "." + MappingMigrator.transformName(name);
    }

    public static boolean isVideoName(String name) {
        String nameDecode = name;
        // The "_" check runs before the dot is stripped; names without "_" are never videos.
        if (!nameDecode.contains("_")) return false;
        if (nameDecode.startsWith(".")) {
            nameDecode = nameDecode.substring(1);
        }
        nameDecode = nameDecode.split("_")[0];
        nameDecode = MappingMigrator.decodeBase64Path(nameDecode);
        // A decoded first segment equal to "1" means video, matching the type 1 stored in
        // MediaVault.
        return TextUtils.equals(nameDecode, String.valueOf(1));
    }

    private static boolean isReadableDirectory(File dir) {
        return dir.isDirectory() && dir.canRead();
    }

    public static void deleteMediaVaults(Context context, List<MediaVault> mediaVaultList) {
        VaultDatabase.getOrCreate(context).deleteData(mediaVaultList);
    }

    public static void saveMediaVaults(Context context, List<MediaVault> mediaVaultList) {
        VaultDatabase.getOrCreate(context).saveData(mediaVaultList);
    }

    public static void scanAndInsertExistingData(Context context) {
        File vaultRoot = new File(vaultRootPath);
        // When the root is missing nothing runs and the needs-scan flag stays as it was.
        if (vaultRoot.exists()) {
            List<MediaVault> mediaVaultList = new ArrayList<>();
            FileFilter subFolderFilter = dir -> isReadableDirectory(dir);

            // Runs before any subfolder is scanned.
            MappingMigrator.migrateMappingData(context);

            // Scan all Vault files
            File[] subDirs = vaultRoot.listFiles(subFolderFilter);
            if (subDirs != null && subDirs.length > 0) {
                for (File vaultFolder : subDirs) {
                    collectVaultFiles(context, vaultFolder, mediaVaultList);
                }
            }

            Logger.log("scanAndInsertAlreadyData - mediaVaultList: " + mediaVaultList.size());
            // Insert
            if (!CollectionUtils.isNullOrEmpty(mediaVaultList)) {
                VaultRepository vaultRepository = AppDataManager.getInstance().getVaultRepository();
                if (vaultRepository != null) {
                    vaultRepository.saveVaults(mediaVaultList);
                }
            }
            // Cleared even when nothing was found or the repository is null.
            AppPrefs.setNeedScanVault(context, false);
        }
    }

    private static void collectVaultFiles(Context context, File vaultFolder, List<MediaVault> mediaVaultList) {
        if (vaultFolder != null && vaultFolder.exists()) {
            Collection<File> vaultFiles = PrivateFolderManager.listFilesRecursive(vaultFolder);
            if (vaultFiles != null && vaultFiles.size() > 0) {
                // One exception ends the loop for the rest of this folder; entries already added
                // stay in the list.
                try {
                    // Starts as the decoded folder name; a file with a MediaObj overwrites it with
                    // that object's parent path, and later files without one keep the overwritten
                    // value.
                    String originalFolderPath = decodeFileName(vaultFolder.getName());
                    VaultDatabase vaultDatabase = VaultDatabase.getOrCreate(context);
                    for (File vaultFile : vaultFiles) {
                        MediaObj mediaObj = vaultDatabase.getMediaObj(vaultFile);
                        if (mediaObj != null) {
                            File originalFile = new File(mediaObj.getPath());
                            originalFolderPath = originalFile.getParentFile().getPath();
                        }
                        String originalFilename = mediaObj != null ? mediaObj.getName() : restoreOriginalName(vaultFile.getName());

                        File originalFile = new File(originalFolderPath, originalFilename);
                        // Type comes from the name's first segment unless a MediaObj overrides it.
                        boolean isVideo = isVideoName(vaultFile.getName());
                        if (mediaObj != null) {
                            isVideo = mediaObj.isVideo();
                        }

                        Logger.logInfo("\noriginalFilename: " + originalFilename + "\noriginalFolderPath: " + originalFolderPath);

                        MediaVault mediaVault = new MediaVault();
                        mediaVault.setName(originalFilename);
                        mediaVault.setPath(vaultFile.getPath());
                        mediaVault.setFolderName(vaultFile.getParentFile().getName());
                        mediaVault.setFolderPath(vaultFile.getParentFile().getPath());

                        mediaVault.setOriginalName(originalFile.getName());
                        mediaVault.setOriginalPath(originalFile.getPath());
                        mediaVault.setOriginalFolderName(originalFile.getParentFile().getName());
                        mediaVault.setOriginalFolderPath(originalFile.getParentFile().getPath());
                        mediaVault.setOriginalExtension(FileUtils.getFileExtension(originalFile));
                        // Created time is the time of the scan, not of the original file.
                        mediaVault.setCreatedTime(System.currentTimeMillis());
                        mediaVault.setType(isVideo ? 1 : 0);
                        mediaVaultList.add(mediaVault);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
