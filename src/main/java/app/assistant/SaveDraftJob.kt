/*
 * Renames a room to the trimmed draft text, ignores any failure, then always clears the draft.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

suspend fun saveDraftJob(roomId: String, draftState: MutableState<String>) {
    runCatching {
        MatrixManager.renameRoom(roomId, draftState.value.trim())
    }
    draftState.value = ""
}
