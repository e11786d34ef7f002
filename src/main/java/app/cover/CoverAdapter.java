/*
 * Shows cover strings in a RecyclerView with one selected at a time, tracked by its string value
 * rather than by position. Tapping a cover makes it the selection and redraws every row so the old
 * check mark clears. getCover returns the current choice.
 */
package app.cover;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;

import app.binding.CoverImageItemBinding;
import app.mvp.BindingViewHolder;
import app.util2.VaultAppUtils;

import java.util.ArrayList;
import java.util.List;

public final class CoverAdapter extends RecyclerView.Adapter<BindingViewHolder<CoverImageItemBinding>> {

    private final List<String> covers;
    private final Context context;
    /**
     * Rows are matched by text equality, so a null or unknown value leaves every row unchecked,
     * and duplicate strings all show as checked.
     */
    private String selectedCover;

    public CoverAdapter(Context context, String selectedCover) {
        this.context = context;
        this.covers = new ArrayList<>();
        this.selectedCover = selectedCover;
    }

    public final String getCover() {
        return selectedCover;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<CoverImageItemBinding> holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public BindingViewHolder<CoverImageItemBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        CoverImageItemBinding coverItemBinding = CoverImageItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new CoverViewHolder(coverItemBinding);
    }

    /**
     * Copies the given items into the adapter's own list and keeps the current selection even if
     * the new data does not contain it.
     */
    public final void setCovers(List<String> data) {
        covers.clear();
        covers.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    public final class CoverViewHolder extends BindingViewHolder<CoverImageItemBinding> {
        public CoverViewHolder(CoverImageItemBinding coverBinding) {
            super(coverBinding);
        }

        @Override
        public void setPosition(int pos) {
            super.setPosition(pos);
            final String coverImage = covers.get(pos);
            CoverImageItemBinding binding = this.binding;

            // Reset to inactive first because a recycled holder may still show a previous row's
            // active mark.
            binding.selectedIcon.setImageResource(R.drawable.check_inactive);
            if (TextUtils.equals(selectedCover, coverImage)) {
                binding.selectedIcon.setImageResource(R.drawable.check_active);
            }
            VaultAppUtils.setFolderCover(context,
                    coverImage,
                    binding.backgroundImage,
                    binding.previewIcon);

            this.itemView.setOnClickListener(view -> {
                selectedCover = coverImage;
                notifyDataSetChanged();
            });
        }
    }
}
