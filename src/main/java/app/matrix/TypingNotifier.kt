/*
 * Each run sends a typing-on notice, waits 15 seconds, then sends typing-off. Failures are
 * swallowed, so typing-off is still attempted.
 */
package app.matrix

import app.crypto.MatrixClient
import kotlinx.coroutines.delay

/** Announces typing, then retracts it once the burst is over. */
class TypingNotifier(private val client: MatrixClient, private val roomId: String) {
    suspend fun run() {
        runCatching { client.sendTypingNotification(roomId, true) }
        delay(15_000)
        runCatching { client.sendTypingNotification(roomId, false) }
    }
}
