/*
 * Chat widgets: a message bubble (outgoing ones on the right in the accent colour), the composer
 * with its Send button, an in-place info panel with a Dismiss button, and the strip of attached
 * files above the composer. A null modifier means none.
 */
package app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import app.assistant.TextFieldDecoration
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.ActionButton
import app.ui.widgets.ButtonStyle

/** One message: [sender] above incoming text, [time] below it, and a tick after the time when [showStatus]. */
@Composable
fun MessageBubble(
    text: String,
    time: String,
    outgoing: Boolean,
    sender: String? = null,
    showStatus: Boolean = false,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (outgoing) Arrangement.End else Arrangement.Start) {
        Column(
            Modifier
                .widthIn(max = 300.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (outgoing) AppColors.accent else AppColors.surface)
                .padding(horizontal = Spacing.Medium, vertical = Spacing.Small),
        ) {
            val ink = if (outgoing) AppColors.surface else AppColors.textPrimary
            if (sender != null) Text(sender, color = if (outgoing) ink else AppColors.accent, style = AppTypography.label)
            Text(text, color = ink, style = AppTypography.body)
            Text(if (showStatus) "$time ✓" else time, color = ink, style = AppTypography.caption)
        }
    }
}

/** A one-line message field showing [value] (or [placeholder] while empty) and a Send button calling [onSend]. */
@Composable
fun MessageComposer(
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    modifier: Modifier? = null,
    placeholder: String = "",
) {
    val revealed = remember { mutableStateOf(false) }
    Row(
        (modifier ?: Modifier).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.Small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BasicTextField(
            value,
            onValueChange,
            Modifier
                .weight(1f)
                .clip(RoundedCornerShape(20.dp))
                .background(AppColors.surface)
                .border(1.dp, AppColors.textFaint, RoundedCornerShape(20.dp)),
            textStyle = AppTypography.body.copy(color = AppColors.textPrimary),
            decorationBox = { inner -> TextFieldDecoration(false, value, placeholder, revealed, inner) },
        )
        ActionButton("Send", onSend)
    }
}

/** A panel drawn in place (not a window) with [title], [message] and a Dismiss button calling [onDismiss]. */
@Composable
fun InfoDialog(title: String, message: String, onDismiss: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors.surface)
            .border(1.dp, AppColors.textFaint, RoundedCornerShape(12.dp))
            .padding(Spacing.Medium),
        verticalArrangement = Arrangement.spacedBy(Spacing.Small),
    ) {
        Text(title, color = AppColors.textPrimary, style = AppTypography.heading)
        Text(message, color = AppColors.textSecondary, style = AppTypography.body)
        ActionButton("Dismiss", onDismiss, style = ButtonStyle.Secondary)
    }
}

/** The attached files as (file name, media URL) pairs, each shown by its file name. */
@Composable
fun AttachmentStrip(items: List<Pair<String, String>>, modifier: Modifier? = null) {
    Row((modifier ?: Modifier).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
        items.forEach { (name, _) ->
            Text(
                name,
                Modifier.clip(RoundedCornerShape(8.dp)).background(AppColors.surface).padding(horizontal = Spacing.Small, vertical = 4.dp),
                color = AppColors.textSecondary,
                style = AppTypography.caption,
                maxLines = 1,
            )
        }
    }
}
