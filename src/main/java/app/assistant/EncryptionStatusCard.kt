/*
 * Builds a column-scoped composable with a title, then a caption stating the encryption state and
 * the member count.
 */
package app.assistant

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.matrix.MatrixManager
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing

/**
 * The count comes from the shared roomMembers state at composition, not from the arguments, so an
 * empty list shows "0 members".
 */
fun encryptionStatusCard(text: String, encrypted: Boolean): @Composable ColumnScope.() -> Unit = {
    Text(
        text,
        color = AppColors.textPrimary,
        style = AppTypography.title
    )
    Spacer(Modifier.height(Spacing.Small))
    Text(
        (if (encrypted) "Megolm encrypted · " else "Not encrypted · ") + MatrixManager.roomMembers.value.size + " members",
        color = AppColors.textSecondary,
        style = AppTypography.caption
    )
}
