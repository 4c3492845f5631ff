/*
 * Suspends on MatrixManager.confirmVerification; DevicesScreen launches it from the recovery-key
 * button.
 */
package app.assistant

import app.matrix.MatrixManager

suspend fun awaitSyncCoroutine() {
    MatrixManager.confirmVerification()
}
