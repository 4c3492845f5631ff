/*
 * Looks up the ed25519 identity key of the crypto machine held in MatrixManager.cryptoMachine. The
 * result is the key string, or null when no machine is set, the key is missing, or the lookup
 * throws. create always builds the copy with arity 2 and stores the scope, and invoke runs that
 * copy at once with no suspension.
 */
package app.matrix;

import app.crypto.CryptoRequestHandler;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class IdentityKeyLookupAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;

    /**
     * The arity comes from the caller here, while create always uses 2.
     */
    public IdentityKeyLookupAction(int arity, Continuation completion) {
        super(arity, completion);
    }

    public Continuation create(Object obj, Continuation completion) {
        IdentityKeyLookupAction action = new IdentityKeyLookupAction(2, completion);
        action.scope = obj;
        return action;
    }

    public Object invoke(Object scope, Object continuation) {
        return ((IdentityKeyLookupAction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Object key;
        try {
            CryptoRequestHandler handler = MatrixManager.cryptoMachine;
            // A missing handler gives null without touching the olm machine. A map without an
            // ed25519 entry also gives null.
            key = handler != null ? handler.olmMachine.identityKeys().get("ed25519") : null;
        } catch (Throwable e) {
            // The throwable is wrapped so that the check below can tell a failure apart from a key
            // value.
            key = ResultKt.createFailure(e);
        }
        // a failed lookup yields null
        return !(key instanceof Result.Failure) ? key : null;
    }
}
