/*
 * Suspends on MatrixManager.confirmVerification.
 */
package app.assistant

import app.matrix.MatrixManager

suspend fun awaitSyncCoroutine() {
    MatrixManager.confirmVerification()
}
