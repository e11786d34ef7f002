/*
 * Orders RecycleBinFile records by lastModified, ascending. The repository sorts with it and then
 * reverses the list to show the newest first.
 */
package app.recyclebin2;

import com.studio.vault.data.models.RecycleBinFile;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LastModifiedComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((RecycleBinFile) a).getLastModified(), ((RecycleBinFile) b).getLastModified());
    }
}
