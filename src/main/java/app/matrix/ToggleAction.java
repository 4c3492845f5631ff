/*
 * Sends a typing notification set to false for the room in address, through the captured
 * MatrixClient. create copies the client and room into a fresh instance bound to a new completion
 * and scope, and invoke runs it straight away. The body has no suspension point, catches any
 * failure of the send, and completes with Unit.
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

public final class ToggleAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MatrixClient service;
    public final String address;

    public ToggleAction(MatrixClient service, String address, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.address = address;
    }

    public Continuation create(Object obj, Continuation completion) {
        // Each start gets its own copy, so the stored scope and completion are never shared.
        ToggleAction action = new ToggleAction(service, address, completion);
        action.scope = obj;
        return action;
    }

    public Object invoke(Object scope, Object continuation) {
        // The copy runs immediately, with Unit passed as its resumed value.
        return ((ToggleAction) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        CoroutineScope scope = (CoroutineScope) this.scope;
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MatrixClient client = this.service;
        String room = this.address;
        try {
            // The flag is always false here, so this action only ever clears typing and never sets
            // it.
            client.sendTypingNotification(room, false);
        } catch (Throwable e) {
            // A failed notification is caught and ignored, and the coroutine still returns Unit.
            ResultKt.createFailure(e);
        }
        return Unit.INSTANCE;
    }
}
