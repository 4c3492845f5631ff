/*
 * Searches messages for address through the captured MatrixClient and publishes the list to
 * MatrixManager.messageSearchHits. A failed search publishes an empty list. Afterwards it always sets
 * MatrixManager.messageSearchRunning to false. create makes a fresh instance bound to a new
 * completion and scope, and invoke runs it at once. The body does not suspend and ends with Unit.
 */
package app.matrix;

import app.crypto.MatrixClient;
import java.util.List;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadListAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MatrixClient service;
    public final String address;

    public LoadListAction(MatrixClient service, String address, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.address = address;
    }

    public Continuation create(Object obj, Continuation completion) {
        // Copies the client and address into a new instance for each start.
        LoadListAction action = new LoadListAction(service, address, completion);
        action.scope = obj;
        return action;
    }

    public Object invoke(Object scope, Object continuation) {
        // Starts the body immediately with Unit as the resumed value.
        return ((LoadListAction) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        Object obj;
        Unit unit = Unit.INSTANCE;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MatrixManager matrixManager = MatrixManager.instance;
        MatrixClient matrixClient = this.service;
        String str = this.address;
        try {
            // The search runs on the calling thread, because the body has no suspension point.
            obj = matrixClient.searchMessages(str);
        } catch (Throwable th) {
            // Wrapping the throwable turns a failure into a value that the instanceof check below
            // can swap for the empty list.
            obj = ResultKt.createFailure(th);
        }
        // a failed load shows an empty list
        List emptyList = EmptyList.INSTANCE;
        if (obj instanceof Result.Failure) {
            obj = emptyList;
        }
        // A successful search is cast to List, so messageSearchHits always receives a list and never null
        // from a failure.
        MatrixManager.messageSearchHits.setValue((List) obj);
        MatrixManager matrixManager2 = MatrixManager.instance;
        // This runs after the list is published, on success and on failure alike.
        MatrixManager.messageSearchRunning.setValue(false);
        return unit;
    }
}
