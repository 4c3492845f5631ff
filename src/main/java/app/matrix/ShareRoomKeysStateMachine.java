/*
 * Holds the progress of shareRoomKeys while it is suspended, and re-enters that method when
 * resumed. It keeps only the resumed value and the step number.
 */
package app.matrix;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state of {@code MatrixManager.shareRoomKeys} between suspensions.
 */
public final class ShareRoomKeysStateMachine extends ContinuationImpl {
    public final MatrixManager repository;
    public Object result;
    public int resumeState;

    public ShareRoomKeysStateMachine(MatrixManager repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is added while the step bits stay, so step 1 becomes 0x80000001.
        resumeState |= Integer.MIN_VALUE;
        // The null argument is a placeholder, and the return value is passed through unchanged.
        return repository.shareRoomKeys(null, this);
    }
}
