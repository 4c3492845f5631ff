/*
 * Suspends on MatrixManager.confirmVerification.
 */
package app.assistant

import app.matrix.MatrixManager

/**
 * Returns without effect when no crypto handler, SAS or device is set.
 */
suspend fun confirmVerificationCoroutine() {
    MatrixManager.confirmVerification()
}
