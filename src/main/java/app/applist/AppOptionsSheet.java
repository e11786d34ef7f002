/*
 * Bottom sheet for one app entry that offers to toggle its lock and to open the app. The position
 * and entity come in through newInstance and are read back from the arguments in onCreate. The
 * lock listener is either set directly or taken from the target fragment. onViewCreated fills in
 * the name, lock icon, status text and app icon, with special handling for private-notification
 * and hidden entries. Any tap reports the toggle or launches the app, and then dismisses the
 * sheet.
 */
package app.applist;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.blankj.utilcode.util.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.storevn.applock.R;
import com.studio.vault.data.models.AppEntity;
import com.studio.vault.ui.private_notification.PrivateNotificationActivity;

import app.binding.FragmentBottomSheetAppBinding;
import app.mvp.BaseActivity;
import notification.PermissionUtils;
import app.ui.PermissionGrantDialog;
import apputils.AppHiddenUtils;
import app.util2.VaultAppUtils;

public class AppOptionsSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView, which runs before onViewCreated uses it.
     */
    private FragmentBottomSheetAppBinding binding;
    private AppEntity app;
    private int position;
    private OnLockToggleListener listener;

    /**
     * Position and app are kept in the fields and in the arguments, so a sheet the system
     * recreates gets them back in onCreate.
     */
    static AppOptionsSheet newInstance(int position, AppEntity app) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("app", app);
        AppOptionsSheet sheet = new AppOptionsSheet();
        sheet.setPosition(position);
        sheet.setApp(app);
        sheet.setArguments(args);
        return sheet;
    }

    private void setApp(AppEntity app) {
        this.app = app;
    }

    /**
     * A recreated sheet has no listener set, so it answers to the fragment that opened it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments overwrite the fields set by newInstance with the values it stored, and for
        // a recreated sheet they are the only source.
        position = requireArguments().getInt("position");
        app = (AppEntity) requireArguments().getSerializable("app");
        if (listener == null && getTargetFragment() instanceof OnLockToggleListener) {
            listener = (OnLockToggleListener) getTargetFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.llLockApp.setOnClickListener(this);
        binding.llOpenApp.setOnClickListener(this);
        // If the arguments held no entity, nothing is filled in, but the tap handlers are still
        // set.
        if (app != null) {
            binding.tvAppName.setText(app.getName());
            // The status text depends on both the lock flag and the entry type. A locked
            // private-notification entry offers to disable private notification, while a locked
            // app offers to unlock it.
            if (app.isNeedLock()) {
                binding.ivLock.setImageResource(R.drawable.ic_lock);
                if (!PermissionGrantDialog.hasAllPermissions(getContext())) {
                    binding.ivLock.setImageResource(R.drawable.ic_lock_alert);
                }
                binding.tvLockStatus.setText(R.string.action_unlock_this_app);
                if (PermissionUtils.isPrivateNotification(app)) {
                    binding.tvLockStatus.setText(R.string.lbl_disable_private_notification);
                }
            } else {
                binding.ivLock.setImageResource(R.drawable.ic_lock_open);
                binding.tvLockStatus.setText(R.string.action_lock_this_app);
                if (PermissionUtils.isPrivateNotification(app)) {
                    binding.tvLockStatus.setText(R.string.lbl_enable_private_notification);
                }
            }
            // A missing icon is loaded here synchronously on the main thread, falls back to the
            // default app icon, and is cached on the entity.
            if (app.getIcon() == null) {
                Drawable appIcon = AppUtils.getAppIcon(app.getPackageName());
                if (appIcon == null) {
                    appIcon = ResourcesCompat.getDrawable(getResources(),
                            R.drawable.default_app_icon, null);
                }
                app.setIcon(appIcon);
            }
            // Private-notification entries relabel the open option, and hidden entries remove it.
            if (PermissionUtils.isPrivateNotification(app)) {
                binding.ivAppIcon.setImageResource(2131231058);
                binding.tvOpenThisApp.setText(R.string.action_open_private_notification);
            } else if (AppHiddenUtils.isHidden(app)) {
                binding.ivAppIcon.setImageResource(2131231062);
                view.findViewById(R.id.ll_open_app).setVisibility(View.GONE);
            } else {
                binding.ivAppIcon.setImageDrawable(app.getIcon());
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(OnLockToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentBottomSheetAppBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        // A lock tap goes to the listener with the stored position. An open tap starts the private
        // notification screen, but only when the host is a BaseActivity, or else launches the
        // package.
        switch (view.getId()) {
            case R.id.ll_lock_app:
                if (listener != null) {
                    listener.onLockToggled(position, app);
                }
                break;
            case R.id.ll_open_app:
                if (app != null) {
                    if (PermissionUtils.isPrivateNotification(app)) {
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).openActivity(PrivateNotificationActivity.class);
                        }
                    } else {
                        VaultAppUtils.launchApp(getContext(), app.getPackageName());
                    }
                }
                break;
        }
        // Every tap dismisses the sheet, including ids not matched above.
        dismiss();
    }

    /**
     * Callback for the lock option. A target fragment that implements it is picked up
     * automatically after recreation.
     */
    public interface OnLockToggleListener {
        void onLockToggled(int position, AppEntity app);
    }
}
