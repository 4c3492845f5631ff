/*
 * Stand-in for the LiveKit Android SDK (no WebRTC, no media server): participants with their
 * identity, name and track flags.
 */
package io.livekit.android.room.participant

open class Participant(val identity: Identity?, val name: String?) {
    @JvmInline
    value class Identity(val value: String)

    var isMicrophoneEnabled = false
    var isCameraEnabled = false
}

/** This device in the room; enabling a track only sets its flag. */
class LocalParticipant : Participant(null, null) {
    suspend fun setMicrophoneEnabled(enabled: Boolean) {
        isMicrophoneEnabled = enabled
    }

    suspend fun setCameraEnabled(enabled: Boolean) {
        isCameraEnabled = enabled
    }
}
