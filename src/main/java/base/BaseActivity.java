/*
 * Two request paths end in the same two hooks. Below Android 11 the runtime dialog answers in
 * onRequestPermissionsResult. From Android 11 on, the settings screen comes back through
 * onActivityResult, which checks hasStoragePermission again rather than reading the result code.
 * Subclasses override onPermissionGranted and onPermissionDenied, which do nothing here. Each
 * callback acts only on its own request code and ignores any other request a subclass makes.
 */
package base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Activity base of the file chooser module. requestPermission asks for storage access (the runtime
 * read/write permissions below Android 11, all-files access from 11 on) and reports the outcome
 * through onPermissionGranted / onPermissionDenied.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The two codes keep the runtime dialog's answer apart from the return of the settings screen,
     * so each callback reacts only to the request it started.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1003;
    private static final int REQUEST_ALL_FILES_ACCESS = 1108;

    /**
     * Does nothing when access is already there; the screen loads with it on its own.
     */
    public void requestPermission() {
        if (hasStoragePermission()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            try {
                // The settings page for this package is tried first. If starting it throws, the
                // fallback opens the general all-files access list, where the user has to find the
                // app.
                startActivityForResult(intent, REQUEST_ALL_FILES_ACCESS);
            } catch (Exception e) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), REQUEST_ALL_FILES_ACCESS);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_STORAGE_PERMISSION);
        }
    }

    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 on, the runtime read and write grants are not checked; only
            // all-files access counts.
            return Environment.isExternalStorageManager();
        }
        // Both permissions must be granted, so holding read alone counts as no access.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    protected void onPermissionGranted() {
    }

    protected void onPermissionDenied() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // An empty results array counts as denied. Otherwise any single result that is not
            // granted denies the whole request.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                onPermissionGranted();
            } else {
                onPermissionDenied();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALL_FILES_ACCESS) {
            // The result code is ignored and access is checked again, so coming back from settings
            // without granting calls onPermissionDenied.
            if (hasStoragePermission()) {
                onPermissionGranted();
            } else {
                onPermissionDenied();
            }
        }
    }
}
