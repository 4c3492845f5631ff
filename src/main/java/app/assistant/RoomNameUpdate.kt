/*
 * Sends the trimmed text from valueState to MatrixManager.setRoomTopic for roomId, then resets
 * that shared state to empty.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

internal suspend fun updateRoomName(
  roomId: String,
  valueState: MutableState<String>,
) {
  // Failures are swallowed; the input is cleared either way.
  runCatching {
    MatrixManager.setRoomTopic(roomId, valueState.value.trim())
  }
  valueState.value = ""
}
