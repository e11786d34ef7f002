/*
 * Takes a front-camera photo in the background and stores it as a JPEG in a hidden folder under
 * external storage, then flags that a new intruder photo exists. capture checks storage and camera
 * permission and a two-second throttle kept in static lastCaptureTime, shows the preview surface
 * and runs takePicture on the io scheduler. The camera's JPEG callback, onPictureTaken, hides the
 * surface, releases the camera and passes the bytes to savePictureAsync, which runs savePicture on
 * io to rotate the image by its EXIF orientation and compress it. getIntruderPhotoPaths lists the
 * readable files in that same folder.
 */
package app.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import utils.Logger;
import app.util2.PermissionUtils;

import prefs.AppPrefs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util2.LoggingObserver;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.schedulers.Schedulers;
import storage.StorageUtils;

public class IntruderCapture {
    /**
     * Time of the last accepted capture; static, so the throttle applies across all callers in the
     * process.
     */
    private static long lastCaptureTime = 0L;
    private static final String vaultDirectory = Environment.getExternalStorageDirectory() + "/.PrivateGalleryVault/";

    @SuppressLint("CheckResult")
    public static void capture(Context context, Camera camera, SurfaceView surfaceView) {
        // If either permission is missing the method returns before the throttle, so
        // lastCaptureTime is not updated.
        if (!StorageUtils.hasStoragePermission(context) || !PermissionUtils.hasCameraPermission(context)) return;
        Logger.log("capture");
        long currentTime = System.currentTimeMillis();
        // At most one capture every two seconds
        if (currentTime - lastCaptureTime > 2000) {
            // Stamped before the asynchronous work starts, so a call at 1500 ms after an accepted
            // one is dropped even if that capture fails, while one at 2001 ms goes through.
            lastCaptureTime = currentTime;
            if (surfaceView != null) {
                // Camera preview needs a visible surface to draw to; onPictureTaken sets it back
                // to INVISIBLE.
                surfaceView.setVisibility(View.VISIBLE);
            }
            // The completable finishes once takePicture returns, which is before the photo arrives
            // and is saved.
            Completable.create((emitter) -> {
                captureTask(context, camera, surfaceView, emitter);
            }).subscribeOn(Schedulers.io()).subscribe(new LoggingObserver());
        }
    }

    /**
     * Any exception from Camera.open is caught and null is returned, and takePicture then does
     * nothing.
     */
    private static Camera openCamera() {
        Camera camera = null;
        try {
            int frontCamId = findFrontCameraId();
            camera = Camera.open(frontCamId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return camera;
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     */
    private static int findFrontCameraId() {
        int result = -1;
        int num_cam = Camera.getNumberOfCameras();
        for (int i = 0; i < num_cam; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = i;
                break;
            }
        }
        return result;
    }

    private static File getIntruderFolder(final Context context) {
        // Returns null without a context or without storage permission.
        if (context == null || !StorageUtils.hasStoragePermission(context)) return null;
        File intruderFolder = new File(vaultDirectory, ".aW50cnVkZXI=");
        if (!intruderFolder.exists()) {
            // Created on first use so both listing and saving find a directory.
            intruderFolder.mkdirs();
        }
        Logger.log("intruderFolder: " + intruderFolder.getAbsolutePath());
        return intruderFolder;
    }

    public static List<String> getIntruderPhotoPaths(final Context context) {
        try {
            if (context != null) {
                // A null folder throws here and the catch returns an empty list; listFiles itself
                // may return null, which the check below turns into an empty list.
                File[] files = getIntruderFolder(context).listFiles(File::canRead);
                List<String> allPhotos = new ArrayList<>();
                if (files != null) {
                    for (File file : files) {
                        allPhotos.add(file.getPath());
                    }
                }
                return allPhotos;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    /**
     * takePicture only starts the capture, so onComplete marks that start, not a saved photo.
     */
    private static void captureTask(final Context context, final Camera myCamera, SurfaceView surfaceView, CompletableEmitter emitter) throws Exception {
        takePicture(context, myCamera, surfaceView);
        emitter.onComplete();
    }

    private static void savePicture(final Context context, byte[] bytes, CompletableEmitter emitter) throws Exception {
        try {
            File intruderFolder = getIntruderFolder(context);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String dateString = sdf.format(new Date());
            // The name is "Intruder_" followed by the date and time to the second, with no file
            // extension.
            String filename = "Intruder_" + dateString;
            String file = intruderFolder.getPath() + File.separator + filename;
            File jpegPicture = new File(file);
            try {
                FileOutputStream fos = new FileOutputStream(jpegPicture);
                Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // The orientation is read from the camera's JPEG bytes; the output file is still
                // empty here.
                ExifInterface exif = new ExifInterface(new ByteArrayInputStream(bytes));
                Log.d("EXIF value", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
                // Orientation 6 calls rotateBitmap with 90, 8 with 270, 3 with 180 and "0" with
                // 90; any other value leaves the bitmap unrotated.
                if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
                    image = rotateBitmap(image, 90);
                } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
                    image = rotateBitmap(image, 270);
                } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
                    image = rotateBitmap(image, 180);
                } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("0")) {
                    image = rotateBitmap(image, 90);
                }
                // Quality 100; a false result is only logged.
                boolean result = image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                Logger.log("savePicture: " + result);
            } catch (Exception e) {
                Logger.logError(e);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        // Completes even after a caught error, so the observer never receives an error from this
        // path.
        emitter.onComplete();
    }

    /**
     * Runs in the camera's JPEG callback and releases that camera whether the caller passed it in
     * or takePicture opened it; the new-intruder flag is set once the save is scheduled, before it
     * finishes.
     */
    private static void onPictureTaken(final SurfaceView surfaceView, final Context context, byte[] data, Camera camera) {
        surfaceView.setVisibility(View.INVISIBLE);
        camera.release();
        savePictureAsync(context, data);
        AppPrefs.setHasNewIntruder(context, true);
    }

    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix mtx = new Matrix();
        // The matrix turns by 360 minus the angle, so an angle of 90 becomes setRotate(270).
        int rotation = 360 - angle;
        mtx.setRotate(rotation);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, mtx, true);
        return bitmap;
    }

    @SuppressLint("SimpleDateFormat")
    public static void savePictureAsync(final Context context, final byte[] data) {
        Completable.create((emitter) -> {
            savePicture(context, data, emitter);
        }).subscribeOn(Schedulers.io()).subscribe(new LoggingObserver());
    }

    private static void takePicture(Context context, Camera myCamera, SurfaceView surfaceView) {
        Logger.log("takePicture");
        // Records whether this method opened the camera, so a failure releases only a camera it
        // opened; on success the release happens in onPictureTaken.
        boolean openedHere = myCamera == null;
        if (myCamera == null) {
            myCamera = openCamera();
        }
        if (myCamera != null) {
            try {
                SurfaceHolder holder = surfaceView.getHolder();
                myCamera.setPreviewDisplay(holder);
                myCamera.startPreview();
                // Shutter and raw callbacks are null; only the JPEG callback is used.
                myCamera.takePicture(null, null, (data, camera) -> {
                    onPictureTaken(surfaceView, context, data, camera);
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                if (openedHere) {
                    myCamera.release();
                }
            }
        }
    }
}
