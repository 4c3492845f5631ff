/*
 * Passes sync data, device list changes, key counts and unused fallback keys to the OlmMachine
 * under the client lock, then flushes the request queue.
 */
package app.crypto

import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import org.gallarel.rustcomponents.sdk.crypto.DeviceLists

suspend fun receiveSyncChangesCoroutine(
    client: CryptoRequestHandler,
    syncJson: JSONObject?,
    changedUsers: List<String>,
    leftUsers: List<String>,
    keyCountsByAlgorithm: Map<String, Int>,
    unusedFallbackKeys: List<String>,
    sinceToken: String?,
) {
    client.lock.withLock {
        client.olmMachine.receiveSyncChanges(
            syncJson?.toString() ?: "{\"events\":[]}",
            DeviceLists(changedUsers, leftUsers),
            keyCountsByAlgorithm,
            unusedFallbackKeys,
            sinceToken.orEmpty(),
            client.decryptionSettings,
        )
    }
    client.flushQueue()
}
