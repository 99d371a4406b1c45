/*
 * Static facade whose methods each pass their Job or CoroutineContext, and any exception, straight
 * to the method of the same name in JobImplKt; it holds no state and adds no checks.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import continuation.CoroutineContext;

/**
 * Static entry points for job helpers; each call is forwarded to its implementation.
 */
public final class JobKt {
    public static final DisposableHandle disposeOnCompletion(Job job) {
        return JobImplKt.disposeOnCompletion(job);
    }

    /**
     * The mask and marker reach JobImplKt.disposeOnCompletion$default unchanged.
     */
    public static DisposableHandle disposeOnCompletion$default(Job job, int mask, Object marker) {
        return JobImplKt.disposeOnCompletion$default(job, mask, marker);
    }

    public static final void cancelJob(CoroutineContext coroutineContext, CancellationException cancellationException) {
        JobImplKt.cancelJob(coroutineContext, cancellationException);
    }

    public static final void ensureActive(CoroutineContext coroutineContext) {
        JobImplKt.ensureActive(coroutineContext);
    }

    public static final void cancelChildren(Job job) {
        JobImplKt.cancelChildren(job);
    }
}
