/*
 * Manages a vault of hidden folders on shared external storage, keeping disk directories and the
 * PrivateFolderDbHelper records in step. Folder directories are named by encryptName of the raw
 * name and placed under vaultDir or under a parent folder path. listFolders first seeds five
 * default folders on a fresh vault, then merges database records with the directories found on
 * disk. listItems turns a folder's direct files into FileItem objects using the
 * PrivateFileDatabase name map. deleteFolders hands those files to RecycleBinRepository before
 * removing the directory and flagging its record; the class itself holds only fixed paths.
 */
package app.vault;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.files.FileItem;
import app.files.FileSystemItem;
import app.files.FolderItem;

import app.privatefolder.PrivateFileDatabase;
import app.privatefolder.PrivateFolderDbHelper;

import app.recyclebin2.RecycleBinRepository;

import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.storevn.applock.R;

import common.CollectionUtils;
import utils.Logger;


import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import media.FileTypeUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public final class PrivateFolderManager {
    /**
     * Single shared instance; the static helpers call instance methods through it.
     */
    public static final PrivateFolderManager INSTANCE = new PrivateFolderManager();
    /**
     * Built once at class load from the external storage path; getVaultRoot returns it, and
     * vaultDir sits beneath it.
     */
    private static final String vaultRoot = Environment.getExternalStorageDirectory().getPath()
            + "/.PrivateGalleryVault/.com.storevn.applock";
    // Directory holding the private folders, named by their MD5 hashes
    private static final String vaultDir = vaultRoot + "/.7ae01e4678b150623f22bc159fe52e451";

    private PrivateFolderManager() {
    }

    private static boolean isRegularFile(File dir, String name) {
        return new File(dir, name).isFile();
    }

    /**
     * From API 26 commons-io FileUtils is used; older APIs, or any exception from it, fall back to a
     * one-level listing of regular files.
     */
    public static Collection<File> listFilesRecursive(File folder) {
        Collection<File> files;
        try {
            // A null extension array means files of any extension, and the false flag keeps the
            // listing to the folder's direct children.
            files = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? org.apache.commons.io.FileUtils.listFiles(folder, null, false) : INSTANCE.listFilesFiltered(folder);
        } catch (Exception e) {
            files = INSTANCE.listFilesFiltered(folder);
        }
        return files;
    }

    /**
     * Flags the folder's database record as deleted via markDeleted, wrapping it in a one-item
     * list; failures are only logged.
     */
    private void saveFolder(Context context, FolderItem item) {
        try {
            List<FolderItem> folderItems = new ArrayList<>();
            folderItems.add(item);
            PrivateFolderDbHelper.Companion.getInstance(context).markDeleted(folderItems);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    // Moves the files of each folder to the recycle bin, then deletes the folder itself
    private static void emitDeletedFolders(List<FolderItem> privateFolders, Context context, SingleEmitter<List<FileSystemItem>> emitter) {
        // Works folder by folder on the subscribing thread, since deleteFolders applies no
        // scheduler; an empty input emits an empty list.
        if (!privateFolders.isEmpty()) {
            List<FileSystemItem> pathGen = new ArrayList<>();
            for (FolderItem item : privateFolders) {
                // A folder item's parent path is the folder's own directory, so pn is the
                // directory being removed.
                File pn = new File(item.getParentPath());
                PrivateFolderManager manager = INSTANCE;
                List<FileItem> listPrivateFiles = manager.listItems(context, item);
                if (!listPrivateFiles.isEmpty()) {
                    // Files are handed to the recycle bin before the directory is deleted, and
                    // whatever that call returns joins the result list.
                    pathGen.addAll(RecycleBinRepository.INSTANCE.moveToRecycleBin(context, listPrivateFiles, item));
                }
                // The record is flagged and the folder reported only when the directory delete
                // succeeds; otherwise its database record is left unflagged.
                if (FileUtils.delete(pn)) {
                    manager.saveFolder(context, item);
                    pathGen.add(item);
                }
            }
            emitter.onSuccess(pathGen);
        } else {
            emitter.onSuccess(new ArrayList<>());
        }
    }

    /**
     * Returns null for a missing folder; toFileItems turns that null into an empty list.
     */
    private Collection<File> listFilesIn(String parentFolder) {
        File f = new File(parentFolder);
        if (f.exists()) {
            return listFilesRecursive(f);
        }
        return null;
    }

    /**
     * Only directories pass the filter. A missing parent or a null listFiles result yields an
     * empty array, so callers never check for null.
     */
    private File[] listSubfolders(String parentFolder) {
        FileFilter filter = file -> isDirectory(file);
        File f = new File(parentFolder);
        File[] subfolders;
        if (!f.exists()) {
            subfolders = new File[0];
        } else {
            subfolders = f.listFiles(filter);
            if (subfolders == null) {
                subfolders = new File[0];
            }
        }
        return subfolders;
    }

    private static boolean isDirectory(File file) {
        return file.isDirectory();
    }

    /**
     * Counts regular files directly inside parent, so subfolders and their contents are not
     * included; a missing folder counts as 0.
     */
    private int countFiles(File parent) {
        FilenameFilter filter = (dir, name) -> isFileInDir(dir, name);
        if (!parent.exists()) {
            return 0;
        }
        File[] files = parent.listFiles(filter);
        return files != null ? files.length : 0;
    }

    private static boolean isFileInDir(File dir, String name) {
        return new File(dir, name).isFile();
    }

    /**
     * Builds one FileItem per file. mappings goes from on-disk name to original path: if a file
     * named h maps to /sdcard/DCIM/cat.jpg, its original name is cat.jpg and its type comes from
     * that name. An unmapped file keeps its disk name and an empty original path. A file that
     * throws is skipped and the rest still load.
     */
    private List<FileItem> toFileItems(Collection<? extends File> files, Map<String, String> mappings) {
        if (files != null) {
            List<FileItem> privateFiles = new ArrayList<>();
            for (File f : files) {
                try {
                    String fileName = f.getName();
                    String originalPath = "";
                    String fileNameDisplay;
                    if (mappings.containsKey(fileName)) {
                        originalPath = mappings.get(fileName);
                        fileNameDisplay = new File(originalPath).getName();
                    } else {
                        fileNameDisplay = fileName;
                    }
                    FileItem privateFile = new FileItem();
                    privateFile.setFileName(fileName);
                    // The parent path field holds the file's own full path, not its directory.
                    privateFile.setParentPath(f.getPath());
                    privateFile.setOriginalName(fileNameDisplay);
                    privateFile.setOriginalPath(originalPath);
                    privateFile.setType(getFileType(fileNameDisplay));
                    privateFile.setFileSize(f.length());
                    privateFile.setLastModified(f.lastModified());
                    privateFiles.add(privateFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return privateFiles;
        }
        return new ArrayList<>();
    }

    /**
     * Runs only with storage permission. Creates the .PrivateGalleryVault folder, which contains
     * vaultRoot, and an empty notice file in it. mkdirs results are not checked, but a
     * createNewFile IOException propagates to listFolders.
     */
    private void ensureVaultDir(Context context) throws IOException {
        if (PermissionUtils.hasStoragePermission(context)) {
            File vaultFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/.PrivateGalleryVault");
            if (!vaultFolder.exists()) {
                vaultFolder.mkdirs();
            }
            File noticeFile = new File(vaultFolder, "_Files in this directory are very important _Please do not delete!");
            if (!noticeFile.exists()) {
                noticeFile.createNewFile();
            }
        }
    }

    /**
     * Seeds five default folders only when vaultDir does not yet exist and storage permission is
     * granted. Each gets a fixed raw name, a localized display name, a drawable cover reference
     * and a path of vaultDir plus the hashed raw name. Directories are created before the records
     * are saved in one batch. Once creation succeeds vaultDir exists, so later calls skip this.
     */
    private void insertDefaultFolders(Context context) {
        List<FolderItem> privateFolders = new ArrayList<>();
        if (PermissionUtils.hasStoragePermission(context)) {
            File f = new File(vaultDir);
            if (!f.exists()) {
                LogUtils.e("insertDefaultPrivateFolders");
                FolderItem privatePhotoFolder = new FolderItem();
                privatePhotoFolder.setFileName("private_photo_default_folder");
                privatePhotoFolder.setOriginalName(context.getString(R.string.home_private_photo));
                PrivateFolderManager manager = INSTANCE;
                privatePhotoFolder.setParentPath(manager.getFolderPath("private_photo_default_folder"));
                privatePhotoFolder.setCoverImage("drawable:cover_folder_photo");
                privateFolders.add(privatePhotoFolder);

                FolderItem privateVideoFolder = new FolderItem();
                privateVideoFolder.setFileName("private_video_default_folder");
                privateVideoFolder.setOriginalName(context.getString(R.string.home_private_video));
                privateVideoFolder.setParentPath(manager.getFolderPath("private_video_default_folder"));
                privateVideoFolder.setCoverImage("drawable:cover_folder_video");
                privateFolders.add(privateVideoFolder);

                FolderItem privateAudioFolder = new FolderItem();
                privateAudioFolder.setFileName("private_audio_default_folder");
                privateAudioFolder.setOriginalName(context.getString(R.string.lbl_private_audio));
                privateAudioFolder.setParentPath(manager.getFolderPath("private_audio_default_folder"));
                privateAudioFolder.setCoverImage("drawable:cover_folder_audio");
                privateFolders.add(privateAudioFolder);

                FolderItem privateDocumentFolder = new FolderItem();
                privateDocumentFolder.setFileName("private_documents_default_folder");
                privateDocumentFolder.setOriginalName(context.getString(R.string.lbl_private_document));
                privateDocumentFolder.setParentPath(manager.getFolderPath("private_documents_default_folder"));
                privateDocumentFolder.setCoverImage("drawable:cover_folder_document");
                privateFolders.add(privateDocumentFolder);

                FolderItem privateDefaultFileFolder = new FolderItem();
                privateDefaultFileFolder.setFileName("private_files_default_folder");
                privateDefaultFileFolder.setOriginalName(context.getString(R.string.lbl_private_files));
                privateDefaultFileFolder.setParentPath(manager.getFolderPath("private_files_default_folder"));
                privateDefaultFileFolder.setCoverImage("drawable:cover_folder_files");
                privateFolders.add(privateDefaultFileFolder);

                for (FileSystemItem item : privateFolders) {
                    if (PermissionUtils.hasStoragePermission(context)) {
                        File pn = new File(item.getParentPath());
                        if (!pn.exists()) {
                            pn.mkdirs();
                        }
                    }
                }

                PrivateFolderDbHelper.Companion.getInstance(context).saveData(privateFolders);
            }
        }
    }

    /**
     * Lists only regular files one level down. The returned list is fixed-size or immutable, so
     * callers must copy it before adding.
     */
    private Collection<File> listFilesFiltered(File folder) {
        FilenameFilter filter = (dir, name) -> isRegularFile(dir, name);
        List<File> emptyFiles = Collections.emptyList();
        File[] files = folder.listFiles(filter);
        return files != null ? Arrays.asList(files) : emptyFiles;
    }

    /**
     * Combines a folder's direct files with the PrivateFileDatabase name map; any failure is
     * logged and an empty list returned.
     */
    public final List<FileItem> listItems(Context context, FolderItem privateFolder) {
        List<FileItem> privateFiles = new ArrayList<>();
        try {
            String parentPath = privateFolder.getParentPath();
            privateFiles = toFileItems(listFilesIn(parentPath), PrivateFileDatabase.getInstance(context).loadMappings());
        } catch (Exception e) {
            Logger.logError(e);
        }
        return privateFiles;
    }

    /**
     * The directory is made only with storage permission, yet the record is saved either way. True
     * means saveData did not throw, not that the directory exists.
     */
    public final boolean addFolder(Context context, FolderItem privateFolder) {
        try {
            if (PermissionUtils.hasStoragePermission(context)) {
                File pn = new File(privateFolder.getParentPath());
                if (!pn.exists()) {
                    pn.mkdirs();
                }
            }
            List<FolderItem> list = Collections.singletonList(privateFolder);
            PrivateFolderDbHelper.Companion.getInstance(context).saveData(list);
            return true;
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        }
    }

    /**
     * Delegates entirely to RecycleBinRepository's asynchronous move.
     */
    public final Single<List<FileSystemItem>> moveFilesToRecycleBin(Context context, List<FileItem> privateFiles, FolderItem privateFolder) {
        return RecycleBinRepository.INSTANCE.moveToRecycleBinAsync(context, privateFiles, privateFolder);
    }

    public final Single<List<FileSystemItem>> deleteFolders(Context context, List<FolderItem> privateFolders) {
        // Lazy: nothing is deleted until the Single is subscribed, and the work runs on the
        // subscribing thread unless the caller adds subscribeOn.
        Single<List<FileSystemItem>> single = Single.create(emitter -> emitDeletedFolders(privateFolders, context, emitter));
        return single;
    }

    public final void updateFolder(Context context, FolderItem privateFolder) {
        try {
            List<FolderItem> list = Collections.singletonList(privateFolder);
            // Errors are logged and not rethrown, so callers cannot tell whether the update
            // landed.
            PrivateFolderDbHelper.Companion.getInstance(context).updateFolders(list);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final String getVaultRoot() {
        return vaultRoot;
    }

    // Type code by file name: 1 image, 2 video, 3 audio, 5 document, 4 anything else
    public final int getFileType(String fileName) {
        // Lower-cased with Locale.ROOT so the device language cannot change matches. Checks run in
        // order, so a name passing isImage gets type 1 even if later checks would also match.
        // Video is decided by VaultAppUtils.hasExcludedSuffix.
        String lowerName = fileName != null ? fileName.toLowerCase(Locale.ROOT) : null;
        int resultTypeFileChange;
        if (FileTypeUtils.isImage(lowerName)) {
            resultTypeFileChange = 1;
        } else if (VaultAppUtils.hasExcludedSuffix(lowerName)) {
            resultTypeFileChange = 2;
        } else if (FileTypeUtils.isAudio(lowerName)) {
            resultTypeFileChange = 3;
        } else {
            resultTypeFileChange = FileTypeUtils.isDocument(lowerName) ? 5 : 4;
        }

        return resultTypeFileChange;
    }

    /**
     * Hashes with CollectionUtils.encryptMD5. The raw name cannot be read back from the path, which is
     * why the database keeps a name map.
     */
    public final String encryptName(String rawName) {
        return CollectionUtils.encryptMD5(rawName);
    }

    public final String getFolderPath(String rawFolderName) {
        return buildFolderPath(rawFolderName, "");
    }

    /**
     * An empty or null parent puts the folder under vaultDir. buildFolderPath("Trips", "") gives
     * vaultDir + "/" + encryptName("Trips"), while parent "/a/b" gives "/a/b/" plus the same hash.
     */
    public final String buildFolderPath(String rawFolderName, String parentFolderPath) {
        return TextUtils.isEmpty(parentFolderPath) ? vaultDir + "/" + encryptName(rawFolderName)
                : parentFolderPath + "/" + encryptName(rawFolderName);
    }

    // Lists the saved folders and re-adds folders found on disk that are missing from that list
    public final List<FolderItem> listFolders(Context context, String parentFolderPath) throws IOException {
        // Defaults are saved before the database read, so that read can include them; an
        // IOException from ensureVaultDir aborts the whole call.
        insertDefaultFolders(context);
        ensureVaultDir(context);
        List<FolderItem> listSafe = PrivateFolderDbHelper.Companion.getInstance(context).getFoldersByParentPath(parentFolderPath);
        List<FolderItem> privateFolders = new ArrayList<>();
        List<String> folderPathAvailableList = new ArrayList<>();
        String pathChildren = parentFolderPath;
        // An empty parent path means the top level, scanned at vaultDir.
        if (TextUtils.isEmpty(pathChildren)) {
            pathChildren = vaultDir;
        }

        for (FolderItem folderItem : listSafe) {
            // Records flagged deleted are skipped here, so their paths stay out of the known list
            // and a surviving directory can bring them back below. Live records get a fresh
            // lastModified and file count from disk; a missing directory yields 0 for both.
            if (!folderItem.isDeleted()) {
                File f = new File(folderItem.getParentPath());
                folderItem.setLastModified(f.lastModified());
                folderItem.setItemCount(countFiles(f));
                Logger.log("\nprivateFolder: " + folderItem.getOriginalName() + "\nnumberItems: " + folderItem.getItemCount());
                folderPathAvailableList.add(f.getPath());
                privateFolders.add(folderItem);
            }
        }

        try {
            File[] subfolders = listSubfolders(pathChildren);
            if (subfolders.length != 0) {
                List<File> missingFolders = new ArrayList<>();
                for (File subFolder : subfolders) {
                    // A subfolder counts as missing when no live record has its exact path string,
                    // as built by File.getPath.
                    if (!folderPathAvailableList.contains(subFolder.getPath())) {
                        missingFolders.add(subFolder);
                    }
                }
                if (!missingFolders.isEmpty()) {
                    for (File itemFolder : missingFolders) {
                        Map<String, String> mapDbChildren = PrivateFolderDbHelper.Companion.getInstance(context).getFileNameToOriginalNameMap();
                        Map<String, FolderItem> mapDbFolders = PrivateFolderDbHelper.Companion.getInstance(context).getFolderMapByPath();
                        if (!folderPathAvailableList.contains(itemFolder.getPath())) {
                            String name = itemFolder.getName();
                            String rawName;
                            // The display name comes from the database's fileName-to-original-name
                            // map, falling back to the hashed directory name.
                            if (mapDbChildren.containsKey(name)) {
                                rawName = mapDbChildren.get(name);
                            } else {
                                rawName = name;
                            }

                            FolderItem folderItem = new FolderItem();
                            // Reuses the stored record for this path when one exists, such as a
                            // folder flagged deleted whose directory remained; that record is then
                            // un-deleted.
                            if (mapDbFolders.containsKey(itemFolder.getPath()) && mapDbFolders.get(itemFolder.getPath()) != null) {
                                folderItem = mapDbFolders.get(itemFolder.getPath());
                            }

                            folderItem.setFileName(name);
                            folderItem.setParentPath(itemFolder.getPath());
                            folderItem.setOriginalName(rawName);
                            folderItem.setDeleted(false);
                            File parentFile = itemFolder.getParentFile();
                            // Parent folder fields are set only for nested folders, not for
                            // folders directly under vaultDir.
                            if (parentFile != null && !TextUtils.equals(parentFile.getPath(), vaultDir)) {
                                folderItem.setParentFolderName(parentFile.getName());
                                folderItem.setParentFolderPath(parentFile.getPath());
                            }

                            folderItem.setLastModified(itemFolder.lastModified());
                            folderItem.setItemCount(countFiles(itemFolder));
                            LogUtils.d("Add missing folder: " + folderItem.getFileName(), "path: " + itemFolder.getPath());
                            privateFolders.add(folderItem);
                            // Only a folder that already had a record is written back; a directory
                            // with no record is returned but not saved.
                            if (mapDbFolders.containsKey(itemFolder.getPath())) {
                                PrivateFolderDbHelper.Companion.getInstance(context).updateFolders(Collections.singletonList(folderItem));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A scan failure is logged, and the folders collected so far are still returned.
            Logger.logError(e);
        }

        return privateFolders;
    }

    public final String getVaultDir() {
        return vaultDir;
    }
}
