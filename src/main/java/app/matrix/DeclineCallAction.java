/*
 * Sends a decline call event to the room held in sessionId through the captured MatrixClient. It
 * uses a freshly built call id and the current video flag from MatrixManager.incomingCallVideo.
 * invoke first builds a new instance through create, bound to the given completion and scope, and
 * then runs its body at once. The body never suspends and always ends with Unit, even when sending
 * fails.
 */
package app.matrix;

import app.crypto.MatrixClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeclineCallAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MatrixClient service;
    public final String sessionId;

    public DeclineCallAction(MatrixClient service, String sessionId, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.sessionId = sessionId;
    }

    /**
     * Copies the captured client and room into a fresh instance, so each launch has its own
     * completion and stored scope.
     */
    public Continuation create(Object obj, Continuation completion) {
        DeclineCallAction action = new DeclineCallAction(service, sessionId, completion);
        action.scope = obj;
        return action;
    }

    public Object invoke(Object scope, Object continuation) {
        // The lambda runs at once, with Unit as the resumed value.
        return ((DeclineCallAction) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        CoroutineScope scope = (CoroutineScope) this.scope;
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MatrixClient client = this.service;
        String room = this.sessionId;
        try {
            // The call id is "c" followed by the current milliseconds, so a reading of 12345 gives
            // "c12345". Two calls in the same millisecond get the same id.
            String callId = "c" + System.currentTimeMillis();
            // The flag is read at send time, not at capture time. A value that is not a Boolean
            // fails the cast inside the try.
            client.sendCallEvent(room, "decline", callId, (Boolean) MatrixManager.incomingCallVideo.getValue());
        } catch (Throwable e) {
            // Any exception from the send stops here, so the coroutine still completes with Unit.
            ResultKt.createFailure(e);
        }
        return Unit.INSTANCE;
    }
}
