/*
 * Draws the assistant screen as a header over a body chosen by the connection state: a skeleton
 * while loading, an empty-scope prompt, an error with retry, or otherwise a scrollable
 * conversation above a pinned composer. The composer text and the selected scope chip live in
 * remembered state owned by this screen, so they survive recomposition but are never passed out.
 * Several actions share the onRetry callback, including the empty notice and the summary dialog's
 * dismiss.
 */
package app.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.ui.chat.InfoDialog
import app.ui.chat.MessageBubble
import app.ui.chat.MessageComposer
import app.ui.state.ConnectionState
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.ErrorMessage
import app.ui.widgets.FilterChip
import app.ui.widgets.OfflineBanner
import app.ui.widgets.ScreenHeader
import app.ui.widgets.SectionCard
import app.ui.widgets.SectionLabel
import app.ui.widgets.SettingsRow
import app.ui.widgets.SkeletonList

/** Scopes the assistant may read from, offered as chips. */
val scopeLabels = listOf("This chat", "This team", "Workspace")

@Composable
fun AssistantScreen(
    state: ConnectionState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
) {
    // Holds the composer's draft text, remembered so that recomposition keeps what was typed.
    val answerState: MutableState<String> = remember { mutableStateOf("") }
    // Index into scopeLabels, starting at 0 so the first chip is selected; tapping a chip sets the
    // index rather than toggling it, so exactly one choice stays active.
    val selectedIdx: MutableState<Int> = remember { mutableStateOf(0) }

    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        ScreenHeader("Assistant", onBack = onBack, subtitle = "Grounded · cites the messages it read")
        // OFFLINE shows this banner and still reaches the else branch below, because the when only
        // special-cases LOADING, EMPTY and ERROR, so the full conversation renders under the
        // banner.
        if (state == ConnectionState.OFFLINE) OfflineBanner(onRetry)
        when (state) {
            ConnectionState.LOADING -> SkeletonList(rows = 4)
            ConnectionState.EMPTY -> EmptyScopeNotice(onRetry)
            ConnectionState.ERROR -> ErrorMessage("Answer failed", "The scope grant was read but the model call did not return.", onRetry)
            else -> {
                // weight(1f) gives this scroll area the height left after the header, so the
                // composer row below stays pinned at the bottom.
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Spacing.Screen),
                    verticalArrangement = Arrangement.spacedBy(Spacing.Medium),
                ) {
                    Spacer(Modifier.height(Spacing.Small))
                    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
                        // A chip is selected when its position equals selectedIdx; with three
                        // labels, indices 0 to 2 are valid.
                        scopeLabels.forEachIndexed { index, label ->
                            FilterChip(label, selectedIdx.value == index, { selectedIdx.value = index })
                        }
                    }
                    MessageBubble("Summarise the last 24 hours in this chat.", "12:10", true, showStatus = true)
                    // Dismissing this dialog calls onRetry, the same callback used by the error
                    // and offline retry actions.
                    InfoDialog(
                        title = "Summary",
                        message = "3 decisions, 1 file shared, 2 open questions — cited below.",
                        onDismiss = onRetry,
                    )
                    SectionCard(highlighted = true, content = chatCardContent(0))
                    SectionLabel("Do next")
                    SectionCard(content = chatCardContent(1))
                    SectionCard(content = chatCardContent(2))
                    Text(
                        "Retention: answers and their citations stay local until the policy lands (F-120).",
                        color = AppColors.textFaint,
                        style = AppTypography.caption,
                    )
                    Spacer(Modifier.height(Spacing.Small))
                }
                Row(Modifier.fillMaxWidth().padding(Spacing.Screen)) {
                    // Send only resets the draft to empty, and the field's value is driven
                    // entirely by answerState.
                    MessageComposer(
                        value = answerState.value,
                        onValueChange = { answerState.value = it },
                        onSend = { answerState.value = "" },
                        placeholder = "Ask the assistant",
                    )
                }
            }
        }
    }
}

/**
 * Shown for the EMPTY state; its single action goes to the onRetry passed into the screen.
 */
@Composable
private fun EmptyScopeNotice(onAction: () -> Unit) {
    SettingsRow("Nothing in scope", "Grant a scope, then ask.", actionLabel = "Pick a scope", onAction = onAction)
}
