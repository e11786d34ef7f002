/*
 * Settings screen for intruder capture, with a selfie on/off switch, a dialog for the number of
 * wrong password attempts before capture, and a link to the photo manager. The presenter pushes
 * the stored switch state and its summary through showSelfieState. Turning the switch on runs
 * startSelfieCapture, which needs storage permission first and camera permission second. Each
 * permission result calls startSelfieCapture again, so every grant moves on to the next check
 * until the presenter enables selfies. A denial turns the switch back off.
 */
package app.intruder;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.ui.settings.SettingsActivity;

import app.binding.IntruderSettingsBinding;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;
import app.util2.PermissionUtils;

import common.PermissionHelper;

import prefs.AppPrefs;

import ads.config.EventTracker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class IntruderSettingsFragment extends BaseFragment<IntruderView> implements IntruderDataView {
    private IntruderSettingsBinding binding;
    /**
     * Shared by the wrong-attempts dialog and the camera explanation dialog; a new one is built
     * only when none is showing.
     */
    private MaterialDialog dialog;

    /**
     * Cancel on the camera explanation turns selfies off through the presenter.
     */
    private void onSelfieDenyClick(MaterialDialog ignored, DialogAction action) {
        this.presenter.setSelfieEnabled(false);
    }

    private void onSelfieGrantClick(MaterialDialog ignored, DialogAction action) {
        PermissionHelper.requestCameraPermission(this);
    }

    /**
     * Acts only when the new state differs from the stored preference, so setChecked calls that
     * match it, such as those from showSelfieState, never reach the presenter. Turning on goes
     * through the permission checks; turning off is applied directly.
     */
    private void onSelfieSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != AppPrefs.isIntruderSelfieEnabled(this.context)) {
            if (isChecked) {
                startSelfieCapture();
            } else {
                this.presenter.setSelfieEnabled(false);
            }
        }
    }

    /**
     * Returning true lets the tapped radio item become the selection; the value is read only when
     * Done is pressed.
     */
    private static boolean allowSelection(MaterialDialog ignored, View view, int which, CharSequence text) {
        return true;
    }

    /**
     * Labels and values are parallel arrays: choosing the third label sends values[2]. Cancel
     * leaves the setting unchanged.
     */
    private void onWrongTimeConfirmed(int[] values, MaterialDialog dialog, DialogAction action) {
        this.presenter.setWrongTimeValue(values[dialog.getSelectedIndex()]);
    }

    public static IntruderSettingsFragment newInstance() {
        Bundle args = new Bundle();
        IntruderSettingsFragment fragment = new IntruderSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dialog opens with the presenter's current index preselected.
     */
    private void showWrongTimeDialog() {
        Dialog dialog = this.dialog;
        if (dialog == null || !dialog.isShowing()) {
            String[] labels = this.context.getResources().getStringArray(R.array.wrong_time_labels);
            int[] values = this.context.getResources().getIntArray(R.array.wrong_time_values);
            int index = this.presenter.getWrongTimeIndex();
            this.dialog = new MaterialDialog.Builder(this.context).title(R.string.lbl_capture_intruder_after_inputting_wrong_password).items(labels).itemsCallbackSingleChoice(index, (selectDialog, itemView, which, text) -> allowSelection(selectDialog, itemView, which, text)).negativeText(R.string.action_cancel).positiveText(R.string.action_done).onPositive((confirmDialog, action) -> onWrongTimeConfirmed(values, confirmDialog, action)).build();
            this.dialog.show();
        }
    }

    @Override
    public void showSelfieState(boolean enabled, String summary) {
        this.binding.switchIntruderSelfie.setChecked(enabled);
        this.binding.tvSummary.setText(summary);
    }

    /**
     * Request 1003 is checked against storage permission and 1007 against camera permission. A
     * storage grant calls startSelfieCapture again, which then moves on to the camera check; a
     * camera grant ends in setSelfieEnabled(true). A camera denial turns the switch off, shows a
     * toast and logs an event.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1003) {
            if (!PermissionUtils.hasStoragePermission(this.context)) {
                onStoragePermissionDenied();
            } else {
                startSelfieCapture();
            }
        } else if (requestCode == 1007) {
            if (PermissionHelper.hasCameraPermission(this.context)) {
                startSelfieCapture();
                return;
            }
            this.binding.switchIntruderSelfie.setChecked(false);
            ToastUtils.showLong(getString(R.string.msg_alert_not_grant_camera_permissions));
            EventTracker.logEvent("intruder_denied_camera_permission");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.presenter.loadSettings();
        this.binding.llOnOffIntruderSelfie.setOnClickListener(this);
        this.binding.llWrongTimeSetting.setOnClickListener(this);
        this.binding.llIntruderManager.setOnClickListener(this);
        this.binding.switchIntruderSelfie.setOnCheckedChangeListener((buttonView, isChecked) -> onSelfieSwitchChanged(buttonView, isChecked));
    }

    @Override
    protected BasePresenter createPresenter() {
        return new IntruderSettingsPresenter<>(getContext());
    }

    /**
     * Checks storage first, then camera. Without storage, nothing else happens here: below Android
     * 11 the runtime request is made, and from Android 11 on the activity's all-files dialog is
     * shown. With storage but no camera, an explanation dialog offers Grant, which requests the
     * camera permission, or Cancel, which turns selfies off.
     */
    public void startSelfieCapture() {
        if (!PermissionUtils.hasStoragePermission(this.context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                PermissionHelper.requestStoragePermission(this);
            } else {
                getBaseActivity().showAllFilesPermissionDialog();
            }
        } else if (PermissionHelper.hasCameraPermission(this.context)) {
            this.presenter.setSelfieEnabled(true);
        } else {
            Dialog dialog = this.dialog;
            if (dialog == null || !dialog.isShowing()) {
                this.dialog = new MaterialDialog.Builder(this.context).title(R.string.lbl_intruder_selfie_permission).content(R.string.msg_intruder_selfie_description).negativeText(R.string.action_cancel).onNegative((denyDialog, action) -> onSelfieDenyClick(denyDialog, action)).positiveText(R.string.action_grant).onPositive((grantDialog, action) -> onSelfieGrantClick(grantDialog, action)).build();
                this.dialog.show();
            }
        }
    }

    /**
     * Reverts the switch after the storage request is refused.
     */
    public void onStoragePermissionDenied() {
        this.binding.switchIntruderSelfie.setChecked(false);
        ToastUtils.showLong(getString(R.string.msg_alert_not_grant_storage_permissions));
    }

    /**
     * Photo paths are not shown on this screen.
     */
    @Override
    public void showPaths(List<String> list) {
    }

    /**
     * Tapping the selfie row flips the switch, which runs the same listener as a direct toggle.
     * The manager row works only when the hosting context is SettingsActivity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.ll_intruder_manager) {
            if (id != R.id.ll_on_off_intruder_selfie) {
                if (id == R.id.ll_wrong_time_setting) {
                    showWrongTimeDialog();
                }
            } else {
                this.binding.switchIntruderSelfie.setChecked(!this.binding.switchIntruderSelfie.isChecked());
            }
        } else if (this.context instanceof SettingsActivity) {
            ((SettingsActivity) this.context).openIntruderManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = IntruderSettingsBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }
}
