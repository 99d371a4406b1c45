/*
 * Static facade that forwards each coroutine builder call with its arguments untouched: async,
 * launch and withContext go to CoroutineBuilders, while both runBlocking forms go to BuildersKt.
 * It keeps no state, so each method returns exactly what its target returns.
 */
package coroutines;

import continuation.Continuation;
import continuation.CoroutineContext;
import functions.Function2;
import stdlib.Unit;

/**
 * Static entry points for the coroutine builders; each call is forwarded to its implementation.
 */
public final class CoroutineBuildersKt {
    public static final <T> Deferred<T> async(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2) {
        return CoroutineBuilders.async(coroutineScope, coroutineContext, coroutineStart, function2);
    }

    /**
     * The mask and marker reach CoroutineBuilders.async$default as given; which arguments fall
     * back to defaults is decided there.
     */
    public static Deferred async$default(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 function2, int mask, Object marker) {
        return CoroutineBuilders.async$default(coroutineScope, coroutineContext, coroutineStart, function2, mask, marker);
    }

    public static final Job launch(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> function2) {
        return CoroutineBuilders.launch(coroutineScope, coroutineContext, coroutineStart, function2);
    }

    /**
     * Same pass-through as async$default, returning the Job built by
     * CoroutineBuilders.launch$default.
     */
    public static Job launch$default(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 function2, int mask, Object marker) {
        return CoroutineBuilders.launch$default(coroutineScope, coroutineContext, coroutineStart, function2, mask, marker);
    }

    public static final <T> T runBlocking(CoroutineContext coroutineContext, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2) {
        return BuildersKt.runBlocking(coroutineContext, function2);
    }

    /**
     * Raw counterpart of runBlocking that hands mask and marker to BuildersKt.runBlocking$default;
     * its result comes back as an untyped Object.
     */
    public static Object runBlocking$default(CoroutineContext coroutineContext, Function2 function2, int mask, Object marker) {
        return BuildersKt.runBlocking$default(coroutineContext, function2, mask, marker);
    }

    /**
     * Takes the caller's continuation and returns Object rather than T, handing back whatever
     * CoroutineBuilders.withContext returns.
     */
    public static final <T> Object withContext(CoroutineContext coroutineContext, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2, Continuation<? super T> continuation) {
        return CoroutineBuilders.withContext(coroutineContext, function2, continuation);
    }
}
