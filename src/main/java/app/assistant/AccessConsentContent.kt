/*
 * Draws an access-consent prompt: a header row with a round exclamation badge and a title, a
 * sentence naming the scope, and a row with Cancel and Allow buttons. The pieces are emitted as
 * siblings with no wrapping container, so the caller's parent layout decides how they stack. Both
 * callbacks belong to the caller, and granted only changes the second button's label.
 */
package app.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import app.ui.theme.AppColors
import app.ui.theme.AppSizes
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.ActionButton
import app.ui.widgets.ButtonStyle

@Composable
internal fun AccessConsentContent(
  scope: String,
  granted: Boolean,
  onCancel: () -> Unit,
  onAllow: () -> Unit,
) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    // Round badge with an exclamation mark.
    Box(
      modifier = Modifier
        .size(AppSizes.badge)
        .clip(CircleShape)
        .background(AppColors.surface),
      contentAlignment = Alignment.Center,
    ) {
      Text(
        text = "!",
        color = AppColors.accent,
        style = AppTypography.label.copy(fontWeight = FontWeight.Bold),
      )
    }
    Spacer(Modifier.width(Spacing.Small))
    // Weight 1 gives the title all the width left after the fixed-size badge and spacer, so a long
    // title wraps instead of pushing the badge aside.
    Text(
      text = "Explicit Access Required",
      modifier = Modifier.weight(1f),
      color = AppColors.textPrimary,
      style = AppTypography.title,
    )
  }
  Spacer(Modifier.height(Spacing.Small))
  Text(
    text = "Scope: $scope. The assistant will read message history in this scope only, and store the grant locally.",
    color = AppColors.textSecondary,
    style = AppTypography.body,
  )
  Spacer(Modifier.height(Spacing.Medium))
  Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Medium)) {
    ActionButton(
      label = "Cancel",
      onClick = onCancel,
      style = ButtonStyle.Secondary,
    )
    // When granted is true the label reads Access granted, but the button stays clickable and
    // still calls onAllow.
    ActionButton(
      label = if (granted) {
        "Access granted"
      } else {
        "Allow Access"
      },
      onClick = onAllow,
    )
  }
}
