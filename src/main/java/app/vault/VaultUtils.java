package app.vault;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.storevn.applock.R;

import utils.Logger;

/**
 * The "delete the original files?" prompt that LockMediaService shows after copying files into
 * the vault. It is an overlay window, so it can be shown from the service over any app; without
 * the overlay permission ConfirmDeleteOriginalFilesActivity asks the same question. Either way the
 * answer goes back through onDeleteOriginalFilesResult, which releases the waiting service.
 */
public class VaultUtils {
    /** The local broadcast LockMediaService waits on, and its boolean extra. */
    public static final String ACTION_CONFIRM_DELETE_ORIGINAL_FILES = "com.storevn.applock.CONFIRM_DELETE_ORIGINAL_FILES";
    public static final String EXTRA_DELETE_ORIGINAL_FILES = "EXTRA_DELETE_ORIGINAL_FILES";

    private final Context context;
    private final WindowManager windowManager;
    private View overlayView;

    public VaultUtils(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Sends the user's answer: true deletes the originals, false keeps them.
     */
    public static void onDeleteOriginalFilesResult(Context context, boolean isDeleteOriginalFiles) {
        Intent intent = new Intent(ACTION_CONFIRM_DELETE_ORIGINAL_FILES);
        intent.putExtra(EXTRA_DELETE_ORIGINAL_FILES, isDeleteOriginalFiles);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * For example "3 of 5 files were copied to the vault." then the question; a cancelled run
     * starts with the cancel notice.
     */
    public static String getDeleteOriginalFilesMessage(Context context, int totalMovedFiles, int totalFiles, boolean isMoveCancel) {
        StringBuilder message = new StringBuilder();
        if (isMoveCancel) {
            message.append(context.getString(R.string.msg_cancel_lock_files)).append("\n");
        }
        message.append(context.getString(R.string.msg_files_locked_count, totalMovedFiles, totalFiles))
                .append("\n")
                .append(context.getString(R.string.msg_confirm_delete_original_files));
        return message.toString();
    }

    /**
     * Adds the prompt over the screen. Keep and Delete each send their answer once and remove it.
     * If the window cannot be added the originals are kept, so the service is not left waiting.
     */
    public void show(int totalMovedFiles, int totalFiles, boolean isMoveCancel) {
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_original_files, null);
        ((TextView) view.findViewById(R.id.tv_dialog_message))
                .setText(getDeleteOriginalFilesMessage(context, totalMovedFiles, totalFiles, isMoveCancel));
        view.findViewById(R.id.btn_keep).setOnClickListener(v -> answer(false));
        view.findViewById(R.id.btn_delete).setOnClickListener(v -> answer(true));

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.5f;
        try {
            windowManager.addView(view, params);
            overlayView = view;
        } catch (Exception e) {
            Logger.error(e);
            onDeleteOriginalFilesResult(context, false);
        }
    }

    /**
     * Removes the prompt without answering.
     */
    public void dismiss() {
        if (overlayView != null) {
            try {
                windowManager.removeView(overlayView);
            } catch (Exception e) {
                Logger.error(e);
            }
            overlayView = null;
        }
    }

    private void answer(boolean isDeleteOriginalFiles) {
        if (overlayView == null) {
            return;
        }
        dismiss();
        onDeleteOriginalFilesResult(context, isDeleteOriginalFiles);
    }
}
