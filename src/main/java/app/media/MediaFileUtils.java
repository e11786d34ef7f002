package app.media;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.VolumeItem;
import storage.PathRule;
import storage.StorageUtils;

/**
 * Finds the removable storage volumes (SD cards) of the device.
 */
public final class MediaFileUtils {

    private MediaFileUtils() {
    }

    /**
     * Root directories of the secondary (removable) volumes, e.g. /storage/1A2B-3C4D. The primary
     * volume is not included; the list is empty when there is no SD card.
     */
    public static List<File> getSDCard(Context context) {
        List<File> roots = new ArrayList<>();
        for (PathRule rule : StorageUtils.getSdCardDirs(context)) {
            roots.add(new File(rule.path));
        }
        return roots;
    }

    /**
     * One item per SD card, with its total size as text. A volume that cannot be read yet is marked
     * as needing the storage permission. The returned list may be changed by the caller.
     */
    public static List<VolumeItem> getStorageVolumes(Context context) {
        List<VolumeItem> volumes = new ArrayList<>();
        for (File root : getSDCard(context)) {
            VolumeItem item = new VolumeItem();
            item.path = root.getPath();
            item.totalSize = StorageUtils.formatSize(root.getTotalSpace());
            item.needsPermission = !root.canRead();
            volumes.add(item);
        }
        return volumes;
    }
}
