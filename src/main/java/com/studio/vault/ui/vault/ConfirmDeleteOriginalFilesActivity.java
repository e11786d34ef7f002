/*
 * Asks in a blocking dialog whether to delete original files, with a message built from the
 * moved-file count, total count and cancel flag. The answer goes to
 * VaultUtils.onDeleteOriginalFilesResult: true only from the Delete button, false from Keep, a
 * failed launch, a missing intent, a dialog error, destruction without an answer, or a minute
 * spent in the background. actionTaken records that a result was sent, so onDestroy and the
 * timeout do not send another.
 */
package com.studio.vault.ui.vault;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.storevn.applock.R;

import utils.Logger;
import app.vault.VaultUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ConfirmDeleteOriginalFilesActivity extends AppCompatActivity {

    /**
     * Bound to the main looper; holds only the one-minute timeout, which onResume and onDestroy
     * clear.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean actionTaken = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen; if starting throws,
     * false is reported so the caller still gets an answer.
     */
    public static void start(Context context, int totalMovedFiles, int totalFiles, boolean isMoveCancel) {
        try {
            Intent i = new Intent(context, ConfirmDeleteOriginalFilesActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(EXTRA_TOTAL_MOVED_FILES, totalMovedFiles);
            i.putExtra(EXTRA_TOTAL_FILES, totalFiles);
            i.putExtra(EXTRA_IS_CANCEL, isMoveCancel);
            context.startActivity(i);

        } catch (Exception ex) {
            Logger.error(ex);
            VaultUtils.onDeleteOriginalFilesResult(context, false);
        }
    }

    @Override
    public void onBackPressed() {
        // disable back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Missing extras default to 0 files and not cancelled.
            int totalMovedFiles = getIntent().getIntExtra(EXTRA_TOTAL_MOVED_FILES, 0);
            int totalFiles = getIntent().getIntExtra(EXTRA_TOTAL_FILES, 0);
            boolean isMoveCancel = getIntent().getBooleanExtra(EXTRA_IS_CANCEL, false);
            showDialog(totalMovedFiles, totalFiles, isMoveCancel);

        } else {
            dismissAndFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        // Leaving without answering counts as Keep. A rotation recreates the screen, which asks
        // again, so it reports nothing.
        if (!actionTaken && !isChangingConfigurations()) {
            dismissAndFinish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the timeout started in onStop, so only a continuous minute in the background
        // triggers Keep.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keep the originals if the user leaves the dialog unanswered for a minute
        handler.postDelayed(this::dismissIfUnhandled, 60 * 1000);
    }

    private void dismissIfUnhandled() {
        if (!actionTaken) {
            dismissAndFinish();
        }
    }

    /**
     * Marks the result as sent before reporting false; finishAndRemoveTask closes the screen
     * together with its task.
     */
    private void dismissAndFinish() {
        actionTaken = true;
        VaultUtils.onDeleteOriginalFilesResult(ConfirmDeleteOriginalFilesActivity.this, false);
        finishAndRemoveTask();
    }

    public static final String EXTRA_TOTAL_MOVED_FILES = "EXTRA_TOTAL_MOVED_FILES";
    public static final String EXTRA_TOTAL_FILES = "EXTRA_TOTAL_FILES";
    public static final String EXTRA_IS_CANCEL = "EXTRA_IS_CANCEL";

    public void showDialog(int totalMovedFiles, int totalFiles, boolean isMoveCancel) {
        try {
            // Not cancelable and no auto-dismiss: back or an outside touch cannot close the
            // dialog, and a button press leaves it open until the activity finishes.
            new MaterialDialog.Builder(this)
                    .title(R.string.lbl_delete_original_files)
                    .content(VaultUtils.getDeleteOriginalFilesMessage(this, totalMovedFiles, totalFiles, isMoveCancel))
                    .cancelable(false)
                    .autoDismiss(false)
                    .negativeText(R.string.action_keep)
                    .onNegative(this::onKeepClicked)
                    .positiveText(R.string.action_delete)
                    .onPositive(this::onDeleteClicked)
                    .show();

        } catch (Exception ex) {
            // A failure to build or show the dialog is treated as Keep and also recorded in
            // Crashlytics.
            Logger.error(ex);
            dismissAndFinish();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void onKeepClicked(MaterialDialog dialog, DialogAction which) {
        actionTaken = true;
        dismissAndFinish();
    }

    /**
     * The only path that reports true.
     */
    private void onDeleteClicked(MaterialDialog dialog, DialogAction which) {
        actionTaken = true;
        VaultUtils.onDeleteOriginalFilesResult(ConfirmDeleteOriginalFilesActivity.this, true);
        finishAndRemoveTask();
    }
}
