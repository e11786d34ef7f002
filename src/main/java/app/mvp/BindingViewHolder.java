/*
 * RecyclerView holder built from a view binding whose root becomes the item view; setPosition
 * records the position and then calls the onBind hook.
 */
package app.mvp;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public abstract class BindingViewHolder<VBinding extends ViewBinding> extends RecyclerView.ViewHolder {
    private int position;

    protected VBinding binding;

    protected void onBind() {

    }

    public void setPosition(int position) {
        this.position = position;
        onBind();
    }

    public BindingViewHolder(VBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
