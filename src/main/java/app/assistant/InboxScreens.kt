/*
 * Builds two Compose screens, an activity inbox and a search page, that read their data from the
 * shared MatrixManager object and report navigation through the RoomCallback and ClickCallback
 * parameters. Each screen draws a top bar and then an offline banner when needed. It then picks
 * one body from the connection state: an empty state, a skeleton, an error, or a scrolling column
 * of content. Local UI state such as the selected chip and the query lives in remember, so it
 * resets when a screen leaves composition. Room rows are opened either by id or, through
 * openRoomNamed, by looking up a display name at click time.
 */
package app.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import app.matrix.MatrixManager
import app.ui.state.ConnectionState
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.ActionButton
import app.ui.widgets.ButtonStyle
import app.ui.widgets.ErrorMessage
import app.ui.widgets.FilterChip
import app.ui.widgets.LabeledTextField
import app.ui.widgets.ListRow
import app.ui.widgets.OfflineBanner
import app.ui.widgets.ScreenHeader
import app.ui.widgets.SectionLabel
import app.ui.widgets.SettingsRow
import app.ui.widgets.SkeletonList
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Activity and search screens. */
object InboxScreens
{

    /** Sections for the search page. */
    val searchTabs = listOf("All", "Rooms", "People", "Files")

    /** Activity filters. */
    val inboxFilters = listOf("All", "Mentions", "Replies", "Invites")

    // Resolve a room's display name for a section of the inbox.
    private fun roomName(roomId: String): String = MatrixManager.conversations
        .firstOrNull { it.id == roomId }?.name ?: "A room"

    // The inbox you clear: pending invitations above the event lists.
    @Composable
    fun ActivityScreen(
        connection: ConnectionState, onOpenThread: RoomCallback,
        onBack: ClickCallback, onRetry: ClickCallback,
    )
    {
        // Index into inboxFilters of the highlighted chip; 0 selects "All" on first composition.
        var activeFilter by remember { mutableStateOf(0) }

        Column(Modifier.fillMaxSize().background(AppColors.background, RectangleShape))
        {
            ScreenHeader(
                title = "Activity",
                subtitle = "4 unread · 2 rooms muted",
                onBack = onBack)
            // This check is separate from the when below, so the banner stacks above whichever
            // body that branch draws.
            if (connection == ConnectionState.OFFLINE)
            {
                OfflineBanner(onRetry, null)
            }
            when (connection)
            {
                ConnectionState.EMPTY -> SettingsRow(
                    label = "All caught up",
                    detail = "Mentions, replies and invites land here.",
                    actionLabel = "Mark all read", onAction = onRetry)
                ConnectionState.LOADING -> SkeletonList(5, null)
                ConnectionState.ERROR -> ErrorMessage(
                    "Activity could not load", "The notification state did not sync.", onRetry, null)
                else -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                        .padding(horizontal = Spacing.Screen),
                    verticalArrangement = Arrangement.spacedBy(Spacing.Medium))
                {
                    Spacer(Modifier.padding(Spacing.Small))
                    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small))
                    {
                        // A chip shows as selected only when its index equals activeFilter, and a
                        // click stores that index, so exactly one chip is selected at a time.
                        inboxFilters.forEachIndexed { index, label ->
                            FilterChip(
                                label, activeFilter == index, { activeFilter = index })
                        }
                    }

                    // The scope is tied to this composition, so a sync started from an invite
                    // click is cancelled if the screen goes away.
                    val scope = rememberCoroutineScope()
                    // Each entry destructures into a room id and an inviter id, and the section
                    // below is skipped entirely when there are none.
                    val invites = MatrixManager.pendingInvites

                    // Pending invitations, when there are any.
                    if (invites.isNotEmpty())
                    {
                        SectionLabel("Invitations (${invites.size})")
                        // Room names come from roomName, which gives "A room" when the invited
                        // room is not yet among the joined conversations.
                        invites.forEach { (roomId, inviter) ->
                            val name = roomName(roomId)
                            // Keeps the part of the inviter id between '@' and the first ':', for
                            // example "@user:server" gives "user"; without '@' or ':' the stdlib
                            // calls return the whole string unchanged.
                            val who = inviter.substringAfter('@').substringBefore(':')
                            // A click calls joinRoom first and only then launches sync, so the
                            // sync that follows can pick up the joined room.
                            ListRow(
                                title = name,
                                subtitle = "$who invited you",
                                onClick = {
                                    MatrixManager.joinRoom(roomId)
                                    scope.launch { MatrixManager.sync() }
                                }
                            )
                        }
                    }

                    // These rows resolve their room id by display name only when clicked, through
                    // openRoomNamed, so a rename or a missing room yields an empty id rather than
                    // a stale one.
                    SectionLabel("Mentions")
                    ListRow("Design system", "Dana mentioned you: “@quinn sign off on the tokens”", "12:04", unread = 2)
                    { openRoomNamed("Design system", onOpenThread) }

                    SectionLabel("Replies")
                    ListRow("Platform", "Quinn replied in a thread", "09:31", unread = 1)
                    { openRoomNamed("Platform", onOpenThread) }

                    SectionLabel("Invites")
                    ListRow("Engineering", "You were invited by Dana", "yesterday")
                    { openRoomNamed("Engineering", onOpenThread) }

                    SectionLabel("Notification policy")
                    ListRow("Design system", "All messages", "all")
                    { openRoomNamed("Design system", onOpenThread) }
                    ListRow("Platform", "Mentions and replies only", "quiet")
                    { openRoomNamed("Platform", onOpenThread) }

                    Spacer(Modifier.padding(Spacing.Small))
                    // "Mark all read" invokes the same onRetry callback as the banner and error
                    // state.
                    ActionButton(
                        label = "Mark all read", onClick = onRetry,
                        style = ButtonStyle.Secondary, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }

    /** Search over message text, people and the joined conversations. */
    @Composable
    fun SearchScreen(
        connection: ConnectionState, onOpenThread: RoomCallback,
        onBack: ClickCallback, onRetry: ClickCallback,
    )
    {
        // The query drives both search effects and decides which sections show; the empty string
        // shows the tip and the conversation list.
        var query by remember { mutableStateOf("") }
        var activeTab by remember { mutableStateOf(0) }

        // Joined rooms, used to name hits and to list conversations.
        val visibleRooms = MatrixManager.conversations

        Column(Modifier.fillMaxSize().background(AppColors.background, RectangleShape))
        {
            ScreenHeader(
                title = "Search",
                subtitle = "Rooms · people · files",
                onBack = onBack)
            if (connection == ConnectionState.OFFLINE)
            {
                OfflineBanner(onRetry, null)
            }
            when (connection)
            {
                // The empty state's action clears the query locally instead of calling a callback.
                ConnectionState.EMPTY -> SettingsRow(
                    label = "Search everything",
                    detail = "Results are grouped by rooms, people and files.",
                    actionLabel = "Clear", onAction = { query = "" })
                ConnectionState.LOADING -> SkeletonList(5, null)
                ConnectionState.ERROR -> ErrorMessage(
                    "Search failed", "The event-search endpoint refused the query.", onRetry, null)
                else -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                        .padding(horizontal = Spacing.Screen),
                    verticalArrangement = Arrangement.spacedBy(Spacing.Medium))
                {
                    Spacer(Modifier.padding(Spacing.Small))
                    LabeledTextField(
                        label = "QUERY", value = query,
                        onValueChange = { query = it }, placeholder = "Try a name, a room or a file")

                    // Message search, restarted whenever the query changes.
                    LaunchedEffect(query)
                    {
                        // Because LaunchedEffect restarts on each new query, the previous
                        // coroutine is cancelled during this delay, so typing "abc" quickly
                        // searches only "abc" after a 250 ms pause; blank queries never search.
                        delay(250L)
                        if (query.isNotBlank()) MatrixManager.searchMessages(query)
                    }

                    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small))
                    {
                        searchTabs.forEachIndexed { index, label ->
                            FilterChip(
                                label, activeTab == index, { activeTab = index })
                        }
                    }

                    // People search, restarted whenever the query changes.
                    LaunchedEffect(query)
                    {
                        // This directory search has no delay and no blank check, so it runs on
                        // every query change, the empty query included; since onClick at the retry
                        // row calls it outside a coroutine, it is a plain function.
                        MatrixManager.searchDirectory(query)
                    }

                    // The value must hold a list, because the cast is unchecked; each element is
                    // destructured as a room id, a middle item this screen ignores, and the
                    // message text.
                    val hits = MatrixManager.messageSearchHits.value as List<Triple<String, Any?, String>>

                    // The tests use isEmpty here and isBlank further down, so a query of only
                    // spaces shows the message and people sections and also the conversation list.
                    if (query.isEmpty())
                    {
                        SectionLabel("Tip")
                        Text(
                            text = "Search matches message text across the rooms you are in.",
                            color = AppColors.textMuted, style = AppTypography.bodySmall)
                    } else
                    {
                        // While messageSearchRunning is true the label reads "Searching…"; otherwise
                        // it shows the hit count, for example "Messages (3)".
                        SectionLabel(
                            if (MatrixManager.messageSearchRunning.value) "Searching…"
                            else "Messages (${hits.size})")
                        // The no-match line appears only once the flag is false and the list is
                        // empty, so it does not flash during a search.
                        if (!MatrixManager.messageSearchRunning.value && hits.isEmpty())
                        {
                            Text(text = "No message matches \"$query\".",
                                color = AppColors.textMuted, style = AppTypography.bodySmall)
                        }
                        // Hits are named from the joined rooms, falling back to "Room" when the id
                        // is not among them.
                        hits.forEach { (roomId, _, text) ->
                            val name = visibleRooms.firstOrNull { it.id == roomId }?.name
                                ?: "Room"
                            ListRow(
                                name, text, "", onClick = {
                                onOpenThread(roomId, name)
                            })
                        }
                    }

                    if (query.isNotEmpty())
                    {
                        SectionLabel("People")
                    }

                    // People from the server's user directory.
                    if (query.isNotEmpty())
                    {
                        val scope = rememberCoroutineScope()
                        val directory = MatrixManager.searchResults
                        // The order of branches matters: an in-flight search hides older results,
                        // and an error wins over results, so only the last case shows the empty
                        // message.
                        when
                        {
                            MatrixManager.searching.value ->
                                ListRow("Searching…", "", "")
                            MatrixManager.searchError.value != null ->
                                ListRow(
                                    title = "Could not search",
                                    subtitle = MatrixManager.searchError.value ?: "",
                                    actionLabel = "retry",
                                    onClick = { MatrixManager.searchDirectory(query) })
                            // Each person's title and detail fall back from the display name to
                            // the user id.
                            directory.isNotEmpty() -> directory.forEach { hit ->
                                ListRow(
                                    title = hit.displayName ?: hit.userId,
                                    subtitle = hit.userId, actionLabel = "open",
                                    onClick = {
                                        scope.launch {
                                            // startDirectChat runs in the remembered scope and
                                            // reports the room id through its callback, which then
                                            // opens that room under the person's name.
                                            MatrixManager.startDirectChat(hit.userId) { roomId ->
                                                onOpenThread(roomId,
                                                    hit.displayName ?: hit.userId)
                                            }
                                        }
                                    }, avatar = hit.displayName ?: hit.userId)
                            }
                            else -> ListRow(
                                "No people found", "Try a full name or @handle", "")
                        }
                    }

                    // Conversations while there is no query.
                    if (query.isBlank())
                    {
                        SectionLabel(
                            "Conversations (${visibleRooms.size})")
                        // The heading counts every joined room, but at most six rows are drawn, so
                        // 10 rooms show "Conversations (10)" above six entries.
                        visibleRooms.take(6).forEach { room ->
                            ListRow(
                                room.name,
                                if (room.lastText.isBlank()) "Open" else room.lastText,
                                "", unread = room.unread, onClick = {
                                    onOpenThread(room.id, room.name)
                                })
                        }
                        Spacer(Modifier.padding(Spacing.Small))
                    }
                }
            }
        }
    }

    /** Opens the room with the given display name; the id is empty when no room has that name. */
    fun openRoomNamed(name: String, onOpenThread: RoomCallback)
    {
        // When several rooms share a name the first in conversations wins; with no match the
        // callback receives an empty id together with the requested name.
        val roomId = MatrixManager.conversations.firstOrNull { it.name == name }?.id
        onOpenThread(roomId ?: "", name)
    }
}
