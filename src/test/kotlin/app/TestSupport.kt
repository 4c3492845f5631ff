/*
 * Test support: the stand-in homeserver in-process with two accounts, MatrixManager put back to
 * what a fresh process finds, and waiting while the app's IO threads work.
 */
package app

import android.content.Context
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import app.crypto.MatrixClient
import app.matrix.AuthState
import app.matrix.MatrixManager
import app.matrix.SignIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper
import stub.homeserver.Homeserver

const val PASSWORD = "secret"

fun startHomeserver(): Homeserver = Homeserver(mapOf("alice" to PASSWORD, "bob" to PASSWORD)).also { it.start() }

fun resetMatrixManager() = with(MatrixManager) {
    // FileProvider keeps the first test's (temporary) cache folder in a static map.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    client = null
    cryptoMachine?.close()
    cryptoMachine = null
    callManager.value = null
    init(ApplicationProvider.getApplicationContext<Context>())
    conversations.clear(); roomTimelines.clear(); encryptedRooms.clear(); pendingInvites.clear()
    searchResults.clear(); attachmentKeys.clear(); roomMembers.value = emptyList()
    messageSearchHits.value = emptyList(); devices.value = emptyList(); sasEmojis.value = emptyList()
    verifyingDeviceId.value = null; incomingCallRoom.value = null; ongoingCallRoom.value = null
    error.value = null; signingIn.value = false; setSyncing(false); setAuthState(AuthState.SIGNED_OUT)
}

/**
 * Ends a test's session: the app's background work is stopped and its last state writes reach the
 * main thread. A main-thread dispatch still pending when Robolectric resets the looper between
 * tests would be lost, and Compose's global snapshot applier would stall in every later test.
 */
fun endSession(server: Homeserver) {
    MatrixManager.client = null
    MatrixManager.scope.coroutineContext.cancelChildren()
    server.stop()
    val work = MatrixManager.scope.coroutineContext[Job]!!
    waitUntil { work.children.none { it.isActive } }
    repeat(5) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
}

fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Signs [user] in through the app's own SignIn. */
fun signIn(server: Homeserver, user: String) = runBlocking { SignIn(server.baseUrl, user, PASSWORD).run() }

/** Another account's client, beside the app's own. */
fun otherClient(server: Homeserver, user: String) = MatrixClient(server.baseUrl).apply {
    val login = login(user, PASSWORD)
    accessToken = login.accessToken
    userId = login.userId
}
