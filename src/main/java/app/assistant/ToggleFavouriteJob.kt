/*
 * Flips the microphone of the given call, or does nothing for null.
 */
package app.assistant

import app.crypto.CallManager

internal suspend fun toggleFavouriteJob(room: CallManager?) {
    room?.setMicEnabled(!room.micEnabled.value)
}
