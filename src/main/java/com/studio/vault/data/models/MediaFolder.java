package com.studio.vault.data.models;

import java.util.List;

/**
 * A device folder that holds media: its name, absolute path and the media found in it. The list
 * is the one passed in, so items can be added to it.
 */
public class MediaFolder {
    private String name;
    private String path;
    private List<MediaObj> mediaObjList;

    public MediaFolder(String name, String path, List<MediaObj> mediaObjList) {
        this.name = name;
        this.path = path;
        this.mediaObjList = mediaObjList;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<MediaObj> getMediaObjList() {
        return mediaObjList;
    }
}
