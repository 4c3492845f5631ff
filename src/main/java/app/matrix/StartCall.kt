/*
 * Fetches SFU credentials first, so a failure there sends no invite. It then sends a call invite,
 * records the room as the ongoing call, and connects media through the call manager only if one
 * exists. Any failure clears the ongoing call and reports an error.
 */
package app.matrix

import app.crypto.MatrixClient

class StartCall(private val client: MatrixClient, private val roomId: String, private val video: Boolean) {
    suspend fun run() {
        try {
            val creds = client.getSfuCredentials(roomId)
            client.sendCallEvent(roomId, "invite", "c${System.currentTimeMillis()}", video)
            MatrixManager.ongoingCallRoom.value = roomId
            MatrixManager.incomingCallVideo.value = video
            MatrixManager.callManager.value?.join(creds.url, creds.token, video)
        } catch (e: Exception) {
            MatrixManager.ongoingCallRoom.value = null
            MatrixManager.setError(e.message ?: "Could not start the call.")
        }
    }
}
