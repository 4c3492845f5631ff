/*
 * Wraps a suspending block as a continuation with a two-step state machine: the first
 * invokeSuspend calls the block, and if the block suspends, its later resume re-enters with label
 * 1.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

class BlockContinuation(
    completion: Continuation<Any?>,
    val receiver: Continuation<*>,
    val block: Function2<Any?, Continuation<Any?>, Any?>
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {

    /**
     * Goes 0 before the block runs, 1 while it runs or is suspended, then 2. Any resume after that
     * throws.
     */
    var label: Int = 0

    // First resume runs the block; the second passes the block's result through.
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                result.throwOnFailure()
                // Passing this as the continuation routes the block's eventual result back through
                // state 1.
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
