/*
 * Only the encrypt call holds the client lock; flushQueue runs after the lock is released.
 */
package app.crypto

import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Encrypts [content] as an `m.room.message` event for [roomId], flushes the
 * request queue and returns the encrypted content.
 */
suspend fun encryptMessageCoroutine(
    client: CryptoRequestHandler,
    roomId: String,
    content: JSONObject,
): JSONObject {
    val encrypted = client.lock.withLock {
        // An exception here reaches the caller, and the queue is not flushed.
        client.olmMachine.encrypt(roomId, "m.room.message", content.toString())
    }
    client.flushQueue()
    return JSONObject(encrypted)
}
