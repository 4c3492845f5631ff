/*
 * Starts one of the project's Java coroutine bodies (a SuspendLambda such as SendReadReceiptAction or
 * SearchUsersAction): passed to launch as its block, the lambda's create/invokeSuspend run it.
 */
package app.matrix

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
fun CoroutineScope.launchAction(action: Function2<Any?, Any?, Any?>): Job =
    launch(block = action as suspend CoroutineScope.() -> Unit)
