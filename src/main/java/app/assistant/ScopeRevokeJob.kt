/*
 * Asks MatrixManager to revoke the given scope and discards any failure.
 */
package app.assistant

import app.matrix.MatrixManager

internal suspend fun scopeRevokeJob(
  scopeId: String,
) {
  runCatching {
    MatrixManager.revokeScope(scopeId)
  }
}
