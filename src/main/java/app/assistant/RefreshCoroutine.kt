/*
 * A suspending wrapper that forwards to MatrixManager.refresh, with no arguments and no result.
 */
package app.assistant

import app.matrix.MatrixManager

suspend fun refreshCoroutine() {
    MatrixManager.refresh()
}
