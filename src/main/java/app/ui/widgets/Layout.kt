/*
 * Screen frame widgets: the header with back and action slots, cards, section labels, the
 * screen's vertical scroll, and the text tab strip a room uses for its tabs.
 */
package app.ui.widgets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import app.ui.theme.AppSizes
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.theme.TabLabelStyle
import app.ui.theme.TabRowBackground
import app.ui.theme.TabSelectedColor
import app.ui.theme.TabUnselectedColor

/** A screen's title bar: a back arrow when [onBack] is given, the title over an optional subtitle, then [actions]. */
@Composable
fun ScreenHeader(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        Modifier.fillMaxWidth().background(AppColors.surface).padding(Spacing.Small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, "Back",
                Modifier.size(AppSizes.touchTarget).clickable(onClick = onBack).padding(Spacing.Medium),
                tint = AppColors.textPrimary,
            )
        }
        Column(Modifier.weight(1f).padding(horizontal = Spacing.Small)) {
            Text(title, color = AppColors.textPrimary, style = AppTypography.title, maxLines = 1)
            if (subtitle != null) Text(subtitle, color = AppColors.textSecondary, style = AppTypography.caption)
        }
        actions()
    }
}

/** A rounded surface holding [content]; [highlighted] draws an accent outline. */
@Composable
fun SectionCard(
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(AppColors.surface)
            .border(if (highlighted) 2.dp else 1.dp, if (highlighted) AppColors.accent else AppColors.background, shape)
            .padding(Spacing.Medium),
        content = content,
    )
}

/** A small heading over a group of rows. */
@Composable
fun SectionLabel(text: String) {
    Text(text, color = AppColors.textSecondary, style = AppTypography.label)
}

/** The scroll state of a screen's content column. */
@Composable
fun rememberScreenScroll(): ScrollState = rememberScrollState()

/** Scrolls a screen's content column vertically with [state]. */
fun Modifier.screenScroll(state: ScrollState): Modifier = verticalScroll(state)

/** One equal-width text tab per label; the tab at [selected] is drawn in the selected colour, a tap reports its index. */
@Composable
fun TabStrip(tabs: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth().background(TabRowBackground)) {
        tabs.forEachIndexed { index, label ->
            Text(
                label,
                Modifier
                    .weight(1f)
                    .semantics { this.selected = index == selected }
                    .clickable { onSelect(index) }
                    .padding(vertical = Spacing.Medium),
                color = if (index == selected) TabSelectedColor else TabUnselectedColor,
                style = TabLabelStyle,
                textAlign = TextAlign.Center,
            )
        }
    }
}
