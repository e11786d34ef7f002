/*
 * Shows the items of one vault folder in a RecyclerView and hands each user action to the
 * presenter or the host activity. The folder comes in as a serializable argument and is read in
 * onCreate, and the fragment later changes it in place for the item count and the cover. Loaded
 * items come back through showFiles, which copies them into privateFiles, feeds the adapter and
 * then refreshes the selection bar, empty view, floating menu and title. Delete, discard and
 * unlock confirmations all share the confirmDialog field, and the code that opens them mostly
 * returns early while that dialog is showing, so taps do not stack dialogs.
 */
package app.privatefiles.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.PrivateFolderDetailBinding
import app.files.FileItem
import app.files.FileSystemItem
import app.files.FolderItem
import app.menu.PopupMenu
import app.mvp.BaseFragment
import app.mvp.BasePresenter
import app.util2.PermissionUtils
import app.util2.TranslationAnimator
import app.vault.PrivateFolderManager
import com.blankj.utilcode.util.CacheMemoryUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.studio.file_chooser.ui.FilePickerActivity
import com.studio.vault.ui.custom.floatbutton.FabTagLayout
import com.studio.vault.ui.vault.files.choose_files.ChooseFilesActivity
import com.studio.vault.ui.vault.files.home.PrivateVaultFilesActivity
import com.storevn.applock.R
import ads.config.EventTracker
import com.afollestad.materialdialogs.MaterialDialog
import events.EventMessage
import events.EventType
import org.greenrobot.eventbus.EventBus
import prefs.AppPrefs
import utils.Logger

/**
 * The fragment implements PrivateFilesView itself while its presenter is typed by V, which is
 * bounded by that same view interface.
 */
class PrivateFilesFragment<V : PrivateFilesView> :
    BaseFragment<PrivateFilesPresenter2<V>>(),
    PrivateFilesView,
    PrivateItemAdapter.PrivateItemActionListener,
    View.OnClickListener {

    companion object {
        /**
         * Stores the folder under "EXTRA_PRIVATE_FOLDER", the key onCreate reads back and
         * openFilePicker forwards to ChooseFilesActivity.
         */
        fun newInstance(privateFolder: FolderItem): PrivateFilesFragment<PrivateFilesView> {
            val fragment = PrivateFilesFragment<PrivateFilesView>()
            val args = Bundle()
            args.putSerializable("EXTRA_PRIVATE_FOLDER", privateFolder)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mBinding: PrivateFolderDetailBinding
    private lateinit var mItemAdapter: PrivateItemAdapter
    /**
     * One slot shared by the delete, discard and unlock confirmations; its isShowing state is the
     * guard against opening a second one.
     */
    private var confirmDialog: MaterialDialog? = null
    private var sortMenu: PopupMenu? = null
    private var sortDialog: MaterialDialog? = null
    /**
     * Mirrors the grid preference and must agree with the layout manager currently set on rvItems.
     */
    private var isGridMode = false
    /**
     * Copy of the last list given to showFiles; the header count, type filtering for previews,
     * sorting and the selection bar all read it.
     */
    private val privateFiles: MutableList<FileSystemItem> = ArrayList()
    private lateinit var mPrivateFolder: FolderItem

    /**
     * Registered as a field initializer because registerForActivityResult has to run before the
     * fragment is started.
     */
    private val filePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == -1 && result.data != null) {
                // A result code of -1 is Activity.RESULT_OK; the !! throws if the picker result
                // yields no path list.
                val paths = FilePickerActivity.getResultPaths(result.data)
                // The returned paths go to presenter.deleteFiles.
                presenter.deleteFiles(paths!!)
            }
        }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = PrivateFolderDetailBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        if (arguments != null && requireArguments().containsKey("EXTRA_PRIVATE_FOLDER")) {
            val b = arguments
            // The fragment must be built through newInstance; without the argument mPrivateFolder
            // stays unset and the first later access throws.
            mPrivateFolder = (if (b != null) b.getSerializable("EXTRA_PRIVATE_FOLDER") else null) as FolderItem
        }
        // The folder is assigned before super.onCreate, so it is already set whenever the base
        // class calls createPresenter.
        super.onCreate(savedInstanceState)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The grid preference is read before the adapter and layout manager are built, so the
        // first layout uses it.
        isGridMode = AppPrefs.isGridView(requireContext())
        mItemAdapter = PrivateItemAdapter(requireActivity(), this)
        updateLayoutManager()
        // A non-empty parent path means this folder is nested, so the add-folder tag is hidden and
        // the menu offers folder creation only at top level.
        if (mPrivateFolder.parentFolderPath.length > 0) {
            mBinding.layoutFloatButton.fabMenu.hideItem(R.id.ft_folder)
        }
        // Kept hidden until the first showFiles decides whether the list is empty.
        mBinding.emptyDataView.setVisibility(View.GONE)
        mBinding.emptyDataView.setEmptyText(String.format("%s\n%s", getString(R.string.msg_no_hidden_files), getString(R.string.msg_tap_button_plus_to_add_files)))
        mBinding.layoutFloatButton.fabMenu.setOnItemClickListener { layoutFabTag, _ ->
            onAddTagClicked(layoutFabTag!!)
        }
        mBinding.toolbar.setNavigationOnClickListener { baseActivity.onBackPressed() }
        mBinding.ivEditMode.setOnClickListener(this)
        mBinding.ivMoreMenu.setOnClickListener(this)
        mBinding.ivDelete.setOnClickListener(this)
        mBinding.ivSelectAll.setOnClickListener(this)
        mBinding.ivUnlock.setOnClickListener(this)
        mBinding.swipeRefreshLayout.setOnRefreshListener { reloadFiles() }
        mBinding.rvItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Positive dy means the list is scrolling toward its end, which hides the button;
                // scrolling back shows it again.
                val hide = dy > 0
                // Only react while the user is dragging the list
                if (recyclerView.scrollState == 1) {
                    setFabHidden(hide)
                }
            }
        })
        // With privateFiles still empty, updateHeader runs last and sets the edit and more icons
        // to GONE, and the title shows a count of 0.
        updateSelectionUi()
        updateHeader()
    }

    public override fun onViewReady() {
        // Loading happens here and again on every onResume, so the list is fetched again after
        // returning from the file chooser or a preview.
        reloadFiles()
    }

    override fun onResume() {
        super.onResume()
        reloadFiles()
    }

    /**
     * While any item is selected, this opens the discard confirmation and reports false instead of
     * true.
     */
    public override fun isPresenterEnabled(): Boolean {
        if (hasSelection()) {
            confirmDiscard()
            return false
        }
        return true
    }

    override fun createPresenter(): BasePresenter<*> {
        return PrivateFilesPresenter<V>(requireContext(), mPrivateFolder)
    }

    override fun showFiles(files: List<FileSystemItem>) {
        hideWaitDialog()
        // Stops the pull-to-refresh spinner that reloadFiles may have started.
        mBinding.swipeRefreshLayout.setRefreshing(false)
        privateFiles.clear()
        privateFiles.addAll(files)
        // The adapter gets the caller's list; privateFiles keeps its own copy for filtering and
        // counting.
        mItemAdapter.setData(files)
        if (files.isEmpty()) {
            mBinding.emptyDataView.setVisibility(View.VISIBLE)
        } else {
            mBinding.emptyDataView.setVisibility(View.GONE)
        }
        updateSelectionUi()
        // Brings the button back in case a scroll had translated it away before the list changed.
        setFabHidden(false)
        updateHeader()
    }

    override fun onSetCover(newPath: String) {
        mPrivateFolder.coverImage = newPath
        // The cover change is saved through PrivateFolderManager, and then an event carrying the
        // same folder object is posted on the default EventBus.
        PrivateFolderManager.INSTANCE.updateFolder(requireContext(), mPrivateFolder)
        val message = EventMessage(EventType.PRIVATE_FOLDER_COVER_UPDATED)
        message.setData(mPrivateFolder)
        EventBus.getDefault().post(message)
    }

    override fun onOpenFile(file: FileSystemItem) {
        if (file is FileItem) {
            presenter.showFileOptions(file)
        } else {
            // Any item that is not a FileItem is cast to FolderItem, so another FileSystemItem
            // subtype would throw ClassCastException here.
            openFolder(file as FolderItem)
        }
    }

    override fun onFileClick(position: Int, file: FileSystemItem) {
        if (file is FileItem) {
            // Types 1, 2 and 3 open the previewer over the items of that type only. For example,
            // with [photoA(1), videoB(2), photoC(1)], tapping photoC gives the list [photoA,
            // photoC], position 1 and viewer mode 0; a video would get mode 1.
            if (file.type == 2 || file.type == 1 || file.type == 3) {
                val filteredFiles = filterFilesByType(privateFiles, file.type)
                val filteredPosition = filteredFiles.indexOf(file)
                val viewerMode = if (file.type == 1) 0 else 1
                // The timestamp makes each key unique, so the list is handed to the preview
                // through CacheMemoryUtils and only the key travels in the call.
                val cacheKey = "private_files_" + file.type + "_" + System.currentTimeMillis()
                CacheMemoryUtils.getInstance().put(cacheKey, filteredFiles)
                val activity = baseActivity
                if (activity != null) {
                    activity.openPrivateFilePreview(
                        mPrivateFolder,
                        file.parentPath,
                        viewerMode,
                        filteredPosition,
                        cacheKey
                    )
                }
            } else {
                // Other file types fall back to the options flow used for a long open.
                onOpenFile(file)
            }
        } else if (file is FolderItem) {
            openFolder(file)
        }
    }

    override fun showEmptyState() {
        // Asks the host activity to show its SD card access dialog; nothing happens if the
        // activity is null.
        baseActivity?.showSdcardGrantDialog(null)
    }

    override fun hideWaitDialog() {
        super.hideWaitDialog()
        // Keeps the inline loading indicator in step with the base class wait dialog.
        mBinding.indicatorLoading.hide()
    }

    override fun showWaitDialog() {
        super.showWaitDialog()
        mBinding.indicatorLoading.show()
    }

    override fun onDeleteFile(file: FileSystemItem) {
        // Ignored while another confirmation is already showing.
        if (confirmDialog != null && confirmDialog!!.isShowing) {
            return
        }
        confirmDialog = MaterialDialog.Builder(requireContext())
            .title(R.string.title_delete)
            .content(String.format("%s %s", getString(R.string.msg_move_files_to_recycle_bin), getString(R.string.msg_confirm_delete_file)))
            .negativeText(R.string.action_cancel)
            .positiveText(R.string.action_delete)
            .onPositive { _, _ ->
                val files: List<FileSystemItem> = listOf(file)
                // On confirm, a one-item list is passed to presenter.showFiles.
                presenter.showFiles(files)
            }
            .build()
        // Any exception from show is swallowed, and the dialog then simply does not appear.
        try {
            confirmDialog!!.show()
        } catch (e: Exception) {
        }
    }

    override fun onDeleteFolder(folder: FolderItem) {
        val activity = baseActivity
        // These folder actions are delegated only when the host is a PrivateVaultFilesActivity;
        // under any other host they do nothing.
        if (activity is PrivateVaultFilesActivity<*>) {
            activity.onDeleteClick(folder)
        }
    }

    override fun onRenameFolder(folder: FolderItem) {
        val activity = baseActivity
        if (activity is PrivateVaultFilesActivity<*>) {
            activity.onEditClick(folder)
        }
    }

    override fun onSetFolderCover(folder: FolderItem) {
        val activity = baseActivity
        if (activity is PrivateVaultFilesActivity<*>) {
            activity.onOpenClick(folder)
        }
    }

    override fun onUnlockFile(file: FileSystemItem) {
        if (confirmDialog != null && confirmDialog!!.isShowing) {
            return
        }
        val files: List<FileSystemItem> = listOf(file)
        // The confirmation is not shown directly; it opens only when presenter.moveFiles runs the
        // callback it is given.
        presenter.moveFiles(files, Runnable { confirmUnlockFile(file) })
    }

    public override fun onClick(v: View?) {
        if (v != null) {
            when (v.getId()) {
                R.id.iv_delete -> confirmDelete()
                R.id.iv_edit_mode -> {
                    // The edit icon toggles selection mode, and the bar and floating menu are
                    // redrawn to match.
                    mItemAdapter.setSelectionMode(!mItemAdapter.isSelectionMode())
                    updateSelectionUi()
                }
                R.id.iv_more_menu -> showMoreMenu()
                R.id.iv_select_all -> mItemAdapter.selectAll()
                R.id.iv_unlock -> unlockSelected()
            }
        }
    }

    private fun onAddTagClicked(layoutFabTag: FabTagLayout) {
        // The storage permission check comes first; the SD card write check applies only when the
        // host is the vault activity.
        if (!baseActivity.ensureStoragePermission()) {
            return
        }
        var vaultActivity: PrivateVaultFilesActivity<*>? = null
        if (context is PrivateVaultFilesActivity<*>) {
            // The fragment's context is the host activity, so this cast succeeds exactly when the
            // vault activity hosts the fragment.
            vaultActivity = context as PrivateVaultFilesActivity<*>?
            if (!vaultActivity!!.hasSdcardWriteAccess()) {
                vaultActivity.showSdcardGrantDialog(null)
                return
            }
        }
        // The folder tag leaves here and never reaches the file picker.
        if (layoutFabTag.getId() == R.id.ft_folder) {
            if (vaultActivity != null) {
                vaultActivity.openSubFolder(mPrivateFolder)
            }
            return
        }
        // The default 4 stays for the plain file tag and any unknown id; openFilePicker sends 4 to
        // FilePickerActivity and every other code to ChooseFilesActivity.
        var type = 4
        when (layoutFabTag.getId()) {
            R.id.ft_audio -> {
                EventTracker.logEvent("vault_file_add_audio")
                type = 3
            }
            R.id.ft_documents -> {
                EventTracker.logEvent("vault_file_add_document")
                type = 5
            }
            R.id.ft_file -> EventTracker.logEvent("vault_file_add_file")
            R.id.ft_photo -> {
                EventTracker.logEvent("vault_file_add_photo")
                type = 1
            }
            R.id.ft_video -> {
                EventTracker.logEvent("vault_file_add_video")
                type = 2
            }
        }
        openFilePicker(type)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateLayoutManager() {
        mItemAdapter.setGridMode(isGridMode)
        if (isGridMode) {
            // Five columns in landscape and three in portrait, decided at the moment the layout is
            // rebuilt.
            mBinding.rvItems.setLayoutManager(GridLayoutManager(context, if (ScreenUtils.isLandscape()) 5 else 3))
        } else {
            mBinding.rvItems.setLayoutManager(LinearLayoutManager(context))
        }
        // The adapter is attached again and fully notified, so view holders rebind for the new
        // grid or list mode.
        mBinding.rvItems.setAdapter(mItemAdapter)
        mItemAdapter.notifyDataSetChanged()
    }

    private fun updateSelectionUi() {
        // Resets to the no-items defaults first; the branch below changes them only when the list
        // has items.
        mBinding.ivEditMode.setVisibility(View.INVISIBLE)
        mBinding.bottomSheetActions.setVisibility(View.GONE)
        mBinding.layoutFloatButton.fabMenu.setVisibility(View.VISIBLE)
        if (!privateFiles.isEmpty()) {
            mBinding.ivEditMode.setVisibility(View.VISIBLE)
            // In selection mode the done icon and bottom actions replace the floating menu;
            // otherwise the edit icon and floating menu show.
            if (mItemAdapter.isSelectionMode()) {
                mBinding.ivEditMode.setImageResource(R.drawable.ic_done_white)
                mBinding.bottomSheetActions.setVisibility(View.VISIBLE)
                mBinding.layoutFloatButton.fabMenu.setVisibility(View.GONE)
            } else {
                mBinding.ivEditMode.setImageResource(R.drawable.ic_nav_edit)
                mBinding.bottomSheetActions.setVisibility(View.GONE)
                mBinding.layoutFloatButton.fabMenu.setVisibility(View.VISIBLE)
            }
        }
    }

    private fun hasSelection(): Boolean {
        return mItemAdapter.getSelectedItems().isNotEmpty()
    }

    private fun unlockSelected() {
        // The checks run in order: an empty list returns silently, no selection shows a toast, and
        // an open dialog blocks the call.
        if (mItemAdapter.itemCount == 0) {
            return
        }
        val selectedItems = mItemAdapter.getSelectedItems()
        if (selectedItems.isEmpty()) {
            ToastUtils.showLong(getString(R.string.msg_please_choose_at_least_one))
            return
        }
        if (confirmDialog != null && confirmDialog!!.isShowing) {
            return
        }
        // As with a single item, the confirmation appears only when the presenter runs the
        // callback.
        presenter.moveFiles(selectedItems, Runnable { confirmUnlockAll() })
    }

    private fun confirmDelete() {
        if (mItemAdapter.itemCount == 0) {
            return
        }
        val selectedItems = mItemAdapter.getSelectedItems()
        if (selectedItems.isEmpty()) {
            ToastUtils.showLong(getString(R.string.msg_please_choose_at_least_one))
            return
        }
        if (confirmDialog != null && confirmDialog!!.isShowing) {
            return
        }
        confirmDialog = MaterialDialog.Builder(requireContext())
            .title(R.string.title_delete)
            .content(String.format("%s %s", getString(R.string.msg_move_files_to_recycle_bin), getString(R.string.msg_confirm_delete_file)))
            .negativeText(R.string.action_cancel)
            .positiveText(R.string.action_delete)
            .onPositive { _, _ ->
                val toDelete = mItemAdapter.getSelectedItems()
                mItemAdapter.setSelectionMode(false)
                updateSelectionUi()
                // The selected items are passed to presenter.showFiles.
                presenter.showFiles(toDelete)
            }
            .build()
        try {
            confirmDialog!!.show()
        } catch (e: Exception) {
        }
    }

    private fun reloadFiles() {
        // Without storage permission the list is cleared through showFiles, which shows the empty
        // view and sets the title count to 0.
        if (PermissionUtils.hasStoragePermission(requireContext())) {
            presenter.loadFiles()
        } else {
            showFiles(ArrayList())
        }
    }

    private fun confirmUnlockAll() {
        // This has no isShowing check of its own; it is reached only through unlockSelected, which
        // has already checked.
        confirmDialog = MaterialDialog.Builder(requireContext())
            .title(R.string.lbl_unlock_file_from_vault)
            .content(R.string.msg_confirm_move_private_files_out)
            .negativeText(R.string.action_no)
            .positiveText(R.string.action_yes)
            .onPositive { _, _ ->
                val toUnlock = mItemAdapter.getSelectedItems()
                mItemAdapter.setSelectionMode(false)
                updateSelectionUi()
                // Leaves selection mode and then passes the captured items to
                // presenter.showFolders.
                presenter.showFolders(toUnlock)
            }
            .build()
        confirmDialog!!.show()
    }

    private fun confirmDiscard() {
        if (confirmDialog != null && confirmDialog!!.isShowing) {
            return
        }
        confirmDialog = MaterialDialog.Builder(requireContext())
            .title(R.string.msg_discard_selected)
            .content(R.string.msg_confirm_discard_selected)
            .negativeText(R.string.action_no)
            .positiveText(R.string.action_yes)
            .onPositive { _, _ ->
                mItemAdapter.setSelectionMode(false)
                updateSelectionUi()
                // Confirming leaves selection mode first and only then repeats the back press.
                baseActivity.onBackPressed()
            }
            .build()
        try {
            confirmDialog!!.show()
        } catch (e: Exception) {
        }
    }

    private fun confirmUnlockFile(file: FileSystemItem) {
        val toUnlock: MutableList<FileSystemItem> = ArrayList()
        toUnlock.add(file)
        confirmDialog = MaterialDialog.Builder(requireContext())
            .title(R.string.lbl_unlock_file_from_vault)
            .content(if (file is FileItem) R.string.msg_confirm_move_private_files_out else R.string.msg_confirm_move_private_folder_out)
            .negativeText(R.string.action_no)
            .positiveText(R.string.action_yes)
            .onPositive { _, _ -> presenter.showFolders(toUnlock) }
            .build()
        confirmDialog!!.show()
    }

    private fun setFabHidden(hidden: Boolean) {
        // The 100 dp offset is converted to pixels per call; only the switch button moves, over
        // 200 ms.
        val fabOffset = SizeUtils.dp2px(100.0f).toFloat()
        val animDuration: Long = 200
        if (hidden) {
            Logger.log("FAB hidden")
            TranslationAnimator.translateTo(mBinding.layoutFloatButton.fabMenu.getSwitchFab(), animDuration, fabOffset)
        } else {
            Logger.log("FAB show")
            TranslationAnimator.translateFrom(mBinding.layoutFloatButton.fabMenu.getSwitchFab(), animDuration, fabOffset)
        }
    }

    private fun updateHeader() {
        if (privateFiles.size == 0) {
            mBinding.ivMoreMenu.setVisibility(View.GONE)
            mBinding.ivEditMode.setVisibility(View.GONE)
        } else {
            mBinding.ivEditMode.setVisibility(View.VISIBLE)
            mBinding.ivMoreMenu.setVisibility(View.VISIBLE)
        }
        // The count is written into the shared folder object, so a later updateFolder from
        // onSetCover saves it too.
        mPrivateFolder.itemCount = privateFiles.size
        // Only counts above 1 use the plural label, so 0 and 1 both use lbl_item; for example 2
        // items gives "<name> (2 <lbl_items>)".
        val itemCountStr = String.format("%s %s", mPrivateFolder.itemCount, getString(if (mPrivateFolder.itemCount > 1) R.string.lbl_items else R.string.lbl_item))
        mBinding.tvTitle.setText(String.format("%s (%s)", mPrivateFolder.originalName, itemCountStr))
        mBinding.tvTitle.setFocusable(true)
        // A TextView set to marquee scrolls a long title only while it is selected.
        mBinding.tvTitle.setSelected(true)
    }

    private fun showMoreMenu() {
        // A new menu is built on each tap; position 0 is always sort and position 1 the layout
        // switch.
        sortMenu = PopupMenu()
        sortMenu!!.addItem(requireContext().getString(R.string.action_sort), R.drawable.ic_menu_sort)
        if (isGridMode) {
            // The second entry names the mode the list would switch to, not the current one.
            sortMenu!!.addItem(requireContext().getString(R.string.action_list), R.drawable.ic_view_list)
        } else {
            sortMenu!!.addItem(requireContext().getString(R.string.action_grid), R.drawable.ic_view_grid)
        }
        sortMenu!!.show(requireContext(), mBinding.ivMoreMenu) { _, _, position, _ ->
            if (position == 0) {
                showSortDialog()
            } else if (position == 1) {
                toggleLayoutMode()
            }
        }
    }

    private fun showSortDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_sort, null)
        val rbLastModify = view.findViewById<RadioButton>(R.id.rb_last_modify)!!
        val rbAsc = view.findViewById<RadioButton>(R.id.rb_asc)!!
        val rbDesc = view.findViewById<RadioButton>(R.id.rb_desc)!!
        val rbName = view.findViewById<RadioButton>(R.id.rb_name)!!
        // The radios are preset from presenter.path and presenter.keyword; an unrecognised value
        // leaves that group unchecked.
        if (presenter.path == "last_modified") {
            rbLastModify.setChecked(true)
        } else {
            if (presenter.path == "name") {
                rbName.setChecked(true)
            }
        }
        if (presenter.keyword == "ascending") {
            rbAsc.setChecked(true)
        } else {
            if (presenter.keyword == "descending") {
                rbDesc.setChecked(true)
            }
        }
        val builder = MaterialDialog.Builder(requireContext())
            .customView(view, true)
            .negativeText(R.string.action_ok)
            .onNegative { _, _ ->
                AppPrefs.setSortBy(requireContext(), if (rbLastModify.isChecked()) "last_modified" else "name")
                AppPrefs.setSortOrder(requireContext(), if (rbAsc.isChecked()) "ascending" else "descending")
                // The same two strings are then given to presenter.renameFile and
                // presenter.showToast, and privateFiles is passed to showSearchResults.
                presenter.renameFile(if (rbLastModify.isChecked()) "last_modified" else "name")
                presenter.showToast(if (rbAsc.isChecked()) "ascending" else "descending")
                presenter.showSearchResults(privateFiles)
            }
        try {
            sortDialog = builder.show()
        } catch (e: Exception) {
        }
    }

    private fun toggleLayoutMode() {
        // GridLayoutManager extends LinearLayoutManager, so the grid test has to come first or
        // every layout would match the list branch.
        if (mBinding.rvItems.getLayoutManager() is GridLayoutManager) {
            AppPrefs.setGridView(requireContext(), false)
            isGridMode = false
        } else if (mBinding.rvItems.getLayoutManager() is LinearLayoutManager) {
            AppPrefs.setGridView(requireContext(), true)
            isGridMode = true
        }
        updateLayoutManager()
        setFabHidden(false)
    }

    private fun openFolder(folder: FolderItem) {
        val activity = baseActivity
        if (activity is PrivateVaultFilesActivity<*>) {
            activity.onItemClick(folder)
        }
    }

    private fun openFilePicker(fileType: Int) {
        // The picking flag is saved before any picker opens.
        AppPrefs.setPickingFiles(requireContext(), true)
        if (fileType == 4) {
            // Only this path returns a result, through filePickerLauncher; ChooseFilesActivity is
            // started without one.
            filePickerLauncher.launch(FilePickerActivity.createIntent(requireContext(), 1, true))
        } else {
            val intent = Intent(context, ChooseFilesActivity::class.java)
            intent.putExtra("EXTRA_PRIVATE_FOLDER", mPrivateFolder)
            intent.putExtra("EXTRA_PRIVATE_FILE_TYPE", fileType)
            startActivity(intent)
        }
    }

    /**
     * Keeps only FileItems in their original order, so indexOf in onFileClick matches the position
     * in the preview; any type other than 2 or 3 is treated as 1.
     */
    private fun filterFilesByType(files: List<FileSystemItem>, type: Int): List<FileItem> {
        return when (type) {
            2 -> files.filterIsInstance<FileItem>().filter { it.type == 2 }
            3 -> files.filterIsInstance<FileItem>().filter { it.type == 3 }
            else -> files.filterIsInstance<FileItem>().filter { it.type == 1 }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the scroll listener added in onViewCreated when the view is torn down.
        mBinding.rvItems.clearOnScrollListeners()
    }
}
