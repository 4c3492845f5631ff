/*
 * Forwards a resumed value for a coroutine step that carries its own context: a failed Result is
 * rethrown, and a success value goes back to the caller unchanged.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation with an explicit context that rethrows a failed result and otherwise passes it on.
 */
public final class ResumeWithContext extends ContinuationImpl {
    /**
     * The context is passed explicitly instead of being taken from completion, so this frame may
     * run under a context that differs from the caller's.
     */
    public ResumeWithContext(Continuation completion, CoroutineContext coroutineContext) {
        super(completion, coroutineContext);
    }

    public final Object invokeSuspend(Object result) {
        // A failed Result leaves this method here as an exception, so only success values reach
        // the return.
        ResultKt.throwOnFailure(result);
        return result;
    }
}
