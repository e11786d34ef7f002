package app.util2;

import app.common.Logger;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Logs errors through Logger, ignores completion and drops the Disposable.
 */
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
