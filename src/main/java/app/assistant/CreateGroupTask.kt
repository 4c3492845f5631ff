/*
 * Creates a room named by the trimmed text with the listed members, then resets the busy state and
 * either clears the text and error or, when creation failed, puts its message in the error state.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

class CreateGroupTask(
    private val members: ArrayList<Any?>,
    private val text: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
) {
    suspend fun run() {
        val created = runCatching {
            val name = text.value.trim()
            MatrixManager.createRoom(name, members, true)
        }
        // A failed creation keeps the text and shows why it failed.
        busy.value = false
        if (created.isSuccess) text.value = ""
        error.value = created.exceptionOrNull()?.message.orEmpty()
    }
}
