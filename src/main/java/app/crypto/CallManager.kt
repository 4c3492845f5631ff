/*
 * Drives a single LiveKit call and exposes its state as Compose snapshot values for the UI. join
 * always resets through leave, then connects, publishes local tracks and launches a collector that
 * feeds room events to onEvent, which updates peers and callState. leave is both the hang-up path
 * and the first step of every join. All callState writes go through setCallState, and the toggle
 * setters update their flags only after the LiveKit call returns.
 */
package app.crypto

import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Owns the lifecycle of one LiveKit call: join/leave, per-peer state, and local mic/camera
 * toggles. LiveKit room events are handled by [onEvent].
 *
 * Maintains the per-participant roster ([peers], keyed by identity) from LiveKit's
 * room/participant events.
 */
internal class CallManager(private val context: Context) {

    /**
     * Main.immediate runs event handling on the main thread where the Compose state is written;
     * SupervisorJob keeps one failed child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var room: Room? = null
    private var joinJob: Job? = null

    /** Current call lifecycle phase. */
    val callState = mutableStateOf(CallState.IDLE)

    /** Non-null once a call has failed to connect; cleared on the next join. */
    val errorMessage = mutableStateOf<String?>(null)

    /** Whether the local microphone is currently enabled. */
    val micEnabled = mutableStateOf(false)

    /** Whether the local camera is currently enabled. */
    val cameraEnabled = mutableStateOf(false)

    /** Remote peers keyed by LiveKit identity. */
    val peers = mutableStateMapOf<String, CallPeer>()

    /**
     * Connect to [url] with [token], publish the microphone, and optionally the camera, then
     * start forwarding room events into [peers].
     *
     * @param url the LiveKit server URL.
     * @param token the token that admits us to the room.
     * @param enableCamera publish the camera in addition to the microphone (a video call).
     */
    suspend fun join(url: String, token: String, enableCamera: Boolean) {
        // Cancelling the old collector and disconnecting the old room first stops a previous
        // call's events from reaching peers; callState passes through IDLE before CONNECTING.
        leave()
        setCallState(CallState.CONNECTING)
        errorMessage.value = null
        try {
            val newRoom = LiveKit.create(context)
            // room is stored before connecting, so a later leave still disconnects a room whose
            // connect threw.
            room = newRoom
            newRoom.connect(url, token, ConnectOptions())
            val local = newRoom.localParticipant
            local.setMicrophoneEnabled(true)
            micEnabled.value = true
            if (enableCamera) {
                local.setCameraEnabled(true)
                cameraEnabled.value = true
            }
            setCallState(CallState.LIVE)
            // Events are only collected after the call is marked LIVE; the job is kept so leave
            // can cancel it.
            joinJob = scope.launch {
                newRoom.events.events.collectLatest(this@CallManager::onEvent)
            }
        } catch (e: Exception) {
            // Any failure in connecting or publishing lands here; micEnabled may already be true
            // if only the camera step failed, until the next leave resets it.
            setCallState(CallState.FAILED)
            errorMessage.value = e.message ?: "Could not join the call."
        }
    }

    /** Disconnect the current call (if any) and clear peer + local-track state. */
    fun leave() {
        // The collector is cancelled before disconnecting, so events raised by this teardown are
        // not handled by onEvent.
        joinJob?.cancel()
        joinJob = null
        // A failing disconnect is swallowed so the local state below is still reset.
        runCatching { room?.disconnect() }
        room = null
        peers.clear()
        micEnabled.value = false
        cameraEnabled.value = false
        setCallState(CallState.IDLE)
    }

    /** Enable or disable the local camera (used to upgrade an audio call to video). */
    suspend fun setCameraEnabled(enabled: Boolean) {
        // Without a room this is a no-op and the flag keeps its value.
        val r = room ?: return
        r.localParticipant.setCameraEnabled(enabled)
        cameraEnabled.value = enabled
    }

    /** Mute or unmute the local microphone. */
    suspend fun setMicEnabled(enabled: Boolean) {
        val r = room ?: return
        r.localParticipant.setMicrophoneEnabled(enabled)
        micEnabled.value = enabled
    }

    /** Single writer for the [callState] lifecycle. */
    internal fun setCallState(state: CallState) {
        callState.value = state
    }

    /**
     * Map a LiveKit [Participant] to a [CallPeer]. The display [CallPeer.name] is the
     * participant's own name; a blank name falls back to the localpart of its identity,
     * a missing one to an empty string.
     */
    internal fun toCallPeer(participant: Participant): CallPeer {
        val identity = participant.identity?.value ?: ""
        val name = participant.name?.let {
            // Example: a blank name with identity "@ann:host" becomes "ann" ("ann:host" after '@',
            // then cut at ':'); an identity "bob" with neither character is used whole. A null
            // name yields an empty string, not the identity.
            if (it.isBlank()) identity.substringAfter('@').substringBefore(':') else it
        } ?: ""
        return CallPeer(
            identity = identity,
            name = name,
            mic = participant.isMicrophoneEnabled,
            camera = participant.isCameraEnabled,
        )
    }

}
