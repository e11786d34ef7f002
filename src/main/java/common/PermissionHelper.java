package common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.util2.PermissionUtils;

/**
 * Runtime requests for storage (request code 1003, all-files access 1108 from Android 11) and the
 * camera (1007). The results come back to the activity's onRequestPermissionsResult, which hands
 * them on to its fragments.
 */
public class PermissionHelper {

    /** Does nothing unless the context is an Activity. */
    public static void requestStoragePermission(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionUtils.requestAllFilesAccess(activity);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
        }
    }

    /**
     * Asked by the fragment itself, so the result (1003) comes back to the fragment's own
     * onRequestPermissionsResult. From Android 11 all-files access is asked as for an Activity.
     */
    public static void requestStoragePermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestStoragePermission(fragment.getActivity());
        } else {
            fragment.requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
        }
    }

    public static boolean hasCameraPermission(Context context) {
        return PermissionUtils.hasCameraPermission(context);
    }

    public static void requestCameraPermission(Activity activity) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1007);
        }
    }

    /** Asked by the fragment itself, so the result (1007) comes back to the fragment. */
    public static void requestCameraPermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1007);
    }

    public static boolean hasOverlayPermission(Context context) {
        return PermissionUtils.hasOverlayPermission(context);
    }
}
