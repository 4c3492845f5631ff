/*
 * Clears the results at once for a query of at most one character; debounces any other by 300 ms,
 * then either clears the results or starts a SearchMessagesAction for the trimmed text.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.SearchMessagesAction
import app.matrix.MatrixManager
import app.matrix.launchAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchQueryTask(
    private val query: MutableState<String>,
) {
    suspend fun run() {
        val current = query.value
        if (current.length <= 1) {
            MatrixManager.messageSearchHits.value = emptyList()
            return
        }
        delay(300)
        val q = query.value.trim()
        MatrixManager.client?.let { client ->
            if (q.length < 2) {
                MatrixManager.messageSearchHits.value = emptyList()
            } else {
                MatrixManager.messageSearchRunning.value = true
                MatrixManager.scope.launchAction(SearchMessagesAction(client, q, null))
            }
        }
    }
}
