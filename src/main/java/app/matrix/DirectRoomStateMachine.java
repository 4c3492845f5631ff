/*
 * Holds the locals of getOrCreateDirectRoom while it is suspended, and re-enters that method when
 * the coroutine resumes. The resumed value is stored in result, and resumeState records the step
 * to continue from.
 */
package app.matrix;

import app.crypto.MatrixClient;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONException;

/**
 * Saved state of {@code MatrixManager.getOrCreateDirectRoom} between suspensions.
 */
public final class DirectRoomStateMachine extends ContinuationImpl {
    /**
     * The enabled, service and address fields keep the suspended call's values alive until it
     * resumes.
     */
    public boolean enabled;
    public MatrixClient service;
    public String address;
    public final MatrixManager repository;
    public Object result;
    public int resumeState;

    public DirectRoomStateMachine(MatrixManager repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit keeps the low bits of the step number, so state 1 becomes
        // 0x80000001.
        resumeState |= Integer.MIN_VALUE;
        // The null and false arguments are placeholders, and the return value, which may be the
        // suspension marker, is passed straight back to the caller.
        return repository.getOrCreateDirectRoom(null, false, this);
    }
}
