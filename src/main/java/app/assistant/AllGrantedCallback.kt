/*
 * Calls startCallInRoom with its stored scope, room and video flag only when every value in the result map is
 * true; an empty map also qualifies.
 */
package app.assistant

import kotlinx.coroutines.CoroutineScope

class AllGrantedCallback(private val scope: CoroutineScope, private val roomId: String, private val video: Boolean): (Map<String, Boolean>) -> Unit {
    override fun invoke(result: Map<String, Boolean>) {

        val allGranted = result.values.all { it }

        if (allGranted) {
            startCallInRoom(scope, roomId, video)
        }
    }
}
