/*
 * Translates LiveKit room events into CallManager state. Connect, track and state-change events
 * rebuild that participant's CallPeer snapshot, a participant disconnect removes it, and
 * room-level disconnects or connection failures move the call lifecycle.
 */
package app.crypto

import io.livekit.android.events.RoomEvent

/** Reacts to a LiveKit [event], mirroring remote participants into [CallManager.peers]. */
internal fun CallManager.onEvent(event: RoomEvent) {
    // A participant with no identity is keyed by the empty string, so all such participants share
    // one roster entry.
    when (event) {
        is RoomEvent.ParticipantConnected -> peers[event.participant.identity?.value ?: ""] = toCallPeer(event.participant)

        is RoomEvent.ParticipantDisconnected -> peers.remove(event.participant.identity?.value ?: "")

        is RoomEvent.TrackSubscribed -> peers[event.participant.identity?.value ?: ""] = toCallPeer(event.participant)

        is RoomEvent.TrackUnsubscribed -> peers[event.participant.identity?.value ?: ""] = toCallPeer(event.participant)

        is RoomEvent.ParticipantStateChanged -> peers[event.participant.identity?.value ?: ""] = toCallPeer(event.participant)

        is RoomEvent.Disconnected -> setCallState(CallState.IDLE)

        is RoomEvent.FailedToConnect -> {
            // Falls back to a fixed message when the event carries no error text.
            setCallState(CallState.FAILED); errorMessage.value = event.error?.message ?: "The call dropped."
        }

        else -> Unit
    }
}
