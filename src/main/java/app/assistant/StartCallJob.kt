/*
 * Launches StartCall for the room on the shared scope, but only when a client exists.
 */
package app.assistant

import app.matrix.MatrixManager
import app.matrix.StartCall
import kotlinx.coroutines.launch

fun startCallJob(roomId: String, video: Boolean) {
    MatrixManager.client?.let { MatrixManager.scope.launch { StartCall(it, roomId, video).run() } }
}
