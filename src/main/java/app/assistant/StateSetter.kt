/*
 * Turns a one-argument callback into a write to a shared state, or, for one kind, into a file
 * upload; the kind code picks how the argument is cast or used.
 */
package app.assistant

import android.net.Uri
import androidx.compose.runtime.MutableState
import app.input.ValueEvent
import app.matrix.MatrixManager
import app.matrix.UploadFile
import kotlinx.coroutines.launch

/**
 * Writes the callback argument into [target]; kind 17 takes a picked file URI
 * and starts its upload to the room whose id [target] holds.
 */
class StateSetter(
    private val target: MutableState<Any?>,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(first: Any?) {
        when (kind) {
            // The casts are unchecked, so an argument of another type throws ClassCastException.
            0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 -> target.value = first as String
            2 -> target.value = first as Int
            17 -> {
                val uri = first as Uri? ?: return
                val roomId = target.value as String? ?: return
                val client = MatrixManager.client ?: return
                val context = MatrixManager.appContext ?: return
                // A room missing from encryptedRooms counts as unencrypted.
                val encrypt = MatrixManager.encryptedRooms[roomId] == true
                val machine = MatrixManager.cryptoMachine
                // When encryption is needed but the machine is absent or crypto is not ready, an
                // error is shown, preferring cryptoError's text, and nothing is uploaded.
                if (encrypt && (machine == null || MatrixManager.cryptoReady.value != true)) {
                    MatrixManager.setError(MatrixManager.cryptoError.value ?: "Encryption is still starting — retry in a moment.")
                    return
                }
                MatrixManager.scope.launch {
                    UploadFile(context, uri, encrypt, machine, client, roomId).run()
                }
            }
            else -> target.value = (first as ValueEvent).value()
        }
    }
}
