/*
 * Resets crypto by rerunning MatrixManager.restoreSession; exceptions go to the caller.
 */
package app.matrix

        suspend fun resetCrypto() {
            MatrixManager.restoreSession()
        }
