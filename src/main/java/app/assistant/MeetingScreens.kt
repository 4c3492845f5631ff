/*
 * Renders three meeting views (an agenda screen, a participants sheet and a scheduling sheet),
 * each chosen by a ConnectionState value. Every view branches the same way: LOADING shows skeleton
 * rows, ERROR shows a message with a retry callback, EMPTY shows a single explanatory row, and any
 * other state falls through to the full content. Chip selections and typed text live in remembered
 * local state, so they survive recomposition but reset when the view leaves composition. The only
 * thing the views share is the deviceNames list; all other rows are fixed text, and user actions
 * leave only through the callbacks each view receives.
 */
package app.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.ui.state.ConnectionState
import app.ui.files.FileRow
import app.ui.theme.AppColors as UiColors
import app.ui.theme.AppTypography as UiTypography
import app.ui.theme.Spacing
import app.ui.widgets.ActionButton
import app.ui.widgets.ButtonStyle
import app.ui.widgets.ErrorMessage
import app.ui.widgets.FilterChip
import app.ui.widgets.IconToggle
import app.ui.widgets.LabeledTextField
import app.ui.widgets.ListRow
import app.ui.widgets.OfflineBanner
import app.ui.widgets.ScreenHeader
import app.ui.widgets.SectionLabel
import app.ui.widgets.SettingsRow
import app.ui.widgets.SkeletonList
import app.ui.widgets.rememberScreenScroll
import app.ui.widgets.screenScroll

// AGENDA --------------------------------------------------------------------

@Composable
internal fun MeetingScreen(
    state: ConnectionState,
    meetingTitle: String,
    onJoinCall: () -> Unit,
    onBack: () -> Unit,
    onRetry: () -> Unit,
) {
    // Index of the selected attendee chip, starting at 0 so the first chip is highlighted on first
    // composition.
    var filter by remember { mutableStateOf(0) }
    Column(modifier = Modifier.fillMaxSize().background(UiColors.background)) {
        ScreenHeader(
            title = meetingTitle,
            subtitle = "Today · 15:00 IST · 30 min",
            onBack = onBack,
        )
        // OFFLINE has no branch of its own in the when below, so it reaches else: the banner
        // appears above the full agenda rather than replacing it.
        if (state == ConnectionState.OFFLINE) OfflineBanner(onRetry)
        // Only LOADING, ERROR and EMPTY replace the content; any other state, including OFFLINE,
        // renders the scrollable agenda.
        when (state) {
            ConnectionState.LOADING -> SkeletonList(rows = 5)
            ConnectionState.ERROR -> ErrorMessage(
                title = "Meeting could not load",
                subtitle = "The room behind this meeting is unreachable.",
                onRetry = onRetry,
            )
            // The empty agenda offers an action row whose button calls the same onRetry callback
            // passed to the error branch.
            ConnectionState.EMPTY -> SettingsRow(
                label = "No agenda yet",
                detail = "Add agenda items, then invite participants.",
                actionLabel = "Add item",
                onAction = onRetry,
            )
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .screenScroll(rememberScreenScroll())
                    .padding(horizontal = Spacing.Screen),
                verticalArrangement = Arrangement.spacedBy(Spacing.Medium),
            ) {
                // Leading spacer adds Small on top of the column's Medium spacing, so the
                // first element sits slightly lower than the gap between later blocks.
                Spacer(Modifier.height(Spacing.Small))
                // The join button is the content of IconToggle; onJoinCall fires only from this
                // button.
                IconToggle {
                    ActionButton(label = "Join call", onClick = onJoinCall)
                }
                SectionLabel("Attendees")
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
                    // Each chip compares its list position with filter. Tapping the third label
                    // sets filter to 2, and on recomposition only the chip at index 2 reports
                    // selected, so exactly one chip is highlighted at a time.
                    listOf("Going", "Tentative", "Declined").forEachIndexed { index, label ->
                        FilterChip(
                            label = label,
                            selected = filter == index,
                            onClick = { filter = index },
                        )
                    }
                }
                ListRow(
                    title = "Rowan",
                    subtitle = "organiser · going",
                    actionLabel = "host",
                    avatar = "Rowan",
                )
                ListRow(
                    title = "Ellis",
                    subtitle = "attendee · going",
                    actionLabel = "",
                    avatar = "Ellis",
                )
                ListRow(
                    title = "Platform",
                    subtitle = "attendee · tentative",
                    actionLabel = "",
                    avatar = "Platform",
                )
                SectionLabel("Notes and documents")
                FileRow(
                    fileName = "weekly-sync-notes.md",
                    size = "12 KB · living document",
                )
                SectionLabel("Post-meeting")
                ListRow(
                    title = "Summary",
                    subtitle = "Generated from the transcript when the call ends",
                    actionLabel = "F-095",
                )
                Spacer(Modifier.height(Spacing.Small))
            }
        }
    }
}

// PARTICIPANTS --------------------------------------------------------------

val deviceNames: List<String> = listOf("Mic", "Camera", "Speaker", "Bandwidth")

/**
 * Shows the call roster, a device picker and a quality row, switching on state like MeetingScreen
 * but without a header or offline banner, so OFFLINE renders the roster directly.
 */
@Composable
internal fun ParticipantsSheet(
    state: ConnectionState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
) {
    // Index into deviceNames; 0 selects the first entry, "Mic", on first composition.
    var device by remember { mutableStateOf(0) }
    when (state) {
        ConnectionState.LOADING -> SkeletonList(rows = 3)
        ConnectionState.ERROR -> ErrorMessage(
            title = "Participants unavailable",
            subtitle = "The roster did not come back from the SFU.",
            onRetry = onRetry,
        )
        ConnectionState.EMPTY -> SettingsRow(
            label = "No one else is here",
            detail = "You are the only participant in this call.",
        )
        else -> Column(verticalArrangement = Arrangement.spacedBy(Spacing.Medium)) {
            // Caption text is fixed and is not derived from the rows listed below it.
            Text(
                "4 participants · 1 raised hand",
                color = UiColors.textSecondary,
                style = UiTypography.caption,
            )
            ListRow(
                title = "Rowan",
                subtitle = "speaking · hand raised",
                actionLabel = "mute",
                avatar = "Rowan",
            )
            ListRow(
                title = "Ellis",
                subtitle = "listening",
                actionLabel = "mute",
                avatar = "Ellis",
            )
            ListRow(
                title = "You",
                subtitle = "muted · camera on",
                actionLabel = "unmute",
                avatar = "You",
            )
            SectionLabel("Devices")
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
                // Chip indices follow deviceNames order, so reordering that list changes which
                // device the stored index and the initial 0 refer to.
                deviceNames.forEachIndexed { index, name ->
                    FilterChip(
                        label = name,
                        selected = device == index,
                        onClick = { device = index },
                    )
                }
            }
            ListRow(
                title = "Quality",
                subtitle = "640×360 · 24 fps · 1.1 Mbps",
                actionLabel = "good",
                avatar = "Q",
            )
            // A row with spacedBy arrangement holding one button, so the spacing applies only if
            // more buttons are added.
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Medium)) {
                ActionButton(
                    label = "Reactions",
                    onClick = onRetry,
                    style = ButtonStyle.Secondary,
                )
            }
        }
    }
}

// NEW MEETING ---------------------------------------------------------------

@Composable
internal fun ScheduleMeetingSheet(
    state: ConnectionState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
) {
    // Title text starts empty so the field shows its placeholder until the user types.
    var title by remember { mutableStateOf("") }
    // Day and repeat are separate indices, so choosing a day never changes the repeat choice; both
    // start at 0, meaning "Today" and "Once".
    var day by remember { mutableStateOf(0) }
    var repeat by remember { mutableStateOf(0) }
    when (state) {
        ConnectionState.LOADING -> SkeletonList(rows = 3)
        ConnectionState.ERROR -> ErrorMessage(
            title = "Could not schedule",
            subtitle = "Room creation and the calendar event did not commit together.",
            onRetry = onRetry,
        )
        ConnectionState.EMPTY -> SettingsRow(
            label = "Nothing selected",
            detail = "Pick a date and at least one participant.",
        )
        else -> Column(verticalArrangement = Arrangement.spacedBy(Spacing.Medium)) {
            // Controlled field: it displays title and each edit writes the new text back. Without
            // the assignment in onValueChange, typed characters would be dropped on the next
            // recomposition.
            LabeledTextField(
                label = "TITLE",
                value = title,
                onValueChange = { title = it },
                placeholder = "Weekly sync",
            )
            SectionLabel("When")
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
                // Same selection pattern as the attendee chips. Tapping "Pick date" sets day to 2
                // and highlights only that chip; no date picker is opened here.
                listOf("Today", "Tomorrow", "Pick date").forEachIndexed { index, label ->
                    FilterChip(label, selected = day == index, onClick = { day = index })
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
                // Repeat chips keep their own index. Tapping "Weekly" sets repeat to 2 and leaves
                // day as it was.
                listOf("Once", "Daily", "Weekly").forEachIndexed { index, label ->
                    FilterChip(label, selected = repeat == index, onClick = { repeat = index })
                }
            }
            SectionLabel("Participants")
            ListRow(
                title = "Rowan",
                subtitle = "@rowan:chat.example",
                actionLabel = "invite",
                avatar = "Rowan",
            )
            ListRow(
                title = "Platform",
                subtitle = "@platform:chat.example",
                actionLabel = "invite",
                avatar = "Platform",
            )
            // The Large gap is added on top of Medium to set the action buttons apart
            // from the participant list.
            Spacer(Modifier.height(Spacing.Large))
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Medium)) {
                // Cancel is the only place in this sheet where onDismiss is called.
                ActionButton(label = "Cancel", onClick = onDismiss, style = ButtonStyle.Secondary)
                ActionButton(
                    label = "Create room + event",
                    onClick = onRetry,
                )
            }
        }
    }
}
