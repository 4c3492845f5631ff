/*
 * Holds the locals of createRoom while it is suspended, and re-enters that method when the
 * coroutine resumes. The resumed value is stored in result, and resumeState records the step to
 * continue from.
 */
package app.matrix;

import app.crypto.MatrixClient;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONException;

/**
 * Saved state of {@code MatrixManager.createRoom} between suspensions.
 */
public final class CreateRoomStateMachine extends ContinuationImpl {
    /**
     * The enabled, service and address fields keep the suspended call's values until it continues.
     */
    public boolean enabled;
    public MatrixClient service;
    public String address;
    public final MatrixManager repository;
    public Object result;
    public int resumeState;

    public CreateRoomStateMachine(MatrixManager repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit is added, so a step number of 2 becomes 0x80000002 and can still be
        // read from the low bits.
        resumeState |= Integer.MIN_VALUE;
        // The null and false arguments are placeholders, and whatever createRoom returns,
        // including the suspension marker, is returned unchanged.
        return repository.createRoom(null, null, false, this);
    }
}
