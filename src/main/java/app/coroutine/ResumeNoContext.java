/*
 * Forwards a resumed value for a coroutine step that has no context of its own: a failed Result is
 * rethrown, and a success value goes back to the caller unchanged.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

/**
 * Continuation without its own context that rethrows a failed result and otherwise passes it on.
 */
public final class ResumeNoContext extends RestrictedContinuationImpl {
    /**
     * The completion is the caller's continuation, which this frame returns to once the step ends.
     */
    public ResumeNoContext(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result); // throw the failure wrapped in Result.Failure
        return result; // return the result
    }
}
