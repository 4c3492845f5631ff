/*
 * Runs any caller-supplied action on the OlmMachine while holding the client lock and returns its
 * result.
 */
package app.crypto

import kotlinx.coroutines.sync.withLock
import org.gallarel.rustcomponents.sdk.crypto.OlmMachine

suspend fun runWithMachineCoroutine(client: CryptoRequestHandler, action: (OlmMachine) -> Any?): Any? =
    client.lock.withLock { action(client.olmMachine) }
