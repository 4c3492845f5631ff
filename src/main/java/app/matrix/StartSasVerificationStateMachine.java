/*
 * Holds the locals of startSasVerification while it is suspended, and re-enters that method when
 * the coroutine resumes. The resumed value goes into result, and resumeState keeps the step that
 * was reached.
 */
package app.matrix;

import app.crypto.CryptoRequestHandler;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state of {@code MatrixManager.startSasVerification} between suspensions.
 */
public final class StartSasVerificationStateMachine extends ContinuationImpl {
    /**
     * The index, the two MatrixManager references and keyStore keep the suspended call's values
     * until it continues.
     */
    public int index;
    public MatrixManager second;
    public MatrixManager first;
    public CryptoRequestHandler keyStore;
    public final MatrixManager repository;
    public Object result;
    public int resumeState;

    public StartSasVerificationStateMachine(MatrixManager repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in Integer.MIN_VALUE keeps the step bits, so step 1 becomes 0x80000001.
        resumeState |= Integer.MIN_VALUE;
        // The null argument is a placeholder, and the return value, which may be the suspension
        // marker, is passed back unchanged.
        return repository.startSasVerification(null, this);
    }
}
