/*
 * Creates a room named by the trimmed text with the listed members, then resets the busy, text and
 * error states.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

class SendMessageTask(
    private val files: ArrayList<Any?>,
    private val text: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
) {
    suspend fun run() {
        runCatching {
            val name = text.value.trim()
            val members = files
            MatrixManager.createRoom(name, members, true)
        }
        // Runs whether or not room creation threw, since runCatching absorbs the error.
        busy.value = false
        text.value = ""
        error.value = ""
    }
}
