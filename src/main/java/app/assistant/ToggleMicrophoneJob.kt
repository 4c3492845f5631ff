/*
 * Flips the microphone of the given call, or does nothing for null.
 */
package app.assistant

import app.crypto.CallManager

internal suspend fun toggleMicrophoneJob(call: CallManager?) {
    call?.setMicEnabled(!call.micEnabled.value)
}
