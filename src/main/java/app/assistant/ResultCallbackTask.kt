/*
 * Gets or creates the contact's direct room, then reports its id and name to the callback.
 */
package app.assistant

import app.crypto.Contact
import app.matrix.MatrixManager

class ResultCallbackTask(
    private val contact: Contact,
    private val callback: (String, String) -> Unit,
) {
    suspend fun run() {
        val userId = contact.userId
        val roomId = runCatching { MatrixManager.getOrCreateDirectRoom(userId, true) }.getOrNull()
        // A failure or a null id means the callback is not called.
        if (roomId != null) {
            callback.invoke(
                roomId,
                contact.displayName ?: userId,
            )
        }
    }
}
