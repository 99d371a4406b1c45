/*
 * Static wrappers that pass their arguments unchanged to the flow operator classes (FlowErrors,
 * FlowFilters, FlowEmit, FlowContext, FlowTerminal, FlowBuilders) and return whatever those
 * return. Methods that take a Continuation hand it straight through, so the meaning of their
 * Object results is set entirely by the delegate.
 */
package app.flow;

import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import functions.Function3;

/**
 * Static entry points that forward to the flow operator implementations.
 */
public final class FlowUtilsKt {
    /**
     * The action receives the downstream collector and the thrown Throwable, so it can emit
     * replacement values into that collector.
     */
    public static final <T> Flow<T> catchErrors(Flow<? extends T> flow,
            Function3<? super FlowCollector<? super T>, ? super Throwable, ? super Continuation<? super Unit>, ? extends Object> action) {
        return FlowErrors.catchErrors(flow, action);
    }

    /**
     * The continuation is typed on Throwable, not on an emitted value, so the awaited result
     * concerns a caught error.
     */
    public static final <T> Object catchInto(Flow<? extends T> flow, FlowCollector<? super T> collector,
            Continuation<? super Throwable> continuation) {
        return FlowErrors.catchInto(flow, collector, continuation);
    }

    public static final <T> Flow<T> filter(Flow<? extends T> flow,
            Function2<? super T, ? super Continuation<? super Boolean>, ? extends Object> predicate) {
        return FlowFilters.filter(flow, predicate);
    }

    public static final <T> Object emitAll(FlowCollector<? super T> collector, Flow<? extends T> flow,
            Continuation<? super Unit> continuation) {
        return FlowEmit.emitAll(collector, flow, continuation);
    }

    /**
     * With no return value, the delegate can only signal through a thrown exception or a side
     * effect.
     */
    public static final void ensureActive(FlowCollector<?> collector) {
        FlowContext.ensureActive(collector);
    }

    public static final <T> Object first(Flow<? extends T> flow, Continuation<? super T> continuation) {
        return FlowTerminal.first(flow, continuation);
    }

    public static final <T> Flow<T> flow(
            Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return FlowBuilders.flow(block);
    }
}
