/*
 * Holds the locals of confirmVerification while it is suspended, and re-enters that method when
 * the coroutine resumes. The resumed value goes into result, and resumeState stores the step
 * reached.
 */
package app.matrix;

import app.crypto.CryptoRequestHandler;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state of {@code MatrixManager.confirmVerification} between suspensions.
 */
public final class ConfirmVerificationStateMachine extends ContinuationImpl {
    public int index;
    public boolean enabled;
    public String address;
    public MatrixManager repository;
    public CryptoRequestHandler keyStore;
    /**
     * owner is the instance whose confirmVerification is re-entered, set once here. The other
     * fields hold values that the suspended call saves.
     */
    public final MatrixManager owner;
    public Object result;
    public int resumeState;

    public ConfirmVerificationStateMachine(MatrixManager owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit is added, so step 3 becomes 0x80000003 and keeps its low bits.
        resumeState |= Integer.MIN_VALUE;
        // The call takes no other arguments, so this object is the only state handed back in.
        return owner.confirmVerification(this);
    }
}
