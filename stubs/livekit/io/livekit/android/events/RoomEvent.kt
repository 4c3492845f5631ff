/*
 * Stand-in for the LiveKit Android SDK (no WebRTC, no media server): the room events a call reacts
 * to.
 */
package io.livekit.android.events

import io.livekit.android.room.participant.Participant

sealed class RoomEvent {
    class ParticipantConnected(val participant: Participant) : RoomEvent()
    class ParticipantDisconnected(val participant: Participant) : RoomEvent()
    class TrackSubscribed(val participant: Participant) : RoomEvent()
    class TrackUnsubscribed(val participant: Participant) : RoomEvent()
    class ParticipantStateChanged(val participant: Participant) : RoomEvent()
    object Disconnected : RoomEvent()
    class FailedToConnect(val error: Throwable?) : RoomEvent()
}
