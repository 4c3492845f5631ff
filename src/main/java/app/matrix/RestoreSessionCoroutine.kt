/*
 * Wraps MatrixManager.restoreSession so that a failed restore ends signed out instead of throwing
 * to the caller.
 */
package app.matrix

/**
 * Restore a saved session; on failure the error is reported and the user is signed out.
 */
internal suspend fun restoreSession() {
    try {
        MatrixManager.restoreSession()
    } catch (error: Throwable) {
        MatrixManager.setError("Restore failed: ${error.message}")
        MatrixManager.setAuthState(AuthState.SIGNED_OUT)
    }
}
