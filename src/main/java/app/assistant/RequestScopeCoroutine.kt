/*
 * Suspends on MatrixManager.getOrCreateDirectRoom with the given name.
 */
package app.assistant

import app.matrix.MatrixManager

suspend fun requestScopeCoroutine(scopeName: String) {
    MatrixManager.getOrCreateDirectRoom(scopeName)
}
