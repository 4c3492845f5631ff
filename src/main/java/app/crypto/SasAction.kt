/*
 * A callable that picks one OlmMachine action by kind, so it can be handed to
 * runWithMachineCoroutine.
 */
package app.crypto

import org.gallarel.rustcomponents.sdk.crypto.OlmMachine
import uniffi.matrix_sdk_crypto.LocalTrust

class SasAction(
    val kind: Int,
    val userId: String,
    val deviceId: String,
) : (OlmMachine) -> Any? {
    override fun invoke(machine: OlmMachine): Any? =
        if (kind == 0) {
            machine.startSasWithDevice(userId, deviceId) ?: throw CryptoException("SAS did not start.", 0)
        } else {
            machine.setLocalTrust(userId, deviceId, LocalTrust.VERIFIED)
        }
}
