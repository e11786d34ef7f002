/*
 * Adapts a Kotlin one-argument function to error logging. invoke casts its argument to Throwable,
 * logs only its message at error level and returns Unit, so it can serve as the error callback of
 * the expired-file cleanup.
 */
package app.recyclebin2;

import utils.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ErrorLogger extends Lambda implements Function1 {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    ErrorLogger() {
        super(1);
    }

    public final void logError(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        Logger.e(throwable.getMessage());
    }

    @Override
    public Object invoke(Object o) {
        logError((Throwable) o);
        return Unit.INSTANCE;
    }
}
