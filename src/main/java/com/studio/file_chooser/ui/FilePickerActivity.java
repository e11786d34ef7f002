/*
 * Hosts a ChooserFragment that lets the user pick a folder, one file or several files, and returns
 * the choice to the caller as an activity result. Callers build the launch Intent with
 * createIntent and later turn the returned Intent into a list of paths with getResultPaths. The
 * three public return methods each write their path extra and the chooser mode, set RESULT_OK,
 * store true under the app_is_unlocked preference key, and finish. onCreate reads the mode and
 * permission flag before it creates the fragment, and a granted permission makes the fragment
 * refresh from storage.
 */
package com.studio.file_chooser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.LogUtils;

import app.chooser.ChooserFragment;

import com.storevn.applock.R;

import utils.PreferenceStore;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends BaseActivity {
    private int chooserMode = 0;
    private boolean checkPermission = false;
    private ChooserFragment chooserFragment;

    /**
     * Returns null when context is null, so callers must check before starting it. SINGLE_TOP
     * stops a second launch from stacking a new copy when this activity is already on top.
     */
    public static Intent createIntent(Context context, int chooserMode, boolean checkPermission) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra("EXTRA_CHOOSER_MODE", chooserMode);
        intent.putExtra("EXTRA_CHECK_PERMISSION", checkPermission);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Checks the folder extra, then the single-file extra, then the multi-file extra, and only the
     * first one found counts. A null Intent or a null multi-file list gives an empty list, never
     * null. Each path is logged with its index, so two files log as lines "0: a" and "1: b".
     */
    public static List<String> getResultPaths(Intent data) {
        List<String> paths = new ArrayList<>();

        if (data != null) {
            if (data.hasExtra("EXTRA_RESULT_FOLDER_PATH")) {
                paths.add(data.getStringExtra("EXTRA_RESULT_FOLDER_PATH"));
            } else if (data.hasExtra("EXTRA_RESULT_SINGLE_FILE_PATH")) {
                paths.add(data.getStringExtra("EXTRA_RESULT_SINGLE_FILE_PATH"));
            } else if (data.hasExtra("EXTRA_RESULT_MULTIPLE_FILE_PATH")) {
                ArrayList<String> selection = data.getStringArrayListExtra("EXTRA_RESULT_MULTIPLE_FILE_PATH");
                if (selection != null) {
                    paths.addAll(selection);
                }
            }
        }

        StringBuilder parsedPaths = new StringBuilder();
        int i = 0;
        for (String path : paths) {
            parsedPaths.append("\n").append(i).append(": ").append(path);
            i++;
        }

        LogUtils.d("Result FileChooserActivity:" + parsedPaths.toString());
        return paths;
    }

    /**
     * filePaths is copied into a new ArrayList because the extra needs an ArrayList.
     */
    public void returnMultipleFilesResult(List<String> filePaths) {
        Intent data = new Intent();
        data.putStringArrayListExtra("EXTRA_RESULT_MULTIPLE_FILE_PATH", new ArrayList<>(filePaths));
        data.putExtra("EXTRA_CHOOSER_MODE", chooserMode);
        setResult(Activity.RESULT_OK, data);
        PreferenceStore.put(this, "com.storevn.applock.app_is_unlocked", Boolean.TRUE);
        finish();
    }

    public void returnSingleFileResult(String filePath) {
        Intent data = new Intent();
        data.putExtra("EXTRA_RESULT_SINGLE_FILE_PATH", filePath);
        data.putExtra("EXTRA_CHOOSER_MODE", chooserMode);
        setResult(Activity.RESULT_OK, data);
        PreferenceStore.put(this, "com.storevn.applock.app_is_unlocked", Boolean.TRUE);
        finish();
    }

    /**
     * The folder extra is the one getResultPaths checks first.
     */
    public void returnFolderResult(String folderPath) {
        Intent data = new Intent();
        data.putExtra("EXTRA_RESULT_FOLDER_PATH", folderPath);
        data.putExtra("EXTRA_CHOOSER_MODE", chooserMode);
        setResult(Activity.RESULT_OK, data);
        PreferenceStore.put(this, "com.storevn.applock.app_is_unlocked", Boolean.TRUE);
        finish();
    }

    /**
     * Only when the fragment lets the press through does the activity report RESULT_CANCELED and
     * close.
     */
    @Override
    public void onBackPressed() {
        // The fragment consumes the back press while it can still navigate up
        if (chooserFragment != null && !chooserFragment.handleBack()) {
            return;
        }
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);

        // Both extras are read only when the mode extra is present; otherwise mode 0 and no
        // permission check apply, even if EXTRA_CHECK_PERMISSION was set.
        if (getIntent() != null && getIntent().hasExtra("EXTRA_CHOOSER_MODE")) {
            chooserMode = getIntent().getIntExtra("EXTRA_CHOOSER_MODE", 0);
            checkPermission = getIntent().getBooleanExtra("EXTRA_CHECK_PERMISSION", false);
        }

        // The fragment is built from chooserMode, so the mode must be read before this line.
        chooserFragment = ChooserFragment.newInstance(chooserMode);
        FragmentUtils.add(getSupportFragmentManager(), chooserFragment, R.id.chooser_container, false, false);

        // Mode 2 never requests the permission, whatever checkPermission says.
        if (chooserMode != 2 && checkPermission) {
            requestPermission();
        }
    }

    @Override
    protected void onPermissionGranted() {
        // Guards against a call that arrives before onCreate has created the fragment.
        if (chooserFragment != null) {
            chooserFragment.refreshFromStorage();
        }
    }
}
