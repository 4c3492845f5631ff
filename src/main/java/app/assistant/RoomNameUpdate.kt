/*
 * Sends the trimmed text from valueState to MatrixManager.setRoomTopic for roomId, then resets
 * that shared state to empty once the topic is set.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

internal suspend fun updateRoomName(
  roomId: String,
  valueState: MutableState<String>,
) {
  // A failure keeps the input; it is cleared once the topic is set.
  runCatching {
    MatrixManager.setRoomTopic(roomId, valueState.value.trim())
  }.onSuccess { valueState.value = "" }
}
