/*
 * Shows the documents of one folder in a selectable list, with search, select-all and a done
 * button that passes the selected items to the presenter to move into the vault. The folder comes
 * from the arguments set by newInstance and is read in onCreate. onCreateView inflates the
 * binding, and onViewCreated builds the adapter, wires the listeners and starts the first load.
 * The presenter answers through showDocuments, the wait indicator and showVaultAuth. The adapter's
 * current selection drives the title count, the done action and the confirmation shown before
 * leaving.
 */
package app.documents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FragmentFilesChooserBinding
import app.mvp.BaseFragment
import app.mvp.BasePresenter
import app.menu.PopupMenu
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.storevn.applock.R
import com.studio.vault.data.models.MediaObj
import app.files.FolderItem as PrivateFolder

class DocumentsFragment<V : PrivateFilesView?> :
    BaseFragment<PrivateFilesPresenter<V>>(), PrivateFilesView {
    /**
     * Set in onCreateView; every view access below relies on it having been inflated first.
     */
    private lateinit var binding: FragmentFilesChooserBinding
    private lateinit var adapter: MediaAdapter
    private var optionsMenu: PopupMenu? = null
    /**
     * The folder passed to every loadDocuments call: the first load, pull-to-refresh and
     * onViewReady.
     */
    private lateinit var privateFolder: PrivateFolder
    /**
     * Kept so showDiscardDialog can skip building a second dialog while one is still showing.
     */
    private var discardDialog: MaterialDialog? = null

    private fun requestDelete() {
        // Takes a copy so the list given to the presenter is not affected when performDelete later
        // clears the adapter's selection.
        val items = ArrayList(adapter.selectedItems)
        // With nothing selected the user only gets a toast; otherwise performDelete runs only if
        // the presenter invokes the Runnable.
        if (items.isEmpty()) {
            ToastUtils.showLong(getString(R.string.msg_please_choose_at_least_one))
        } else
            presenter.verifyBeforeMove(items, Runnable { performDelete(items) })
    }

    private fun performDelete(items: ArrayList<MediaObj>) {
        // The selection is cleared before the move request, so the adapter no longer holds the
        // items being moved.
        adapter.clearSelection()
        presenter.moveToVault(items)
    }

    private fun clearSearchText() {
        // Two-step clear: the first tap empties the text, and a tap on an already empty field
        // leaves search mode.
        if (binding.etSearch.text.toString().isNotEmpty()) binding.etSearch.setText("")
        else setSearchMode(false)
    }

    private fun onRefresh() {
        presenter.loadDocuments(privateFolder)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onDeleteClick(view: View?) {
        requestDelete()
    }

    private fun onMoreClick(view: View?) {
        showOptionsMenu(view!!)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSearchClick(view: View?) {
        clearSearchText()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSearchSubmit(view: View?) {
        // The text is trimmed, so "  report " is searched as "report".
        presenter.onSearchTextChanged(binding.etSearch.text.toString().trim())
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onNavigationClick(view: View?) {
        baseActivity!!.onBackPressed()
    }

    /**
     * The search field and the more-menu icon are never visible together; the title is refreshed
     * because updateTitle blanks it while searching.
     */
    private fun setSearchMode(isEnabled: Boolean) {
        if (isEnabled) {
            binding.searchView.visibility = View.VISIBLE
            binding.ivMoreMenu.visibility = View.GONE
        } else {
            binding.searchView.visibility = View.GONE
            binding.ivMoreMenu.visibility = View.VISIBLE
        }
        updateTitle()
    }

    private fun showDiscardDialog() {
        if (discardDialog != null && discardDialog!!.isShowing) return
        discardDialog = MaterialDialog.Builder(requireContext())
            .title(R.string.msg_discard_selected)
            .content(R.string.msg_confirm_discard_selected)
            .negativeText(R.string.action_no)
            .positiveText(R.string.action_yes)
            .onPositive { dialog: MaterialDialog, which: DialogAction ->
                onDiscardConfirmed(
                    dialog, which
                )
            }
            .build()
        // Any exception thrown while showing the dialog is caught and ignored, leaving the
        // fragment as it was.
        try {
            discardDialog!!.show()
        } catch (e: Exception) {
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onDiscardConfirmed(dialog: MaterialDialog?, which: DialogAction?) {
        // The selection is cleared first, so a later selection check sees an empty list and
        // isPresenterEnabled returns true instead of showing the dialog again.
        adapter.clearSelection()
        baseActivity!!.onBackPressed()
    }

    private fun showOptionsMenu(anchor: View) {
        // A fresh menu is built on every tap, so its item positions always match the order of the
        // addItem calls below.
        optionsMenu = PopupMenu()
        optionsMenu!!.addItem(requireContext().getString(R.string.action_search), R.drawable.ic_menu_search)
        optionsMenu!!.addItem(requireContext().getString(R.string.action_select_all), R.drawable.ic_select_all_gray)
        optionsMenu!!.show(
            requireContext(), anchor
        ) { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            onOptionSelected(
                parent, view, position, id
            )
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onOptionSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is the search entry and 1 is select-all, following the addItem order; any
        // other position does nothing.
        when (position) {
            0 -> setSearchMode(true)
            1 -> adapter.selectAll()
        }
    }

    private fun updateTitle() {
        // With 3 items selected the title reads "<choose files> (3)", and with none it is the
        // label alone; the search check below then overrides both with an empty title.
        val stringBuilder = StringBuilder(requireContext().getString(R.string.lbl_choose_files))
        if (adapter.selectedItems.isNotEmpty()) {
            stringBuilder.append(" (")
            stringBuilder.append(adapter.selectedItems.size)
            stringBuilder.append(")")
        }
        binding.toolbar.title = stringBuilder.toString()
        if (binding.searchView.visibility == View.VISIBLE) {
            binding.toolbar.title = ""
        }
    }

    override fun showVaultAuth() {
        baseActivity?.showSdcardGrantDialog(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes any scroll listeners attached to the list while this view existed.
        binding.rvItems.clearOnScrollListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = MediaAdapter(requireContext())
        binding.rvItems.layoutManager = LinearLayoutManager(requireContext())
        binding.rvItems.adapter = adapter
        // Called only after the adapter is assigned, because updateTitle reads
        // adapter.selectedItems.
        updateTitle()
        binding.swipeRefreshLayout.setOnRefreshListener { onRefresh() }
        binding.floatButtonDone.setOnClickListener { view1: View? -> onDeleteClick(view1) }
        binding.ivMoreMenu.setOnClickListener { view1: View? -> onMoreClick(view1) }
        binding.ivClear.setOnClickListener { view1: View? -> onSearchClick(view1) }
        binding.ivSearch.setOnClickListener { view1: View? -> onSearchSubmit(view1) }
        binding.toolbar.setNavigationOnClickListener { view1: View? ->
            onNavigationClick(
                view1
            )
        }
        presenter.loadDocuments(privateFolder)
    }

    override fun showDocuments(documents: List<MediaObj>) {
        adapter.setItems(documents)
        // Also ends the pull-to-refresh spinner started by onRefresh.
        binding.swipeRefreshLayout.isRefreshing = false

        if (documents.isEmpty()) {
            binding.emptyDataView.visibility = View.VISIBLE
        } else {
            binding.emptyDataView.visibility = View.GONE
        }
    }

    override fun onViewReady() {
        presenter.loadDocuments(privateFolder)
    }

    override fun isPresenterEnabled(): Boolean {
        // While items are selected, ask before leaving instead of going back right away
        return if (adapter.selectedItems.isNotEmpty()) {
            // Returning false here tells the caller not to go back yet; the dialog's positive
            // button then goes back through onDiscardConfirmed.
            showDiscardDialog()
            false
        } else true
    }

    override fun createPresenter(): BasePresenter<*> {
        // The concrete presenter is a DocumentsPresenter built with this fragment's context.
        return DocumentsPresenter<PrivateFilesView>(requireContext())
    }

    override fun hideWaitDialog() {
        binding.indicatorLoading.hide()
    }

    override fun showWaitDialog() {
        binding.indicatorLoading.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The folder is read from the arguments before super.onCreate runs.
        if (arguments != null) {
            if (requireArguments().containsKey("EXTRA_PRIVATE_FOLDER")) {
                privateFolder = requireArguments().getSerializable("EXTRA_PRIVATE_FOLDER") as PrivateFolder
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentFilesChooserBinding.inflate(inflater, container, false)
        return binding.root
    }

    companion object {
        /**
         * Stores the folder under the same key that onCreate reads back.
         */
        fun newInstance(privateFolder: PrivateFolder): DocumentsFragment<PrivateFilesView> {
            val args = Bundle()
            args.putSerializable("EXTRA_PRIVATE_FOLDER", privateFolder)
            val fragment = DocumentsFragment<PrivateFilesView>()
            fragment.arguments = args
            return fragment
        }
    }
}
