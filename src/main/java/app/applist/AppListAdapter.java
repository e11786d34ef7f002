/*
 * Shows a mixed list of group headers and app rows in a RecyclerView, backed by a list of
 * AppEntity objects that the adapter changes in place. An entry with group info becomes a header
 * row and any other entry becomes an app row. Binding is handed to each holder's setPosition,
 * which reads the shared list by position. App icons load lazily on an IO thread and are cached on
 * the entity, and the row is redrawn only if its position still holds the same package and the
 * fragment reports it visible. Taps go to an AppActionListener, and dispose cancels any pending
 * icon loads.
 */
package app.applist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.AppEntity;
import com.studio.vault.data.models.GroupAppInfo;

import app.binding.AppInfoItemBinding;
import app.binding.GroupInfoItemBinding;
import utils.Logger;
import app.mvp.BindingViewHolder;
import notification.PermissionUtils;
import prefs.AppPrefs;
import app.ui.PermissionGrantDialog;
import app.util.AppDescriptions;
import apputils.AppHiddenUtils;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AppListAdapter extends RecyclerView.Adapter<BindingViewHolder<?>> {

    /**
     * This is the caller's own list, so setApps clearing and refilling it changes what the caller
     * holds as well.
     */
    private final List<AppEntity> apps;
    private final Context context;
    private final AppActionListener listener;
    /**
     * Collects every pending icon load so that dispose can cancel them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final LockAppsFragment fragment;

    /**
     * The context is read from the fragment at construction, so it is null if the fragment is not
     * attached at that moment.
     */
    AppListAdapter(LockAppsFragment fragment, List<AppEntity> apps, AppActionListener listener) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public BindingViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            GroupInfoItemBinding binding = GroupInfoItemBinding.inflate(LayoutInflater.from(context), parent, false);
            return new GroupViewHolder(binding);
        } else {
            AppInfoItemBinding binding = AppInfoItemBinding.inflate(LayoutInflater.from(context), parent, false);
            return new AppViewHolder(binding);
        }
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<?> holder, int position) {
        // All binding work happens in the holder, which reads the adapter's list through its outer
        // instance.
        holder.setPosition(position);
    }

    // 0: group header, 1: app row
    @Override
    public int getItemViewType(int position) {
        // An entry is treated as a header whenever getGroupAppInfo is non-null, whatever else it
        // holds.
        return apps.get(position).getGroupAppInfo() != null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Starts an async icon load for one row. Private-notification and hidden entries are skipped
     * because bindIcon gives them fixed images. The load runs on the IO scheduler, and the result
     * comes back on the main thread, where onIconLoaded checks that the row still matches. Each
     * call adds a new subscription, so two binds before the icon arrives start two loads.
     */
    public void requestIcon(int position) {
        AppEntity app = apps.get(position);
        if (PermissionUtils.isPrivateNotification(app)
                || AppHiddenUtils.isHidden(app)) {
            return;
        }
        Disposable disposable = Single.<Drawable>create(emitter -> fetchIcon(app, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> onIconLoaded(position, app, drawable),
                        throwable -> logError(throwable));
        disposables.add(disposable);
    }

    /**
     * clear cancels in-flight loads but leaves the container usable, so later requestIcon calls
     * still work.
     */
    public void dispose() {
        if (disposables != null)
            disposables.clear();
    }

    /**
     * A null icon is turned into an error. It is then only logged, the entity's icon stays null,
     * and the next bind of that row tries again.
     */
    private static void fetchIcon(AppEntity app, SingleEmitter<Drawable> emitter) throws Exception {
        Drawable drawable = AppUtils.getAppIcon(app.getPackageName());
        if (drawable == null) {
            emitter.onError(new NullPointerException("Can't generate icon"));
        } else {
            emitter.onSuccess(drawable);
        }
    }

    /**
     * Positions can shift while a load runs, for example after setApps. If position 5 now holds a
     * different package, the icon is dropped instead of being stored on the wrong entity. The size
     * check stops a shrunk list from throwing. The icon is cached even when the row is off screen,
     * so a later bind shows it without a new load.
     */
    private void onIconLoaded(int position, AppEntity app, Drawable drawable) throws Exception {
        if (position < apps.size()) {
            AppEntity newApp = apps.get(position);
            if (!TextUtils.equals(app.getPackageName(), newApp.getPackageName())) {
                return;
            }
            if (drawable != null) {
                newApp.setIcon(drawable);
            }
            if (fragment != null && fragment.isItemVisible(position)) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Copies the given items into the shared list and redraws every row. Pending icon loads keep
     * running, and the package check in onIconLoaded discards any that land on a changed row.
     */
    public void setApps(List<AppEntity> list) {
        apps.clear();
        apps.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Finds the first private-notification entry and sets its lock flag. The flag is true only
     * when notification permission is granted and the private notification preference is on, so
     * without permission the entry always shows as unlocked. Only that one row is redrawn, because
     * the loop stops at the first match.
     */
    public void updateNotificationLock() {
        boolean needLock;
        for (int i = 0; i < apps.size(); i++) {
            AppEntity app = apps.get(i);
            if (PermissionUtils.isPrivateNotification(app)) {
                needLock = false;
                if (PermissionUtils.hasNotificationPermission(context)) {
                    needLock = AppPrefs.isPrivateNotificationEnabled(context);
                }
                app.setNeedLock(needLock);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Logs only the throwable's message; for a null icon this is "Can't generate icon".
     */
    private static void logError(Throwable throwable) throws Exception {
        Logger.error(throwable.getMessage());
    }

    /**
     * Row tap callbacks, which the holders call only when a listener was given.
     */
    public interface AppActionListener {
        void onOpenClick(int position, AppEntity app);

        void onLockToggled(int position, AppEntity app);

        void onInfoClick(AppEntity app);
    }

    /**
     * Binds one app row with its name, description, icon and lock state, and wires its two tap
     * targets.
     */
    public class AppViewHolder extends BindingViewHolder<AppInfoItemBinding> {

        public AppViewHolder(AppInfoItemBinding binding) {
            super(binding);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);

            final AppEntity app = apps.get(position);
            binding.appName.setText(app.getName());
            // For private-notification and hidden entries, bindIcon replaces this text with the
            // entity's own description.
            binding.appDescription.setText(AppDescriptions.getDescription(context, app));

            bindIcon(position);
            bindLockState(position);

            // Tapping the whole row reports onOpenClick, and tapping the lock icon reports
            // onLockToggled. Both use the position captured at bind time.
            binding.root.setOnClickListener(view -> onLockButtonClick(position, app, view));
            binding.lockIcon.setOnClickListener(view -> onOpenButtonClick(position, app, view));
        }

        /**
         * Private-notification and hidden entries get fixed resource images and no async load. Any
         * other entry shows its cached icon or starts a load, and a recycled view keeps its
         * previous image until the load arrives.
         */
        public void bindIcon(int position) {
            final AppEntity app = apps.get(position);
            if (PermissionUtils.isPrivateNotification(app)) {
                binding.appIcon.setImageResource(2131231058);
                binding.appDescription.setText(app.getDescription());
            } else if (AppHiddenUtils.isHidden(app)) {
                binding.appIcon.setImageResource(2131231062);
                binding.appDescription.setText(app.getDescription());
            } else {
                if (app.getIcon() == null) {
                    requestIcon(position);
                } else {
                    binding.appIcon.setImageDrawable(app.getIcon());
                }
            }
        }

        /**
         * A locked app shows the lock icon, swapped for the alert variant when
         * PermissionGrantDialog reports a missing permission. An unlocked app shows the open lock.
         */
        public void bindLockState(int position) {
            final AppEntity app = apps.get(position);
            if (app.isNeedLock()) {
                binding.lockIcon.setImageResource(R.drawable.ic_lock);
                if (!PermissionGrantDialog.hasAllPermissions(context)) {
                    binding.lockIcon.setImageResource(R.drawable.ic_lock_alert);
                }
            } else {
                binding.lockIcon.setImageResource(R.drawable.ic_lock_open);
            }
        }

        private void onLockButtonClick(int pos, AppEntity app, View view) {
            if (listener != null) {
                listener.onOpenClick(pos, app);
            }
        }

        private void onOpenButtonClick(int pos, AppEntity app, View view) {
            if (listener != null) {
                listener.onLockToggled(pos, app);
            }
        }
    }

    /**
     * Binds a header row with the group name, its size and an arrow whose rotation reflects
     * whether the group's apps are shown.
     */
    public class GroupViewHolder extends BindingViewHolder<GroupInfoItemBinding> {
        public GroupViewHolder(GroupInfoItemBinding binding) {
            super(binding);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            AppEntity app = apps.get(position);
            GroupAppInfo group = app.getGroupAppInfo();
            binding.tvGroupTitle.setText(group.getName());
            // The size is shown in parentheses, so a size of 7 reads "(7)".
            binding.tvCount.setText(String.format("(%d)", group.getSize()));
            // The arrow sits at 0 degrees while the apps are shown and is flipped 180 degrees when
            // collapsed.
            if (group.isShowApps()) {
                binding.ivArrow.setRotation(0);
            } else {
                binding.ivArrow.setRotation(180);
            }
            binding.container.setOnClickListener(view -> onContainerClick(position, view));
        }

        /**
         * Passes the header entity rather than the position, so the listener reads the group info
         * from that entity.
         */
        private void onContainerClick(int pos, View view) {
            if (listener != null) {
                listener.onInfoClick(apps.get(pos));
            }
        }
    }
}
