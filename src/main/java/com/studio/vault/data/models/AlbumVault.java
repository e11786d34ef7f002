package com.studio.vault.data.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A vault album: the vault folder (path) that holds media moved from one original folder, with
 * the original folder's name and path, the media type and the media rows of the folder.
 */
public class AlbumVault {
    private String name;
    private String path;
    private String originalPath;
    private int type;
    private final List<MediaVault> mediaVaultList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void addMediaVault(MediaVault mediaVault) {
        mediaVaultList.add(mediaVault);
    }

    /**
     * Never null; the list itself, not a copy.
     */
    public List<MediaVault> getMediaVaultList() {
        return mediaVaultList;
    }
}
