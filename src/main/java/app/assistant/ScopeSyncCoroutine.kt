/*
 * Forwards scopeName to MatrixManager.refreshRoomMembers and suspends until that call returns.
 */
package app.assistant

import app.matrix.MatrixManager

suspend fun scopeSyncCoroutine(scopeName: String) {
    MatrixManager.refreshRoomMembers(scopeName)
}
