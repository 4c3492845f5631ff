/*
 * The call jobs as a user runs them in the app against the stand-in homeserver: the room's Call
 * button, a meeting's Join call, the call bar's Mic, Camera, People and Hang up, and a call from
 * another account rung, answered or declined.
 */
package app.calls

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.MainActivity
import app.crypto.CallManager
import app.crypto.CallState
import app.matrix.MatrixManager
import app.otherClient
import app.endSession
import app.resetMatrixManager
import app.signIn
import app.startHomeserver
import app.waitUntil
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val server = startHomeserver()
    private val app = RuntimeEnvironment.getApplication()
    private val bob = otherClient(server, "bob")
    private lateinit var roomId: String
    private val calls get() = MatrixManager.callManager.value!!

    /** Alice signs in and shares a direct room with bob. */
    @Before
    fun setUp() {
        resetMatrixManager()
        signIn(server, "alice")
        roomId = runBlocking { MatrixManager.getOrCreateDirectRoom("@bob:localhost")!! }
        bob.performRequest("/rooms/${URLEncoder.encode(roomId, "UTF-8")}/join", "{}", "POST") { it }
        shadowOf(app).grantPermissions(RECORD_AUDIO, CAMERA)
        waitUntil { MatrixManager.conversations.any { it.id == roomId && it.isDirect } }
    }

    @After
    fun tearDown() {
        endSession(server)
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun shows(text: String) = waitUntil { count(text) > 0 }

    /** The call actions sent to the room, as bob's sync shows them. */
    private fun bobSees(): List<String> {
        val events = bob.sync(0, null).getJSONObject("rooms").getJSONObject("join").getJSONObject(roomId)
            .getJSONObject("timeline").getJSONArray("events")
        return (0 until events.length()).map { events.getJSONObject(it) }
            .filter { it.getString("type") == "example.messenger.call" }.map { it.getJSONObject("content").getString("action") }
    }

    /** Opens the room from the chats and taps its Call button. */
    private fun callFromRoom() {
        shows("@bob:localhost")
        tap("@bob:localhost")
        tap("Call")
        waitUntil { calls.callState.value == CallState.LIVE }
    }

    @Test
    fun callFromRoomTogglesMicAndCameraAndHangsUp() {
        callFromRoom()
        assertEquals(listOf("invite"), bobSees())
        assertTrue(calls.micEnabled.value && calls.cameraEnabled.value)
        tap("Mic on")
        shows("Mic off")
        tap("Camera on")
        shows("Camera off")
        tap("Hang up")
        assertEquals(CallState.IDLE, calls.callState.value)
        waitUntil { bobSees() == listOf("invite", "hangup") }
        assertEquals(0, count("Mic off"))
    }

    @Test
    fun meetingsTabListsTheRoomAndJoinCallInvitesItsMember() {
        tap("Meetings")
        shows("@bob:localhost")
        rule.onNodeWithText("@bob:localhost").performScrollTo().performClick()
        shows("Attendees")
        assertEquals(1, count("@bob:localhost"))
        tap("Join call")
        waitUntil { calls.callState.value == CallState.LIVE }
        assertEquals(roomId, MatrixManager.ongoingCallRoom.value)
        assertEquals(listOf("invite"), bobSees())
    }

    @Test
    fun participantEventsUpdateThePeopleSheet() {
        callFromRoom()
        val room = CallManager::class.java.getDeclaredField("room").apply { isAccessible = true }.get(calls) as Room
        waitUntil { room.events.events.subscriptionCount.value > 0 }
        tap("People")
        // A blank name shows the identity's localpart.
        val carol = Participant(Participant.Identity("@carol:localhost"), " ")
        room.events.events.tryEmit(RoomEvent.ParticipantConnected(carol))
        shows("carol")
        shows("muted")
        carol.isMicrophoneEnabled = true
        room.events.events.tryEmit(RoomEvent.ParticipantStateChanged(carol))
        shows("mic on")
        room.events.events.tryEmit(RoomEvent.ParticipantDisconnected(carol))
        waitUntil { count("carol") == 0 }
    }

    @Test
    fun incomingCallRingsThenAnswerGoesLiveAndDeclineClearsIt() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        bob.sendCallEvent(roomId, "invite", "c1", true)
        shows("Incoming video call")
        waitUntil { notifications.getNotification(roomId.hashCode()) != null }
        tap("Answer")
        waitUntil { calls.callState.value == CallState.LIVE }
        assertNull(notifications.getNotification(roomId.hashCode()))
        tap("Hang up")
        waitUntil { bobSees().last() == "hangup" }

        bob.sendCallEvent(roomId, "invite", "c2", false)
        shows("Incoming call")
        tap("Decline")
        waitUntil { MatrixManager.incomingCallRoom.value == null }
        assertEquals(listOf("invite", "answer", "hangup", "invite", "decline"), bobSees())
        assertEquals(0, count("Incoming call"))
        assertNull(notifications.getNotification(roomId.hashCode()))
    }
}
