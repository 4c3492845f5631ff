/*
 * Stand-in for the LiveKit Android SDK (no WebRTC, no media server): a room that checks its
 * connection details, holds the local participant's track flags and hands out the events that are
 * emitted into it. No media flows.
 */
package io.livekit.android.room

import android.content.Context
import io.livekit.android.ConnectOptions
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.LocalParticipant
import kotlinx.coroutines.flow.MutableSharedFlow

class Room(val context: Context) {
    /** Events of this room; code (or a test) emits into [RoomEvents.events]. */
    class RoomEvents {
        val events = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)
    }

    val events = RoomEvents()
    val localParticipant = LocalParticipant()

    /** Refuses a blank [url] or [token]. */
    suspend fun connect(url: String, token: String, options: ConnectOptions) {
        require(url.isNotBlank()) { "No server url for the call." }
        require(token.isNotBlank()) { "No access token for the call." }
    }

    fun disconnect() {
        localParticipant.isMicrophoneEnabled = false
        localParticipant.isCameraEnabled = false
        events.events.tryEmit(RoomEvent.Disconnected)
    }
}
