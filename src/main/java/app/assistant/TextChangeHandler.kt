/*
 * Acts as a text-change callback: it stores each new value, then launches work in
 * MatrixManager.scope if a client exists.
 */
package app.assistant

import app.matrix.MatrixManager
import app.matrix.launchAction
import app.matrix.StopTypingAction
import app.matrix.TypingNotifier
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

internal class TextChangeHandler(
  private val roomId: String,
  private val valueState: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(value: String) {
    valueState.value = value
    val cleared = value.isBlank()
    // Without a client, only the state is updated.
    val client = MatrixManager.client ?: return
    val scope = MatrixManager.scope
    val currentJob = MatrixManager.typingJob
    if (cleared) {
      // Blank input stops the running job before launching the clear action.
      currentJob?.cancel()
      scope.launchAction(StopTypingAction(client, roomId, null))
      return
    }
    // Only one job runs at a time while text is present.
    if (currentJob == null || !currentJob.isActive) {
      // Storing the job in typingJob makes later keystrokes skip launching until it finishes; the
      // job started for blank input is not stored.
      MatrixManager.typingJob =
        scope.launch {
          TypingNotifier(client, roomId).run()
        }
    }
  }
}
