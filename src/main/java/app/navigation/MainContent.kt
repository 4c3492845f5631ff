/*
 * The signed-in app under the bottom bar: the call bar, then the current destination (a tab, a
 * room, the assistant conversation or a meeting), and the three sheets that navigationHost opens
 * over it. Every piece of work a screen starts runs on MatrixManager's scope, off the main thread.
 */
package app.navigation

import android.Manifest
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.assistant.AccessConsentContent
import app.assistant.AllGrantedCallback
import app.assistant.AssistantScreen
import app.assistant.DevicesScreen
import app.assistant.GroupFormContent
import app.assistant.InboxScreens
import app.assistant.MeetingScreen
import app.assistant.ParticipantsSheet
import app.assistant.RoomScreen
import app.assistant.ScheduleMeetingSheet
import app.assistant.ScopeGrantCard
import app.assistant.CreateGroupTask
import app.assistant.StateSetter
import app.assistant.formatTimestamp
import app.assistant.meetingsCardContent
import app.assistant.requestPermissionsJob
import app.assistant.scopeRevokeJob
import app.assistant.toggleMicrophoneJob
import app.assistant.toggleCameraJob
import app.crypto.CallState
import app.matrix.DeclineCallAction
import app.matrix.HangupCallAction
import app.matrix.MatrixManager
import app.matrix.SignOut
import app.matrix.answerCall
import app.matrix.launchAction
import app.matrix.openAttachment
import app.matrix.sendMessage
import app.ui.state.ConnectionState
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.ActionButton
import app.ui.widgets.ButtonStyle
import app.ui.widgets.ErrorMessage
import app.ui.widgets.ListRow
import app.ui.widgets.OfflineBanner
import app.ui.widgets.ScreenHeader
import app.ui.widgets.SectionCard
import app.ui.widgets.SettingsRow
import app.ui.widgets.SkeletonList
import kotlinx.coroutines.launch

/**
 * Picks the screen from the top of the back stack. Chats, a null destination, and the homeserver
 * and registration destinations have no branch of their own, so all of them reach the else branch
 * and show ChatsScreen. For example, after nav.open(RoomDestination("!a", "Team")) the destination
 * is that room, so RoomHost draws it.
 */
@Composable
fun MainContent(
    padding: PaddingValues,
    destination: Destination?,
    state: ConnectionState,
    stateOverride: MutableState<ConnectionState?>,
    nav: TabViewModel,
    onRetry: () -> Unit,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    pickedUri: MutableState<Uri?>,
) {
    // Screens may hand over an empty id, and the empty check then pushes nothing. For example,
    // openRoom("", "x") leaves the stack as it was.
    val openRoom: (String, String) -> Unit = { id, name -> if (id.isNotEmpty()) nav.open(RoomDestination(id, name)) }
    Column(Modifier.padding(padding).fillMaxSize()) {
        // Drawn above every destination, so a call can be answered or controlled from any screen.
        // CallBar returns early and draws nothing when there is no client or no call.
        CallBar(nav)
        when (destination) {
            // nav::goBack first closes any open sheet and only then pops the stack, so back from
            // these screens closes a sheet before it leaves the tab.
            TabItem.Activity -> InboxScreens.ActivityScreen(state, openRoom, nav::goBack, onRetry)
            TabItem.Search -> InboxScreens.SearchScreen(state, openRoom, nav::goBack, onRetry)
            TabItem.Meetings -> MeetingsTab(nav)
            TabItem.Security -> DevicesScreen(state, nav::goBack)
            is RoomDestination -> RoomHost(destination, state, nav, onRetry, launcher, pickedUri)
            AssistantDestination -> AssistantScreen(state, nav::goBack, onRetry)
            is MeetingDestination -> MeetingScreen(state, destination.title, rememberCallStarter(destination.roomId), nav::goBack, onRetry)
            else -> ChatsScreen(state, nav, onRetry)
        }
    }
}

/** The conversations, a new group and sign-out. */
@Composable
private fun ChatsScreen(state: ConnectionState, nav: TabViewModel, onRetry: () -> Unit) {
    // This form state lives in the composition, so it resets whenever ChatsScreen leaves and comes
    // back. The busy and error states are handed to CreateGroupTask, which writes into them from
    // MatrixManager's scope.
    val creating = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val members = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        // Sign out empties the back stack first, so Chats is the destination when the app comes
        // back. The sign-out itself runs on MatrixManager's scope and so outlives this screen.
        ScreenHeader("Chats", subtitle = MatrixManager.userId.value, actions = {
            TextButton(onClick = { creating.value = true }) { Text("New group") }
            TextButton(onClick = {
                nav.backStack.clear()
                MatrixManager.scope.launch { SignOut(MatrixManager.client).run() }
            }) { Text("Sign out") }
        })
        // OFFLINE has no branch in the when below, so the conversation list still shows under this
        // banner.
        if (state == ConnectionState.OFFLINE) OfflineBanner(onRetry)
        if (creating.value) {
            // The form closes and busy is set before the task starts, so the form cannot be
            // confirmed twice while the group is being created.
            GroupFormContent(name, members, { creating.value = false }) {
                creating.value = false
                busy.value = true
                // The member field is split on commas with no trimming: "a,b" gives ["a", "b"],
                // "a, b" gives ["a", " b"], and an empty field gives one empty entry.
                val invite = ArrayList<Any?>(members.value.split(','))
                MatrixManager.scope.launch { CreateGroupTask(invite, name, busy, error).run() }
            }
        }
        // Errors that CreateGroupTask writes into error appear here. An empty string means no
        // error.
        if (error.value.isNotEmpty()) Text(error.value, Modifier.padding(horizontal = Spacing.Screen), color = AppColors.accent, style = AppTypography.body)
        when (state) {
            // LOADING shows five skeleton rows, EMPTY a notice and ERROR a retry. CONTENT and
            // OFFLINE fall through to the list.
            ConnectionState.LOADING -> SkeletonList(rows = 5)
            ConnectionState.EMPTY -> SettingsRow("No conversations yet", "Create a group or accept an invitation.")
            ConnectionState.ERROR -> ErrorMessage("Chats could not load", "The sync did not answer.", onRetry)
            else -> Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = Spacing.Screen)) {
                // A conversation with lastTs of 0 or less shows no time label. Tapping a row
                // pushes that room onto the back stack.
                MatrixManager.conversations.forEach { room ->
                    ListRow(
                        title = room.name,
                        subtitle = room.lastText,
                        actionLabel = if (room.lastTs > 0) formatTimestamp(room.lastTs) else "",
                        avatar = room.name,
                        unread = room.unread,
                        onClick = { nav.open(RoomDestination(room.id, room.name)) },
                    )
                }
            }
        }
    }
}

/** One room: send, attach, open a file, call, and the assistant sheet. */
@Composable
private fun RoomHost(
    destination: RoomDestination,
    state: ConnectionState,
    nav: TabViewModel,
    onRetry: () -> Unit,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    pickedUri: MutableState<Uri?>,
) {
    val roomId = destination.roomId
    val context = LocalContext.current
    // Only an explicit true in encryptedRooms counts, so a room missing from the map is treated as
    // unencrypted.
    val encrypted = MatrixManager.encryptedRooms[roomId] == true
    val startCall = rememberCallStarter(roomId)
    // Keyed on the picked Uri, so the effect runs each time the file picker returns a file.
    LaunchedEffect(pickedUri.value) {
        pickedUri.value?.let {
            // Hands the picked Uri to StateSetter along with this room's id.
            StateSetter(mutableStateOf<Any?>(roomId), 17)(it)
            // Clearing the Uri restarts the effect with null, which does nothing. It also lets the
            // same file be picked again, because the key changes from null back to that Uri.
            pickedUri.value = null
        }
    }
    // A room with no timeline yet gets an empty list, not null.
    val messages = MatrixManager.roomTimelines[roomId].orEmpty()
    // The attachment map keys each message that has a url by its name, or by its text when there
    // is no name. With associate, a later message with the same key replaces an earlier one. Blank
    // text, or a missing client, sends nothing.
    RoomScreen(
        state, roomId, destination.title, messages,
        messages.filter { it.url != null }.associate { (it.name ?: it.text) to it.url!! },
        onBack = nav::goBack,
        onOpenAssistant = { nav.showAssistant.value = true },
        onRetry = onRetry,
        onSend = { text ->
            val client = MatrixManager.client
            if (text.isNotBlank() && client != null) MatrixManager.scope.launch {
                // Inside the one coroutine the room keys are shared before the message is sent, so
                // the send never starts before the sharing call returns.
                if (encrypted) MatrixManager.shareRoomKeys(roomId)
                sendMessage(encrypted, MatrixManager.cryptoMachine, text, client, roomId)
            }
        },
        onHeaderAction = { startCall() },
        onAttach = { launcher.launch("*/*") },
        onOpenFile = { msg ->
            val client = MatrixManager.client
            if (client != null && msg.url != null) MatrixManager.scope.launch { openAttachment(client, msg.url, msg, context) }
        },
        encrypted = encrypted,
    )
}

/**
 * Starts the call in a room (none while [roomId] is null): asks for the microphone and camera once
 * if they are missing, then the call. The room's Call button and a meeting's Join call use it.
 */
@Composable
private fun rememberCallStarter(roomId: String?): () -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on roomId, so moving to another room starts again with a fresh false value. The value
    // is handed to requestPermissionsJob.
    val requested = remember(roomId) { mutableStateOf(false) }
    // Direct rooms call with video, groups with audio only.
    val video = MatrixManager.conversations.firstOrNull { it.id == roomId }?.isDirect == true
    // The launcher forwards the permission result map to AllGrantedCallback for this room. With a
    // null roomId the result is ignored.
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (roomId != null) AllGrantedCallback(scope, roomId, video)(it)
    }
    // The returned lambda asks for both the microphone and the camera, whatever the video setting.
    // With a null roomId it does nothing.
    return {
        val needed = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        if (roomId != null) scope.launch { requestPermissionsJob(needed, roomId, scope, video, permissions, context, requested) }
    }
}

/** An incoming call (answer or decline) or the ongoing one (mic, camera, people, hang up). */
@Composable
private fun CallBar(nav: TabViewModel) {
    val context = LocalContext.current
    // Without a client no call can be answered or ended, so no bar is drawn.
    val client = MatrixManager.client ?: return
    val call = MatrixManager.callManager.value
    val incoming = MatrixManager.incomingCallRoom.value
    val ongoing = MatrixManager.ongoingCallRoom.value
    // No incoming and no ongoing call means no card at all, not an empty one.
    if (incoming == null && ongoing == null) return
    SectionCard(Modifier.padding(Spacing.Small), highlighted = true) {
        // An ongoing call wins over an incoming one, so a second ring during a call shows no
        // Answer button.
        if (ongoing == null && incoming != null) {
            val video = MatrixManager.incomingCallVideo.value
            Text(if (video) "Incoming video call" else "Incoming call", color = AppColors.textPrimary, style = AppTypography.heading)
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
                // Answering and declining both run on MatrixManager's scope, so they keep going
                // after the bar recomposes away.
                ActionButton("Answer", { MatrixManager.scope.launch { answerCall(client, incoming, video, context) } })
                ActionButton("Decline", { MatrixManager.scope.launchAction(DeclineCallAction(client, incoming, null)) }, style = ButtonStyle.Secondary)
            }
        } else if (ongoing != null) {
            // Without a call manager the state reads as IDLE, so the label becomes "Call · idle".
            val callState = call?.callState?.value ?: CallState.IDLE
            Text("Call · ${callState.name.lowercase()}", color = AppColors.textPrimary, style = AppTypography.heading)
            call?.errorMessage?.value?.let { Text(it, color = AppColors.textSecondary, style = AppTypography.caption) }
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
                // The labels show the current state as read from the call manager. A missing
                // manager reads as off, and the toggle job is still handed a null call.
                ActionButton(if (call?.micEnabled?.value == true) "Mic on" else "Mic off", { MatrixManager.scope.launch { toggleMicrophoneJob(call) } }, style = ButtonStyle.Secondary)
                ActionButton(if (call?.cameraEnabled?.value == true) "Camera on" else "Camera off", { MatrixManager.scope.launch { toggleCameraJob(call) } }, style = ButtonStyle.Secondary)
                ActionButton("People", { nav.showParticipants.value = true }, style = ButtonStyle.Secondary)
                // Hangs up in three steps: send the hangup action on MatrixManager's scope, leave
                // the local call, then clear ongoingCallRoom. The last step hides the ongoing
                // controls at once rather than waiting for the server.
                ActionButton("Hang up", {
                    MatrixManager.scope.launchAction(HangupCallAction(client, ongoing, null))
                    call?.leave()
                    MatrixManager.ongoingCallRoom.value = null
                })
            }
        }
    }
}

/** Meeting cards, scheduling and the user's rooms, each opening its meeting detail. */
@Composable
private fun MeetingsTab(nav: TabViewModel) {
    // The first conversation drives both cards, and it is null when there are no rooms.
    val first = MatrixManager.conversations.firstOrNull()
    val openMeeting: (String, String) -> Unit = { id, name -> nav.open(MeetingDestination(id, name)) }
    // With no rooms the id is null, so the join card's lambda does nothing.
    val joinFirst = rememberCallStarter(first?.id)
    Column(
        Modifier.fillMaxSize().background(AppColors.background).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Spacing.Medium),
    ) {
        ScreenHeader("Meetings", subtitle = "Your rooms")
        Column(Modifier.padding(horizontal = Spacing.Screen), verticalArrangement = Arrangement.spacedBy(Spacing.Medium)) {
            // The first card opens the first room's meeting detail and ignores its argument. It
            // does nothing when there is no room.
            SectionCard(content = meetingsCardContent(1, { _: Any? -> if (first != null) openMeeting(first.id, first.name) }))
            SectionCard(content = meetingsCardContent(2, joinFirst))
            // Only sets the flag. navigationHost draws the schedule sheet from it, and goBack
            // closes it.
            ActionButton("Schedule meeting", { nav.showSchedule.value = true }, Modifier.fillMaxWidth())
            // Every room opens its meeting detail, not the room itself.
            MatrixManager.conversations.forEach { room ->
                ListRow(title = room.name, subtitle = room.lastText, actionLabel = "", avatar = room.name, onClick = { openMeeting(room.id, room.name) })
            }
        }
    }
}

/** The room assistant; a suggestion asks for a scope grant, which opens the full conversation. */
@Composable
fun AssistantPanel(state: ConnectionState, nav: TabViewModel, onRetry: () -> Unit) {
    val scope = rememberCoroutineScope()
    val asking = remember { mutableStateOf(false) }
    val prefs = MatrixManager.store.payload
    // Grants are read from preference keys that start with "scope:", with the prefix removed, so
    // the key "scope:This chat" becomes "This chat". The list is read once, when the panel enters
    // the composition.
    val grants = remember { mutableStateOf(prefs.all.keys.filter { it.startsWith("scope:") }.map { it.removePrefix("scope:") }) }
    // Serves both as the label passed to the consent form and as the grant key suffix.
    val chat = "This chat"
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.Medium)) {
        // The trailing lambda is the suggestion action, and it opens the consent form.
        AssistantScreen(state, nav::closeAssistant, onRetry) { asking.value = true }
        if (asking.value) {
            AccessConsentContent(chat, chat in grants.value, { asking.value = false }) {
                // The grant is stored first, then added to the list with distinct so a repeat
                // grant is not listed twice. The sheet is closed before the conversation is
                // opened, because goBack closes an open sheet before popping, so back from the
                // conversation would otherwise only close the sheet.
                prefs.edit().putBoolean("scope:$chat", true).apply()
                grants.value = (grants.value + chat).distinct()
                asking.value = false
                nav.closeAssistant()
                nav.open(AssistantDestination)
            }
        }
        grants.value.forEach { grant ->
            ScopeGrantCard(grant, true, {}) {
                // Revoking runs on this panel's own coroutine scope, which is cancelled when the
                // panel leaves. The card is removed from the list at once, without waiting for the
                // job.
                scope.launch { scopeRevokeJob(grant) }
                grants.value = grants.value - grant
            }
        }
    }
}

/** The call roster sheet: the participants sheet and the live peers of the call. */
@Composable
fun ParticipantsPanel(state: ConnectionState, nav: TabViewModel, onRetry: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.Small)) {
        ParticipantsSheet(state, nav::closeParticipants, onRetry)
        // Shows nothing when there is no call manager. A peer with mic and camera on reads "mic on
        // · camera on", and one with both off reads "muted".
        MatrixManager.callManager.value?.peers?.values?.forEach { peer ->
            ListRow(peer.name, (if (peer.mic) "mic on" else "muted") + if (peer.camera) " · camera on" else "", avatar = peer.name)
        }
    }
}

@Composable
fun ScheduleMeetingPanel(state: ConnectionState, nav: TabViewModel, onRetry: () -> Unit) {
    // The sheet's dismiss action closes only the schedule flag and leaves the back stack alone.
    ScheduleMeetingSheet(state, nav::closeSchedule, onRetry)
}
