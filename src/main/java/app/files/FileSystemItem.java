/*
 * Plain serializable holder for the fields every file-system entry shares: full path, parent path,
 * current file name, original name, size and last-modified time. All accessors are final, so
 * subclasses such as FileItem and FolderItem only add fields and their own equality.
 */
package app.files;

import java.io.Serializable;

abstract public class FileSystemItem implements Serializable
{
    /**
     * None of these fields has a default. The strings stay null and the longs stay 0 until their
     * setters run.
     */
    private String path;
    private String parentPath;
    private String fileName;
    private String originalName;
    private long fileSize;
    private long lastModified;

    public final String getFileName() {
        return fileName;
    }

    public final long getFileSize() {
        return fileSize;
    }

    public final long getLastModified() {
        return lastModified;
    }

    public final String getOriginalName() {
        return originalName;
    }

    public final String getParentPath() {
        return parentPath;
    }

    public final String getPath() {
        return path;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public final void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public final void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public final void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
