/*
 * Flips the camera of the given call, or does nothing for null.
 */
package app.assistant

import app.crypto.CallManager

internal suspend fun toggleCameraJob(call: CallManager?) {
    call?.setCameraEnabled(!call.cameraEnabled.value)
}
