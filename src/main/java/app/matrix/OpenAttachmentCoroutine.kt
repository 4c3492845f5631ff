/*
 * Turns a message attachment into a file another app can open. It downloads the data, optionally
 * AES-decrypts it with keys looked up by message id, writes it to the cache and sends a view
 * intent. Any exception becomes a user-facing error.
 */
package app.matrix

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import app.crypto.CryptoRequestHandler
import app.crypto.MatrixClient
import app.crypto.MatrixException
import java.io.File

/**
 * Download an attachment (decrypting if it's encrypted), save it to the app cache, and hand it
 * to an external viewer via a FileProvider content URI.
 */
suspend fun openAttachment(
    client: MatrixClient,
    sourceUri: String,
    msg: MnMessage,
    context: Context,
) {
    try {
        var data = client.downloadMedia(sourceUri)
        if (msg.encrypted) {
            // Key and IV are the two halves of the attachmentKeys pair under the message id. A
            // missing entry or a null half raises MatrixException.
            val key = MatrixManager.attachmentKeys[msg.id]?.first
                ?: throw MatrixException("Missing key for this file.", 0)
            val iv = MatrixManager.attachmentKeys[msg.id]?.second
                ?: throw MatrixException("Missing IV for this file.", 0)
            // The crypto handler must exist, even though decryption uses the static decryptAes.
            MatrixManager.cryptoMachine
                ?: throw MatrixException("Crypto is unavailable.", 0)
            data = CryptoRequestHandler.decryptAes(key, iv, data)
        }
        // Every character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore, so "my photo (1).jpg" becomes "my_photo__1_.jpg".
        val safeName = (msg.name ?: "attachment")
            .replace(Regex("[^A-Za-z0-9._-]"), "_")
        val dir = File(context.cacheDir, "attachments").apply { mkdirs() }
        val file = dir.resolve("${msg.id.takeLast(12)}_$safeName")
        // writeBytes overwrites any earlier copy at the same path.
        file.writeBytes(data)
        // The authority is packageName plus ".files". It must match a FileProvider whose paths
        // cover cache/attachments, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.files",
            file
        )
        // NEW_TASK lets a non-Activity context start the viewer, and the read grant lets the
        // viewer open the URI. If no app matches, startActivity throws and the error is reported.
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(
            uri,
            msg.mime ?: "application/octet-stream"
        ).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } catch (e: Exception) {
        MatrixManager.setError(e.message ?: "Could not open the file.")
    }
}
