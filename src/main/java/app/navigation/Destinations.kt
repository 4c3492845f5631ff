/*
 * Where the app can be: the bottom-bar tabs, the signed-out server and registration screens, a
 * room, the assistant conversation and a meeting. TabViewModel keeps them on its back stack.
 */
package app.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Security
import androidx.compose.ui.graphics.vector.ImageVector

sealed interface Destination

enum class TabItem(val label: String, val icon: ImageVector) : Destination {
    Chats("Chats", Icons.Filled.Chat),
    Activity("Activity", Icons.Filled.Notifications),
    Meetings("Meetings", Icons.Filled.CalendarMonth),
    Search("Search", Icons.Filled.Search),
    Security("Security", Icons.Filled.Security),
}

object HomeserverDestination : Destination

object RegistrationDestination : Destination

data class RoomDestination(val roomId: String, val title: String) : Destination

object AssistantDestination : Destination

data class MeetingDestination(val roomId: String, val title: String) : Destination
