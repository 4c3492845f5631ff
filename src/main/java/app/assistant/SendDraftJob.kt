/*
 * Invites the user named by the trimmed draft text, ignores any failure, then always clears the
 * draft.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

suspend fun sendDraftJob(roomId: String, draftState: MutableState<String>) {
    runCatching {
        MatrixManager.inviteUser(roomId, draftState.value.trim())
    }
    draftState.value = ""
}
