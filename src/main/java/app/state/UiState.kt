/*
 * The state that AppUtils' observeState and contentScaffold draw over a screen: a holder whose
 * state, once loaded, carries data that becomes the content shown on top.
 */
package app.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.material3.Text
import app.matrix.MnSession

sealed interface UiState {
    data class Loaded<T>(val data: T) : UiState
}

interface UiStateHolder {
    val state: State<UiState>
}

class UiStateContent(val content: @Composable () -> Unit)

/** Loaded data as content: its text. */
fun successContent(data: Any?): @Composable () -> Unit = { Text(data.toString()) }

@Composable
fun UiStateScreen(loaded: UiStateContent, onRetry: () -> Unit, session: MnSession?) {
    loaded.content()
}
