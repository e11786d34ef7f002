/*
 * Shows the setup wizard's page for overlay and usage-access permissions and moves the wizard on
 * when Next is tapped. Tapping a grant button records its request code, starts a background timer
 * and opens the matching system screen. The timer checks for the permission and finishes that
 * screen once it is granted. When the fragment resumes, the buttons are refreshed to show which
 * permissions are held and the timer is cancelled; destroying the view cancels it as well.
 */
package app.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.SetupPermissionsBinding;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;
import app.util2.PermissionUtils;

import com.storevn.applock.R;
import com.studio.vault.BaseApplication;
import com.studio.vault.ui.setup.SetupActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Permission setup page for the setup wizard
 * Displays overlay and usage access permissions
 */
public class PermissionSetupFragment extends BaseFragment implements View.OnClickListener {

    private SetupPermissionsBinding binding;
    /**
     * Non-null only while polling; cancelPermissionTimer cancels the timer and sets this back to
     * null.
     */
    private Timer permissionCheckTimer;
    /**
     * Request code of the last grant button tapped (1002 for overlay, 1109 for usage access), read
     * from the timer thread.
     */
    private int pendingRequestCode;

    public static PermissionSetupFragment newInstance() {
        Bundle fragment_args = new Bundle();
        PermissionSetupFragment fragment = new PermissionSetupFragment();
        fragment.setArguments(fragment_args);
        return fragment;
    }

    /**
     * A background Timer thread checks every 200 ms, starting after 200 ms. When the requested permission
     * is granted it notifies the application and finishes the activity started with that request code
     * (1002 overlay, 1109 usage access). It runs until onResume or onDestroyView cancels it.
     */
    private void startPermissionPolling() {
        permissionCheckTimer = new Timer("TimerCheckPermission");
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Both checks run on each tick, but only the one matching pendingRequestCode can
                // pass.
                if (pendingRequestCode == 1002 && PermissionUtils.hasOverlayPermission(context)) {
                    if (BaseApplication.getInstance() != null) {
                        BaseApplication.getInstance().onPermissionGranted();
                    }
                    getBaseActivity().finishActivity(1002);
                }
                if (pendingRequestCode == 1109 && PermissionUtils.hasUsageAccess(context)) {
                    if (BaseApplication.getInstance() != null) {
                        BaseApplication.getInstance().onPermissionGranted();
                    }
                    getBaseActivity().finishActivity(1109);
                }
            }
        };
        permissionCheckTimer.schedule(task, 200, 200);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Safely cancel and clear permission check timer
     */
    private void cancelPermissionTimer() {
        if (permissionCheckTimer != null) {
            permissionCheckTimer.cancel();
            permissionCheckTimer = null;
        }
    }

    /**
     * Update each button's text based on permission status.
     * If the permission is granted, disable the button.
     */
    public void updatePermissionButtons() {
        if (context == null) return;

        // Both buttons are first reset to the allow label, so a permission revoked since the last
        // check shows as grantable again.
        binding.btnGrantOverlayPermission.setText(context.getString(R.string.lbl_allow));
        binding.btnGrantUsageDataAccessPermission.setText(context.getString(R.string.lbl_allow));

        // Overlay Permission
        if (PermissionUtils.hasOverlayPermission(context)) {
            binding.btnGrantOverlayPermission.setText(context.getString(R.string.lbl_allowed));
            binding.btnGrantOverlayPermission.setEnabled(false);
            // The button for a granted permission is disabled and dimmed to half opacity; the else
            // branch re-enables the button for a missing permission.
            binding.btnGrantOverlayPermission.setAlpha(0.5f);
        } else {
            binding.btnGrantOverlayPermission.setEnabled(true);
            binding.btnGrantOverlayPermission.setAlpha(1.0f);
        }

        // Usage Access
        if (PermissionUtils.hasUsageAccess(context)) {
            binding.btnGrantUsageDataAccessPermission.setText(context.getString(R.string.lbl_allowed));
            binding.btnGrantUsageDataAccessPermission.setEnabled(false);
            binding.btnGrantUsageDataAccessPermission.setAlpha(0.5f);
        } else {
            binding.btnGrantUsageDataAccessPermission.setEnabled(true);
            binding.btnGrantUsageDataAccessPermission.setAlpha(1.0f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        // The binding is created here and used by every later callback, so onViewCreated and
        // updatePermissionButtons depend on onCreateView having run first.
        binding = SetupPermissionsBinding.inflate(inflater, parent, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up click listeners for buttons
        binding.btnGrantOverlayPermission.setOnClickListener(this);
        binding.btnGrantUsageDataAccessPermission.setOnClickListener(this);
        binding.btnNext.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePermissionButtons();
        // Coming back from a settings screen resumes the fragment, so polling stops here and the
        // buttons show the new permission state.
        cancelPermissionTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops the timer from using the fragment's context after its view is
        // gone.
        cancelPermissionTimer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_grant_overlay_permission) {
            // The request code is set before polling starts, so the first tick 200 ms later checks
            // the right permission.
            pendingRequestCode = 1002;
            startPermissionPolling();
            PermissionUtils.requestOverlayPermission(context);
        } else if (id == R.id.btn_grant_usage_data_access_permission) {
            pendingRequestCode = 1109;
            startPermissionPolling();
            PermissionUtils.openUsageAccessSettings(context);
        } else if (id == R.id.btn_next) {
            ((SetupActivity) context).goToNextStep();
        }
    }
}
