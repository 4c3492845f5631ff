/*
 * Suspends on MatrixManager.getOrCreateDirectRoom with the given user id.
 */
package app.assistant

import app.matrix.MatrixManager

suspend fun directRoomCoroutine(userId: String) {
    MatrixManager.getOrCreateDirectRoom(userId)
}
