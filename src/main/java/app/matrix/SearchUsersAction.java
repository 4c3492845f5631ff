/*
 * Runs a user search for query and publishes the matches to MatrixManager.searchResults, leaving
 * out the signed-in user. Errors go to searchError, and the searching flag is cleared at the end.
 * generation is the search generation captured at start. Every shared update happens only while it still
 * equals MatrixManager.searchGeneration, so a slower, older search cannot overwrite a newer one.
 * create does not keep the scope, and invoke runs the body at once.
 */
package app.matrix;

import app.crypto.ApiResponseMapper;
import app.crypto.Contact;
import app.crypto.MatrixClient;
import java.util.ArrayList;
import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import org.json.JSONObject;

public final class SearchUsersAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MatrixClient service;
    public final String query;
    /**
     * The generation number of this search, compared against MatrixManager.searchGeneration before
     * each shared update.
     */
    public final int generation;

    public SearchUsersAction(MatrixClient service, String query, int generation, Continuation completion) {
        super(2, completion);
        this.service = service;
        this.query = query;
        this.generation = generation;
    }

    public Continuation create(Object obj, Continuation completion) {
        return new SearchUsersAction(service, query, generation, completion);
    }

    public Object invoke(Object scope, Object continuation) {
        return ((SearchUsersAction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // results are only applied while this search is still the latest one
        try {
            try {
                // ApiResponseMapper kind 3 turns the directory reply into Contacts.
                String body = new JSONObject().put("limit", 10).put("search_term", query.trim()).toString();
                Iterable users = (Iterable) service.performRequest("/user_directory/search", body, "POST", false, new ApiResponseMapper(3));
                // Suppose searches with generations 3 and 4 are started and 3 finishes last.
                // searchGeneration is then 4, so the results from 3 are thrown away.
                if (generation == MatrixManager.searchGeneration) {
                    // The old results are cleared only when new ones are ready, so a stale search
                    // never empties the list.
                    MatrixManager.searchResults.clear();
                    List arr = new ArrayList();
                    for (Object next : users) {
                        // Your own account is removed from the results by comparing user ids.
                        if (!((Contact) next).userId.equals(MatrixManager.getUserId())) {
                            arr.add(next);
                        }
                    }
                    // The matches are gathered first and then added in one step, so the list
                    // changes only twice: once on clear, once on add.
                    MatrixManager.searchResults.addAll(arr);
                }
            } catch (Exception e) {
                if (generation == MatrixManager.searchGeneration) {
                    String message = e.getMessage();
                    if (message == null) {
                        // Used when the exception has no message, so searchError always gets text.
                        message = "Search failed.";
                    }
                    MatrixManager.searchError.setValue(message);
                }
            }
            return Unit.INSTANCE;
        } finally {
            // The flag is cleared only by the latest search. Older searches that finish late leave
            // a newer search marked as running.
            if (generation == MatrixManager.searchGeneration) {
                MatrixManager.setSearching(false);
            }
        }
    }
}
