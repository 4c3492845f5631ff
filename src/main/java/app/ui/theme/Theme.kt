/*
 * The app's one theme: colours, type styles, spacing and sizes, each written once, plus the
 * bottom tab bar's values, which are taken from them. A light scheme: dark text on light surfaces,
 * with one accent colour for selection, primary actions and links.
 */
package app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Colours. Text colours go from [textPrimary] (strongest) to [textFaint] (weakest). */
object AppColors {
    val background = Color(0xFFF4F5F7)
    val surface = Color(0xFFFFFFFF)
    val accent = Color(0xFF1F5FBF)
    val textPrimary = Color(0xFF1A1D21)
    val textSecondary = Color(0xFF4A5058)
    val textMuted = Color(0xFF5E6570)
    val textFaint = Color(0xFF737A84)
}

/** Text styles, on the platform's default font. */
object AppTypography {
    val title = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    val heading = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    val label = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium)
    val body = TextStyle(fontSize = 15.sp)
    val item = TextStyle(fontSize = 14.sp)
    val bodySmall = TextStyle(fontSize = 13.sp)
    val caption = TextStyle(fontSize = 12.sp)
}

/**
 * Gaps: [Small] inside a group, [Medium] between blocks, [Large] between sections; [Screen] is the
 * side padding of a screen's content.
 */
object Spacing {
    val Small = 8.dp
    val Medium = 12.dp
    val Large = 20.dp
    val Screen = 16.dp
}

/** Fixed sizes of icons, badges and touch targets. */
object AppSizes {
    val badge = 28.dp
    val iconLg = 24.dp
    val touchTarget = 48.dp
}

// The bottom tab bar (tabRow) and the screen behind it.
val ScreenBackground = AppColors.background
val TabRowBackground = AppColors.surface
val TabSelectedColor = AppColors.accent
val TabUnselectedColor = AppColors.textSecondary
val TabLabelStyle = AppTypography.caption
val TabIconSize = AppSizes.iconLg
val TabRowHeight = 64.dp
val TabLabelSpacing = 4.dp
