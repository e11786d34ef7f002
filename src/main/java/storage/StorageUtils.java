/*
 * Finds removable storage roots, keeps and checks the user's SD card folder grant, sorts files by
 * extension and formats sizes, and copies, moves and deletes files. getSdCardDirs underlies every
 * card check: isOnSdCard, hasSdcard and findDocument all match paths against its roots, which are
 * read afresh on each call. Each transfer chooses its route per path through useDocumentTree.
 * Below Android 11, for a path on the card and with the grant held, bytes go through a
 * DocumentFile found by walking the saved tree; otherwise java.io is used. The grant must first be
 * stored by saveSdcardPermission from the picker's result before the tree route can ever be taken.
 */
package storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util2.PermissionUtils;
import utils.Logger;

/**
 * Storage roots, the SD card grant and file transfers. Below Android 11 an app may not write to a
 * removable SD card through java.io; there the user grants the card's root folder once (request
 * 113, a tree uri kept in the default preferences) and writes go through that DocumentFile tree.
 * Everywhere else plain file operations are used.
 */
public class StorageUtils {
    /**
     * The only place the tree uri is kept; saveSdcardPermission writes it and getSdcardTreeUri
     * reads it.
     */
    private static final String KEY_SDCARD_TREE_URI = "com.storevn.applock.sdcard_tree_uri";
    /**
     * saveSdcardPermission ignores any activity result that carries a different request code.
     */
    public static final int REQUEST_SDCARD_ACCESS = 113;

    // ---- storage roots --------------------------------------------------------------------

    /** The mount points of removable storage (SD cards); the primary storage is not listed. */
    public static List<PathRule> getSdCardDirs(Context context) {
        List<PathRule> roots = new ArrayList<>();
        // getExternalFilesDirs returns the app's folder on each volume with the primary storage
        // first, and null for a volume that is not available.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Starting at 1 skips index 0, the primary storage.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // Cuts the app's own folder off to leave the volume root, e.g.
            // "/storage/card/Android/data/pkg/files" becomes "/storage/card"; with no match (index
            // -1) the whole path is kept.
            int index = path.indexOf("/Android/data");
            if (index > 0) {
                path = path.substring(0, index);
            }
            roots.add(new PathRule(path));
        }
        return roots;
    }

    /**
     * Same list as getSdCardDirs; getPathRules below is the same again.
     */
    public static List<PathRule> getStorageRoots(Context context) {
        return getSdCardDirs(context);
    }

    public static List<PathRule> getPathRules(Context context) {
        return getSdCardDirs(context);
    }

    /**
     * True when at least one removable volume is currently available.
     */
    public static boolean hasSdcard(Context context) {
        return !getSdCardDirs(context).isEmpty();
    }

    public static boolean isOnSdCard(Context context, String path) {
        if (path == null) {
            return false;
        }
        // A plain string prefix test against each root; the first match wins.
        for (PathRule rule : getSdCardDirs(context)) {
            if (path.startsWith(rule.path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when files can be written anywhere without asking for the SD card: Android 11+, no SD
     * card, or the card's grant is held.
     */
    public static boolean isStorageFull(Context context) {
        // The version test short-circuits, so the volume scan and the permission lookup only run
        // below Android 11.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || !hasSdcard(context) || hasSdCardAccess(context);
    }

    public static boolean isVaultDisabled(Context context) {
        // Gives exactly the isStorageFull answer.
        return isStorageFull(context);
    }

    // ---- the SD card grant ----------------------------------------------------------------

    /** Whether the saved SD card tree uri is still held with write access. */
    public static boolean hasSdCardAccess(Context context) {
        // No saved uri means no grant was ever kept.
        Uri treeUri = getSdcardTreeUri(context);
        if (treeUri == null) {
            return false;
        }
        // A saved uri whose grant has since been released, or that is held read-only, counts as no
        // access.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(treeUri) && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSdCardPermission(Context context) {
        return hasSdCardAccess(context);
    }

    public static boolean hasSdcardPermission(Context context) {
        return hasSdCardAccess(context);
    }

    public static boolean hasStoragePermission(Context context) {
        return PermissionUtils.hasStoragePermission(context);
    }

    /** Opens the folder picker; the result (request 113) goes to saveSdcardPermission. */
    public static void requestSdCardAccess(Activity activity) {
        // A null activity does nothing.
        if (activity == null) {
            return;
        }
        try {
            // The picker lets the user choose any folder; the choice is not checked here, and
            // isSdcardRoot can test the returned uri.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            activity.startActivityForResult(intent, REQUEST_SDCARD_ACCESS);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void requestSdcardAccess(Activity activity) {
        requestSdCardAccess(activity);
    }

    public static void requestStorageAccess(Activity activity) {
        requestSdCardAccess(activity);
    }

    /** A tree uri whose document id names a volume other than "primary" with an empty path. */
    public static boolean isSdcardRoot(Context context, String treeUri) {
        try {
            // A tree document id has the form "volume:relative path", so "primary:" is the
            // internal root, "XXXX:DCIM" a card subfolder, and only "XXXX:" passes.
            String documentId = DocumentsContract.getTreeDocumentId(Uri.parse(treeUri));
            return documentId.endsWith(":") && !documentId.startsWith("primary");
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        }
    }

    /** Keeps a granted tree uri with persistable read and write access. */
    @SuppressWarnings("deprecation")
    public static void saveSdcardPermission(Context context, int requestCode, int resultCode, Intent data) {
        // Returns quietly for other request codes, a cancelled picker or an empty result, so it
        // can be called from every onActivityResult.
        if (requestCode != REQUEST_SDCARD_ACCESS || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri treeUri = data.getData();
        try {
            // Without persisting, the grant would not appear in getPersistedUriPermissions and
            // hasSdCardAccess would stay false.
            context.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Reached only when the take succeeded, since an exception skips it; a later grant
            // replaces the stored uri.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(KEY_SDCARD_TREE_URI, treeUri.toString()).apply();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @SuppressWarnings("deprecation")
    private static Uri getSdcardTreeUri(Context context) {
        // The empty default turns a missing key into null.
        String uri = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SDCARD_TREE_URI, "");
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    // ---- media folders --------------------------------------------------------------------

    /**
     * A folder is excluded when it or a parent is hidden or holds a ".nomedia" file. Verdicts are
     * remembered in the two lists, which the caller keeps for one scan.
     */
    public static boolean isExcludedFolder(File folder, List<String> folderToScan, List<String> folderToExclude) {
        // A null folder counts as excluded.
        if (folder == null) {
            return true;
        }
        String path = folder.getAbsolutePath();
        // Cached verdicts are checked first; only the folder's own path is cached, not its
        // parents, so sibling folders walk the shared parents again.
        if (folderToExclude.contains(path)) {
            return true;
        }
        if (folderToScan.contains(path)) {
            return false;
        }
        boolean excluded = false;
        // Checks every ancestor up to the filesystem root, e.g. "/sdcard/.thumbs/a" is excluded by
        // ".thumbs", and anything under a folder holding ".nomedia" is excluded.
        for (File dir = folder; dir != null; dir = dir.getParentFile()) {
            if (dir.getName().startsWith(".") || new File(dir, ".nomedia").exists()) {
                excluded = true;
                break;
            }
        }
        if (excluded) {
            folderToExclude.add(path);
        } else {
            folderToScan.add(path);
        }
        return excluded;
    }

    // ---- file kinds and sizes -------------------------------------------------------------

    private static boolean hasExtension(String path, String... extensions) {
        if (path == null) {
            return false;
        }
        // Locale.US keeps lower-casing stable on locales with other case rules, so "PHOTO.JPG"
        // matches ".jpg".
        String lower = path.toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDocFile(String path) {
        return hasExtension(path, ".doc", ".docx");
    }

    public static boolean isPptFile(String path) {
        return hasExtension(path, ".ppt", ".pptx");
    }

    public static boolean isExcelFile(String path) {
        return hasExtension(path, ".xls", ".xlsx");
    }

    public static boolean isJsonFile(String path) {
        return hasExtension(path, ".json");
    }

    public static boolean isXmlFile(String path) {
        return hasExtension(path, ".xml");
    }

    public static boolean isImageFile(String path) {
        return hasExtension(path, ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic", ".heif");
    }

    /** For example 1536 gives "1.50 KB" and 0 gives "0 B". */
    public static String formatSize(long bytes) {
        // Plain bytes with no decimals below 1024, which also covers zero and negative values.
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides once per unit and stops at TB: 1048576 becomes 1024 then 1, giving "1.00 MB",
        // while 1024 to the fifth power gives "1024.00 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // bytes is at least 1024 here, so the loop ran at least once and unit is never -1.
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static String formatFileSize(long bytes) {
        return formatSize(bytes);
    }

    // ---- transfers ------------------------------------------------------------------------

    /** Copies source to targetDir/name; an SD card target below Android 11 goes through the grant. */
    public TransferResult copyFile(Context context, File source, String targetDir, String name) {
        // Only a success flag is passed back; the cause of a failure is only logged by copy.
        return new TransferResult(copy(context, source, targetDir, name));
    }

    /** Copies, then deletes the source; a plain rename is tried first. */
    public TransferResult moveFile(Context context, File source, String targetDir, String name) {
        File target = new File(targetDir, name);
        // A rename is tried only when neither side goes through the tree; renameTo works within
        // one volume, so moves between the card and internal storage fail here and fall through to
        // the copy.
        if (!useDocumentTree(context, source.getAbsolutePath()) && !useDocumentTree(context, targetDir)) {
            // The result is ignored, since a missing folder simply makes the rename fail.
            new File(targetDir).mkdirs();
            if (source.renameTo(target)) {
                return new TransferResult(true);
            }
        }
        boolean copied = copy(context, source, targetDir, name);
        // The source is deleted only after a complete copy, so a failed copy leaves it in place; a
        // failed delete is only logged and the result stays true.
        if (copied) {
            delete(context, source);
        }
        return new TransferResult(copied);
    }

    /** Writes a vault file out under its readable name (vault files are stored as they are). */
    public TransferResult decryptFile(Context context, File source, String targetDir, String name) {
        return copyFile(context, source, targetDir, name);
    }

    /** A copy of source to targetDir/name that runs on {@link Transfer#execute()}. */
    public Transfer prepare(Context context, File source, String targetDir, String name) {
        // Nothing is copied until execute, and each execute call copies again.
        return new Transfer(context, source, targetDir, name);
    }

    /**
     * An inner class, so each Transfer holds its StorageUtils instance.
     */
    public class Transfer {
        private final Context context;
        private final File source;
        private final String targetDir;
        private final String name;

        Transfer(Context context, File source, String targetDir, String name) {
            this.context = context;
            this.source = source;
            this.targetDir = targetDir;
            this.name = name;
        }

        public boolean execute() {
            return copy(context, source, targetDir, name);
        }
    }

    private boolean useDocumentTree(Context context, String path) {
        // All three must hold; on the card without the grant, below Android 11, java.io is still
        // used.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R && isOnSdCard(context, path) && hasSdCardAccess(context);
    }

    private boolean copy(Context context, File source, String targetDir, String name) {
        // A missing source fails before any target folder is made.
        if (source == null || !source.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(source)) {
            OutputStream out;
            if (useDocumentTree(context, targetDir)) {
                // createDirs true makes any missing folders along the target path.
                DocumentFile dir = findDocument(context, new File(targetDir), true);
                if (dir == null) {
                    return false;
                }
                DocumentFile old = dir.findFile(name);
                // An existing file of the same name is removed first, because a provider may give
                // a new document a different name when the name is already taken.
                if (old != null) {
                    old.delete();
                }
                DocumentFile file = dir.createFile("application/octet-stream", name);
                if (file == null) {
                    return false;
                }
                out = context.getContentResolver().openOutputStream(file.getUri());
            } else {
                File dir = new File(targetDir);
                // exists is checked first because mkdirs returns false for a folder that already
                // exists.
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }
                // FileOutputStream truncates a file that is already there.
                out = new FileOutputStream(new File(dir, name));
            }
            // openOutputStream can return null instead of throwing.
            if (out == null) {
                return false;
            }
            // Copies in 8192-byte chunks until read returns -1; finally closes the output even
            // when a write throws, while the input is closed by try-with-resources.
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            // Any failure on either route is logged and reported as false.
            Logger.logError(e);
            return false;
        }
    }

    private void delete(Context context, File file) {
        // Deletion takes the same route that writes to that path would take.
        if (useDocumentTree(context, file.getAbsolutePath())) {
            DocumentFile document = findDocument(context, file, false);
            if (document != null) {
                document.delete();
            }
        } else if (!file.delete()) {
            Logger.log("delete failed: " + file.getPath());
        }
    }

    /** Walks the granted tree down to the given file or folder; folders are made when asked. */
    private DocumentFile findDocument(Context context, File file, boolean createDirs) {
        Uri treeUri = getSdcardTreeUri(context);
        if (treeUri == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        String root = null;
        // The first root that prefixes the path is used; with none, the file is not on a card and
        // null is returned.
        for (PathRule rule : getSdCardDirs(context)) {
            if (path.startsWith(rule.path)) {
                root = rule.path;
                break;
            }
        }
        if (root == null) {
            return null;
        }
        // The walk starts at the top of the granted tree, so the relative path only lands on the
        // right file when that tree is the card root.
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        // For root "/storage/card" and "/storage/card/Vault/a.jpg" the parts are "", "Vault" and
        // "a.jpg"; the empty leading part is skipped.
        for (String part : path.substring(root.length()).split("/")) {
            // Once a step finds nothing, document stays null for the rest of the loop and null is
            // returned.
            if (document == null || part.isEmpty()) {
                continue;
            }
            DocumentFile next = document.findFile(part);
            // With createDirs false a missing part ends the walk in null; with true it is made as
            // a folder, which copy relies on because it only passes folders.
            if (next == null && createDirs) {
                next = document.createDirectory(part);
            }
            document = next;
        }
        return document;
    }
}
