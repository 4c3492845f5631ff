/*
 * Renames a room to the trimmed draft text; the draft is cleared once the rename went through and
 * kept when it failed.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

suspend fun renameRoomJob(roomId: String, nameState: MutableState<String>) {
    runCatching {
        MatrixManager.renameRoom(roomId, nameState.value.trim())
    }.onSuccess { nameState.value = "" }
}
