/*
 * Joins a room through the client, drops its matching pending invites once joined and triggers a
 * sync, ignoring failures of both the request and the sync.
 */
package app.assistant

import app.crypto.ApiResponseMapper
import app.matrix.EntryMatcher
import app.matrix.MatrixManager
import app.util.PathUtils
import java.net.URLEncoder

class RoomJoinTask(
    private val roomId: String,
) {
    fun run() {
        val client = MatrixManager.client ?: return
        val joined = runCatching {
            client.performRequest(
                PathUtils.joinPath("/rooms/", URLEncoder.encode(roomId, "UTF-8"), "/join"),
                "{}",
                "POST",
                handler = ApiResponseMapper(5),
            )
        }
        // A failed join keeps the invitation, so it can be accepted again.
        if (joined.isSuccess) MatrixManager.pendingInvites.removeAll { EntryMatcher(roomId, 0)(it) == true }
        runCatching { client.sync(0, null) }
    }
}
