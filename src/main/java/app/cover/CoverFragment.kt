/*
 * Shows a grid of cover choices for one folder and passes the chosen cover to a presenter.
 * onCreate reads the folder from the arguments before the base onCreate runs. onViewCreated then
 * builds the adapter around the folder's current cover and asks the presenter to restore state
 * from those same arguments. The presenter later fills the grid by calling showCovers. Saving
 * hands the adapter's current cover to the presenter and leaves the screen through a back press.
 */
package app.cover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ScreenUtils

import app.binding.SetCoverFolderBinding as FragmentCoverBinding

import app.mvp.BaseFragment
import app.mvp.BasePresenter

import app.files.FolderItem as PrivateFolder

class CoverFragment<V : CoverListView> : BaseFragment<CoverPickerView<V>>(), CoverListView {

    private lateinit var mBinding: FragmentCoverBinding
    private lateinit var mAdapter: CoverAdapter

    private lateinit var mPrivateFolder: PrivateFolder

    private fun applySelectedCover() {
        val s = mAdapter.cover
        presenter.showSelectedCover(s)
        // The cover is handed to the presenter before leaving, so the update happens while this
        // fragment is still attached.
        baseActivity.onBackPressed()
    }

    private fun onSaveClick(view: View) {
        applySelectedCover()
    }

    private fun onBackClick(view: View) {
        baseActivity.onBackPressed()
    }

    override fun showCovers(coverImages: List<String>) {
        mAdapter.setCovers(coverImages)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mPrivateFolder is lateinit and is only set when the arguments carry the folder key, so
        // creating the fragment without newInstance makes this line throw.
        mAdapter = CoverAdapter(requireContext(), mPrivateFolder.coverImage)
        // Gives five columns in landscape and three in portrait.
        mBinding.rvItems.layoutManager = GridLayoutManager(context, 
            if (ScreenUtils.isLandscape()) 5 else 3)
        mBinding.rvItems.adapter = mAdapter

        mBinding.ivDone.setOnClickListener { onSaveClick(it) }
        mBinding.toolbar.setNavigationOnClickListener { onBackClick(it) }

        // The covers load in the background and reach the adapter later through showCovers, not
        // through this call.
        presenter.restoreState(arguments)
    }

    override fun createPresenter(): BasePresenter<*> {
        return CoverPresenterImpl<V>(requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let { bundle ->
            if (bundle.containsKey("EXTRA_PRIVATE_FOLDER")) {
                // This runs before the base onCreate, so the folder is already set by the time any
                // later lifecycle step uses it.
                mPrivateFolder = bundle.getSerializable("EXTRA_PRIVATE_FOLDER") as PrivateFolder
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentCoverBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    companion object Factory {
        /**
         * The folder is stored under the same key that both onCreate and the presenter's
         * restoreState read back.
         */
        fun newInstance(privateFolder: PrivateFolder): CoverFragment<CoverListView> {
            val cover = CoverFragment<CoverListView>()
            val b = Bundle()
            b.putSerializable("EXTRA_PRIVATE_FOLDER", privateFolder)
            cover.arguments = b
            return cover
        }
    }
}
