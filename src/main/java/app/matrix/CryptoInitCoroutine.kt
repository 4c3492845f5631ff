/*
 * Builds the crypto handler for a session, stores it on MatrixManager and marks crypto ready; any
 * failure sets cryptoError instead.
 */
package app.matrix

import android.content.Context
import app.crypto.CryptoRequestHandler
import java.io.File

internal suspend fun initCrypto(context: Context, session: MnSession) {
    try {
        // Requires MatrixManager.client to be set, or the !! throws into cryptoError. Crypto state
        // lives under filesDir/crypto.
        val machine = CryptoRequestHandler(
            MatrixManager.client!!,
            File(context.filesDir, "crypto"),
            session.userId,
            session.deviceId
        )
        // The handler is published before flushQueue runs, and ready is set only after the flush
        // succeeds.
        MatrixManager.cryptoMachine = machine
        machine.flushQueue()
        MatrixManager.setCryptoReady(true)
    } catch (t: Throwable) {
        MatrixManager.cryptoError.value = t.message ?: "Crypto init failed."
    }
}
