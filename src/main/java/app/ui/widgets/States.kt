/*
 * What a screen draws instead of (or above) its content: skeleton rows while loading, an error
 * with a Retry button, and an offline banner with its own Retry. A null modifier means none.
 */
package app.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import app.ui.theme.AppSizes
import app.ui.theme.AppTypography
import app.ui.theme.Spacing

/** [rows] grey placeholder bars standing in for content that is loading; read out as "Loading". */
@Composable
fun SkeletonList(rows: Int, modifier: Modifier? = null) {
    Column(
        (modifier ?: Modifier).fillMaxWidth().padding(Spacing.Screen).semantics { contentDescription = "Loading" },
        verticalArrangement = Arrangement.spacedBy(Spacing.Small),
    ) {
        repeat(rows) {
            Box(Modifier.fillMaxWidth().height(AppSizes.touchTarget).clip(RoundedCornerShape(8.dp)).background(AppColors.textFaint.copy(alpha = 0.2f)))
        }
    }
}

/** A failure: [title], what went wrong in [subtitle], and a Retry button calling [onRetry]. */
@Composable
fun ErrorMessage(title: String, subtitle: String, onRetry: () -> Unit, modifier: Modifier? = null) {
    Column(
        (modifier ?: Modifier).fillMaxWidth().padding(Spacing.Screen),
        verticalArrangement = Arrangement.spacedBy(Spacing.Small),
    ) {
        Text(title, color = AppColors.textPrimary, style = AppTypography.heading)
        Text(subtitle, color = AppColors.textSecondary, style = AppTypography.body)
        ActionButton("Retry", onRetry)
    }
}

/** A dark strip saying the app is offline, with a Retry button calling [onRetry]. */
@Composable
fun OfflineBanner(onRetry: () -> Unit, modifier: Modifier? = null) {
    Row(
        (modifier ?: Modifier).fillMaxWidth().background(AppColors.textPrimary).padding(horizontal = Spacing.Screen, vertical = Spacing.Small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("You are offline", Modifier.weight(1f), color = AppColors.surface, style = AppTypography.label)
        ActionButton("Retry", onRetry, style = ButtonStyle.Secondary)
    }
}
