/*
 * Reloads the member list of the given room through the shared manager.
 */
package app.assistant

import app.matrix.MatrixManager

suspend fun roomSyncJob(roomId: String) {
    MatrixManager.refreshRoomMembers(roomId)
}
