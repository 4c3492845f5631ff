/*
 * Debounces a search driven by a text state.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager
import kotlinx.coroutines.delay

/**
 * Unless the query is blank, waits 300 ms and then hands the current query
 * to [MatrixManager.searchMessages].
 */
class DelayedSearchTask(
    private val queryState: MutableState<String>,
) {
    suspend fun run() {
        if (queryState.value.isBlank()) {
            return
        }
        delay(300)
        // Rereads the state after the delay, so the search uses any edit made meanwhile, even a
        // blank one.
        MatrixManager.searchMessages(queryState.value)
    }
}
