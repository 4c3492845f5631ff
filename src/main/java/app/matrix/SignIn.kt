/*
 * Logs in with a password and persists the resulting session. It then wipes cached room data left
 * from any earlier account before marking the user signed in and starting sync. Any failure leaves
 * verification false and an error message.
 */
package app.matrix

import app.crypto.MatrixClient

class SignIn(private val server: String, private val username: String, private val password: String) {
    suspend fun run() {
        try {
            val creds = MatrixClient(server).login(username, password)
            val session = MnSession(
                accessToken = creds.accessToken,
                deviceId = creds.deviceId,
                userId = creds.userId,
                serverBase = server,
            )
            MatrixManager.store.payload.edit().putString("server_base", server).apply()
            MatrixManager.store.saveAccount(session)
            // Clearing the since token makes the next sync start fresh instead of resuming the
            // previous account's position.
            MatrixManager.store.setSinceToken(null)
            MatrixManager.conversations.clear(); MatrixManager.roomTimelines.clear()
            MatrixManager.reactionCounts.clear(); MatrixManager.encryptedRooms.clear()
            MatrixManager.setHomeserverUrl(server)
            MatrixManager.activateSession(session)
            MatrixManager.signingIn.value = false
            MatrixManager.setAuthState(AuthState.SIGNED_IN)
            MatrixManager.startSync()
        } catch (e: Exception) {
            MatrixManager.signingIn.value = false
            MatrixManager.setError(e.message ?: "Sign-in failed.")
        }
    }
}
