/*
 * Manages a vault recycle bin made of a fixed folder under the vault root plus RecycleBinDatabase
 * records keyed by file path. Moving files in places them in that folder and inserts records, and
 * listing returns only files that exist there and also have a record. Restoring moves files back
 * and re-registers them in PrivateFileDatabase or the vault repository; deleting removes files and
 * their records. Each operation has a Single wrapper that runs the synchronous method on
 * subscription, and scheduleExpiredCleanup chains listing, the 60-day selector, deletion and error
 * logging.
 */
package app.recyclebin2;

import android.content.Context;

import common.CollectionUtils;
import data.AppDataManager;
import app.files.FileItem;
import app.files.FileSystemItem;
import app.files.FolderItem;
import app.lock.VaultImporter;
import app.privatefolder.PrivateFileDatabase;
import app.util2.VaultAppUtils;
import app.vault.PrivateFolderManager;
import app.vault.store.VaultRepository;

import com.blankj.utilcode.util.FileUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.MediaVault;
import com.studio.vault.data.models.RecycleBinFile;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

public final class RecycleBinRepository {

    /**
     * Computed once at class load from PrivateFolderManager's vault root. Every move destination,
     * listing and stored record path is built from this folder.
     */
    @NotNull
    private static final String recycleBinFolderPath = PrivateFolderManager.INSTANCE.getVaultRoot() + "/.deee92ad265d188d2ea3c2dcb3ff8fec";

    /**
     * Single shared instance; the static emit helpers call through it.
     */
    public static final RecycleBinRepository INSTANCE = new RecycleBinRepository();
    private RecycleBinRepository() {
    }
    /**
     * Nothing is moved until the Single is subscribed. Each subscription repeats the move on the
     * subscribing thread unless the caller adds subscribeOn.
     */
    @NotNull
    public final Single<List<FileSystemItem>> moveToRecycleBinAsync(@Nullable Context context, @NotNull List<FileItem> privateFiles, @NotNull FolderItem privateFolder) {
        Intrinsics.checkNotNullParameter(privateFiles, "privateFiles");
        Intrinsics.checkNotNullParameter(privateFolder, "privateFolder");
        Single<List<FileSystemItem>> single = Single.create(emitter -> emitMovedToRecycleBin(context, privateFiles, privateFolder, emitter));
        Intrinsics.checkNotNullExpressionValue(single, "create(...)");
        return single;
    }
    /**
     * An exception thrown inside moveToRecycleBin is caught by Single.create and delivered as
     * onError instead of onSuccess; the other emit helpers behave the same way.
     */
    private static final void emitMovedToRecycleBin(Context context, List privateFiles, FolderItem privateFolder, SingleEmitter emitter) {
        Intrinsics.checkNotNullParameter(privateFiles, "$privateFiles");
        Intrinsics.checkNotNullParameter(privateFolder, "$privateFolder");
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        emitter.onSuccess(INSTANCE.moveToRecycleBin(context, privateFiles, privateFolder));
    }

    /**
     * Deferred like the other wrappers: the folder scan and database read happen on subscription,
     * once per subscriber.
     */
    @NotNull
    public final Single<List<RecycleBinFile>> loadRecycleBinFilesAsync(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Single<List<RecycleBinFile>> single = Single.create(emitter -> emitLoadedFiles(context, emitter));
        Intrinsics.checkNotNullExpressionValue(single, "create(...)");
        return single;
    }

    private static final void emitLoadedFiles(Context context, SingleEmitter emitter) {
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        emitter.onSuccess(INSTANCE.loadRecycleBinFiles(context));
    }

    /**
     * Emits only the records whose files were actually moved back, so comparing the result with
     * the input shows which ones failed.
     */
    @NotNull
    public final Single<List<RecycleBinFile>> restoreFromRecycleBinAsync(@NotNull Context context, @NotNull List<RecycleBinFile> recycleBinFiles) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(recycleBinFiles, "recycleBinFiles");
        Single<List<RecycleBinFile>> single = Single.create(emitter -> emitRestoredFiles(context, recycleBinFiles, emitter));
        Intrinsics.checkNotNullExpressionValue(single, "create(...)");
        return single;
    }

    private static final void emitRestoredFiles(Context context, List recycleBinFiles, SingleEmitter emitter) {
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(recycleBinFiles, "$recycleBinFiles");
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        emitter.onSuccess(INSTANCE.restoreFromRecycleBin(context, recycleBinFiles));
    }

    /**
     * Emits only the records whose files were deleted. Records for files that could not be deleted
     * stay in the database.
     */
    @NotNull
    public final Single<List<RecycleBinFile>> deleteFilesAsync(@NotNull Context context, @NotNull List<RecycleBinFile> recycleBinFiles) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(recycleBinFiles, "recycleBinFiles");
        Single<List<RecycleBinFile>> single = Single.create(emitter -> emitDeletedFiles(context, recycleBinFiles, emitter));
        Intrinsics.checkNotNullExpressionValue(single, "create(...)");
        return single;
    }

    private static final void emitDeletedFiles(Context context, List recycleBinFiles, SingleEmitter emitter) {
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(recycleBinFiles, "$recycleBinFiles");
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        emitter.onSuccess(INSTANCE.deleteFiles(context, recycleBinFiles));
    }

    /**
     * The chain lists the files, keeps those 60 or more days old and hands them to
     * ExpiredFilesHandler, which starts a separate deletion. Errors from listing or selection are
     * logged by ErrorLogger. Disposing the returned Disposable before the list arrives skips the
     * handler, but a deletion that has already started continues.
     */
    @NotNull
    public final Disposable scheduleExpiredCleanup(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Single<List<RecycleBinFile>> loadSingle = loadRecycleBinFilesAsync(context);
        Function1 selector = ExpiredFilesSelector.INSTANCE;
        // subscribeOn(io) moves both the database read in loadRecycleBinFiles and the filtering
        // off the calling thread. No observeOn is applied, so the handler also runs on that IO
        // thread.
        Single selectSingle = loadSingle.map(o -> applyExpiredFilter(selector, o)).subscribeOn(Schedulers.io());
        Function1 handler = new ExpiredFilesHandler(context);
        Consumer onNext = o -> acceptExpiredFiles(handler, o);
        Function1 errorLogger = ErrorLogger.INSTANCE;
        Disposable disposable = selectSingle.subscribe(onNext, o -> acceptError(errorLogger, o));
        Intrinsics.checkNotNullExpressionValue(disposable, "subscribe(...)");
        return disposable;
    }

    @NotNull
    public final String getFolderPath() {
        return recycleBinFolderPath;
    }

    /**
     * Returns the records newest first. A file in the folder without a database record is skipped,
     * and a record whose file is gone is never returned, so the list is the intersection of disk
     * and database.
     */
    private final List<RecycleBinFile> loadRecycleBinFiles(Context context) {
        List<RecycleBinFile> recycleBinFiles = new ArrayList<>();
        // Only regular files are listed; subdirectories in the folder are ignored.
        FileFilter fileFilter = candidate -> isRegularFile(candidate);

        File file = new File(recycleBinFolderPath);
        // Creates the folder on first use so that listFiles has a directory to read.
        if (!file.exists()) {
            file.mkdirs();
        }

        File[] files = file.listFiles(fileFilter);
        if (files != null && files.length != 0) {
            // The database is opened only when there is at least one file, so an empty or
            // unreadable folder yields an empty list without touching it.
            RecycleBinDatabase db = RecycleBinDatabase.Companion.getInstance(context);
            Map<String, RecycleBinFile> mapping = db.getAllMappingData();
            for (File f : files) {
                try {
                    String s = f.getPath();
                    if (mapping.containsKey(s)) {
                        RecycleBinFile it = mapping.get(s);
                        if (it != null) {
                            // Overwrites the stored timestamp with the file's current modification
                            // time, which the sort below uses.
                            it.setLastModified(f.lastModified());
                            recycleBinFiles.add(it);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An ascending sort followed by a reverse gives newest first: for example, times 100, 300,
        // 200 sort to 100, 200, 300 and reverse to 300, 200, 100. Reversing an empty or
        // one-element list changes nothing, so only the sort is guarded.
        if (recycleBinFiles.size() > 1) {
            CollectionsKt.sortWith(recycleBinFiles, new LastModifiedComparator());
        }
        CollectionsKt.reverse(recycleBinFiles);
        return recycleBinFiles;
    }

    private static final boolean isRegularFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        return file.isFile();
    }

    /**
     * Moves each item's file, read from getParentPath, into the recycle folder and returns only
     * the items that moved. Records for all successful moves are inserted in one database call
     * after the loop, and that call happens even when nothing moved.
     */
    public final List<FileSystemItem> moveToRecycleBin(Context context, List<FileItem> privateFiles, FolderItem privateFolder) {
        List<FileSystemItem> removedFiles = new ArrayList<>();
        List<RecycleBinFile> saveRecycleBinRecord = new ArrayList<>();
        File dest;

        for (FileItem fileItem : privateFiles) {
            String parentPath = fileItem.getParentPath();
            Intrinsics.checkNotNull(parentPath);
            File file = new File(parentPath);
            // Files are stored in the recycle bin under the MD5 of their vault path
            String name = md5Name(file);
            // The bin name depends only on the source path, so the same vault path always maps to
            // the same bin file name.
            dest = new File(recycleBinFolderPath, name);
            if (FileUtils.move(file, dest)) {
                removedFiles.add(fileItem);
                RecycleBinFile recycleBinFile = new RecycleBinFile();
                recycleBinFile.setName(fileItem.getOriginalName());
                recycleBinFile.setPath(dest.getPath());
                // vaultPath keeps the pre-move location, which restoreFromRecycleBin uses as the
                // move-back destination.
                recycleBinFile.setVaultPath(fileItem.getParentPath());
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                String string;
                // The label is the folder's original name plus the localized private-files string.
                // It falls back to the literal "Private Files" when context or the string is null;
                // for example, folder "Photos" with no context gives "Photos (Private Files)".
                Object[] arrays = new Object[]{privateFolder.getOriginalName(), (context == null || (string = context.getString(R.string.lbl_private_files)) == null) ? "Private Files" : string};
                String format = String.format("%s (%s)", Arrays.copyOf(arrays, arrays.length));
                Intrinsics.checkNotNullExpressionValue(format, "format(...)");
                recycleBinFile.setVaultFolderName(format);
                recycleBinFile.setOriginalPath(fileItem.getOriginalPath());
                saveRecycleBinRecord.add(recycleBinFile);
            }
        }

        RecycleBinDatabase db = RecycleBinDatabase.Companion.getInstance(context);
        db.insertItems(saveRecycleBinRecord);
        return removedFiles;
    }

    /**
     * Moves each record's file from its bin path back to its vault path. Records whose move fails
     * stay in the folder and the database, and the successful ones are removed from
     * RecycleBinDatabase in one call at the end.
     */
    private final List<RecycleBinFile> restoreFromRecycleBin(Context context, List<RecycleBinFile> recycleBinFiles) {
        List<RecycleBinFile> deletedFiles = new ArrayList<>();
        File origin;
        File dest;
        List<FileItem> insertFileItems = new ArrayList<>();
        for (RecycleBinFile recycleBinFile : recycleBinFiles) {
            String path = recycleBinFile.getPath();
            // A null path or vault path is passed to FileUtils.move as null rather than being
            // skipped.
            origin = path != null ? new File(path) : null;
            String vaultPath = recycleBinFile.getVaultPath();
            dest = vaultPath != null ? new File(vaultPath) : null;
            if (FileUtils.move(origin, dest)) {
                deletedFiles.add(recycleBinFile);
                String vaultPath2 = recycleBinFile.getVaultPath();
                // Records whose vault path starts with VaultImporter.vaultRootPath
                // are restored through the vault repository. The rest, including a null vault
                // path, are re-registered in PrivateFileDatabase.
                if (vaultPath2 == null || !StringsKt.startsWith(vaultPath2, VaultImporter.vaultRootPath, false)) {
                    FileItem fileItem = new FileItem();
                    // The restored location becomes the item's path in PrivateFileDatabase, the
                    // same field moveToRecycleBin read the source from.
                    fileItem.setParentPath(dest != null ? dest.getPath() : null);
                    fileItem.setOriginalPath(recycleBinFile.getOriginalPath());
                    insertFileItems.add(fileItem);
                } else {
                    moveToPrivateVault(context, recycleBinFile);
                }
            }
        }
        // Called even when the list is empty. PrivateFileDatabase entries are saved before the
        // recycle records are deleted.
        PrivateFileDatabase.getInstance(context).saveData(insertFileItems);
        RecycleBinDatabase.Companion.getInstance(context).deleteItems(deletedFiles);
        return deletedFiles;
    }

    /**
     * Deletes each record's file, and drops a record from the database only when its file was
     * deleted, so undeletable files stay listed. A null path throws before any record is removed,
     * so the whole call fails.
     */
    private final List<RecycleBinFile> deleteFiles(Context context, List<RecycleBinFile> recycleBinFiles) {
        List<RecycleBinFile> deletedFiles = new ArrayList<>();
        for (RecycleBinFile recycleBinFile : recycleBinFiles) {
            String path = recycleBinFile.getPath();
            Intrinsics.checkNotNull(path);
            if (new File(path).delete()) {
                deletedFiles.add(recycleBinFile);
            }
        }
        RecycleBinDatabase.Companion.getInstance(context).deleteItems(deletedFiles);
        return deletedFiles;
    }

    /**
     * Rebuilds a MediaVault entry for a restored file whose vault path lies under the importer's
     * root. Names come from the original path and the vault location comes from the vault path. If
     * AppDataManager has no vault repository, the file has already been moved back but is not
     * registered anywhere.
     */
    private final void moveToPrivateVault(Context context, RecycleBinFile recycleBinFile) {
        VaultRepository repository = AppDataManager.getInstance().getVaultRepository();
        if (repository != null) {
            String originalPath = recycleBinFile.getOriginalPath();
            Intrinsics.checkNotNull(originalPath);
            File file = new File(originalPath);
            String vaultPath = recycleBinFile.getVaultPath();
            Intrinsics.checkNotNull(vaultPath);
            File file2 = new File(vaultPath);
            MediaVault mediaVault = new MediaVault();
            mediaVault.setName(file.getName());
            mediaVault.setPath(file2.getPath());
            File parentFile = file2.getParentFile();
            // Stays empty when the original path has no parent folder.
            String originalFolderName = "";
            String folderName;
            if (parentFile == null || (folderName = parentFile.getName()) == null) {
                folderName = "";
            }
            mediaVault.setFolderName(folderName);
            File parentFile2 = file2.getParentFile();
            String folderPath;
            if (parentFile2 == null || (folderPath = parentFile2.getPath()) == null) {
                folderPath = "";
            }
            mediaVault.setFolderPath(folderPath);
            mediaVault.setOriginalName(file.getName());
            mediaVault.setOriginalPath(file.getPath());
            File parentFile3 = file.getParentFile();
            if (parentFile3 != null && (originalFolderName = parentFile3.getName()) == null) {
                originalFolderName = "";
            }
            mediaVault.setOriginalFolderName(originalFolderName);
            File parentFile4 = file.getParentFile();
            String originalFolderPath;
            if (parentFile4 == null || (originalFolderPath = parentFile4.getPath()) == null) {
                // Without a parent folder, the original folder path falls back to the file's own
                // path, unlike the folder name, which falls back to empty.
                originalFolderPath = file.getPath();
            }
            mediaVault.setOriginalFolderPath(originalFolderPath);
            mediaVault.setOriginalExtension(FileUtils.getFileExtension(file));
            mediaVault.setCreatedTime(System.currentTimeMillis());
            // Type is 1 for names with an excluded suffix in any letter case, otherwise 0.
            mediaVault.setType(VaultAppUtils.hasExcludedSuffix(file.getName().toLowerCase(Locale.ROOT)) ? 1 : 0);
            // The entry is saved through the repository and again through
            // VaultImporter.saveMediaVaults.
            repository.saveVault(mediaVault);
            VaultImporter.saveMediaVaults(context, CollectionsKt.listOf(mediaVault));
        }
    }

    /**
     * Hashes the full path string, so files with the same name in different folders get different
     * bin names.
     */
    public final String md5Name(File vaultFile) {
        Intrinsics.checkNotNullParameter(vaultFile, "vaultFile");
        String encryptMD5 = CollectionUtils.encryptMD5(vaultFile.getPath());
        Intrinsics.checkNotNullExpressionValue(encryptMD5, "encryptMD5(...)");
        return encryptMD5;
    }

    /**
     * These adapters let the Function1 objects serve as the RxJava map, success and error
     * callbacks. This one casts the selector's result to List.
     */
    private static final List applyExpiredFilter(Function1 function1, Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        Intrinsics.checkNotNullParameter(obj, "p0");
        return (List) function1.invoke(obj);
    }

    private static final void acceptExpiredFiles(Function1 function1, Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(obj);
    }

    /**
     * Passes the Throwable from the chain on to ErrorLogger.
     */
    private static final void acceptError(Function1 function1, Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(obj);
    }
}
