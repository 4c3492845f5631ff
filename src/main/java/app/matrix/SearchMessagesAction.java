/*
 * Searches messages for query through the captured MatrixClient and publishes the list to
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
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SearchMessagesAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MatrixClient service;
    public final String query;

    public SearchMessagesAction(MatrixClient service, String query, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.query = query;
    }

    public Continuation create(Object obj, Continuation completion) {
        // Copies the client and query into a new instance for each start.
        SearchMessagesAction action = new SearchMessagesAction(service, query, completion);
        action.scope = obj;
        return action;
    }

    public Object invoke(Object scope, Object continuation) {
        // Starts the body immediately with Unit as the resumed value.
        return ((SearchMessagesAction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        Object hits;
        ResultKt.throwOnFailure(result);
        try {
            // The search runs on the calling thread, because the body has no suspension point.
            hits = service.searchMessages(query);
        } catch (Throwable e) {
            // Wrapping the throwable turns a failure into a value that the instanceof check below
            // can swap for the empty list.
            hits = ResultKt.createFailure(e);
        }
        // a failed load shows an empty list
        if (hits instanceof Result.Failure) {
            hits = EmptyList.INSTANCE;
        }
        // A successful search is cast to List, so messageSearchHits always receives a list and never
        // null from a failure.
        MatrixManager.messageSearchHits.setValue((List) hits);
        // This runs after the list is published, on success and on failure alike.
        MatrixManager.messageSearchRunning.setValue(false);
        return Unit.INSTANCE;
    }
}
