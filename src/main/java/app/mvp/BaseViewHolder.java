/*
 * Base RecyclerView holder that keeps its bound item and position; bind stores the item before
 * setPosition calls onBind, so the hook sees both.
 */
package app.mvp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<Data> extends RecyclerView.ViewHolder {
    private int position;

    protected Data data;

    protected void onBind() {

    }

    public void setPosition(int position) {
        this.position = position;
        onBind();
    }

    public void bind(int position, Data data) {
        this.data = data;
        this.setPosition(position);
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
