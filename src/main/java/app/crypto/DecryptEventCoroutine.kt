/*
 * Decrypts one room event on the OlmMachine under the client lock, then flushes the request queue;
 * any decryption failure returns null before flushing.
 */
package app.crypto

import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

suspend fun decryptEventCoroutine(client: CryptoRequestHandler, event: JSONObject, roomId: String): JSONObject? {
    val decrypted = runCatching {
        client.lock.withLock {
            client.olmMachine.decryptRoomEvent(
                event.toString(),
                roomId,
                true,
                false,
                client.decryptionSettings,
            )
        }
    }.getOrNull() ?: return null
    client.flushQueue()
    // A clearEvent that is not valid JSON also yields null.
    return runCatching { JSONObject(decrypted.clearEvent) }.getOrNull()
}
