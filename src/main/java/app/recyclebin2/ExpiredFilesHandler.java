/*
 * Receives the expired recycle-bin records as a Kotlin one-argument function. When the list is not
 * empty, it logs the count and starts their deletion on the IO scheduler without waiting for the
 * result. The Context captured at construction is passed to the repository's delete, which needs
 * it to reach the recycle-bin database.
 */
package app.recyclebin2;

import android.content.Context;

import common.CollectionUtils;
import utils.Logger;

import com.studio.vault.data.models.RecycleBinFile;

import java.util.List;

import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ExpiredFilesHandler extends Lambda implements Function1 {
    final Context context;

    ExpiredFilesHandler(Context context) {
        super(1);
        this.context = context;
    }

    public final void processExpiredFiles(List<RecycleBinFile> expiredFiles) {
        Intrinsics.checkNotNullParameter(expiredFiles, "expiredFiles");
        if (!CollectionUtils.isEmpty(expiredFiles)) {
            StringBuilder sb = new StringBuilder();
            sb.append("expiredFiles: ").append(expiredFiles.size());
            Logger.d(sb.toString());
            RecycleBinRepository.INSTANCE.deleteFilesAsync(context, expiredFiles).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    public Object invoke(Object o) {
        processExpiredFiles((List) o);
        return Unit.INSTANCE;
    }
}
