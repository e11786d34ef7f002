/*
 * Binds each PrivateNotification from a list shared with its owner to a row showing the app name,
 * a count-based message, a relative timestamp and an icon. Row clicks are forwarded to the
 * OnItemClickListener. The Context is captured in onCreateViewHolder rather than the constructor,
 * so setPosition depends on a holder having been created first.
 */
package com.studio.vault.ui.private_notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.PrivateNotification;

import app.binding.ItemPrivateNotificationBinding;

import app.mvp.BindingViewHolder;

import app.util2.VaultAppUtils;

import java.util.List;

public class PrivateNotificationAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemPrivateNotificationBinding>> {

    /**
     * Set from the parent view each time onCreateViewHolder runs. setPosition reads it to resolve
     * strings and format the timestamp.
     */
    private Context context;
    /**
     * Not copied, so the owner's in-place changes appear after it calls notifyDataSetChanged.
     */
    private final List<PrivateNotification> notifications;
    private final OnItemClickListener clickListener;

    public PrivateNotificationAdapter(
            List<PrivateNotification> notifications,
            OnItemClickListener clickListener) {
        this.notifications = notifications;
        this.clickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onNotificationClick(PrivateNotification notificationInfo);
    }

    public class NotificationViewHolder extends BindingViewHolder<ItemPrivateNotificationBinding> {
        public NotificationViewHolder(ItemPrivateNotificationBinding binding) {
            super(binding);
        }

        private void onItemClick(PrivateNotification notification, View iv) {
            if (clickListener != null) {
                clickListener.onNotificationClick(notification);
            }
        }

        private void bindIcon(PrivateNotification notification) {
            // Uses the entry's own drawable when present, otherwise the bundled default app icon.
            if (notification.getIcon() != null) {
                binding.ivAppIcon.setImageDrawable(notification.getIcon());
            } else {
                binding.ivAppIcon.setImageResource(R.drawable.default_app_icon);
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);

            final PrivateNotification notification = notifications.get(position);

            binding.tvTitle.setText(AppUtils.getAppName(notification.getPackageName()));
            // The count is put before the localized label. A count of 1 gives "1 " plus the
            // singular label, and 3 gives "3 " plus the plural one. The singular text is built
            // first and replaced only when the count is above 1, so a count of 0 also gets the
            // singular label.
            String text = String.format("%s " + context.getString(R.string.lbl_new_message), notification.getCount());
            if (notification.getCount() > 1) {
                text = String.format("%s " + context.getString(R.string.lbl_new_messages), notification.getCount());
            }
            binding.tvText.setText(text);

            binding.tvTimestamp.setText(VaultAppUtils.formatRelativeTime(context, notification.getTimeStamp()));
            bindIcon(notification);

            // The listener is set again on every bind, so a recycled row reports the item
            // currently at its position rather than an earlier one.
            itemView.setOnClickListener(v -> onItemClick(notification, v));
        }
    }

    @NonNull
    @Override
    public BindingViewHolder<ItemPrivateNotificationBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemPrivateNotificationBinding viewBinding = ItemPrivateNotificationBinding
                .inflate(LayoutInflater.from(context = parent.getContext()), parent, false);
        return new NotificationViewHolder(viewBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull BindingViewHolder<ItemPrivateNotificationBinding> holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
