/*
 * Forwards roomId to MatrixManager.refreshRoomMembers and suspends until that call returns.
 */
package app.assistant

import app.matrix.MatrixManager

suspend fun refreshMembersCoroutine(roomId: String) {
    MatrixManager.refreshRoomMembers(roomId)
}
