/*
 * Captures up to three values and a kind code in a no-argument callback. Invoking it does one of
 * four things, depending on the kind: opens a room, starts a ResultCallbackTask, launches a
 * KickUserJob, or stores a tab label and launches a picker.
 */
package app.assistant

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.crypto.Contact
import app.matrix.MatrixManager
import app.navigation.TabItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Zero-argument action; [kind] selects what is done with the captured values.
 */
class DeferredAction(
    private val target: Any?,
    private val input: Any?,
    private val extra: Any?,
    private val kind: Int,
) : () -> Unit {
    /**
     * Stores callback, scope and contact in target, input and extra, so kind 1 finds them where it
     * casts them.
     */
    constructor(scope: CoroutineScope, contact: Contact, callback: (String, String) -> Unit) :
        this(callback, scope, contact, 1)

    /**
     * Stores the scope in target, the user id in input and the room id in extra, matching the
     * casts in kind 2.
     */
    constructor(userId: String, scope: CoroutineScope, roomId: String) :
        this(scope, userId, roomId, 2)

    override fun invoke() {
        // The casts are unchecked, so a kind paired with values of other types throws
        // ClassCastException when invoked.
        when (kind) {
            0 -> {
                val open = target as (String, String) -> Unit
                val roomId = input as String
                val name = extra as String
                open.invoke(roomId, name)
            }
            1 -> {
                val scope = input as CoroutineScope
                val open = target as (String, String) -> Unit
                val contact = extra as Contact
                scope.launch {
                    ResultCallbackTask(contact, open).run()
                }
            }
            2 -> {
                val userId = input as String
                if (userId != MatrixManager.getUserId()) {
                    val roomId = extra as String
                    val scope = target as CoroutineScope
                    scope.launch { kickUserJob(roomId, userId) }
                }
            }
            else -> {
                val tab = target as TabItem
                val selected = extra as MutableState<String>
                val launcher = input as ManagedActivityResultLauncher<String, *>
                selected.value = tab.label
                launcher.launch("*/*")
            }
        }
    }
}
