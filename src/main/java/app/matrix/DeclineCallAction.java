/*
 * Sends a decline call event to the room held in roomId through the captured MatrixClient. It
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
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class DeclineCallAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MatrixClient service;
    public final String roomId;

    public DeclineCallAction(MatrixClient service, String roomId, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.roomId = roomId;
    }

    /**
     * Copies the captured client and room into a fresh instance, so each launch has its own
     * completion and stored scope.
     */
    public Continuation create(Object obj, Continuation completion) {
        DeclineCallAction action = new DeclineCallAction(service, roomId, completion);
        action.scope = obj;
        return action;
    }

    public Object invoke(Object scope, Object continuation) {
        // The lambda runs at once, with Unit as the resumed value.
        return ((DeclineCallAction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // The call id is "c" followed by the current milliseconds, so a reading of 12345 gives
            // "c12345". Two calls in the same millisecond get the same id.
            String callId = "c" + System.currentTimeMillis();
            // The flag is read at send time, not at capture time.
            service.sendCallEvent(roomId, "decline", callId, MatrixManager.incomingCallVideo.getValue());
        } catch (Throwable e) {
            // Any exception from the send stops here, so the coroutine still completes with Unit.
            ResultKt.createFailure(e);
        }
        return Unit.INSTANCE;
    }
}
