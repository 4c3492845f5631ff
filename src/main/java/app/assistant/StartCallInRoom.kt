/*
 * Starts a call in a room once the call permissions are granted; both the permission check
 * (requestPermissionsJob) and the permission result (AllGrantedCallback) end here. The call itself
 * runs on MatrixManager's scope, off the main thread.
 */
package app.assistant

import kotlinx.coroutines.CoroutineScope

@Suppress("UNUSED_PARAMETER")
fun startCallInRoom(scope: CoroutineScope, roomId: String, video: Boolean) {
    startCallJob(roomId, video)
}
