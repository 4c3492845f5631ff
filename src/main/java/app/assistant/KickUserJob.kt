/*
 * Removes a user from a room through the client's kick endpoint, then reloads that room's member
 * list.
 */
package app.assistant

import app.crypto.ApiResponseMapper
import app.matrix.MatrixManager
import java.net.URLEncoder
import org.json.JSONObject

suspend fun kickUserJob(roomId: String, userId: String) {
    val client = MatrixManager.client
    if (client != null) {
        client.performRequest(
            method = "POST",
            path = "/rooms/${URLEncoder.encode(roomId, "UTF-8")}/kick",
            body = JSONObject().put("user_id", userId).toString(),
            handler = ApiResponseMapper(16),
        )
    }
    // Runs even when there is no client, so the member list reloads either way.
    MatrixManager.refreshRoomMembers(roomId)
}
