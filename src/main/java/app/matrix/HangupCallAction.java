/*
 * Sends a hangup call event to the room in roomId through the captured MatrixClient. It tags
 * the event with a time-based call id and the video flag held in MatrixManager.incomingCallVideo.
 * create makes a fresh copy bound to a new completion and scope, and invoke then runs that copy's
 * body straight away. The body has no suspension point and finishes with Unit whether or not the
 * send succeeds.
 */
package app.matrix;

import app.crypto.MatrixClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class HangupCallAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MatrixClient service;
    public final String roomId;

    public HangupCallAction(MatrixClient service, String roomId, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.roomId = roomId;
    }

    /**
     * Each start gets its own instance, with the client and room carried over from this one.
     */
    public Continuation create(Object obj, Continuation completion) {
        HangupCallAction action = new HangupCallAction(service, roomId, completion);
        action.scope = obj;
        return action;
    }

    public Object invoke(Object scope, Object continuation) {
        // Runs the new instance at once, passing Unit as the initial resumed value.
        return ((HangupCallAction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // The id is the prefix "c" plus the current milliseconds, for example "c500" at 500
            // ms. Ids repeat within one millisecond.
            String callId = "c" + System.currentTimeMillis();
            // incomingCallVideo is read when the event is sent.
            service.sendCallEvent(roomId, "hangup", callId, MatrixManager.incomingCallVideo.getValue());
        } catch (Throwable e) {
            // A throwing send is caught here, so a hangup failure never escapes this coroutine.
            ResultKt.createFailure(e);
        }
        return Unit.INSTANCE;
    }
}
