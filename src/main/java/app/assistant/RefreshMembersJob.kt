/*
 * Reloads the member list of the given room through the shared manager.
 */
package app.assistant

import app.matrix.MatrixManager

suspend fun refreshMembersJob(roomId: String) {
    MatrixManager.refreshRoomMembers(roomId)
}
