/*
 * One file in a list: a square placeholder mark, the file's name and a line about its size.
 */
package app.ui.files

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import app.ui.theme.AppSizes
import app.ui.theme.AppTypography
import app.ui.theme.Spacing

/**
 * Both strings are shown exactly as passed, so the caller formats the size. No file type, icon or
 * click action is involved.
 */
@Composable
fun FileRow(fileName: String, size: String) {
    // A full-width row with a small vertical padding and a medium gap between the mark and the
    // text.
    Row(
        Modifier.fillMaxWidth().padding(vertical = Spacing.Small),
        horizontalArrangement = Arrangement.spacedBy(Spacing.Medium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The mark is the same fixed accent square for every file, whatever the file is.
        Box(Modifier.size(AppSizes.badge).clip(RoundedCornerShape(4.dp)).background(AppColors.accent))
        // The weight takes the width left after the mark, so a long name is cut rather than
        // pushing the row wider.
        Column(Modifier.weight(1f)) {
            // Kept to one line, so long names are clipped.
            Text(fileName, color = AppColors.textPrimary, style = AppTypography.body, maxLines = 1)
            Text(size, color = AppColors.textSecondary, style = AppTypography.caption)
        }
    }
}
