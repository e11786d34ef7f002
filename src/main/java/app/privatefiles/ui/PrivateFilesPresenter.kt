/*
 * Presents the contents of one private vault folder and runs the user's actions on them: listing,
 * sorting, searching, deleting, unlocking, moving and opening. Each action runs its work in an
 * RxJava Single or Maybe on the io scheduler and hands the result to the attached view on the main
 * thread. The view is shown folders first, then files, each group sorted by the stored sort key
 * and order. The presenter keeps its own copy of the shown items in privateFiles, which loads,
 * searches and deletions update. Between setView and detachView it listens on the default EventBus
 * and reloads when lock, unlock or folder-change events concern this folder.
 */
package app.privatefiles.ui

import android.app.Activity
import android.content.Context
import android.os.Environment
import app.media.MediaFileUtils
import app.util2.PermissionUtils
import app.util2.VaultAppUtils
import app.vault.PrivateFolderManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.storevn.applock.R
import com.studio.vault.services.vault.LockMediaService
import com.studio.vault.services.vault.UnlockMediaService
import app.mvp.BaseActivity
import app.mvp.BasePresenter
import app.files.FileSystemItem
import app.files.FileItem as PrivateFile
import app.files.FolderItem as PrivateFolder
import events.EventMessage
import events.EventType
import events.MediaEvent
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Comparator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prefs.AppPrefs
import storage.StorageUtils
import utils.Logger

@Suppress("unused")
class PrivateFilesPresenter<V : PrivateFilesView>(context: Context, private val privateFolder: PrivateFolder) :
        BasePresenter<V>(context), PrivateFilesPresenter2<V> {
    /**
     * Kept apart from compositeDisposable so each new load or sort can dispose the previous one,
     * so only the latest result reaches the view; detachView disposes both.
     */
    private var loadSubscription: Disposable? = null
    private var sortSubscription: Disposable? = null
    /**
     * The presenter's copy of the items now shown, folders before files; deletions and cover
     * updates edit it in place.
     */
    private val privateFiles: MutableList<FileSystemItem> = ArrayList()
    /**
     * These defaults are overwritten by the stored preferences in init, and again at the start of
     * each load or sort.
     */
    private var sortBy: String = "name"
    private var orderBy: String = "descending"

    init {
        sortBy = AppPrefs.getSortBy(context)
        orderBy = AppPrefs.getOrderBy(context)
    }

    /**
     * Stores the given order both in this presenter and in AppPrefs, so later loads, which re-read
     * AppPrefs, keep it.
     */
    override fun showToast(orderBy: String) {
        this.orderBy = orderBy
        AppPrefs.setOrderBy(context, orderBy)
    }

    /**
     * Splits the selection into files and folders, moves the files to the recycle bin and deletes
     * the folders, then drops the returned items from privateFiles and redraws. A non-empty
     * returned list gives the success toast, an empty one the failure toast.
     */
    override fun showFiles(privateVaultList: List<FileSystemItem>) {
        getView()?.showWaitDialog()

        val mediaObservable =
                Single.create<Array<List<FileSystemItem>>> { emitter: SingleEmitter<Array<List<FileSystemItem>>> ->
                    this.splitFileTypes(
                            privateVaultList,
                            emitter
                    )
                }
                        .flatMap { lists ->
                            zipLists(PrivateFolderManager.INSTANCE.moveFilesToRecycleBin(context, lists[0] as List<PrivateFile>, privateFolder), PrivateFolderManager.INSTANCE.deleteFolders(context, lists[1] as List<PrivateFolder>))
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
        val disposable =
                mediaObservable.subscribe(
                        { list ->
                            getView()?.apply {
                                // Decided before removeAll, since only the returned list itself is
                                // tested, not how many items were actually removed.
                                val hasDeletedItems = list.isNotEmpty()
                                privateFiles.removeAll(list)
                                // Passes a copy so the view does not hold the same list that later
                                // edits to privateFiles change.
                                showFiles(ArrayList(privateFiles))
                                hideWaitDialog()
                                ToastUtils.showLong(
                                        context.getString(
                                                if (hasDeletedItems) R.string.msg_delete_success else R.string.msg_delete_failed
                                        )
                                )
                            }
                        }
                        ) { throwable: Throwable ->
                            getView()?.apply {
                                this@PrivateFilesPresenter.hideLoading()
                                ToastUtils.showLong(context.getString(R.string.msg_error_common))
                            }
                            Logger.logError(throwable)
                        }
        compositeDisposable.add(disposable)
    }

    /**
     * Media types are handed to openMediaItem as they are; any other file is first copied to the
     * external cache on the io thread, then opened from there.
     */
    override fun showFileOptions(privateFile: PrivateFile) {
        // Types 1-3 are opened directly; other files are copied to the cache first
        if (privateFile.type == 2 || privateFile.type == 1 || privateFile.type == 3) {
            VaultAppUtils.openMediaItem(context, privateFile)
        } else {
            getView()?.showWaitDialog()
            val observable =
                    Single.create { e: SingleEmitter<Array<Any>> ->
                        this.copyFileToCache(
                                privateFile,
                                e
                        )
                    }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
            val disposable =
                    observable.subscribe(
                            { params: Array<Any> ->
                                getView()?.apply {
                                    this.hideWaitDialog()
                                    // copyFileToCache emits [copied flag, cache file, message];
                                    // the message is only shown when the copy did not happen.
                                    if (params[0] as Boolean)
                                        VaultAppUtils.openFile(context, params[1] as File)
                                    else ToastUtils.showLong(params[2] as String)
                                }
                            }
                            ) { throwable: Throwable ->
                                Logger.logError(throwable)
                                getView()?.apply {
                                    hideWaitDialog()
                                    ToastUtils.showLong(
                                            context.getString(R.string.msg_error_common_when_open_with)
                                    )
                                }
                            }
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Registration here pairs with the unregister in detachView; without it the onEvent handlers
     * never fire.
     */
    override fun setView(mvpView: V) {
        super.setView(mvpView)
        EventBus.getDefault().register(this)
    }

    /**
     * Gathers every file to unlock, taking the selected files plus all items listed in each
     * selected folder, then starts the unlock service with them.
     */
    override fun showFolders(privateVaultList: List<FileSystemItem>) {
        getView()?.showWaitDialog()
        val observable =
                Single.create { e: SingleEmitter<List<PrivateFile>> ->
                    this.collectFolderFiles(
                            privateVaultList,
                            e
                    )
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
        val disposable =
                observable.subscribe(
                        { fileList: List<PrivateFile> ->
                            getView()?.apply {
                                // An empty list means there is nothing to unlock, so the success
                                // message is shown at once and no service is started.
                                if (fileList.isEmpty())
                                    ToastUtils.showLong(context.getString(R.string.msg_unlock_files_success))
                                else {
                                    ToastUtils.showLong(context.getString(R.string.msg_start_unlock))
                                    // The permission request needs an Activity, so with any other
                                    // Context the service is started without asking.
                                    if (context is Activity) {
                                        PermissionUtils.requestNotificationPermissionIfNeeded(context as Activity)
                                    }
                                    UnlockMediaService.startWithItems(context, fileList)
                                }
                                hideWaitDialog()
                            }
                        }
                        ) { throwable: Throwable ->
                            getView()?.apply {
                                hideWaitDialog()
                                ToastUtils.showLong(context.getString(R.string.msg_error_common))
                            }
                            Logger.logError(throwable.message)
                        }
        compositeDisposable.add(disposable)
    }

    /**
     * Unregisters from EventBus and disposes the load and sort subscriptions; the subscriptions in
     * compositeDisposable are not disposed here.
     */
    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
        if (loadSubscription != null && !loadSubscription!!.isDisposed) {
            loadSubscription!!.dispose()
        }
        if (sortSubscription != null && !sortSubscription!!.isDisposed) sortSubscription!!.dispose()
    }

    /**
     * Null or empty input is ignored, leaving the current list on screen. Otherwise any sort still
     * running is disposed first, so a slower earlier search cannot overwrite a newer result.
     */
    override fun showSearchResults(list: List<FileSystemItem>?) {
        if (!list.isNullOrEmpty()) {
            if (sortSubscription != null && !sortSubscription!!.isDisposed) sortSubscription!!.dispose()
            sortSubscription =
                    Maybe.fromCallable { sortFilesInBackground(list) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { files ->
                                        privateFiles.clear()
                                        privateFiles.addAll(files)
                                        getView()?.showFiles(files)
                                    },
                                    LogErrorConsumer()
                            )
        }
    }

    /**
     * Used as the error callback of the search sort, which only logs the failure.
     */
    private class LogErrorConsumer : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Logger.logError(throwable)
        }
    }

    /**
     * Re-reads the sort preferences, cancels any load in progress, then reloads this folder.
     * privateFiles is only replaced when a view is attached at the time the result arrives.
     */
    override fun loadFiles() {
        sortBy = AppPrefs.getSortBy(context)
        orderBy = AppPrefs.getOrderBy(context)
        if (loadSubscription != null && !loadSubscription!!.isDisposed) {
            loadSubscription!!.dispose()
        }
        getView()?.showWaitDialog()
        val observable =
                Single.create { e: SingleEmitter<List<FileSystemItem>> ->
                    this.loadFilesInBackground(
                            e
                    )
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
        loadSubscription =
                observable.subscribe(
                        { files: List<FileSystemItem> ->
                            getView()?.apply {
                                privateFiles.clear()
                                privateFiles.addAll(files)
                                showFiles(files)
                                hideWaitDialog()
                            }
                        }
                        ) { throwable: Throwable ->
                            getView()?.apply {
                                hideWaitDialog()
                            }
                            Logger.logError(throwable.message)
                        }
    }

    /**
     * Hands the paths to the lock service, which works in the background, then shows the
     * important-note dialog when the context is a BaseActivity.
     */
    override fun deleteFiles(paths: List<String>) {
        if (context is Activity) {
            PermissionUtils.requestNotificationPermissionIfNeeded(context as Activity)
        }
        LockMediaService.startLockFiles(context, privateFolder, paths)
        ToastUtils.showLong(context.getString(R.string.msg_start_move_files_to_vault))
        detachActivity()
    }

    /**
     * sortBy and orderBy are returned through these getters; the background sorts read them as
     * path and keyword.
     */
    override fun getPath(): String = sortBy

    override fun getKeyword(): String = orderBy

    /**
     * Lock success, lock failure and unlock success all change what this folder holds, so each
     * triggers a full reload on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MediaEvent) {
        LogUtils.d("onEvent: " + event.type)
        if (event.type == EventType.LOCK_MEDIA_SUCCESS ||
                event.type == EventType.LOCK_MEDIA_FAILED ||
                event.type == EventType.UNLOCK_MEDIA_SUCCESS
        ) {
            loadFiles()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPrivateFileEvent(event: EventMessage) {
        // Reloads only when the changed paths include this folder's own parentPath.
        if (event.type == EventType.PRIVATE_FOLDER_LIST_CHANGED) {
            event.paths?.let { paths ->
                if (paths.contains(privateFolder.parentPath)) loadFiles()
            }
        } else if (event.type == EventType.PRIVATE_FOLDER_COVER_UPDATED) {
            event.data?.let { item ->
                val folder = item as PrivateFolder
                // The folder is a direct child of this one when its parent directory equals
                // privateFolder.parentPath; for example "/v/a/b" has the parent "/v/a".
                val parent = File(folder.parentPath!!).parentFile?.path ?: ""
                if (privateFolder.parentPath == parent) {
                    // Matched by parentPath, so the updated folder takes the place of the old
                    // entry at the same position, without a reload or a new sort.
                    val index = privateFiles.indexOfFirst { it.parentPath == folder.parentPath }
                    if (index >= 0) {
                        privateFiles[index] = folder
                        getView()?.showFiles(privateFiles)
                    }
                }
            }
        }
    }

    /**
     * With full storage the callback runs at once and no SD card scan is done. Otherwise the
     * callback runs only when no selected item lies under an SD card root; if one does, the empty
     * state is shown instead.
     */
    override fun moveFiles(privateVaultList: List<FileSystemItem>, callback: Runnable?) {
        if (StorageUtils.isStorageFull(context)) {
            callback?.run()
            return
        }
        getView()?.showWaitDialog()
        val observable =
                Single.create { e: SingleEmitter<Boolean> -> this.checkSdCardFiles(privateVaultList, e) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
        val disposable =
                observable.subscribe(
                        { hasSDCard: Boolean ->
                            getView()?.apply {
                                if (!hasSDCard) {
                                    callback?.run()
                                } else if (this@PrivateFilesPresenter.isViewAttached) {
                                    showEmptyState()
                                }
                                hideWaitDialog()
                            }
                        }
                        ) { throwable: Throwable ->
                            getView()?.apply {
                                hideWaitDialog()
                                ToastUtils.showLong(context.getString(R.string.msg_error_common))
                            }
                            Logger.logError(throwable.message)
                        }
        compositeDisposable.add(disposable)
    }

    /**
     * Stores the given sort key in this presenter and in AppPrefs, the same way showToast does for
     * the order.
     */
    override fun renameFile(sortBy: String) {
        this.sortBy = sortBy
        AppPrefs.setSortBy(context, sortBy)
    }

    private fun detachActivity() {
        if (context is BaseActivity<*>) {
            (context as BaseActivity<*>).showImportantNoteDialog(null)
        }
    }

    /**
     * Returns a new sorted list and leaves the input as it is. "last_modified" sorts by
     * lastModified and any other key by originalName; any order other than "ascending" sorts
     * descending. For example names "b", "a", "c" give "a", "b", "c" ascending and "c", "b", "a"
     * otherwise.
     */
    private fun sortPrivateFiles(
            privateFiles: List<FileSystemItem>,
            path: String,
            orderBy: String
    ): List<FileSystemItem> {
        val sortedList = ArrayList(privateFiles)
        if (path == "last_modified") {
            if (orderBy == "ascending") sortedList.sortWith(
                    LastModifiedAscComparator()
            )
            else sortedList.sortWith(LastModifiedDescComparator())
        } else {
            if (orderBy == "ascending") sortedList.sortWith(NameAscComparator()) else sortedList.sortWith(
                    NameDescComparator()
            )
        }
        return sortedList
    }

    /**
     * Descending order is got by swapping the arguments of the ascending comparison; compareValues
     * puts null values before any others.
     */
    private class LastModifiedDescComparator : Comparator<FileSystemItem> {
        override fun compare(fileItem1: FileSystemItem, fileItem2: FileSystemItem): Int {
            return compareValues(fileItem2.lastModified, fileItem1.lastModified)
        }
    }

    private class NameDescComparator : Comparator<FileSystemItem> {
        override fun compare(fileItem1: FileSystemItem, fileItem2: FileSystemItem): Int {
            return compareValues(fileItem2.originalName, fileItem1.originalName)
        }
    }

    /**
     * Runs on the io thread and re-reads the preferences there, then sorts folders and files apart
     * and joins them folders first, the same layout loadFilesInBackground produces.
     */
    private fun sortFilesInBackground(files: List<FileSystemItem>): List<FileSystemItem> {
        sortBy = AppPrefs.getSortBy(context)
        orderBy = AppPrefs.getOrderBy(context)
        val privateFiles: MutableList<PrivateFile> = ArrayList()
        val privateFolders: MutableList<PrivateFolder> = ArrayList()
        for (file in files) {
            // Anything that is not a folder is cast to a file, so an item of another type makes
            // the cast throw and the error goes to LogErrorConsumer.
            if (file is PrivateFolder) {
                privateFolders.add(file)
            } else {
                privateFiles.add(file as PrivateFile)
            }
        }
        val sortedFiles: MutableList<FileSystemItem> = ArrayList()
        sortedFiles.addAll(sortPrivateFiles(privateFolders, path, keyword))
        sortedFiles.addAll(sortPrivateFiles(privateFiles, path, keyword))
        return sortedFiles
    }

    /**
     * Items that are neither files nor folders appear in neither list and are dropped.
     */
    private fun splitFileTypes(privateVaultList: List<FileSystemItem>, emitter: SingleEmitter<Array<List<FileSystemItem>>>) {
        val privateFiles = privateVaultList.filterIsInstance<PrivateFile>()
        val privateFolders = privateVaultList.filterIsInstance<PrivateFolder>()
        emitter.onSuccess(arrayOf(privateFiles, privateFolders))
    }

    private class LastModifiedAscComparator :
            Comparator<FileSystemItem> {
        override fun compare(fileItem1: FileSystemItem, fileItem2: FileSystemItem): Int {
            return compareValues(fileItem1.lastModified, fileItem2.lastModified)
        }
    }

    private class NameAscComparator :
            Comparator<FileSystemItem> {
        override fun compare(fileItem1: FileSystemItem, fileItem2: FileSystemItem): Int {
            return compareValues(fileItem1.originalName, fileItem2.originalName)
        }
    }

    /**
     * Returns true as soon as one file's originalPath begins with the path of a storage root, and
     * false when no roots are found.
     */
    private fun containsSdCardFile(privateFiles: List<PrivateFile>): Boolean {
        val storageRoots = MediaFileUtils.getSDCard(context)
        if (storageRoots.isEmpty()) return false
        for (file in privateFiles) {
            for (root in storageRoots) {
                // A plain string prefix test, so with root "/storage/X" any path starting
                // "/storage/X" counts as on that root.
                if (file.originalPath!!.startsWith(root.path)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Clears the cache directory before copying, so only the last opened file is kept there.
     */
    private fun copyFileToCache(privateFile: PrivateFile, emitter: SingleEmitter<Array<Any>>) {
        val actualFile = File(privateFile.parentPath!!)
        val fileName = privateFile.originalName!!
        val cacheDir = context.externalCacheDir
        FileUtils.deleteFilesInDir(cacheDir)
        val cacheFile = File(cacheDir, fileName)
        // Free space is read from the external storage directory, not from the cache directory
        // itself.
        val freeSpace = FileUtils.getFsAvailableSize(Environment.getExternalStorageDirectory().absolutePath)
        LogUtils.d("cacheFile: " + cacheFile.path, "freeSpace: " + StorageUtils.formatFileSize(freeSpace))
        val isAvailableCopySize: Boolean
        val msg: String
        // The copy is made only when the file takes less than half the free space; with 1000 MB
        // free a 400 MB file is copied and a 600 MB file is refused with the not-enough-space
        // message.
        if (actualFile.length() < freeSpace / 2) {
            isAvailableCopySize = FileUtils.copy(actualFile, cacheFile)
            msg = ""
        } else {
            isAvailableCopySize = false
            msg = context.getString(R.string.msg_error_when_open_with_not_enough_free_space)
        }
        // The array order is read by index in showFileOptions: [0] Boolean, [1] File, [2] String.
        emitter.onSuccess(arrayOf(isAvailableCopySize, cacheFile, msg))
    }

    /**
     * Selected files come first, then each folder's items in folder order; an item listed in more
     * than one place is added each time.
     */
    private fun collectFolderFiles(
            privateVaultList: List<FileSystemItem>,
            emitter: SingleEmitter<List<PrivateFile>>
    ) {
        val privateFiles = privateVaultList.filterIsInstance<PrivateFile>()
        val privateFolders = privateVaultList.filterIsInstance<PrivateFolder>()
        val fileList: MutableList<PrivateFile> = java.util.ArrayList(privateFiles)
        for (folder in privateFolders) {
            fileList.addAll(PrivateFolderManager.INSTANCE.listItems(context, folder))
        }
        emitter.onSuccess(fileList)
    }

    /**
     * Waits for both Singles and joins their lists files first; if either one fails, the combined
     * Single fails and showFiles shows its error toast.
     */
    private fun zipLists(list1: Single<List<FileSystemItem>>, list2: Single<List<FileSystemItem>>): Single<List<FileSystemItem>> {
        return Single.zip(list1, list2) { privateFiles, privateFolders ->
            ArrayList<FileSystemItem>().apply {
                addAll(privateFiles)
                addAll(privateFolders)
            }
        }
    }

    /**
     * Lists this folder's files and the subfolders under its parentPath, then sorts each group by
     * the stored key and order, folders before files.
     */
    private fun loadFilesInBackground(emitter: SingleEmitter<List<FileSystemItem>>) {
        val privateFiles = PrivateFolderManager.INSTANCE.listItems(context, privateFolder)
        val privateFolders = PrivateFolderManager.INSTANCE.listFolders(context, privateFolder.parentPath!!)
        val allItems: MutableList<FileSystemItem> = ArrayList()
        allItems.addAll(sortPrivateFiles(privateFolders, path, keyword))
        allItems.addAll(sortPrivateFiles(privateFiles, path, keyword))
        emitter.onSuccess(allItems)
    }

    /**
     * Checks the selected files first, then each selected folder's listed items, stopping at the
     * first folder that holds an SD card file.
     */
    private fun checkSdCardFiles(privateVaultList: List<FileSystemItem>, emitter: SingleEmitter<Boolean>) {
        val privateFiles = privateVaultList.filterIsInstance<PrivateFile>()
        val privateFolders = privateVaultList.filterIsInstance<PrivateFolder>()

        var hasSDCard = containsSdCardFile(privateFiles)
        if (!hasSDCard && privateFolders.isNotEmpty()) {
            for (folder in privateFolders) {
                hasSDCard = containsSdCardFile(PrivateFolderManager.INSTANCE.listItems(context, folder))
                if (hasSDCard) break
            }
        }
        emitter.onSuccess(hasSDCard)
    }
}
