/*
 * Lists audio, image and video files from the external MediaStore collections, newest modification
 * first, as MediaObj entries holding file name, absolute path and a video flag. Each query reads
 * only the DATA column. A path is kept only when the file still exists, is not hidden and its
 * parent folder is not rejected by StorageUtils.isExcludedFolder. Any exception makes a method
 * return an empty list instead of failing.
 */
package app.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.studio.vault.data.models.MediaObj;

import storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * getColumnIndex goes straight into getString; the column asked for is always the single one in
 * the projection.
 */
@SuppressLint("Range")
public class MediaLoader {

    /**
     * DATA holds the absolute path, and rows whose file no longer exists on disk are skipped by
     * the exists() check.
     */
    public static List<MediaObj> getAudioFiles(Context context) {
        try {
            List<MediaObj> list = new ArrayList<>();

            String[] mediaColumns = {MediaStore.Audio.Media.DATA};
            Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor imageCursor;
            imageCursor = context.getContentResolver().query(mediaUri, mediaColumns, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
            // A null cursor or an empty result skips the loop and returns an empty list.
            if (imageCursor != null && imageCursor.moveToFirst()) {
                // Both lists are created once per query and passed to every isExcludedFolder call,
                // so whatever it records in them carries across the rows of this query.
                ArrayList<String> mfolderToScan = new ArrayList<>();
                ArrayList<String> mfolderToExclude = new ArrayList<>();
                do {
                    String absPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    File file = new File(absPath);
                    if (file.exists() && !file.isHidden()) {
                        if (!StorageUtils.isExcludedFolder(file.getParentFile(), mfolderToScan, mfolderToExclude)) {
                            // Audio entries get false for the video flag, the same as images.
                            list.add(new MediaObj(file.getName(), absPath, false));
                        }
                    }
                } while (imageCursor.moveToNext());
                imageCursor.close();
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    /**
     * Works the same way as getAudioFiles, against the Images collection.
     */
    public static List<MediaObj> getImageFiles(Context context) {
        try {
            List<MediaObj> list = new ArrayList<>();
            String[] mediaColumns = {MediaStore.Images.Media.DATA};
            Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor imageCursor;
            imageCursor = context.getContentResolver().query(mediaUri, mediaColumns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (imageCursor != null && imageCursor.moveToFirst()) {
                ArrayList<String> mfolderToScan = new ArrayList<>();
                ArrayList<String> mfolderToExclude = new ArrayList<>();
                do {
                    String absPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(absPath);
                    if (file.exists() && !file.isHidden()) {
                        if (!StorageUtils.isExcludedFolder(file.getParentFile(), mfolderToScan, mfolderToExclude)) {
                            list.add(new MediaObj(file.getName(), absPath, false));
                        }
                    }
                } while (imageCursor.moveToNext());
                imageCursor.close();
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    /**
     * Only here are entries built with the video flag set, and MappingMigrator maps that flag to
     * type 1.
     */
    public static List<MediaObj> getVideoFiles(Context context) {
        try {
            List<MediaObj> list = new ArrayList<>();
            String[] mediaColumns = {MediaStore.Video.Media.DATA};
            Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor videoCursor = context.getContentResolver().query(mediaUri, mediaColumns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (videoCursor != null && videoCursor.moveToFirst()) {

                ArrayList<String> mfolderToScan = new ArrayList<>();
                ArrayList<String> mfolderToExclude = new ArrayList<>();

                do {
                    String absPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File file = new File(absPath);
                    if (file.exists() && !file.isHidden()) {
                        if (!StorageUtils.isExcludedFolder(file.getParentFile(), mfolderToScan, mfolderToExclude)) {
                            list.add(new MediaObj(file.getName(), absPath, true));
                        }
                    }
                } while (videoCursor.moveToNext());
                videoCursor.close();
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

}
