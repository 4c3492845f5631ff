/*
 * Leaves the Matrix room identified by roomId and discards any failure.
 */
package app.assistant

import app.matrix.MatrixManager

internal suspend fun leaveRoomJob(
  roomId: String,
) {
  runCatching {
    MatrixManager.leaveRoom(roomId)
  }
}
