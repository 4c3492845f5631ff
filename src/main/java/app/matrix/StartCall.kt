/*
 * Fetches SFU credentials first, so a failure there sends no invite. It then sends a call invite,
 * records the room as the ongoing call, and connects media through the sync handle only if one
 * exists. Any failure clears the ongoing call and reports an error.
 */
package app.matrix

import app.crypto.MatrixClient

class StartCall(private val client: MatrixClient, private val roomId: String, private val isDirect: Boolean) {
    suspend fun run() {
        try {
            val creds = client.getSfuCredentials(roomId)
            client.sendCallEvent(roomId, "invite", "c${System.currentTimeMillis()}", isDirect)
            MatrixManager.ongoingCallRoom.value = roomId
            MatrixManager.incomingCallVideo.value = isDirect
            MatrixManager.callManager.value?.join(creds.url, creds.token, isDirect)
        } catch (e: Exception) {
            MatrixManager.ongoingCallRoom.value = null
            MatrixManager.setError(e.message ?: "Could not start the call.")
        }
    }
}
