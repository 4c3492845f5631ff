/*
 * What RoomScreen and DevicesScreen host beside their own code: the room's Files, Tasks and
 * settings tabs, the read and typing notices, time and name formatting, and the Security screen's
 * device card and emoji comparison panel.
 */
package app.assistant

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import app.matrix.SendReadReceiptAction
import app.matrix.MatrixManager
import app.matrix.MnMessage
import app.matrix.launchAction
import app.ui.state.ConnectionState
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.files.FileRow
import app.ui.widgets.ActionButton
import app.ui.widgets.ButtonStyle
import app.ui.widgets.LabeledTextField
import app.ui.widgets.ListRow
import app.ui.widgets.SectionCard
import app.ui.widgets.SectionLabel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The room's attachments; a tap opens one. */
@Composable
fun FilesScreen(files: List<MnMessage>, onOpenFile: (MnMessage) -> Unit, onRetry: () -> Unit) {
    Column(Modifier.padding(Spacing.Screen), verticalArrangement = Arrangement.spacedBy(Spacing.Small)) {
        // An empty list shows only this notice, since the loop below then draws no rows.
        if (files.isEmpty()) Text("No files in this room yet.", color = AppColors.textSecondary, style = AppTypography.body)
        files.forEach { file ->
            Box(Modifier.clickable { onOpenFile(file) }) {
                // The title falls back to the message body when there is no file name, and the
                // label to "file" when there is no MIME type; an encrypted PDF reads
                // "application/pdf · encrypted", an encrypted file with no type "file ·
                // encrypted".
                FileRow(file.name ?: file.text, (file.mime ?: "file") + if (file.encrypted) " · encrypted" else "")
            }
        }
    }
}

@Composable
fun TasksScreen(state: ConnectionState, onRetry: () -> Unit) {
    // Both cards are built from fixed strings passed to actionItemCardContent; nothing here reads
    // the room, the state or MatrixManager.
    Column(Modifier.padding(Spacing.Screen), verticalArrangement = Arrangement.spacedBy(Spacing.Medium)) {
        SectionCard(content = actionItemCardContent("Avery", "Friday", "Freeze the tokens for V1", "open"))
        SectionCard(content = actionItemCardContent("Morgan", "Monday", "Share the transcript in Files", "done"))
    }
}

/** Encryption, members (with kick), name, topic, invite and leave. */
@Composable
fun RoomSettingsScreen(state: ConnectionState, roomId: String, roomTitle: String, encrypted: Boolean, onRetry: () -> Unit) {
    // Jobs launched from this scope are cancelled when the screen leaves composition, so a rename,
    // topic, invite or leave still running at that moment is dropped.
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val topic = remember { mutableStateOf("") }
    val invitee = remember { mutableStateOf("") }
    // Runs again whenever roomId changes; it writes the result into MatrixManager.roomMembers and
    // sends a failure to MatrixManager.setError.
    LaunchedEffect(roomId) { refreshMembersJob(roomId) }
    Column(
        Modifier.verticalScroll(rememberScrollState()).padding(Spacing.Screen),
        verticalArrangement = Arrangement.spacedBy(Spacing.Medium),
    ) {
        SectionCard(content = encryptionStatusCard(roomTitle, encrypted))
        SectionLabel("Members")
        // roomMembers is one list for all rooms, so the rows change when refreshMembersJob
        // replaces it.
        MatrixManager.roomMembers.value.forEach { (userId, name) ->
            val me = userId == MatrixManager.getUserId()
            // A blank display name falls back to the id's local part ("@ann:host" shows "ann").
            // The signed-in user's own row gets no action label and no click handler.
            ListRow(name.ifBlank { displayName(userId) }, userId, if (me) "" else "kick", avatar = userId.removePrefix("@"),
                onClick = if (me) null else DeferredAction(userId, scope, roomId))
        }
        LabeledTextField("NAME", name.value, { name.value = it }, roomTitle)
        // renameRoomJob trims the field and clears it only when the request succeeds, so a failed
        // rename leaves the text for another try; updateRoomTopic and inviteUserJob below do the
        // same.
        ActionButton("Rename", { scope.launch { renameRoomJob(roomId, name) } }, style = ButtonStyle.Secondary)
        LabeledTextField("TOPIC", topic.value, { topic.value = it }, "What this room is for")
        ActionButton("Set topic", { scope.launch { updateRoomTopic(roomId, topic) } }, style = ButtonStyle.Secondary)
        LabeledTextField("INVITE", invitee.value, { invitee.value = it }, "@someone:server")
        ActionButton("Invite", { scope.launch { inviteUserJob(roomId, invitee) } }, style = ButtonStyle.Secondary)
        // leaveRoomJob discards any failure; on success leaveRoom removes the room from
        // MatrixManager.conversations.
        ActionButton("Leave room", { scope.launch { leaveRoomJob(roomId) } })
    }
}

/** The room is on screen: its unread count goes to zero and the newest incoming message is marked read. */
fun markRoomOpened(roomId: String) {
    // A room with no timeline yet gets an empty list, so no receipt is sent.
    ReadReceiptUpdater(MatrixManager.roomTimelines[roomId].orEmpty(), roomId).update()
    val index = MatrixManager.conversations.indexOfFirst { it.id == roomId }
    // The element is replaced with a copy rather than changed in place, so the snapshot list
    // notifies its readers; a room not in the list (index -1) is left alone.
    if (index >= 0) MatrixManager.conversations[index] = MatrixManager.conversations[index].copy(unread = 0)
}

/** Sends a read receipt for [eventId]. */
fun markRoomRead(roomId: String, eventId: String) {
    // Without a client nothing is sent and no error is reported.
    val client = MatrixManager.client ?: return
    // Only launches the action on MatrixManager's scope; the call returns before the receipt goes
    // out.
    MatrixManager.scope.launchAction(SendReadReceiptAction(client, roomId, eventId, null))
}

/** Each edit of the composer: typing notices for the room. */
fun sendTypingNotice(roomId: String, text: String) {
    // A new state holding the text is built on every call, so nothing is carried from one edit to
    // the next here.
    TextChangeHandler(roomId, mutableStateOf(text))(text)
}

/**
 * A new formatter is built per call, showing hours and minutes on a 24-hour clock in the device's
 * time zone; for example a timestamp at 14:05 local time gives "14:05".
 */
fun formatTimestamp(ts: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ts))

/** "@ann:host" shows as "ann". */
fun displayName(userId: String): String = userId.removePrefix("@").substringBefore(':')

fun spark(): ImageVector = Icons.Filled.AutoAwesome

/** This device's key, in the card the meeting cards share. */
@Composable
fun ColumnScope.ThisDeviceInfo(key: String?) {
    // remember(key) builds a new state when the key changes, so the card shows the latest key; the
    // returned content is then run in this ColumnScope.
    meetingsCardContent(3, remember(key) { mutableStateOf(key) })(this)
}

/** The emojis both devices show; "They match" trusts the device. */
@Composable
fun SasEmojiPanel(emojis: List<Int>, scope: CoroutineScope) {
    Text("Compare with the other device", color = AppColors.textPrimary, style = AppTypography.heading)
    // The modulo keeps every non-negative index inside the symbol table; an index equal to the
    // table's size wraps to its first symbol.
    Text(emojis.joinToString("  ") { sasEmojiSymbols[it % sasEmojiSymbols.size] }, style = AppTypography.title)
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
        // confirmVerification sends the confirmation on IO threads and then clears the emojis and
        // the device id, whether or not it succeeded.
        ActionButton("They match", { scope.launch { MatrixManager.confirmVerification() } })
        ActionButton("Cancel", {
            // Cancel only clears these two states on this side; nothing is sent to the other
            // device.
            MatrixManager.sasEmojis.value = emptyList()
            MatrixManager.verifyingDeviceId.value = null
        }, style = ButtonStyle.Secondary)
    }
}
