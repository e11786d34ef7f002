/*
 * Displays a grid of private folders, each with a name and item count, a sized cover preview and a
 * menu button, and forwards taps to a PrivateFolderActions listener. The adapter owns its folder
 * list: replaceFolders swaps the contents and redraws, and FolderViewHolder.setPosition reads from
 * that list when binding. A tap on the cover goes straight to the listener. The menu button opens
 * a three-item popup, and the chosen position is mapped to a listener call.
 */
package app.folder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.storevn.applock.R
import app.binding.ItemPrivateFolderGridBinding
import app.menu.PopupMenu as ActionPopupMenu
import app.mvp.BindingViewHolder
import app.files.FolderItem
import app.util2.VaultAppUtils

/**
 * listener may be null, in which case taps and menu choices do nothing.
 */
class FolderAdapter(val context: Context, val listener: PrivateFolderActions?) :
RecyclerView.Adapter<BindingViewHolder<ItemPrivateFolderGridBinding>>() {
    /**
     * Holds the most recently shown popup, and each call to showPopupMenu replaces it.
     */
    private var popupMenu: ActionPopupMenu? = null
    private val folders: MutableList<FolderItem> = ArrayList<FolderItem>()
    inner class FolderViewHolder(binding: ItemPrivateFolderGridBinding) :
        BindingViewHolder<ItemPrivateFolderGridBinding>(binding) {
        override fun setPosition(i: Int) {
            super.setPosition(i)
            // i must be a valid index into folders. The list changes only through replaceFolders,
            // which notifies the view.
            val folder : FolderItem = folders.get(i)
            // For example, a folder named Photos with 12 items shows as "Photos (12)".
            binding.tvFolderName.setText(
                String.format(
                    "%s (%s)",
                    folder.originalName,
                     folder.getItemCount()
                )
            )
            // Reset on every bind because a recycled holder may carry state from another folder.
            binding.ivMoreMenu.setVisibility(View.VISIBLE)
            binding.ivSelected.setVisibility(View.GONE)
            var params : FrameLayout.LayoutParams = binding.ivPreviewIcon.getLayoutParams() as FrameLayout.LayoutParams
            // The preview is a square sized at the screen width divided by 5.2. On a 1080 px wide
            // screen that is 1080 / 5.2 = 207.69, truncated to 207 px.
            var size : Int = (ScreenUtils.getScreenWidth() / 5.2f).toInt()
            params.height = size
            params.width = size
            // 15 dp is converted to pixels for the current display density.
            params.bottomMargin = ConvertUtils.dp2px(15.0f)
            binding.ivPreviewIcon.setLayoutParams(params)
            VaultAppUtils.setFolderCover(
                context,
                folder.coverImage,
                binding.ivItemBackground,
                binding.ivPreviewIcon
            )
            // The lambda captures this bind's folder, so rebinding a recycled holder replaces it
            // with the new folder.
            binding.ivItemBackground.setOnClickListener(View.OnClickListener { view ->
                onItemClick(
                    folder,
                    view
                )
            })
            binding.ivMoreMenu.setOnClickListener(View.OnClickListener { view ->
                onMoreClick(
                    folder,
                    view
                )
            })
        }

        private fun onItemClick(folder : FolderItem, view: View) {
            if (listener != null) {
                listener.onItemClick(folder)
            }
        }

        private fun onMoreClick(folder : FolderItem, view: View) {
            showPopupMenu(view, folder)
        }
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not alter the display. notifyDataSetChanged redraws every row.
     */
    fun replaceFolders(data: List<FolderItem>) {
        folders.clear()
        folders.addAll(data)
        notifyDataSetChanged()
    }

    fun showPopupMenu(view: View, privateFolder: FolderItem) {
        // A new menu is built on every press and tied to this folder through the click callback.
        var actionPopupMenu = ActionPopupMenu()
        actionPopupMenu.addItem(context.getString(R.string.action_rename), R.drawable.ic_pen_edit)
        actionPopupMenu.addItem(context.getString(R.string.action_delete), R.drawable.ic_baseline_delete)
        actionPopupMenu.addItem(context.getString(R.string.action_set_cover), R.drawable.ic_cover_image)
        popupMenu = actionPopupMenu
        actionPopupMenu.show(context, view, object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                onPopupItemSelected(privateFolder, parent, view, position, id)
            }
        })
    }

    // Positions follow the order of the menu items: rename, delete, set cover
    private fun onPopupItemSelected(
        privateFolder: FolderItem,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        if (listener != null) {
            // Positions outside 0 to 2 are ignored.
            when (position) {
                0 -> listener.onEditClick(privateFolder)
                1 -> listener.onDeleteClick(privateFolder)
                2 -> listener.onOpenClick(privateFolder)
            }
        }
    }

    /**
     * Binding is delegated to the holder, which reads the folder at this position.
     */
    override fun onBindViewHolder(holder: BindingViewHolder<ItemPrivateFolderGridBinding>, position: Int) {
        holder.setPosition(position)
    }

    /**
     * viewType is not used, and every row is a FolderViewHolder.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BindingViewHolder<ItemPrivateFolderGridBinding> {
        return FolderViewHolder(
            ItemPrivateFolderGridBinding.inflate(
            LayoutInflater.from(this.context), viewGroup, false)
        )
    }

    override fun getItemCount(): Int {
        return folders.size
    }
}
