/*
 * Leaves the Matrix room identified by scopeId and discards any failure.
 */
package app.assistant

import app.matrix.MatrixManager

internal suspend fun scopeRemoveJob(
  scopeId: String,
) {
  runCatching {
    MatrixManager.leaveRoom(scopeId)
  }
}
