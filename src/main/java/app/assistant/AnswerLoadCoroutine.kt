/*
 * Stores MatrixManager.loadDeviceKey's result in answerState, then calls startSync only after that
 * load returns.
 */
package app.assistant

import androidx.compose.runtime.MutableState
import app.matrix.MatrixManager

suspend fun answerLoadCoroutine(
    answerState: MutableState<String?>,
) {
    val answer = MatrixManager.loadDeviceKey()
    answerState.value = answer
    MatrixManager.startSync()
}
