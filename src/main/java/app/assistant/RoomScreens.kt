/*
 * Defines the assistant panel and the room screen, built from the shared Mn widgets and theme.
 * AssistantScreen keeps the selected scope, a local grant flag and a prompt in remembered state,
 * and picks its body from the ConnectionState it receives. RoomScreen also switches on
 * ConnectionState first; only the remaining states reach the tab switch over assistantTabs, whose
 * Chat tab shows the timeline, the attachment strip and the composer. ScopeGrantCard is stateless:
 * both screens' grant flags and callbacks are passed into it.
 */
package app.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.matrix.MnMessage
import app.ui.chat.AttachmentStrip as MnAttachmentRow
import app.ui.chat.MessageBubble as MnMessageBubble
import app.ui.chat.MessageComposer as MnComposer
import app.ui.state.ConnectionState
import app.ui.theme.AppColors
import app.ui.theme.AppSizes
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.ErrorMessage as MnErrorState
import app.ui.widgets.FilterChip as MnChip
import app.ui.widgets.OfflineBanner as MnOfflineBanner
import app.ui.widgets.ScreenHeader as MnTopBar
import app.ui.widgets.SectionCard as MnCard
import app.ui.widgets.SettingsRow as MnEmptyState
import app.ui.widgets.SkeletonList as MnLoadingState
import app.ui.widgets.TabStrip as MnTabRow
import kotlinx.coroutines.delay

/**
 * The index order matters: RoomScreen maps 1 to Files, 2 to Tasks, 3 to the settings screen and
 * every other index to Chat, so reordering this list changes which screen each tab opens.
 */
val assistantTabs = listOf("Chat", "Files", "Tasks", "Info")
/**
 * AssistantScreen indexes this list with selectedScope, so each chip's index must stay a valid
 * position in it.
 */
val scopeOptions = listOf("This chat", "This team", "Workspace")

private val callActions = listOf("Mute", "Camera", "Share", "People")

@Composable
fun AssistantScreen(
    state: ConnectionState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onGrant: () -> Unit,
) {
    // Holds an index into scopeOptions and starts at 0, the first scope.
    var selectedScope by remember { mutableStateOf(0) }
    // The grant flag lives in this composable, not in state, so it survives changes between the
    // OFFLINE and default branches, which both show it.
    var granted by remember { mutableStateOf(false) }
    var prompt by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().background(AppColors.surface),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(spark(), null, modifier = Modifier.size(AppSizes.iconLg), tint = AppColors.accent)
            Spacer(Modifier.width(Spacing.Small))
            Column(Modifier.weight(1f)) {
                Text("Assistant", style = AppTypography.title, color = AppColors.textPrimary)
                Text("Reads only what you grant", style = AppTypography.bodySmall, color = AppColors.textSecondary)
            }
        }
        Spacer(Modifier.height(Spacing.Medium))

        // Tapping a chip stores its index, and only the chip whose index equals selectedScope is
        // drawn as selected.
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
            scopeOptions.forEachIndexed { index, label ->
                MnChip(label, index == selectedScope, { selectedScope = index })
            }
        }
        Spacer(Modifier.height(Spacing.Large))

        // EMPTY, LOADING and ERROR replace the body entirely; OFFLINE keeps the grant card under a
        // retry banner, and any other state reaches the else branch with the suggestions.
        when (state) {
            ConnectionState.EMPTY -> MnEmptyState(
                label = "Pick a scope",
                detail = "The assistant cannot see anything until a scope is granted.",
            )
            ConnectionState.LOADING -> MnLoadingState(rows = 3)
            ConnectionState.OFFLINE -> {
                MnOfflineBanner(onRetry)
                Spacer(Modifier.height(Spacing.Medium))
                ScopeGrantCard(
                    scopeOptions[selectedScope],
                    granted,
                    onToggle = { granted = !granted },
                    onRevoke = { granted = false },
                )
            }
            ConnectionState.ERROR -> MnErrorState(
                title = "Access denied",
                subtitle = "The scope grant was refused; nothing was read.",
                onRetry = onRetry,
            )
            else -> {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.Medium)) {
                    ScopeGrantCard(
                        scopeOptions[selectedScope],
                        granted,
                        onToggle = { granted = !granted },
                        onRevoke = { granted = false },
                    )
                    Text("Suggested", style = AppTypography.label, color = AppColors.textPrimary)
                    // Tapping a suggestion sets the local grant flag before calling onGrant, so
                    // the card shows as granted without waiting for the caller.
                    MnCard(Modifier.clickable { granted = true; onGrant() }) { Text("At-risk groups") }
                    MnCard(Modifier.clickable { granted = true; onGrant() }) { Text("Post-storm rollup") }
                }
            }
        }
        Spacer(Modifier.height(Spacing.Large))
        // The send callback only resets prompt to empty; the text is not passed to any parameter
        // of this screen.
        MnComposer(prompt, { prompt = it }, { prompt = "" }, null, "Ask the assistant")
    }
}

@Composable
fun RoomScreen(
    state: ConnectionState,
    roomId: String,
    roomTitle: String,
    messages: List<MnMessage>,
    attachmentPaths: Map<String, String>,
    onBack: () -> Unit,
    onOpenAssistant: () -> Unit,
    onRetry: () -> Unit,
    onSend: (String) -> Unit,
    onHeaderAction: (String) -> Unit,
    onAttach: () -> Unit,
    onOpenFile: (MnMessage) -> Unit,
    encrypted: Boolean,
) {
    var composer by remember { mutableStateOf("") }
    var selectedAssistantTab by remember { mutableStateOf(0) }
    // Keyed on roomId, so switching rooms cancels the pending wait and starts a new one;
    // markRoomOpened runs only if the room stays composed for the full 900 ms.
    LaunchedEffect(roomId) {
        delay(900)
        markRoomOpened(roomId)
    }
    // Reruns whenever the first message's event id changes, and an empty list skips the call. The
    // 300 ms wait is cancelled if another change arrives first, so rapid timeline updates mark
    // only the last first message as read.
    LaunchedEffect(roomId, messages.firstOrNull()?.id) {
        messages.firstOrNull()?.let {
            delay(300)
            markRoomRead(roomId, it.id)
        }
    }
    DisposableEffect(roomId) { onDispose { } }
    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        // Takes the text after the first colon, so "!x:server" gives "server", which appears as
        // "Room on server"; an id with no colon gives "" and the subtitle falls back to "Matrix
        // room".
        val host = roomId.substringAfter(':', "")
        MnTopBar(
            roomTitle,
            subtitle = (if (host.isBlank()) "Matrix room" else "Room on $host") + if (encrypted) " · encrypted" else "",
            onBack = onBack,
            actions = {
                TextButton(onClick = onOpenAssistant) { Text("Assistant") }
                TextButton(onClick = { onHeaderAction("Call") }) { Text("Call") }
            },
        )
        MnTabRow(assistantTabs, selectedAssistantTab, { selectedAssistantTab = it })
        // The offline banner is not part of the chain below, so an offline room still shows its
        // tabs under the banner.
        if (state == ConnectionState.OFFLINE) MnOfflineBanner(onRetry)
        // Loading, error and empty states take priority over the selected tab; only other states
        // reach the tab switch.
        if (state == ConnectionState.LOADING) MnLoadingState(5)
        else if (state == ConnectionState.ERROR) MnErrorState("Timeline could not load", "The /sync response timed out.", onRetry)
        else if (state == ConnectionState.EMPTY) MnEmptyState("Nothing here yet", "Say something, or ask the assistant to summarise the room.")
        else when (selectedAssistantTab) {
            1 -> {
                // The Files tab gets only messages that carry an attachment, in timeline order.
                val files = messages.filter { it.url != null }
                FilesScreen(files, onOpenFile, onRetry)
            }
            2 -> TasksScreen(state, onRetry)
            3 -> RoomSettingsScreen(state, roomId, roomTitle, encrypted, onRetry)
            else -> {
                // weight(1f) lets the timeline take the leftover height, which keeps the
                // attachment strip and composer pinned to the bottom.
                Column(
                    Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = Spacing.Screen),
                    verticalArrangement = Arrangement.spacedBy(Spacing.Medium),
                ) {
                    Spacer(Modifier.height(Spacing.Small))
                    if (messages.isEmpty()) {
                        Text(
                            "No messages in this room yet. The first send starts the timeline.",
                            style = AppTypography.body,
                            color = AppColors.textSecondary,
                        )
                    }
                    for (message in messages) {
                        var text = message.text
                        // Encrypted attachments show their file name, falling back to the body, behind a lock.
                        if (message.url != null && message.encrypted) {
                            text = "🔒 " + (message.name ?: message.text)
                        }
                        // Only attachment messages are clickable; plain text bubbles ignore taps.
                        Box(Modifier.clickable(enabled = message.url != null) { onOpenFile(message) }) {
                            MnMessageBubble(
                                text,
                                formatTimestamp(message.ts),
                                message.outgoing,
                                sender = if (message.outgoing) null else displayName(message.sender),
                            )
                        }
                    }
                    Spacer(Modifier.height(Spacing.Small))
                }
                // The strip shows at most four attachments, sorted by key: keys b, a, e, c, d give
                // a, b, c, d. The map step turns each Map.Entry into the Pair that MnAttachmentRow
                // takes.
                if (attachmentPaths.isNotEmpty()) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = Spacing.Screen)) {
                        MnAttachmentRow(
                            attachmentPaths.entries
                                .sortedWith { first, second -> first.key.compareTo(second.key) }
                                .take(4)
                                .map { (key, value) -> key to value },
                            null,
                        )
                    }
                }
                Row(
                    Modifier.fillMaxWidth().padding(Spacing.Screen),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    Box(
                        Modifier.size(AppSizes.touchTarget).clickable { onAttach() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Filled.AttachFile, "Attach", Modifier.size(AppSizes.iconLg), tint = AppColors.textSecondary)
                    }
                    // Every keystroke updates the field and calls sendTypingNotice with the new text.
                    // Send passes the current text to onSend before clearing it, so the caller
                    // gets the text as typed.
                    MnComposer(
                        composer,
                        { composer = it; sendTypingNotice(roomId, it) },
                        { onSend(composer); composer = "" },
                        null,
                        "Message $roomTitle",
                    )
                }
            }
        }
    }
}

/**
 * Draws the chosen scope as a chip whose selection mirrors granted; tapping it calls onToggle.
 */
@Composable
fun ScopeGrantCard(
    scope: String,
    granted: Boolean,
    onToggle: () -> Unit,
    onRevoke: () -> Unit,
) {
    MnCard(highlighted = true) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            MnChip(scope, granted, onToggle)
            // The weighted spacer pushes the Revoke chip to the far end of the row. That chip
            // appears only while granted is true and calls onRevoke.
            Spacer(Modifier.weight(1f))
            if (granted) MnChip("Revoke", false, onRevoke)
        }
    }
}
