/*
 * Supplies the preview pager with one image fragment per entry of a list that may hold MediaVault
 * or FileItem objects. Each page is built from its index and a path: a MediaVault gives its own
 * path, a FileItem its parent path, and any other object an empty string.
 */
package com.studio.vault.ui.preview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.files.FileItem;
import app.mediapreview.ImagePreviewFragment;

import com.studio.vault.data.models.MediaVault;

import java.util.List;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Object> files;

    MediaPagerAdapter(FragmentManager fm, int behavior, List<Object> files) {
        super(fm, behavior);
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Fragment getItem(int position) {
        Object mediaCaptureEntity = files.get(position);

        String path = "";

        if (mediaCaptureEntity instanceof MediaVault) {
            path = ((MediaVault) mediaCaptureEntity).getPath();
        } else if (mediaCaptureEntity instanceof FileItem) {
            path = ((FileItem) mediaCaptureEntity).getParentPath();
        }

        return ImagePreviewFragment.newInstance(position, path);
    }

    public Object getFileAt(int position) {
        // Positions at or past the end give null, which buildTitle treats as no item.
        if (position < files.size()) {
            return files.get(position);
        }

        return null;
    }
}
