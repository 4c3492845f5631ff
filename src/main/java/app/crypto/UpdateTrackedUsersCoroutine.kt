/*
 * Passes users to updateTrackedUsers under the client lock, then flushes queued requests.
 */
package app.crypto

import kotlinx.coroutines.sync.withLock

suspend fun updateTrackedUsersCoroutine(client: CryptoRequestHandler, userIds: ArrayList<String>) {
    // An empty list skips both lock and flush.
    if (userIds.isEmpty()) return
    client.lock.withLock { client.olmMachine.updateTrackedUsers(userIds.toList()) }
    client.flushQueue()
}
