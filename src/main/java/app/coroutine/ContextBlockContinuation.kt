/*
 * Runs the same two-step state machine as BlockContinuation, but extends ContinuationImpl with an
 * explicit context, so the block runs under that context. The constructor takes block before
 * receiver.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContextBlockContinuation(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    val block: Function2<Any?, Continuation<Any?>, Any?>,
    val receiver: Continuation<*>
) : ContinuationImpl(completion, context) {

    /**
     * Goes 0 on the first resume, 1 after the block starts and 2 once its result passes through.
     * Any further resume throws.
     */
    var label: Int = 0

    // First resume runs the block; the second passes the block's result through.
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                result.throwOnFailure()
                // If the block suspends, it later resumes this object, which lands in state 1.
                return block.invoke(receiver, this)
            }
            1 -> {
                label = 2
                result.throwOnFailure()
                return result.getOrNull()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
