/*
 * Gets the recovery key from the crypto handler, or null when there is no handler or the call fails.
 */
package app.matrix

import app.crypto.ApiResponseMapper
import app.crypto.runWithMachineCoroutine

internal suspend fun loadRecoveryKey(): String? {
    val machine = MatrixManager.cryptoMachine ?: return null
    return runCatching {
        // A non-String result fails the cast and is reported like any other error.
        runWithMachineCoroutine(machine, ApiResponseMapper(0)) as String
    }.onFailure {
        MatrixManager.setError(it.message)
    }.getOrNull()
}
