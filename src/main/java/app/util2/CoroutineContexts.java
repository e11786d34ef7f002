/*
 * Provides two shared coroutine contexts, the Default and IO dispatchers, each combined with the
 * same exception handler. That handler only logs, so uncaught exceptions in coroutines started
 * with either context are written to Logger instead of going to the default handling.
 */
package app.util2;

import org.jetbrains.annotations.NotNull;

import utils.Logger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.Dispatchers;

public final class CoroutineContexts {

    /**
     * A single handler instance, registered under CoroutineExceptionHandler.Key so the coroutine
     * runtime finds it in the combined contexts.
     */
    private static final CoroutineExceptionHandler exceptionHandler = new LoggingExceptionHandler(CoroutineExceptionHandler.Key);
    private static final CoroutineContext defaultContext = Dispatchers.getDefault().plus(exceptionHandler);
    private static final CoroutineContext ioContext = Dispatchers.getIO().plus(exceptionHandler);
    public static final CoroutineContexts INSTANCE;

    public final CoroutineContext getDefaultContext() {
        return defaultContext;
    }

    public final CoroutineContext getIoContext() {
        return ioContext;
    }

    private CoroutineContexts() {

    }

    static {
        INSTANCE = new CoroutineContexts();
    }

    private static final class LoggingExceptionHandler extends AbstractCoroutineContextElement
            implements CoroutineExceptionHandler {

        LoggingExceptionHandler(CoroutineContext.Key<?> key) {
            super(key);
        }

        @Override
        public void handleException(@NotNull CoroutineContext coroutineContext, @NotNull Throwable throwable) {
            // Logs only the throwable's string form: no stack trace is included and nothing is
            // rethrown.
            Logger.error("coroutineExceptionHandler: " + throwable);
        }
    }
}
