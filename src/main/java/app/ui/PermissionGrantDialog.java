/*
 * Shows a full-screen dialog that walks the user through two grants, drawing over other apps and
 * usage access, and reports back through GrantListener. show inflates the layout once and reuses
 * it, but builds a new Dialog on each call; each tap on the grant button opens one settings
 * screen. refreshPermissionIcons marks each granted item with a check. Once both are granted while
 * the dialog is up, it closes the dialog, records that the guide was shown, starts AppCheckService
 * and calls onPermissionsGranted.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.storevn.applock.R;
import com.studio.vault.services.AppCheckService;

import prefs.AppPrefs;
import app.util2.PermissionUtils;

import java.util.Objects;

public class PermissionGrantDialog {

    /**
     * Set only when show first inflates the layout; before that both are null, which
     * refreshPermissionIcons checks for.
     */
    private TextView overlayPermissionText, usageDataPermissionText;

    private Context context;
    private Dialog dialog;
    private View dialogView;
    /**
     * Optional; while it is null, dismiss and grant events are dropped.
     */
    private GrantListener listener;

    public PermissionGrantDialog(Context context) {
        this.context = context;
    }

    public static boolean hasAllPermissions(Context context) {
        // Both grants must be present; the same pair decides the icon states and the auto-close in
        // refreshPermissionIcons.
        return PermissionUtils.canDrawOverlays(context) && PermissionUtils.hasUsageAccess(context);
    }

    private void onGrantClick(View view) {
        // Asks for one grant per tap, overlay first: usage access settings open only on a tap made
        // once overlay access is already held. With both granted, the tap does nothing.
        if (!PermissionUtils.canDrawOverlays(context)) {
            PermissionUtils.requestOverlayPermission(context);
            return;
        }
        if (!PermissionUtils.hasUsageAccess(context)) {
            PermissionUtils.openUsageAccessSettings(context);
        }
    }

    private void onDialogDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including the one refreshPermissionIcons triggers after both
        // grants, so a listener then receives onDialogDismissed as well as onPermissionsGranted.
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    public void setListener(GrantListener listener) {
        this.listener = listener;
    }

    public void show() {
        // A second show while the dialog is visible is ignored, so dialogs do not stack.
        if (this.dialog != null && this.dialog.isShowing()) {
            return;
        }

        // The view is inflated once and kept. On later calls it is detached from the previous
        // dialog first, because a view that already has a parent cannot be added to another.
        if (this.dialogView == null) {
            this.dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_grant_lock_apps_permissions, null);
            this.overlayPermissionText = dialogView.findViewById(R.id.tv_overlay_permission);
            this.usageDataPermissionText = dialogView.findViewById(R.id.tv_usage_data_permission);
            ((AppCompatButton) dialogView.findViewById(R.id.btn_grant_permissions))
                    .setOnClickListener(this::onGrantClick);
        } else if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }

        // Runs before the new dialog exists, so here it only updates the icons; if both grants are
        // already held, the auto-close branch finds no showing dialog and does nothing.
        refreshPermissionIcons();

        try {
            this.dialog = new Dialog(this.context);
            this.dialog.requestWindowFeature(1);

            Objects.requireNonNull(this.dialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touching outside does not close it; below, the window is stretched to fill the
            // screen.
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setContentView(dialogView);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(this.dialog.getWindow()
                    .getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;

            this.dialog.setOnDismissListener(this::onDialogDismiss);

            this.dialog.getWindow()
                    .setAttributes(layoutParams);

            this.dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshPermissionIcons() {
        // Example: overlay granted, usage access missing. Both items first get the focus circle,
        // then only the overlay item is switched to the check mark.
        if (!hasAllPermissions(this.context)) {
            TextView overlayPermissionText = this.overlayPermissionText;
            TextView usageDataPermissionText = this.usageDataPermissionText;
            if (overlayPermissionText != null && usageDataPermissionText != null) {
                overlayPermissionText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat
                                .getDrawable(this.context, R.drawable.ic_circle_focus),
                        null, null, null);

                usageDataPermissionText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat
                                .getDrawable(this.context, R.drawable.ic_circle_focus),
                        null, null, null);

                if (PermissionUtils.canDrawOverlays(context)) {
                    this.overlayPermissionText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat
                                    .getDrawable(this.context, R.drawable.ic_check_done),
                            null, null, null);
                }

                if (PermissionUtils.hasUsageAccess(context)) {
                    usageDataPermissionText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat
                                    .getDrawable(this.context, R.drawable.ic_check_done),
                            null, null, null);
                }

            }
        } else {
            Dialog dialog = this.dialog;
            // The follow-up steps run only while this object's dialog is on screen, so calling
            // this with both grants and no visible dialog changes nothing.
            if (dialog != null && dialog.isShowing()) {
                this.dialog.dismiss();
                // Stored before the service starts; requestNotificationPermissionIfNeeded in
                // PermissionUtils skips its prompt once this flag is set.
                AppPrefs.setPermissionGuideShown(this.context, true);
                AppCheckService.launchService(this.context);
                if (this.listener != null) {
                    this.listener.onPermissionsGranted();
                }
            }
        }
    }

    public interface GrantListener {

        void onDialogDismissed();

        void onPermissionsGranted();
    }

}
