/*
 * Sends the trimmed text from topicState to MatrixManager.setRoomTopic for roomId, then resets
 * that shared state to empty once the topic is set.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

internal suspend fun updateRoomTopic(
  roomId: String,
  topicState: MutableState<String>,
) {
  // A failure keeps the input; it is cleared once the topic is set.
  runCatching {
    MatrixManager.setRoomTopic(roomId, topicState.value.trim())
  }.onSuccess { topicState.value = "" }
}
