/*
 * Sends a read receipt for one event in one room through the captured MatrixClient. The room comes
 * from sessionId and the event id from the field named action. create makes a fresh copy bound to
 * a new completion and scope, and invoke runs its body at once. The body never suspends, catches
 * any failure of the send, and always completes with Unit.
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

public final class DeleteEntryAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MatrixClient service;
    public final String sessionId;
    public final String action;

    public DeleteEntryAction(MatrixClient service, String sessionId, String action, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.sessionId = sessionId;
        this.action = action;
    }

    public Continuation create(Object obj, Continuation completion) {
        // this.action is required because the local variable named action shadows the field.
        // Without it, the event id would not compile as a String.
        DeleteEntryAction action = new DeleteEntryAction(service, sessionId, this.action, completion);
        action.scope = obj;
        return action;
    }

    public Object invoke(Object scope, Object continuation) {
        // The copy is started immediately, with Unit as its first resumed value.
        return ((DeleteEntryAction) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        CoroutineScope scope = (CoroutineScope) this.scope;
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MatrixClient client = this.service;
        String room = this.sessionId;
        // The field named action holds the event id that the receipt points at.
        String event = this.action;
        try {
            client.sendReadReceipt(room, event);
        } catch (Throwable e) {
            // A failed receipt is caught and dropped, so callers always see Unit.
            ResultKt.createFailure(e);
        }
        return Unit.INSTANCE;
    }
}
