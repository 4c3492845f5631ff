/*
 * Invites the user named by the trimmed draft text; the draft is cleared once the invite went
 * through and kept when it failed.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

suspend fun sendDraftJob(roomId: String, draftState: MutableState<String>) {
    runCatching {
        MatrixManager.inviteUser(roomId, draftState.value.trim())
    }.onSuccess { draftState.value = "" }
}
