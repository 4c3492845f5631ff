/*
 * The rules the session, sync, search and attachment jobs rest on, through the app's own classes
 * against the stand-in homeserver.
 */
package app.matrix

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.PASSWORD
import app.assistant.submitSignIn
import app.otherClient
import app.endSession
import app.resetMatrixManager
import app.signIn
import app.startHomeserver
import app.waitUntil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * MatrixManager is used through its type name, so its state outlives a single test; setUp resets
 * it and tearDown ends the session on this test's server.
 */
@RunWith(RobolectricTestRunner::class)
class MatrixManagerTest {
    /**
     * JUnit 4 builds a new instance of the class for every test method, so each test starts its
     * own homeserver here.
     */
    private val server = startHomeserver()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() = resetMatrixManager()

    @After
    fun tearDown() {
        endSession(server)
    }

    @Test
    fun signInRulesWrongPasswordAndServerWithoutScheme() {
        // SignIn is awaited in place, so its outcome is settled before the three assertions below
        // run.
        runBlocking { SignIn(server.baseUrl, "alice", "wrong").run() }
        assertEquals(AuthState.SIGNED_OUT, MatrixManager.authState)
        assertEquals("Wrong username or password.", MatrixManager.error.value)
        assertNull(MatrixManager.store.activeAccount())

        // A server typed without a scheme is reached over https.
        submitSignIn("127.0.0.1:1", "alice", PASSWORD)
        // submitSignIn is not awaited, so the test polls signingIn until it is false again before
        // reading the error.
        waitUntil { !MatrixManager.signingIn.value }
        assertEquals("Cannot reach https://127.0.0.1:1 (ConnectException).", MatrixManager.error.value)
    }

    @Test
    fun savedSessionIsRestoredAtStart() {
        // Team exists before the app signs in; waiting for it again after the reset shows the
        // restored session syncs rooms.
        otherClient(server, "alice").createRoom("Team")
        signIn(server, "alice")
        // A new process: nothing in memory, the stored account kept.
        resetMatrixManager()
        runBlocking { restoreSession() }
        assertEquals(AuthState.SIGNED_IN, MatrixManager.authState)
        waitUntil { MatrixManager.conversations.any { it.name == "Team" } }
    }

    @Test
    fun rejectedTokenSignsOutAndKeepsTheServer() {
        signIn(server, "alice")
        assertEquals(AuthState.SIGNED_IN, MatrixManager.authState)
        val token = MatrixManager.store.activeAccount()!!.accessToken
        // A second client logs the app's own token out on the server, and the test then only waits
        // for the app to notice it and sign out.
        app.crypto.MatrixClient(server.baseUrl).apply { accessToken = token }.performRequest("/logout", "{}", "POST") { it }
        waitUntil { MatrixManager.authState == AuthState.SIGNED_OUT }
        assertEquals("The session expired. Sign in again.", MatrixManager.error.value)
        // The server address is kept in the payload while the account itself is removed.
        assertEquals(server.baseUrl, MatrixManager.store.payload.getString("server_base", null))
        assertNull(MatrixManager.store.activeAccount())
    }

    @Test
    fun sinceTokenIsDroppedAfterFiveFailedSyncs() = runTest {
        // A stored account whose server does not answer.
        MatrixManager.store.saveAccount(MnSession("@alice:localhost", "token", "DEVICE", "http://127.0.0.1:1"))
        MatrixManager.store.setSinceToken("s42")
        MatrixManager.client = app.crypto.MatrixClient("http://127.0.0.1:1")
        val prefs = MatrixManager.store.payload
        val loop = launch { SyncTask(this).run() }
        runCurrent()
        // runCurrent made the first failed sync; each 5,001 ms step passes one retry wait, so
        // three steps give four failures with s42 still kept, and the fourth step's fifth failure
        // drops it.
        repeat(3) { advanceTimeBy(5_001) }
        assertEquals("s42", prefs.getString("since:@alice:localhost", null))
        advanceTimeBy(5_001)
        assertNull(prefs.getString("since:@alice:localhost", null))
        // runTest waits for every child it launched, so the sync loop is cancelled before the body
        // returns.
        loop.cancel()
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun peopleSearchLeavesOutTheUserAndKeepsOnlyTheNewestSearch() = runBlocking {
        signIn(server, "alice")
        val client = MatrixManager.client!!
        // Both alice and bob contain an o, yet only bob comes back, which shows the signed-in user
        // is left out of the results.
        MatrixManager.searchDirectory("o")
        waitUntil { !MatrixManager.searching.value }
        assertEquals(listOf("@bob:localhost"), MatrixManager.searchResults.map { it.userId })
        // A search that is no longer the newest one changes nothing.
        MatrixManager.searchGeneration++
        (SearchUsersAction(client, "alice", MatrixManager.searchGeneration - 1, null) as suspend CoroutineScope.() -> Unit)(this)
        // The action carries the generation one below the current one and queries alice, yet the
        // results still hold only bob.
        assertEquals(listOf("@bob:localhost"), MatrixManager.searchResults.map { it.userId })
    }

    @Test
    fun encryptedRoomMessagesAndFilesArriveDecryptedAndOpen() {
        signIn(server, "alice")
        waitUntil { MatrixManager.cryptoReady.value }
        val bob = otherClient(server, "bob")
        val roomId = runBlocking { MatrixManager.createRoom("Secret", arrayListOf<Any?>("@bob:localhost"), true) }
        bob.performRequest("/rooms/${Uri.encode(roomId)}/join", "{}", "POST") { it }
        // Bob's keys sit in their own directory under filesDir with device id BOBDEVICE, so he
        // acts as a separate device.
        val bobKeys = app.crypto.CryptoRequestHandler(bob, File(context.filesDir, "bob"), bob.userId!!, "BOBDEVICE")
        runBlocking { sendMessage(true, bobKeys, "the plan", bob, roomId) }
        val file = File(context.cacheDir, "plan.txt").apply { writeText("step one") }
        runBlocking { UploadFile(context, Uri.fromFile(file), true, bobKeys, bob, roomId).run() }

        // The destructuring needs the text message first and the file second.
        waitUntil { MatrixManager.roomTimelines[roomId].orEmpty().size == 2 }
        val (text, attachment) = MatrixManager.roomTimelines[roomId]!!
        assertEquals("the plan", text.text)
        assertTrue(text.encrypted && !text.outgoing && MatrixManager.encryptedRooms[roomId] == true)
        runBlocking { openAttachment(MatrixManager.client!!, attachment.url!!, attachment, context) }
        // Robolectric records the intent openAttachment started instead of launching a viewer, so
        // its data can be read back as the decrypted file.
        val view = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("step one", context.contentResolver.openInputStream(view.data!!)!!.reader().readText())

        // Without its key an encrypted file does not open.
        runBlocking { openAttachment(MatrixManager.client!!, attachment.url!!, attachment.copy(id = "\$unknown"), context) }
        // The copy differs only in its id, so this error comes from looking up the key by id; the
        // backslash keeps the dollar sign literal.
        assertEquals("Missing key for this file.", MatrixManager.error.value)
    }

    @Test
    fun signOutMovesToTheNextStoredAccount() {
        signIn(server, "alice")
        signIn(server, "bob")
        // bob signed in last, so the first SignOut falls back to alice and the second leaves no
        // account.
        runBlocking { SignOut(MatrixManager.client).run() }
        assertEquals(AuthState.SIGNED_IN, MatrixManager.authState)
        assertEquals("@alice:localhost", MatrixManager.getUserId())
        runBlocking { SignOut(MatrixManager.client).run() }
        assertEquals(AuthState.SIGNED_OUT, MatrixManager.authState)
        assertNull(MatrixManager.store.activeAccount())
    }
}
