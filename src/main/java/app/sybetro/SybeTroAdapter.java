/*
 * RecyclerView adapter that lists mask icons and tracks one selected alias. setMaskIcons fills the
 * list, and each row is drawn by the inner holder from the current list and selection. Tapping a
 * row, or calling setSelectedAlias, changes selectedAlias and redraws every row.
 * getSelectedSybeTro then turns that alias back into an icon, falling back to SybeTroManager's
 * default when the alias matches no listed icon.
 */
package app.sybetro;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ItemMaskAppIconBinding;
import app.mvp.BindingViewHolder;
import app.util2.VaultAppUtils;

import com.storevn.applock.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public final class SybeTroAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemMaskAppIconBinding>>  {
    private final Context context;
    /**
     * The adapter owns this list; setMaskIcons copies the caller's entries into it rather than
     * keeping the caller's list.
     */
    private final ArrayList<MaskAppIcon> maskAppIcons;
    /**
     * Starts as the same alias that SybeTroManager uses for its default icon.
     */
    private String selectedAlias;

    public SybeTroAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "mContext");
        this.context = context;
        this.maskAppIcons = new ArrayList<>();
        this.selectedAlias = "com.studio.vault.ui.startup.StartupActivity";
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Runs a linear search for the first icon whose alias equals selectedAlias. An empty list, or
     * an alias not in the list, ends the loop with null and returns the manager's default icon.
     */
    public final MaskAppIcon getSelectedSybeTro() {
        Iterator<MaskAppIcon> it = this.maskAppIcons.iterator();
        Object obj;
        do {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
        } while (!Intrinsics.areEqual(((MaskAppIcon) obj).getActivityAlias(), this.selectedAlias));
        MaskAppIcon maskAppIcon = (MaskAppIcon) obj;
        return maskAppIcon == null ? SybeTroManager.instance.getDefaultSybeTro(this.context) : maskAppIcon;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<ItemMaskAppIconBinding> holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // All row binding happens inside the holder's overridden setPosition.
        holder.setPosition(position);
    }

    @Override
    public BindingViewHolder<ItemMaskAppIconBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ItemMaskAppIconBinding binding = ItemMaskAppIconBinding.inflate(LayoutInflater.from(this.context), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        return new SybeTroViewHolder(binding);
    }

    /**
     * Clears the list before adding, so repeated calls replace the rows instead of appending to
     * them.
     */
    public final void setMaskIcons(List<MaskAppIcon> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.maskAppIcons.clear();
        this.maskAppIcons.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Only changes the highlight in the list; it does not store the choice or switch the launcher
     * icon.
     */
    public final void setSelectedAlias(String maskSelected) {
        Intrinsics.checkNotNullParameter(maskSelected, "maskSelected");
        this.selectedAlias = maskSelected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.maskAppIcons.size();
    }

    public final class SybeTroViewHolder extends BindingViewHolder<ItemMaskAppIconBinding> {
        public SybeTroViewHolder(ItemMaskAppIconBinding binding) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
        }

        /**
         * Reads the icon at the given position from the enclosing adapter's list, so the position
         * must be below getItemCount.
         */
        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            MaskAppIcon maskAppIcon = SybeTroAdapter.this.maskAppIcons.get(position);
            Intrinsics.checkNotNullExpressionValue(maskAppIcon, "get(...)");
            MaskAppIcon item = maskAppIcon;
            ItemMaskAppIconBinding binding = (ItemMaskAppIconBinding) this.binding;
            SybeTroAdapter adapter = SybeTroAdapter.this;
            binding.tvName.setText(item.getName());
            VaultAppUtils.loadThumbnail(adapter.getContext(), item.getIconResource(), R.drawable.default_app_icon, binding.ivSybeTro);
            // The check mark is hidden first and shown only on a match, so a recycled row never
            // keeps the mark from a previous item.
            binding.ivSelected.setVisibility(View.GONE);
            if (Intrinsics.areEqual(item.getActivityAlias(), adapter.selectedAlias)) {
                binding.ivSelected.setVisibility(View.VISIBLE);
            }
            // A tap updates the selection in memory and redraws every row, which leaves the mark
            // on the tapped row alone.
            this.itemView.setOnClickListener(v -> {
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(item, "$maskAppIcon");
                adapter.selectedAlias = item.getActivityAlias();
                adapter.notifyDataSetChanged();
            });
        }
    }

}
