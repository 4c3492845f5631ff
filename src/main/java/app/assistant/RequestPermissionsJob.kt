/*
 * Checks every requested permission before a call starts. If any permission is missing, it asks for
 * all of them once through the launcher. Otherwise it starts the call in the room, unless that room
 * already holds the ongoing call.
 */
package app.assistant

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import app.matrix.MatrixManager
import kotlinx.coroutines.CoroutineScope

suspend fun requestPermissionsJob(
    permissions: Array<String>,
    roomId: String,
    scope: CoroutineScope,
    video: Boolean,
    launcher: ActivityResultLauncher<Array<String>>,
    context: Context,
    requested: MutableState<Boolean>
) {
    // One denied permission is enough to set this; an empty array leaves it false, so the call
    // starts.
    var missing = false
    permissions.forEach {
        if (ContextCompat.checkSelfPermission(
                context,
                it
            ) != PackageManager.PERMISSION_GRANTED
        ) missing = true
    }
    if (missing) {
        // Ask only once; while permissions are missing the call does not start.
        if (!requested.value) {
            requested.value = true
            launcher.launch(permissions)
        }
    } else if (MatrixManager.getOngoingCallRoom() != roomId) {
        // Reached only with all permissions granted and a room other than the call's room.
        startCallInRoom(scope, roomId, video)
    }
}
