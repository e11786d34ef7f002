package com.studio.vault.data.models;

import java.util.Objects;

/**
 * A file in the recycle bin: its row id, display name, path in the bin, the vault path it is
 * restored to, the vault folder label and the original path before it was hidden. lastModified is
 * the bin file's time on disk, read when the bin is listed.
 */
public class RecycleBinFile {
    private String _id;
    private String name;
    private String path;
    private String vaultPath;
    private String vaultFolderName;
    private String originalPath;
    private long lastModified;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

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

    public String getVaultPath() {
        return vaultPath;
    }

    public void setVaultPath(String vaultPath) {
        this.vaultPath = vaultPath;
    }

    public String getVaultFolderName() {
        return vaultFolderName;
    }

    public void setVaultFolderName(String vaultFolderName) {
        this.vaultFolderName = vaultFolderName;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Equal when every stored column matches; the disk time is left out.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecycleBinFile)) {
            return false;
        }
        RecycleBinFile file = (RecycleBinFile) other;
        return Objects.equals(_id, file._id) && Objects.equals(name, file.name)
                && Objects.equals(path, file.path) && Objects.equals(vaultPath, file.vaultPath)
                && Objects.equals(vaultFolderName, file.vaultFolderName)
                && Objects.equals(originalPath, file.originalPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_id, name, path, vaultPath, vaultFolderName, originalPath);
    }
}
