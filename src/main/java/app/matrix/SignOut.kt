/*
 * Logs the current client out on the server, then tears down all per-account local state. After
 * that it either activates the next stored account and resumes syncing, or shows the signed-out
 * state.
 */
package app.matrix

import app.crypto.MatrixClient

/** Signs the active account out and switches to another stored account when one
 *  exists, rather than leaving the user at the sign-in screen. */
class SignOut(private val client: MatrixClient?) {
    suspend fun run() {
        // Dropping the client first stops the sync loop, so no sync of the logged-out token can
        // end in the 401 branch that wipes every stored account.
        MatrixManager.client = null; MatrixManager.userId.value = ""
        // Both logout requests ignore failures and the token is cleared regardless, so local
        // sign-out proceeds even when the server is unreachable.
        client?.let { c ->
            runCatching { c.performRequest("/logout", "{}", "POST", true) { it } }
            runCatching { c.performRequest("/logout", "{}", "POST") { it } }
            c.accessToken = null
        }
        val next = runCatching { MatrixManager.store.removeActiveAccount() }.getOrNull()
        MatrixManager.conversations.clear(); MatrixManager.roomTimelines.clear()
        MatrixManager.reactionCounts.clear(); MatrixManager.encryptedRooms.clear()
        MatrixManager.pendingInvites.clear()
        MatrixManager.setSyncing(false); MatrixManager.setError(null)
        // The homeserver reverts to the server_base saved at sign-in, or a built-in default when
        // none is stored.
        MatrixManager.setHomeserverUrl(MatrixManager.store.payload.getString("server_base", null) ?: MatrixManager.DEFAULT_SERVER)
        if (next != null) {
            MatrixManager.activateSession(next)
            MatrixManager.setAuthState(AuthState.SIGNED_IN)
            MatrixManager.startSync()
        } else {
            MatrixManager.setAuthState(AuthState.SIGNED_OUT)
        }
    }
}
