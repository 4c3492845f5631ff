/*
 * Sends a typing notification set to false for the room in roomId, through the captured
 * MatrixClient. create copies the client and room into a fresh instance bound to a new completion
 * and scope, and invoke runs it straight away. The body has no suspension point, catches any
 * failure of the send, and completes with Unit.
 */
package app.matrix;

import app.crypto.MatrixClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class StopTypingAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MatrixClient service;
    public final String roomId;

    public StopTypingAction(MatrixClient service, String roomId, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.roomId = roomId;
    }

    public Continuation create(Object obj, Continuation completion) {
        // Each start gets its own copy, so the stored scope and completion are never shared.
        StopTypingAction action = new StopTypingAction(service, roomId, completion);
        action.scope = obj;
        return action;
    }

    public Object invoke(Object scope, Object continuation) {
        // The copy runs immediately, with Unit passed as its resumed value.
        return ((StopTypingAction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // The flag is always false here, so this action only ever clears typing and never sets
            // it.
            service.sendTypingNotification(roomId, false);
        } catch (Throwable e) {
            // A failed notification is caught and ignored, and the coroutine still returns Unit.
            ResultKt.createFailure(e);
        }
        return Unit.INSTANCE;
    }
}
