package com.studio.vault.data.models;

/**
 * A media file picked on the device (or read back from a vault mapping): its name, full path and
 * whether it is a video.
 */
public class MediaObj {
    private String name;
    private String path;
    private boolean isVideo;

    public MediaObj(String name, String path, boolean isVideo) {
        this.name = name;
        this.path = path;
        this.isVideo = isVideo;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return isVideo;
    }
}
