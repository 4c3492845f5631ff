/*
 * Tests a call's lifecycle through CallManager: joining goes live, room events fill the roster,
 * and a join without a token fails and clears it.
 */
package app.crypto

import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.Participant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallManagerTest {
    @Test
    fun joinGoesLiveTracksPeersAndFailsWithoutToken() = runBlocking {
        val calls = CallManager(RuntimeEnvironment.getApplication())
        calls.join("wss://sfu.localhost", "token", enableCamera = true)
        assertEquals(CallState.LIVE, calls.callState.value)
        assertTrue(calls.micEnabled.value && calls.cameraEnabled.value)
        calls.onEvent(RoomEvent.ParticipantConnected(Participant(Participant.Identity("@bob:localhost"), " ")))
        assertEquals(CallPeer("@bob:localhost", "bob", false, false), calls.peers["@bob:localhost"])
        calls.join("wss://sfu.localhost", "", enableCamera = false)
        assertEquals(CallState.FAILED, calls.callState.value)
        assertTrue(calls.peers.isEmpty())
    }
}
