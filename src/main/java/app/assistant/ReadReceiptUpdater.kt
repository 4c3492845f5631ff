/*
 * Launches a SendReadReceiptAction on MatrixManager's scope for the newest incoming message in the
 * list.
 */
package app.assistant

import app.matrix.SendReadReceiptAction
import app.matrix.MatrixManager
import app.matrix.launchAction
import app.matrix.MnMessage
import kotlinx.coroutines.launch

class ReadReceiptUpdater(
  private val items: List<MnMessage>,
  private val roomId: String,
) {
    fun update() {
        val latest = items.lastOrNull { !it.outgoing } ?: return
        val eventId = latest.id
        val client = MatrixManager.client ?: return
        // A blank id, a missing client or no incoming message ends the call without launching
        // anything.
        if (eventId.isBlank()) return
        MatrixManager.scope.launchAction(SendReadReceiptAction(client, roomId, eventId, null))
    }
}
