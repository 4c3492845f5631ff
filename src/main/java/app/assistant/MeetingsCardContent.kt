/*
 * Renders one of four card bodies inside a column, choosing by kind and casting the payload to
 * what that kind needs. The bodies are a text preview with a Dismiss button, a calendar-source
 * note with an open button, a fixed agenda with a Join call button, or a device heading with
 * grouped text. Like chatCardContent, it returns a column-scoped composable that emits no Column
 * of its own.
 */
package app.assistant

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.ActionButton
import app.ui.widgets.ButtonStyle

fun meetingsCardContent(kind: Int, payload: Any?): @Composable ColumnScope.() -> Unit = {
    when (kind) {
        0 -> {
            // Only the first 600 characters are shown, and shorter text is unchanged.
            val preview = (payload as String).take(600)
            Text(preview, color = AppColors.textMuted, style = AppTypography.body)
            Spacer(Modifier.height(Spacing.Medium))
            // The dismiss callback is created once and kept in the composition slot, so
            // recompositions reuse the same instance. The payload carries no dismiss target, so
            // it does nothing.
            val onDismiss = remember { {} }
            ActionButton("Dismiss", onDismiss, style = ButtonStyle.Secondary)
        }
        1 -> {
            Text("Calendar source", color = AppColors.accent, style = AppTypography.label)
            Text(
                "No remote ICS feed is configured; meetings lists rooms only.",
                color = AppColors.textMuted,
                style = AppTypography.body,
            )
            Spacer(Modifier.height(Spacing.Large))
            val onOpen = payload as (Any?) -> Unit
            // Rebuilt whenever a different onOpen arrives, so the button does not keep an old
            // callback.
            val openAction = remember(onOpen) { { onOpen(null) } }
            ActionButton("Open meeting detail", openAction, style = ButtonStyle.Secondary)
        }
        2 -> {
            // The agenda items are fixed strings, and only the join action comes from the
            // payload.
            Text("Agenda", color = AppColors.accent, style = AppTypography.heading)
            Spacer(Modifier.height(Spacing.Small))
            Text("1 · Token freeze sign-off", color = AppColors.textMuted, style = AppTypography.item)
            Text("2 · RTC join path walkthrough", color = AppColors.textMuted, style = AppTypography.item)
            Text("3 · Assistant store decision", color = AppColors.textMuted, style = AppTypography.item)
            Spacer(Modifier.height(Spacing.Large))
            // Here the payload is the join callback itself, passed straight to the button
            // without being remembered.
            val onJoin = payload as () -> Unit
            ActionButton("Join call", onJoin, Modifier.fillMaxWidth())
        }
        else -> {
            Text("This device", color = AppColors.accent, style = AppTypography.heading)
            Spacer(Modifier.height(Spacing.Small))
            // Reading the state's value here makes this card recompose when that value
            // changes.
            val text = (payload as MutableState<String?>).value
            // Groups the text in blocks of eight characters for display
            val split = if (text == null) "Crypto is starting…" else text.chunked(8).joinToString(" ")
            // Example: a 20-character value shows as groups of 8, 8 and 4 characters,
            // while null shows the starting notice.
            Text(split, color = AppColors.textMuted, style = AppTypography.body)
        }
    }
}
