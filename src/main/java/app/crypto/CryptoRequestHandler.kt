/*
 * Bridges a Rust-backed Olm crypto machine to a homeserver. Callers run work on the machine while
 * holding a mutex. Afterwards, every request the machine has queued is turned into an HTTP call
 * through the client, and the response is passed back so the machine can mark that request as
 * sent. The caller's action and the flush use the same mutex, so calls made through this class
 * never touch the machine at the same time. The companion object adds AES-GCM helpers for sealing
 * and opening file bytes, and these work without the machine.
 */
package app.crypto

import android.util.Base64
import java.io.Closeable
import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.gallarel.rustcomponents.sdk.crypto.OlmMachine
import org.gallarel.rustcomponents.sdk.crypto.Request
import org.gallarel.rustcomponents.sdk.crypto.RequestType
import uniffi.matrix_sdk_crypto.DecryptionSettings
import uniffi.matrix_sdk_crypto.TrustRequirement

class CryptoRequestHandler(
    private val client: MatrixClient,
    dataRoot: File,
    private val userId: String,
    private val deviceId: String,
) : Closeable {
    @JvmField internal val olmMachine: OlmMachine
    internal val decryptionSettings =
        DecryptionSettings(TrustRequirement.UNTRUSTED)
    internal val lock = Mutex()

    init {
        // Keeps only the letters and digits of the user id, so characters such as '@' and ':'
        // never reach the directory name; for example "@ann:example.org" becomes "annexampleorg".
        val cleanId =
            buildString { userId.forEach { if (it.isLetterOrDigit()) append(it) } }
        // The store directory joins the cleaned user id with the raw device id, so each user and
        // device pair gets its own store.
        val dir = File(dataRoot, "$cleanId-$deviceId")
        // mkdirs returns false when the directory already exists; that result is ignored, so an
        // existing store is simply reopened.
        dir.mkdirs()
        olmMachine = OlmMachine(this.userId, this.deviceId, dir.absolutePath, null)
    }

    // Sends one outgoing request of the crypto machine to the homeserver and returns the response body
    internal fun dispatchRequest(request: Request): String =
        when (request) {
            is Request.KeysUpload ->
                client.sendRequest("/keys/upload", request.body, "POST")

            is Request.KeysQuery -> {
                val deviceBodyMap = JSONObject()
                // Each queried user maps to an empty array, which in a key query means all of that
                // user's devices.
                for (userId in request.users) deviceBodyMap.put(userId, JSONArray())
                // The timeout is in milliseconds, so 10000 asks the server to wait up to ten
                // seconds for remote servers.
                val body =
                    JSONObject()
                        .put("device_keys", deviceBodyMap)
                        .put("timeout", 10000)
                        .toString()
                client.sendRequest("/keys/query", body, "POST")
            }

            is Request.KeysClaim -> {
                val body =
                    JSONObject()
                        .put("one_time_keys", JSONObject(request.oneTimeKeys))
                        .put("timeout", 10000)
                        .toString()
                client.sendRequest("/keys/claim", body, "POST")
            }

            is Request.ToDevice -> {
                // The event type and transaction id form path segments, so they are URL-encoded.
                val path =
                    "/sendToDevice/" +
                        URLEncoder.encode(request.eventType, "UTF-8") +
                        "/" +
                        URLEncoder.encode(request.requestId, "UTF-8")
                client.sendRequest(path, request.body, "PUT")
            }

            is Request.SignatureUpload ->
                client.sendRequest("/keys/signatures/upload", request.body, "POST")

            is Request.RoomMessage -> {
                val path =
                    "/rooms/" +
                        URLEncoder.encode(request.roomId, "UTF-8") +
                        "/send/" + request.eventType + "/" + request.requestId
                client.sendRequest(path, request.content, "PUT")
            }

            is Request.KeysBackup -> {
                // The backup version goes in the query string, and the rooms JSON from the machine
                // is the body.
                val path =
                    "/room_keys/keys?version=" +
                        URLEncoder.encode(request.version, "UTF-8")
                client.sendRequest(path, request.rooms, "PUT")
            }

            else -> throw MatrixException("Unhandled crypto request ${request.javaClass.simpleName}.")
        }

    // Runs the action on the machine, then sends whatever requests it queued
    suspend fun <T> withMachineReturn(action: suspend OlmMachine.() -> T): T {
        // The action runs on the IO dispatcher while holding the lock, and the lock is released
        // before flushQueue takes it again; Mutex is not reentrant, so flushing inside the locked
        // block would suspend forever.
        val result =
            withContext(Dispatchers.IO) {
                lock.withLock { action(olmMachine) }
            }
        // Requests that the action queued go out before the result is returned; if the flush
        // throws, the caller never receives the result.
        flushQueue()
        return result
    }

    suspend fun flushQueue() {
        withContext(Dispatchers.IO) {
            lock.withLock {
                // Requests are sent one at a time in the order the machine lists them; an
                // exception from the client stops the loop, and the remaining requests stay
                // unmarked.
                for (request in olmMachine.outgoingRequests()) {
                    val response = dispatchRequest(request)
                    // Pairs each request with its id and type for markRequestAsSent; a kind not
                    // listed here would be skipped by continue, but dispatchRequest has already
                    // thrown for such kinds.
                    val (requestId, type) =
                        when (request) {
                            is Request.KeysUpload -> request.requestId to RequestType.KEYS_UPLOAD
                            is Request.KeysQuery -> request.requestId to RequestType.KEYS_QUERY
                            is Request.KeysClaim -> request.requestId to RequestType.KEYS_CLAIM
                            is Request.ToDevice -> request.requestId to RequestType.TO_DEVICE
                            is Request.SignatureUpload -> request.requestId to RequestType.SIGNATURE_UPLOAD
                            is Request.RoomMessage -> request.requestId to RequestType.ROOM_MESSAGE
                            is Request.KeysBackup -> request.requestId to RequestType.KEYS_BACKUP
                            else -> continue
                        }
                    olmMachine.markRequestAsSent(requestId, type, response)
                }
            }
        }
    }

    override fun close() {
        // runCatching swallows any failure while closing, so close itself never throws.
        runCatching { olmMachine.close() }
    }

    companion object {
        /**
         * The key arrives as URL-safe base64 and the IV as standard base64, both without padding,
         * and the 128-bit tag must be appended to data; doFinal throws if the tag does not verify.
         */
        fun decryptAes(
            key: String,
            iv: String,
            data: ByteArray,
        ): ByteArray {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val spec =
                SecretKeySpec(Base64.decode(key, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), "AES")
            cipher.init(
                Cipher.DECRYPT_MODE,
                spec,
                GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP or Base64.NO_PADDING)),
            )
            return cipher.doFinal(data)
        }

        fun encryptAes(data: ByteArray): SealedFile {
            // Each call makes a fresh 256-bit key and 96-bit IV, so no key and IV pair is shared
            // between files.
            val keyBytes = ByteArray(32)
            SecureRandom().nextBytes(keyBytes)
            val ivBytes = ByteArray(12)
            SecureRandom().nextBytes(ivBytes)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(keyBytes, "AES"),
                GCMParameterSpec(128, ivBytes),
            )
            val ciphertext = cipher.doFinal(data)
            // The hash is taken over the plaintext, not the ciphertext.
            val hashSha256 = MessageDigest.getInstance("SHA-256").digest(data)
            // The key uses URL-safe base64, the IV and the hash standard base64, as decryptAes
            // reads them, all without padding or line breaks.
            return SealedFile(
                ciphertext,
                Base64.encodeToString(keyBytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                Base64.encodeToString(ivBytes, Base64.NO_PADDING or Base64.NO_WRAP),
                Base64.encodeToString(hashSha256, Base64.NO_PADDING or Base64.NO_WRAP),
            )
        }
    }
}
