/*
 * Tests the crypto bridge through the app's own entry points, against the stand-in homeserver:
 * attachments sealed and opened, the machine's requests flushed and marked sent, room messages
 * encrypted and decrypted, and the recovery key.
 */
package app.crypto

import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.homeserver.Homeserver

@RunWith(RobolectricTestRunner::class)
class CryptoRequestHandlerTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val server = Homeserver(mapOf("ann" to "secret"))
    private lateinit var client: MatrixClient
    private lateinit var login: LoginResponse
    private lateinit var handler: CryptoRequestHandler

    @Before
    fun setUp() {
        client = MatrixClient("http://127.0.0.1:${server.start()}")
        login = client.login("ann", "secret")
        client.accessToken = login.accessToken
        client.userId = login.userId
        handler = CryptoRequestHandler(client, tmp.root, login.userId, login.deviceId)
    }

    @After
    fun tearDown() {
        handler.close()
        server.stop()
    }

    @Test
    fun attachmentOpensWithItsKeyAndNotWhenTampered() {
        val data = "quarterly report".toByteArray()
        // Several files, so keys and IVs with every base64 character are met.
        repeat(4) {
            val sealed = CryptoRequestHandler.encryptAes(data)
            assertArrayEquals(data, CryptoRequestHandler.decryptAes(sealed.key, sealed.iv, sealed.ciphertext))
        }
        // Another client's file: its IV in standard base64, with '+' and '/'.
        val iv = "+/v7+/v7+/v7+/v7"
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(ByteArray(32), "AES"), GCMParameterSpec(128, java.util.Base64.getDecoder().decode(iv)))
        assertArrayEquals(data, CryptoRequestHandler.decryptAes("A".repeat(43), iv, cipher.doFinal(data)))
        val sealed = CryptoRequestHandler.encryptAes(data)
        sealed.ciphertext[0] = (sealed.ciphertext[0] + 1).toByte()
        assertThrows(GeneralSecurityException::class.java) {
            CryptoRequestHandler.decryptAes(sealed.key, sealed.iv, sealed.ciphertext)
        }
    }

    @Test
    fun flushQueueUploadsDeviceKeysAndMarksRequestsSent() = runBlocking {
        handler.flushQueue()
        assertEquals(emptyList<Any>(), runWithMachineCoroutine(handler) { it.outgoingRequests() })
        val ed25519 = handler.olmMachine.identityKeys()["ed25519"]
        assertEquals(listOf(login.deviceId to ed25519), client.getDeviceKeys().map { it.first to it.third })
    }

    @Test
    fun encryptedMessageDecryptsInItsRoomOnly() = runBlocking {
        val content = JSONObject().put("msgtype", "m.text").put("body", "hello")
        val encrypted = encryptMessageCoroutine(handler, "!a:localhost", content)
        val event = JSONObject().put("type", "m.room.encrypted").put("event_id", "\$e1")
            .put("sender", login.userId).put("content", encrypted)
        val clear = decryptEventCoroutine(handler, event, "!a:localhost")
        assertEquals(content.toString(), clear?.getJSONObject("content").toString())
        assertNull(decryptEventCoroutine(handler, event, "!b:localhost"))
    }

    @Test
    fun recoveryKeyIsBase58AndKeptInTheStore() = runBlocking {
        val key = runWithMachineCoroutine(handler, ApiResponseMapper(0)) as String
        assertTrue(key, key.matches(Regex("[1-9A-HJ-NP-Za-km-z]{40,}")))
        handler.close()
        handler = CryptoRequestHandler(client, tmp.root, login.userId, login.deviceId)
        assertEquals(key, runWithMachineCoroutine(handler, ApiResponseMapper(0)))
    }
}
