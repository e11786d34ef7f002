/*
 * Lists document files found on external storage so the user can pick some and move them into a
 * private vault folder. loadDocuments runs a MediaStore query on an io thread, caches the rows in
 * mediaList and shows them. Search text goes through a debounced subject into searchMedia, which
 * filters that cache by name. verifyBeforeMove checks the selected paths against stored path rules
 * before the caller's action runs. moveToVault hands the paths to LockMediaService and then leaves
 * the screen; it reads the lateinit privateFolder, so loadDocuments must have run first.
 */
package app.documents

import android.app.Activity
import android.content.Context
import android.provider.MediaStore
import app.files.FolderItem
import app.mvp.BaseActivity
import app.mvp.BasePresenter
import app.util2.PermissionUtils
import app.util2.VaultAppUtils
import com.blankj.utilcode.util.ToastUtils
import com.storevn.applock.R
import com.studio.vault.data.models.MediaObj
import com.studio.vault.services.vault.LockMediaService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import storage.StorageUtils
import utils.Logger
import java.io.File
import java.util.concurrent.TimeUnit

class DocumentsPresenter<V : PrivateFilesView>(context: Context) :
    BasePresenter<V>(context), PrivateFilesPresenter<V> {

    /**
     * Result of the last successful load, replaced as a whole each time; searchMedia filters this
     * list rather than querying again.
     */
    private val mediaList = mutableListOf<MediaObj>()
    /**
     * Latest debounced query, or "" after clearing; searchMedia compares its own query against
     * this to drop results that are no longer current.
     */
    private var searchText: String = ""
    private lateinit var searchSubject: PublishSubject<String>
    private var searchDisposable: Disposable? = null
    private var moveDisposable: Disposable? = null
    private lateinit var privateFolder: FolderItem

    init {
        setupSearch()
    }

    private fun setupSearch() {
        searchSubject = PublishSubject.create()
        // Only text that stays unchanged for 300 ms is emitted, so typing "rep" quickly yields one
        // search for "rep" rather than three; the subscription lives in compositeDisposable.
        searchSubject.debounce(300, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { txtSearch ->
                searchText = txtSearch
                searchMedia(txtSearch)
            }.also { compositeDisposable.add(it) }
    }

    private fun queryMediaStore(): List<MediaObj> {
        val files = mutableListOf<MediaObj>()
        try {
            val contentResolver = context.contentResolver
            val collection = MediaStore.Files.getContentUri("external")

            var selection = ""
            // The selection is a chain of OR-ed LIKE clauses on the path column, so rows match by
            // file-name suffix; no selection arguments are used.
            selection += MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.txt'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xml'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.html'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.htm'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.odt'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.ods'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt'"
            selection += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx'"

            val projection = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA
            )
            Logger.debug("MEDIA STORE QUERY: $selection")

            // A null sort order leaves the row order to the provider.
            val cursor = contentResolver.query(
                collection,
                projection,
                selection,
                null,
                null
            )
            if (cursor != null) {
                // On an empty cursor isAfterLast is already true after moveToFirst, so the loop
                // body never runs and an empty list is returned.
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // The per-row try lets one unreadable row be skipped while the loop still
                    // advances with moveToNext.
                    try {
                        val path = cursor.getString(1)
                        val myFile = File(path)
                        // Index entries whose file is no longer on disk are dropped, so the list
                        // only shows paths that currently exist.
                        if (myFile.exists()) {
                            files.add(MediaObj(myFile.name, path, false))
                        } else Logger.warn("Path not exist: $path")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    cursor.moveToNext()
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            // A failure before or during iteration returns whatever rows were collected so far,
            // possibly none.
            Logger.error(ex)
        }
        return files
    }

    private fun searchMedia(c: String) {
        // Empty text is handled by onSearchTextChanged, which shows the full list itself.
        if (c.isEmpty()) return
        this@DocumentsPresenter.showLoading()

        Single.create<List<MediaObj>> {
            val tempList = mutableListOf<MediaObj>()
            for (o in mediaList) {
                // contains is case-sensitive, so "Report.pdf" matches "Rep" but not "rep".
                if (o.name.contains(c)) {
                    tempList.add(o)
                }
            }
            it.onSuccess(tempList)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .also {
                searchDisposable = it.subscribe({ list ->
                    hideLoading()
                    // Drops stale results: if a filter for "ab" finishes after the text became
                    // "abc", its list is not shown.
                    if (c == searchText) {
                        view?.showDocuments(list)
                    }
                }, { hideLoading() })
            }
    }

    override fun onSearchTextChanged(txtSearch: String) {
        if (txtSearch.isEmpty()) {
            // Resetting the text here makes any filter result still pending for earlier input fail
            // the check in searchMedia, so the full list from the last load stays.
            searchText = ""
            view?.showDocuments(ArrayList(mediaList))
        }
        searchSubject.onNext(txtSearch)
    }

    private fun exitOrConfirm() {
        if (context is BaseActivity<*>) {
            // showImportantNoteDialog reports whether a dialog appeared; if it did, back
            // navigation waits for its button, otherwise it happens at once. A context that is not
            // a BaseActivity does neither.
            val showed = (context as BaseActivity<*>).showImportantNoteDialog { dialog, which ->
                (context as Activity).onBackPressed()
            }
            if (!showed) {
                (context as Activity).onBackPressed()
            }
        }
    }

    override fun detachView() {
        super.detachView()
        // Also cancels a MediaStore load still in flight, so its result cannot reach the view
        // after detach.
        moveDisposable?.let { if (!it.isDisposed) it.dispose() }
    }

    override fun loadDocuments(privateFolder: FolderItem) {
        this.privateFolder = privateFolder
        // Cancelling the earlier load keeps an older query from overwriting mediaList after a
        // newer one.
        moveDisposable?.let { if (!it.isDisposed) it.dispose() }
        this@DocumentsPresenter.showLoading()
        Single.create<List<MediaObj>> {
            it.onSuccess(queryMediaStore())
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .also {
                moveDisposable = it.subscribe({ mediaObjs ->
                    mediaList.clear()
                    mediaList.addAll(mediaObjs)
                    view?.hideWaitDialog()
                    // Shows the full list even when search text is present; the filter is only
                    // applied again when the debounced subject next emits.
                    view?.showDocuments(mediaObjs)
                }, { error ->
                    this@DocumentsPresenter.hideLoading()
                    Logger.warn(error)
                })
            }
    }

    override fun moveToVault(documents: List<MediaObj>) {
        val pathList = ArrayList<String>(documents.size)
        for (m in documents) {
            pathList.add(m.path)
        }
        if (context is Activity) {
            PermissionUtils.requestNotificationPermissionIfNeeded(context as Activity)
        }
        // The service receives the target folder and the raw paths; the toast and exit follow
        // right away, without waiting for the move.
        LockMediaService.startLockFiles(context, privateFolder, pathList)
        ToastUtils.showLong(context.getString(R.string.msg_start_move_files_to_vault))
        exitOrConfirm()
    }

    override fun verifyBeforeMove(mediaObjList: List<MediaObj>, onAllowed: Runnable?) {
        // With the vault disabled, onAllowed runs synchronously and no rule check or wait dialog
        // happens.
        if (StorageUtils.isVaultDisabled(context)) {
            onAllowed?.run()
            return
        }

        view?.showWaitDialog()
        compositeDisposable.add(
            Single.create<Boolean> {
                // true as soon as one selected file matches a stored path rule
                val pathRules = StorageUtils.getPathRules(context)
                // A match leads to showVaultAuth instead of onAllowed. For example, rule
                // "/storage/emulated/0/Secret" and path "/storage/emulated/0/Secret/a.pdf" give
                // true.
                var allowed = false
                if (pathRules.isNotEmpty()) {
                    for (o in mediaObjList) {
                        val path = o.path
                        if (VaultAppUtils.startsWithAnyPrefix(pathRules, path)) {
                            allowed = true
                            break
                        }
                    }
                }
                it.onSuccess(allowed)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ allowed: Boolean ->
                    view?.let { view ->
                        if (!allowed) {
                            // Runs only while a view exists; if the view is gone when the check
                            // finishes, onAllowed is not called.
                            onAllowed?.run()
                        } else if (isViewAttached) {
                            view.showVaultAuth()
                        }
                        view.hideWaitDialog()
                    }
                }, { throwable: Throwable? ->
                    view?.let { view ->
                        view.hideWaitDialog()
                        // On error onAllowed is not run; the user only sees the generic error
                        // toast.
                        ToastUtils.showLong(context.getString(R.string.msg_error_common))
                    }
                    Logger.warn(throwable?.message)
                })
        )
    }

}
