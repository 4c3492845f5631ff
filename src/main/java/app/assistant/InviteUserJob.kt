/*
 * Invites the user named by the trimmed draft text; the draft is cleared once the invite went
 * through and kept when it failed.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

suspend fun inviteUserJob(roomId: String, inviteeState: MutableState<String>) {
    runCatching {
        MatrixManager.inviteUser(roomId, inviteeState.value.trim())
    }.onSuccess { inviteeState.value = "" }
}
