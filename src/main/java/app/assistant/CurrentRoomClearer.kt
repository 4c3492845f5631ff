/*
 * A callback that clears the current room selection: given the state holding the selected room id,
 * it sets it back to none.
 */
package app.assistant

import androidx.compose.runtime.MutableState

class CurrentRoomClearer : (MutableState<String?>) -> Unit {
    override fun invoke(selection: MutableState<String?>) {
        selection.value = null
    }
}
