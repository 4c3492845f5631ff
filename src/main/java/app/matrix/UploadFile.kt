/*
 * Reads the picked content URI fully into memory, builds Matrix message content describing it,
 * uploads the bytes and sends the message to one room. When encryption is requested and a key
 * handler exists, the media is AES-encrypted and the message goes out as an encrypted room event.
 * Otherwise both go out in the clear. Any exception along the way is caught and reported through
 * MatrixManager rather than thrown to the caller.
 */
package app.matrix

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import app.crypto.CryptoRequestHandler
import app.crypto.MatrixClient
import app.crypto.MatrixException
import app.crypto.encryptMessageCoroutine
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class UploadFile(
    private val context: Context,
    private val uri: Uri,
    private val encrypt: Boolean,
    private val keys: CryptoRequestHandler?,
    private val client: MatrixClient,
    private val roomId: String,
) {
    suspend fun run() {
        try {
            val resolver = context.contentResolver
            // The display name comes from the first cursor row. A null cursor or an empty result
            // falls back to "attachment". A missing DISPLAY_NAME column makes
            // getColumnIndexOrThrow throw, which ends in the catch below.
            val name = resolver.query(uri, null, null, null, null)?.use { c ->
                if (c.moveToFirst()) c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) else null
            } ?: "attachment"
            val mime = resolver.getType(uri) ?: "application/octet-stream"
            // The whole file is held in memory, and the "size" in info is this plaintext byte
            // count, not the ciphertext size.
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw MatrixException("Could not read the file.")
            val info = JSONObject().put("body", name).put("filename", name)
                .put(
                    "msgtype", when {
                        // The message type is chosen by MIME prefix, so "image/png" gives m.image
                        // while "application/pdf" falls through to m.file.
                        mime.startsWith("image/") -> "m.image"
                        mime.startsWith("video/") -> "m.video"
                        mime.startsWith("audio/") -> "m.audio"
                        else -> "m.file"
                    }
                )
                .put("info", JSONObject().put("mimetype", mime).put("size", bytes.size))
            // The transaction id is "m" plus epoch milliseconds plus six characters of a random
            // UUID, so two uploads in the same millisecond still get different ids.
            val txn = "m${System.currentTimeMillis()}${UUID.randomUUID().toString().take(6)}"
            // Both conditions must hold: encrypt set with a null key handler takes the plain path.
            if (encrypt && keys != null) {
                // Encrypted attachments are uploaded as opaque bytes and described in the "file" block.
                val enc = CryptoRequestHandler.encryptAes(bytes)
                val encUrl = client.uploadMedia("application/octet-stream", name, enc.ciphertext)
                info.put(
                    "file", JSONObject().put("url", encUrl).put("key", enc.key).put("iv", enc.iv)
                        .put("v", "v2").put("size", enc.ciphertext.size).put("mimetype", mime)
                        .put("hashes", JSONObject().put("sha256", enc.sha256))
                )
                // Room-event encryption runs on the IO dispatcher, and the whole info object,
                // including the "file" block, becomes the encrypted payload.
                val content = withContext(Dispatchers.IO) {
                    encryptMessageCoroutine(keys, roomId, info)
                }
                client.sendEncryptedMessage(roomId, txn, content)
            } else {
                // On the plain path the media URL sits at the top level of the content, whereas
                // the encrypted path nests it under "file".
                val url = client.uploadMedia(mime, name, bytes)
                info.put("url", url)
                client.sendRoomMessage(roomId, txn, info)
            }
            MatrixManager.setSyncing(true)
        } catch (e: Exception) {
            MatrixManager.setSyncing(false)
            MatrixManager.setError(e.message ?: "Upload failed.")
        }
    }
}
