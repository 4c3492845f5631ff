/*
 * Shows a new-group form with Cancel and Create buttons, where the two fields write directly into
 * states owned by the caller. Nothing is trimmed, validated or parsed here. Because onCreate takes
 * no arguments, the caller reads nameState and membersState itself when it fires.
 */
package app.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.ActionButton
import app.ui.widgets.ButtonStyle
import app.ui.widgets.LabeledTextField

@Composable
internal fun GroupFormContent(
  nameState: MutableState<String>,
  membersState: MutableState<String>,
  onCancel: () -> Unit,
  onCreate: () -> Unit,
) {
  Column(
    modifier = Modifier
      .background(AppColors.surface)
      .padding(Spacing.Large),
    verticalArrangement = Arrangement.spacedBy(Spacing.Small),
  ) {
    Text(
      text = "New group",
      color = AppColors.textPrimary,
      style = AppTypography.heading,
    )
    // Each keystroke replaces the whole stored value.
    LabeledTextField(
      label = "GROUP NAME",
      value = nameState.value,
      onValueChange = { value ->
        nameState.value = value
      },
      placeholder = "Platform team",
    )
    // The placeholder hints at comma-separated IDs, but the text is kept exactly as typed, with no
    // splitting.
    LabeledTextField(
      label = "MEMBERS",
      value = membersState.value,
      onValueChange = { value ->
        membersState.value = value
      },
      placeholder = "@a:host, @b:host",
    )
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
      ActionButton(
        label = "Cancel",
        onClick = onCancel,
        style = ButtonStyle.Secondary,
      )
      // Create is always enabled, so onCreate can fire while either field is still empty.
      ActionButton(
        label = "Create",
        onClick = onCreate,
      )
    }
  }
}
