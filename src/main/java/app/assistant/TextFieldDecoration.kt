/*
 * Lays out a text field's decoration: a weighted box that stacks a placeholder under the editable
 * text, plus a Show or Hide toggle for secret fields. The revealed flag is owned by the caller.
 * This code only flips it, so the caller must read it to decide whether to mask the text.
 */
package app.assistant

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing

@Composable
internal fun TextFieldDecoration(
  isSecret: Boolean,
  value: String,
  placeholder: String,
  revealedState: MutableState<Boolean>,
  innerTextField: @Composable () -> Unit,
) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(horizontal = Spacing.Large, vertical = Spacing.Medium),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Box(modifier = Modifier.weight(1f)) {
      // Placeholder is shown only while the field is empty.
      if (value.isEmpty()) {
        Text(
          text = placeholder,
          color = AppColors.textMuted,
          style = AppTypography.caption,
        )
      }
      // Called once and unconditionally, after the placeholder, so the editable text is drawn on
      // top of it in the same Box.
      innerTextField()
    }
    if (isSecret) {
      Text(
        text = if (revealedState.value) "Hide" else "Show",
        modifier = Modifier
          .clickable { revealedState.value = !revealedState.value }
          .padding(start = Spacing.Small),
        color = AppColors.textSecondary,
        style = AppTypography.label,
      )
    }
  }
}
