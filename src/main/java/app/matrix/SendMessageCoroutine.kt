/*
 * Sends text to a room, encrypted when asked and a crypto handler exists, and otherwise as plain
 * text. Success marks syncing, and failure clears it and reports an error.
 */
package app.matrix

import app.crypto.CryptoRequestHandler
import app.crypto.MatrixClient
import app.crypto.encryptMessageCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.UUID

suspend fun sendMessage(
    encrypted: Boolean,
    machine: CryptoRequestHandler?,
    body: String,
    client: MatrixClient,
    roomId: String,
) {
    try {
        // The transaction id joins the prefix "m", the current milliseconds and a value derived
        // from a fresh UUID.
        val txnId = "m" + System.currentTimeMillis() +
                UUID.randomUUID().toString().take(6)

        // If encryption is asked for but machine is null, the plain-text branch runs.
        if (encrypted && null != machine) {
            val content = JSONObject()
                .put("msgtype", "m.text")
                .put("body", body)

            // Encryption runs on the IO dispatcher.
            val cipher = withContext(Dispatchers.IO) {
                encryptMessageCoroutine(machine, roomId, content)
            }
            client.sendEncryptedMessage(roomId, txnId, cipher)
        } else {
            client.sendTextMessage(roomId, txnId, body)
        }
        MatrixManager.setSyncing(true)
    } catch (e: Exception) {
        MatrixManager.setSyncing(false)
        MatrixManager.setError(e.message ?: "Send failed.")
    }
}
