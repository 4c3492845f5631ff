/*
 * Navigation state for navigationHost: the back stack (its top is the current destination; empty
 * means the Chats tab) and the three sheets that can open over it.
 */
package app.navigation

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.matrix.MatrixManager

class TabViewModel {
    val backStack = mutableStateListOf<Destination>()
    val showAssistant = mutableStateOf(false)
    val showParticipants = mutableStateOf(false)
    val showSchedule = mutableStateOf(false)

    /** The tab the bottom bar shows as selected: the newest tab on the stack, else Chats. */
    val currentTab: TabItem get() = backStack.lastOrNull { it is TabItem } as TabItem? ?: TabItem.Chats

    fun open(destination: Destination) { backStack.add(destination) }

    fun selectTab(tab: TabItem) {
        backStack.clear()
        if (tab != TabItem.Chats) backStack.add(tab)
    }

    /** Closes the newest sheet, or else leaves the current destination. */
    fun goBack() {
        when {
            showSchedule.value -> closeSchedule()
            showParticipants.value -> closeParticipants()
            showAssistant.value -> closeAssistant()
            else -> backStack.removeLastOrNull()
        }
    }

    fun openHomeserver() = open(HomeserverDestination)
    fun openRegistration() = open(RegistrationDestination)

    /** Keeps the server typed on the homeserver screen for the next sign-in. */
    fun confirmHomeserver() {
        MatrixManager.store.payload.edit().putString("server_base", MatrixManager.homeserverUrl).apply()
        goBack()
    }

    fun closeAssistant() { showAssistant.value = false }
    fun closeParticipants() { showParticipants.value = false }
    fun closeSchedule() { showSchedule.value = false }
}
