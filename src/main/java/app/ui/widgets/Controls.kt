/*
 * Controls: the action button in its two styles, the selectable chip, the labelled text field
 * (drawn with TextFieldDecoration, masked when secret), and the icon toggle that frames a control
 * with a round mark.
 */
package app.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.assistant.TextFieldDecoration
import app.ui.theme.AppColors
import app.ui.theme.AppSizes
import app.ui.theme.AppTypography
import app.ui.theme.Spacing

/** Primary buttons are filled with the accent colour; secondary ones are outlined. */
enum class ButtonStyle { Primary, Secondary }

/** A button labelled [label] that calls [onClick]. */
@Composable
fun ActionButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.Primary,
) {
    val shape = RoundedCornerShape(8.dp)
    val primary = style == ButtonStyle.Primary
    Box(
        modifier
            .clip(shape)
            .background(if (primary) AppColors.accent else AppColors.surface)
            .border(1.dp, AppColors.accent, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Spacing.Screen, vertical = Spacing.Small),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = if (primary) AppColors.surface else AppColors.accent, style = AppTypography.label)
    }
}

/** A rounded chip; a selected one is filled with the accent colour. Without [onClick] it only shows a state. */
@Composable
fun FilterChip(label: String, selected: Boolean, onClick: (() -> Unit)? = null) {
    val shape = RoundedCornerShape(50)
    Text(
        label,
        Modifier
            .clip(shape)
            .background(if (selected) AppColors.accent else AppColors.surface)
            .border(1.dp, if (selected) AppColors.accent else AppColors.textFaint, shape)
            .semantics { this.selected = selected }
            .then(if (onClick != null) Modifier.clickable(role = Role.Tab, onClick = onClick) else Modifier)
            .padding(horizontal = Spacing.Medium, vertical = 6.dp),
        color = if (selected) AppColors.surface else AppColors.textPrimary,
        style = AppTypography.label,
    )
}

/**
 * A one-line text field under a caption [label]; it shows [value] and reports each edit to
 * [onValueChange]. A [secret] field is masked until its Show toggle is tapped.
 */
@Composable
fun LabeledTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    secret: Boolean = false,
) {
    val revealed = remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, color = AppColors.textSecondary, style = AppTypography.caption)
        BasicTextField(
            value,
            onValueChange,
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(AppColors.surface)
                .border(1.dp, AppColors.textFaint, RoundedCornerShape(8.dp)),
            textStyle = AppTypography.body.copy(color = AppColors.textPrimary),
            singleLine = true,
            visualTransformation = if (secret && !revealed.value) PasswordVisualTransformation() else VisualTransformation.None,
            decorationBox = { inner -> TextFieldDecoration(secret, value, placeholder, revealed, inner) },
        )
    }
}

/** Puts a round accent mark (a placeholder icon) before [content]. */
@Composable
fun IconToggle(content: @Composable () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(AppSizes.iconLg).clip(CircleShape).background(AppColors.accent))
        content()
    }
}
