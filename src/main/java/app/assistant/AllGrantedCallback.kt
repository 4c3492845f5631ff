/*
 * Calls selectRoom with its stored scope, name and flag only when every value in the result map is
 * true; an empty map also qualifies.
 */
package app.assistant

import kotlinx.coroutines.CoroutineScope

class AllGrantedCallback(private val scope: CoroutineScope, private val scopeName: String, private val notifyOnDone: Boolean): (Map<String, Boolean>) -> Unit {
    override fun invoke(result: Map<String, Boolean>) {

        val allGranted = result.values.all { it }

        if (allGranted) {
            selectRoom(scope, scopeName, notifyOnDone)
        }
    }
}
