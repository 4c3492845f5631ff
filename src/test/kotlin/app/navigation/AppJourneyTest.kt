/*
 * The jobs a user does from MainActivity, one test each, driven through the screens against the
 * stand-in homeserver.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import app.MainActivity
import app.PASSWORD
import app.crypto.CryptoRequestHandler
import app.matrix.AuthState
import app.matrix.MatrixManager
import app.otherClient
import app.endSession
import app.resetMatrixManager
import app.signIn
import app.startHomeserver
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each test drives MainActivity through its screens against a homeserver started for that test
 * instance.
 */
@RunWith(RobolectricTestRunner::class)
class AppJourneyTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val server = startHomeserver()

    @Before
    fun setUp() = resetMatrixManager()

    @After
    fun tearDown() {
        endSession(server)
    }

    /**
     * fetchSemanticsNodes returns an empty list rather than failing when nothing matches, so
     * waitUntil can poll it; after 15 seconds waitUntil throws and fails the test.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Editable nodes are indexed in tree order, so each test depends on its screen's field order:
     * on the sign-in form 0 is the server, 1 the username and 2 the password.
     */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]

    /** Alice signed in with one room, "Team", holding one message from her. */
    private fun signedInWithTeamRoom(): String {
        val alice = otherClient(server, "alice")
        val roomId = alice.createRoom("Team")
        alice.sendTextMessage(roomId, "t1", "hello team")
        signIn(server, "alice")
        waitForText("Team")
        return roomId
    }

    @Test
    fun signInShowsTheRooms() {
        otherClient(server, "alice").createRoom("Team")
        // performTextInput adds to what a field already holds, so the server field is cleared
        // first.
        field(0).performTextClearance()
        field(0).performTextInput(server.baseUrl)
        field(1).performTextInput("alice")
        field(2).performTextInput(PASSWORD)
        // Requiring a click action picks the button among the nodes that show the text Sign in.
        rule.onNode(hasText("Sign in") and hasClickAction()).performClick()
        waitForText("Team")
        assertEquals(AuthState.SIGNED_IN, MatrixManager.authState)
    }

    @Test
    fun openARoomSendAMessageAndSeeIt() {
        signedInWithTeamRoom()
        rule.onNodeWithText("Team").performClick()
        waitForText("hello team")
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("see you at ten")
        rule.onNodeWithText("Send").performClick()
        waitForText("see you at ten")
    }

    @Test
    fun attachAFileThenOpenIt() {
        signedInWithTeamRoom()
        rule.onNodeWithText("Team").performClick()
        rule.onNodeWithContentDescription("Attach").performClick()
        // Robolectric records the picker intent instead of showing a picker; receiveResult later
        // hands the result back against that same intent.
        val activity = shadowOf(rule.activity)
        val picker = activity.nextStartedActivityForResult
        // A picker hands the file over as a content:// URI.
        val file = File(rule.activity.cacheDir, "attachments/résumé.txt").apply { parentFile!!.mkdirs(); writeText("agenda") }
        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // declared and its paths cover the attachments folder of cacheDir.
        val picked = FileProvider.getUriForFile(rule.activity, "${rule.activity.packageName}.files", file)
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitForText("résumé.txt")
        // The timeline's message and the attachment strip both show the file's name.
        rule.onAllNodesWithText("résumé.txt").assertCountEquals(2).onFirst().performClick()
        // Opening the file is asynchronous; peekNextStartedActivity looks without consuming, so
        // nextStartedActivity below still returns the VIEW intent.
        rule.waitUntil(15_000) { activity.peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val view = activity.nextStartedActivity
        assertEquals("agenda", rule.activity.contentResolver.openInputStream(view.data!!)!!.reader().readText())
    }

    @Test
    fun searchFindsAMessage() {
        signedInWithTeamRoom()
        rule.onNodeWithText("Search").performClick()
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("hello")
        // Only one message, hello team, holds the query, so the count reads 1.
        waitForText("Messages (1)")
        rule.onNodeWithText("hello team").assertExists()
    }

    @Test
    fun startADirectChatFromPeopleSearch() {
        signedInWithTeamRoom()
        rule.onNodeWithText("Search").performClick()
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("bob")
        waitForText("@bob:localhost")
        // performScrollTo brings bob's entry into view before the click, which starts a direct
        // chat, checked through isDirect and bob among its members.
        rule.onNodeWithText("@bob:localhost").performScrollTo().performClick()
        rule.waitUntil(15_000) { MatrixManager.conversations.any { it.isDirect && "@bob:localhost" in it.members } }
        waitForText("Message bob")
    }

    @Test
    fun roomSettingsRenameInviteKickAndLeave() {
        val roomId = signedInWithTeamRoom()
        rule.onNodeWithText("Team").performClick()
        rule.onNodeWithText("Info").performClick()
        // On the Info screen field 0 takes the new name and field 2 the user id to invite.
        field(0).performTextInput("Core team")
        rule.onNodeWithText("Rename").performScrollTo().performClick()
        rule.waitUntil(15_000) { MatrixManager.conversations.any { it.name == "Core team" } }
        // A refused invite keeps what was typed.
        field(2).performTextInput("@nobody:localhost")
        rule.onNodeWithText("Invite").performScrollTo().performClick()
        // The expected outcome is that nothing changes, so there is no state to wait on and a
        // fixed pause lets the refused invite come back first.
        Thread.sleep(500)
        rule.onNodeWithText("@nobody:localhost").assertExists()
        field(2).performTextClearance()
        field(2).performTextInput("@bob:localhost")
        rule.onNodeWithText("Invite").performScrollTo().performClick()
        rule.waitUntil(15_000) { "@bob:localhost" in MatrixManager.conversations.first { it.id == roomId }.members }
        // The test leaves for Chat and opens Info again before looking for bob in the member list.
        rule.onNodeWithText("Chat").performClick()
        rule.onNodeWithText("Info").performClick()
        waitForText("@bob:localhost")
        // Tapping bob's entry removes him; the wait ends once no node shows his id.
        rule.onNodeWithText("@bob:localhost").performScrollTo().performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("@bob:localhost").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Leave room").performScrollTo().performClick()
        rule.waitUntil(15_000) { MatrixManager.conversations.none { it.id == roomId } }
    }

    @Test
    fun acceptAnInvitation() {
        signedInWithTeamRoom()
        // bob creates Party with alice invited, which the Activity tab then lists as one
        // invitation.
        otherClient(server, "bob").createRoom("Party", listOf("@alice:localhost"))
        rule.onNodeWithText("Activity").performClick()
        waitForText("Invitations (1)")
        rule.onNodeWithText("bob invited you").performClick()
        rule.waitUntil(15_000) { MatrixManager.conversations.any { it.name == "Party" } }
        // onNodeWithText fails when more than one node matches, so all nodes showing Chats are
        // fetched and the first is clicked.
        rule.onAllNodesWithText("Chats").onFirst().performClick()
        waitForText("Party")
    }

    @Test
    fun createAGroup() {
        signedInWithTeamRoom()
        rule.onNodeWithText("New group").performClick()
        field(0).performTextInput("Platform")
        // Field 0 is the group name and field 1 the member; @nobody:localhost makes the server
        // answer 404.
        field(1).performTextInput("@nobody:localhost")
        rule.onNodeWithText("Create").performClick()
        // A refused creation says why and keeps the name.
        waitForText("The homeserver refused the request (404 M_NOT_FOUND).")
        // The dialog is opened again and only the members field is retyped, since the name was
        // kept.
        rule.onNodeWithText("New group").performClick()
        field(1).performTextClearance()
        field(1).performTextInput("@bob:localhost")
        rule.onNodeWithText("Create").performClick()
        waitForText("Platform")
        rule.waitUntil(15_000) { MatrixManager.conversations.firstOrNull { it.name == "Platform" }?.members?.contains("@bob:localhost") == true }
    }

    @Test
    fun verifyAnotherDevice() {
        signedInWithTeamRoom()
        val laptop = otherClient(server, "alice")
        // A second alice device, LAPTOP, keeps its own key store in filesDir; its queue is flushed
        // before the Security tab opens, where the test then waits for verify.
        val keys = CryptoRequestHandler(laptop, File(rule.activity.filesDir, "laptop"), laptop.userId!!, "LAPTOP")
        runBlocking { keys.flushQueue() }
        rule.onNodeWithText("Security").performClick()
        waitForText("verify")
        rule.onNodeWithText("verify").performClick()
        waitForText("They match")
        rule.onNodeWithText("They match").performClick()
        // The comparison prompt disappears once verification ends, and no error may be left
        // behind.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Compare with the other device").fetchSemanticsNodes().isEmpty() }
        assertEquals(null, MatrixManager.error.value)
    }

    @Test
    fun everyTabAndSheetOpens() {
        signedInWithTeamRoom()
        for ((tab, shows) in listOf("Activity" to "Mentions", "Search" to "QUERY", "Security" to "Key backup", "Meetings" to "Calendar source")) {
            rule.onNodeWithText(tab).performClick()
            waitForText(shows)
        }
        // The sheet is opened from the Meetings tab, its create button clicked, then closed before
        // returning to Chats.
        rule.onNodeWithText("Schedule meeting").performScrollTo().performClick()
        rule.onNodeWithText("Create room + event").performScrollTo().performClick()
        rule.onNodeWithText("Close").performScrollTo().performClick()
        rule.onAllNodesWithText("Chats").onFirst().performClick()
        rule.onNodeWithText("Team").performClick()
        rule.onNodeWithText("Assistant").performClick()
        waitForText("Reads only what you grant")
    }

    @Test
    fun retryOnTheOfflineBannerShowsLoading() {
        signedInWithTeamRoom()
        // With the server stopped the app's requests fail and the offline banner appears; Retry
        // then shows the Loading indicator.
        server.stop()
        waitForText("You are offline")
        rule.onNodeWithText("Retry").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Loading").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun signOut() {
        signedInWithTeamRoom()
        rule.onNodeWithText("Sign out").performClick()
        waitForText("Registration")
        assertEquals(AuthState.SIGNED_OUT, MatrixManager.authState)
    }
}
