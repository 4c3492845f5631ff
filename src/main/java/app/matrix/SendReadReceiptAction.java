/*
 * Sends a read receipt for one event in one room through the captured MatrixClient. create makes a
 * fresh copy bound to a new completion and scope, and invoke runs its body at once. The body never
 * suspends, catches any failure of the send, and always completes with Unit.
 */
package app.matrix;

import app.crypto.MatrixClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SendReadReceiptAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MatrixClient service;
    public final String roomId;
    public final String eventId;

    public SendReadReceiptAction(MatrixClient service, String roomId, String eventId, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.roomId = roomId;
        this.eventId = eventId;
    }

    public Continuation create(Object obj, Continuation completion) {
        SendReadReceiptAction action = new SendReadReceiptAction(service, roomId, eventId, completion);
        action.scope = obj;
        return action;
    }

    public Object invoke(Object scope, Object continuation) {
        // The copy is started immediately, with Unit as its first resumed value.
        return ((SendReadReceiptAction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            service.sendReadReceipt(roomId, eventId);
        } catch (Throwable e) {
            // A failed receipt is caught and dropped, so callers always see Unit.
            ResultKt.createFailure(e);
        }
        return Unit.INSTANCE;
    }
}
