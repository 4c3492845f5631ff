/*
 * Runs the accept path for an incoming call, and any exception becomes an error on MatrixManager.
 */
package app.matrix

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.crypto.MatrixClient

/** Accept an incoming call: fetch SFU credentials, send an `answer`, join it. */
suspend fun answerCall(client: MatrixClient, roomId: String, video: Boolean, context: Context) {
    try {
        // Credentials are fetched first, so if this throws, no answer is sent and no call state
        // changes.
        val creds = client.getSfuCredentials(roomId)
        val callId = "c" + System.currentTimeMillis()
        client.sendCallEvent(roomId, "answer", callId, video)
        // The incoming-call state and its notification, keyed by roomId.hashCode(), are cleared
        // before the call is marked ongoing.
        MatrixManager.incomingCallRoom.value = null
        NotificationManagerCompat.from(context).cancel(roomId.hashCode())
        MatrixManager.ongoingCallRoom.value = roomId
        MatrixManager.incomingCallVideo.value = video
        // join uses the URL and token from the credentials fetched above.
        MatrixManager.callManager.value?.join(creds.url, creds.token, video)
    } catch (e: Exception) {
        MatrixManager.setError(e.message ?: "Could not join the call.")
    }
}
