/*
 * Moves media entries once from a Base64-encoded JSON mapping file into VaultDatabase.
 * migrateMappingData reads and decodes the file, then walks a two-level JSON object whose inner
 * values are MediaObj records. It turns each record into a MediaVault holding the path, the name
 * and a type of 1 for video or 0 otherwise. The file is deleted only after the entries are saved
 * and a reload of the database returns data. The remaining static helpers decode Base64 text,
 * encode file names and read a file as one string.
 */
package app.lock;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.studio.vault.data.models.MediaObj;
import com.studio.vault.data.models.MediaVault;

import app.vault.PrivateFolderManager;
import com.google.gson.Gson;
import common.CollectionUtils;
import jalnozo.VaultDatabase;
import utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MappingMigrator {
    /**
     * The mapping file lives under the vault root and is removed once its data is in the
     * database.
     */
    static final String mappingFilePath = PrivateFolderManager.INSTANCE.getVaultRoot() + "/.dd65f1783a2136e8cb3b9bfdeaabfb05";

    /**
     * "--" is turned back into "/" before decoding, so "ab--cd" is decoded as "ab/cd". On any
     * decoding error the input comes back unchanged, so a caller can't tell a failed decode from
     * plain text.
     */
    static String decodeBase64Path(String base64Input) {
        try {
            byte[] decodedBytes = Base64.decode(base64Input.replaceAll("--", "/"), Base64.DEFAULT);
            return new String(decodedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return base64Input;
        }
    }

    /**
     * Has the same fallback but no substitution. Content that can't be decoded reaches JSONObject
     * unchanged, fails there, and is logged by migrateMappingData.
     */
    private static String decodeBase64(String base64Input) {
        try {
            byte[] decodedBytes = Base64.decode(base64Input, Base64.DEFAULT);
            return new String(decodedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return base64Input;
        }
    }

    static String transformName(String str) {
        return CollectionUtils.encodeName(str);
    }


    /**
     * Lines are joined without separators and then trimmed, so line breaks inside Base64 text
     * disappear. An IOException gives "".
     */
    public static String readFileText(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuilder s = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                s.append(line);
            }
            return s.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Goes through ensureMappingFile, which creates the file and its parent folders when they are
     * missing, just before this deletes it.
     */
    private static void deleteMappingFile() {
        File mappingFile = ensureMappingFile();
        if (mappingFile.exists()) {
            mappingFile.delete();
        }
    }

    /**
     * IO errors are only printed, and the File is returned whether or not it was created.
     */
    private static File ensureMappingFile() {
        File mappingFile = new File(mappingFilePath);
        if (!mappingFile.exists()) {
            try {
                mappingFile.getParentFile().mkdirs();
                mappingFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mappingFile;
    }


    /**
     * Returns at once when the file is absent, so repeated calls after a successful migration cost
     * only one existence check.
     */
    public static void migrateMappingData(Context context) {
        File mappingFile = new File(mappingFilePath);
        if (!mappingFile.exists()) {
            return;
        }

        long time = System.currentTimeMillis();
        Logger.info("Start migrateMappingData");

        VaultDatabase vaultDatabase = VaultDatabase.getOrCreate(context);
        vaultDatabase.loadAll();
        List<MediaVault> mediaVaults = new ArrayList<>();
        String encodedContent = readFileText(mappingFile);
        String decodedContent = decodeBase64(encodedContent);
        // Empty content skips parsing and leaves the file where it is.
        if (!TextUtils.isEmpty(decodedContent)) {
            try {
                JSONObject jObj = new JSONObject(decodedContent);
                Iterator<String> arrayKeys = jObj.keys();
                // Only the inner objects are read, and both levels of keys are discarded. For
                // example, {"a":{"x":{…},"y":{…}}} gives two MediaVault rows.
                while (arrayKeys.hasNext()) {
                    String arrayKey = arrayKeys.next();
                    JSONObject subJObj = jObj.getJSONObject(arrayKey);
                    Iterator<String> subKeys = subJObj.keys();
                    while (subKeys.hasNext()) {
                        String subKey = subKeys.next();
                        String mediaObjectAsStr = subJObj.getJSONObject(subKey).toString();
                        MediaObj mediaObject = new Gson().fromJson(mediaObjectAsStr, MediaObj.class);
                        MediaVault mediaVault = new MediaVault();
                        mediaVault.setOriginalPath(mediaObject.getPath());
                        mediaVault.setType(mediaObject.isVideo() ? 1 : 0);
                        mediaVault.setOriginalName(mediaObject.getName());
                        mediaVaults.add(mediaVault);
                    }
                }
                // The file is deleted only after a non-empty reload. Any exception while parsing
                // or saving leaves the file in place, so a later call tries again.
                if (!mediaVaults.isEmpty()) {
                    Logger.info("migrateMappingData -> Save " + mediaVaults.size() + " items");
                    vaultDatabase.saveData(mediaVaults);
                    Map<String, MediaObj> loadedData = vaultDatabase.loadAll();
                    if (!loadedData.isEmpty()) {
                        deleteMappingFile();
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        Logger.info("Finish migrateMappingData -> take " + (System.currentTimeMillis() - time) + " ms");
    }

}
