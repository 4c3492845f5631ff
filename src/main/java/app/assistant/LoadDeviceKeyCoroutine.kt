/*
 * Stores MatrixManager.loadDeviceKey's result in keyState, then calls startSync only after that
 * load returns.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

suspend fun loadDeviceKeyCoroutine(
    keyState: MutableState<String?>,
) {
    val key = MatrixManager.loadDeviceKey()
    keyState.value = key
    MatrixManager.startSync()
}
