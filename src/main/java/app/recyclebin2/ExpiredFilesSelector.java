/*
 * Picks the recycle-bin records whose backing files are at least 60 days old and serves as the map
 * step of the expired-file cleanup. Age is measured from each file's on-disk modification time,
 * not from the record's lastModified field. invoke adapts the call to a Kotlin one-argument
 * function.
 */
package app.recyclebin2;

import com.studio.vault.data.models.RecycleBinFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ExpiredFilesSelector extends Lambda implements Function1 {
    public static final ExpiredFilesSelector INSTANCE = new ExpiredFilesSelector();

    ExpiredFilesSelector() {
        super(1);
    }

    public final List<RecycleBinFile> filterExpired(List<RecycleBinFile> recycleBinFiles) {
        Intrinsics.checkNotNullParameter(recycleBinFiles, "recycleBinFiles");
        List<RecycleBinFile> expiredFiles = new ArrayList();
        for (RecycleBinFile recycleBinFile : recycleBinFiles) {
            String path = recycleBinFile.getPath();
            // A record with a null path throws here, which aborts the whole filter rather than
            // skipping that record.
            Intrinsics.checkNotNull(path);
            File f = new File(path);
            // A file counts as expired once its age reaches 60 days
            boolean expired = System.currentTimeMillis() - f.lastModified() >= 60L * 24 * 60 * 60 * 1000;
            if (expired) {
                expiredFiles.add(recycleBinFile);
            }
        }
        return expiredFiles;
    }

    @Override
    public Object invoke(Object o) {
        return filterExpired((List) o);
    }
}
