/*
 * Builds a column-scoped composable for an action item card. It shows a row with the title and a
 * status chip, then a caption line with the owner and due date. The returned lambda emits no
 * Column of its own, so the caller must invoke it inside one.
 */
package app.assistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.FilterChip

fun actionItemCardContent(
    owner: String,
    dueDate: String,
    title: String,
    status: String
): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Takes 70% of the row width; SpaceBetween pushes the chip to the right edge.
        Text(
            title,
            Modifier.fillMaxWidth(0.7f),
            color = AppColors.textPrimary,
            style = AppTypography.body
        )
        // The second argument is true only for the exact lowercase status "open"; "Open" or
        // "closed" give false.
        FilterChip(
            status,
            "open" == status
        )
    }
    Spacer(Modifier.height(Spacing.Small))
    Text(
        "Owner $owner · due $dueDate · linked to the source message",
        color = AppColors.textSecondary,
        style = AppTypography.caption
    )
}
