/*
 * Entity that greenDAO maps to the MEDIA_VAULT table. MediaVaultDao reads and writes it through
 * the full constructor and the setters, following the column order of its Properties. The location
 * fields are plain strings with no checks. createdTime and type are primitives, so their columns
 * can never hold null.
 */
package com.studio.vault.data.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A photo or video moved into the vault: where it lies now (path, folder) and where it came from
 * (original path, folder, name, extension). Type 1 is a video, 0 a photo. The vault path is
 * unique, so saving a file that is already listed replaces its row.
 */
@Entity
public class MediaVault {
    /**
     * Null until the row is inserted, when the DAO fills it with the row id. A null id is how the
     * DAO tells a new entity from a stored one.
     */
    @Id(autoincrement = true)
    private Long id;
    private String name;
    /**
     * Several rows may still share a null path, since SQLite's UNIQUE constraint lets NULL values
     * repeat.
     */
    @Unique
    private String path;
    private String folderName;
    private String folderPath;
    private String originalName;
    private String originalPath;
    private String originalFolderName;
    private String originalFolderPath;
    private String originalExtension;
    /**
     * An unset value stays 0, and that 0 is what the row will hold.
     */
    private long createdTime;
    /**
     * Any value other than 1, not only 0, reads as a photo in isVideo.
     */
    private int type;

    /**
     * The argument order matches column offsets 0 to 11, which MediaVaultDao.readEntity relies on
     * when it builds an entity from a cursor.
     */
    public MediaVault(Long id, String name, String path, String folderName, String folderPath,
                      String originalName, String originalPath, String originalFolderName,
                      String originalFolderPath, String originalExtension, long createdTime, int type) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.folderName = folderName;
        this.folderPath = folderPath;
        this.originalName = originalName;
        this.originalPath = originalPath;
        this.originalFolderName = originalFolderName;
        this.originalFolderPath = originalFolderPath;
        this.originalExtension = originalExtension;
        this.createdTime = createdTime;
        this.type = type;
    }

    /**
     * Used by greenDAO and for building an entity field by field. All strings start null, and
     * createdTime and type start at 0.
     */
    public MediaVault() {
    }

    public boolean isVideo() {
        return type == 1;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalFolderName() {
        return originalFolderName;
    }

    public void setOriginalFolderName(String originalFolderName) {
        this.originalFolderName = originalFolderName;
    }

    public String getOriginalFolderPath() {
        return originalFolderPath;
    }

    public void setOriginalFolderPath(String originalFolderPath) {
        this.originalFolderPath = originalFolderPath;
    }

    public String getOriginalExtension() {
        return originalExtension;
    }

    public void setOriginalExtension(String originalExtension) {
        this.originalExtension = originalExtension;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
