/*
 * Suspends on MatrixManager.getOrCreateDirectRoom with the given name; DevicesScreen passes a
 * device id.
 */
package app.assistant

import app.matrix.MatrixManager

suspend fun requestScopeCoroutine(scopeName: String) {
    MatrixManager.getOrCreateDirectRoom(scopeName)
}
