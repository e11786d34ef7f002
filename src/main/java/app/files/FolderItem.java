/*
 * Describes one folder entry. It adds a parent folder name and path, a cover image key, an item
 * count and a deleted flag to FileSystemItem. The cover starts as the default folder cover key.
 * Identity rests only on original name, parent path and file name, so a change to the count, cover
 * or deleted flag leaves two items equal.
 */
package app.files;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.Objects;

public final class FolderItem extends FileSystemItem implements Serializable
{
    private String parentFolderName;
    private String parentFolderPath;
    private String coverImage;
    private int itemCount;
    private boolean deleted;

    public FolderItem() {
        super();
        // These three start non-null, and their setters pass each value through Intrinsics before
        // storing it.
        this.parentFolderName = "";
        this.parentFolderPath = "";
        this.coverImage = "drawable:cover_folder_default";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FolderItem)) {
            return false;
        } else {
            FolderItem item = (FolderItem)other;
            // For example, two folders with the same original name and parent path but different
            // file names are unequal, yet they hash alike, which the contract allows.
            return Intrinsics.areEqual(this.getOriginalName(), item.getOriginalName()) && Intrinsics.areEqual(this.getParentPath(), item.getParentPath()) && Intrinsics.areEqual(this.getFileName(), item.getFileName());
        }
    }

    @Override
    public int hashCode() {
        // Omits file name, which equals checks. Equal folders still always produce the same hash.
        return Objects.hash(this.getOriginalName(), this.getParentPath());
    }

    public final String getCoverImage() {
        return this.coverImage;
    }
    public final boolean isDeleted() {
        return this.deleted;
    }
    public final int getItemCount() {
        return this.itemCount;
    }
    public final String getParentFolderName() {
        return this.parentFolderName;
    }
    public final String getParentFolderPath() {
        return this.parentFolderPath;
    }

    public final void setCoverImage(String coverImage) {
        // Null is rejected with an exception before the field changes, so the non-null start value
        // cannot be replaced by null.
        Intrinsics.checkNotNullParameter(coverImage, "<set-?>");
        this.coverImage = coverImage;
    }

    public final void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public final void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }


    public final void setParentFolderName(String parentFolderName) {
        Intrinsics.checkNotNullParameter(parentFolderName, "<set-?>");
        this.parentFolderName = parentFolderName;
    }

    public final void setParentFolderPath(String parentFolderPath) {
        Intrinsics.checkNotNullParameter(parentFolderPath, "<set-?>");
        this.parentFolderPath = parentFolderPath;
    }

    @Override
    public String toString() {
        // Prints itemCount under the label numberItems.
        return "\nfileName: " + this.getFileName() + "\noriginalName: " + this.getOriginalName() + "\nparentFolderName: " + this.parentFolderName + "\nparentFolderPath: " + this.parentFolderPath + "\ncoverImage: " + this.coverImage + "\nnumberItems: " + this.itemCount + "\ndeleted: " + this.deleted;
    }
}
