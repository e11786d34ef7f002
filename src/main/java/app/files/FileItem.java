/*
 * Describes one file entry. On top of FileSystemItem's shared name and path fields it adds an
 * original path, a type code that starts at 4, and a date added. Equality and hashing use only
 * some of the fields, so lookups in sets and lists match on those.
 */
package app.files;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.Objects;

public final class FileItem extends FileSystemItem implements Serializable
{
    private String originalPath;
    private int type;
    private long dateAdded;

    public FileItem() {
        super();
        this.type = 4;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FileItem)) {
            return false;
        } else {
            FileItem item = (FileItem) other;
            // Compares type, dateAdded, file name, parent path, original name and original path.
            // It ignores path, size and lastModified.
            return this.type == item.type && this.dateAdded == item.dateAdded && Intrinsics.areEqual(this.getFileName(), item.getFileName()) && Intrinsics.areEqual(this.getParentPath(), item.getParentPath()) && Intrinsics.areEqual(this.getOriginalName(), item.getOriginalName()) && Intrinsics.areEqual(this.originalPath, item.originalPath);
        }
    }

    @Override
    public int hashCode() {
        // Leaves out type, which equals does compare. Items that differ only in type therefore
        // hash alike, while equal items still always share a hash.
        return Objects.hash(this.getFileName(), this.getParentPath(), this.getOriginalName(), this.originalPath, this.dateAdded);
    }

    public final String getOriginalPath() {
        return this.originalPath;
    }

    public final int getType() {
        return this.type;
    }

    public final void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public final void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "fileName: " + this.getFileName() + "\noriginalName: " + this.getOriginalName() + "\noriginalPath: " + this.originalPath + "\ntype: " + this.type + "\n";
    }
}
