/*
 * A Completable observer for fire-and-forget work: errors are logged and completion is ignored.
 * The Disposable is not kept, so the work cannot be cancelled through it.
 */
package app.util2;

import utils.Logger;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

public class LoggingObserver implements CompletableObserver {

    @Override
    public void onError(Throwable e) {
        Logger.error(e);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSubscribe(Disposable d) {

    }

}
