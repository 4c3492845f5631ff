/*
 * Renders one of four card bodies inside a column, choosing by kind and casting the payload to
 * what that kind needs. The bodies are a text preview with a Dismiss button, a calendar-source
 * note with an open button, a fixed agenda with a Join call button, or a device heading with
 * grouped text. It has the shape of a composable column lambda, taking the scope, the Composer and
 * a change mask. Each branch checks the mask before it emits anything.
 */
package app.assistant

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.model.ButtonStyle
import app.ui.widgets.ComposeSupport
import app.ui.theme.AppColors
import app.ui.theme.AppSpacing
import app.ui.theme.AppTypography

class MeetingsCardContent(
    private val kind: Int,
    private val payload: Any?,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(ColumnScope: ColumnScope, changed: Composer, changed1: Int) {
        when (kind) {
            0 -> {
                // When the mask test passes and the composer reports skipping, the group is
                // skipped and nothing is redrawn; the same check opens every branch.
                if ((changed1 and 17) == 16 && changed.skipping) {
                    changed.skipToGroupEnd()
                } else {
                    // Only the first 600 characters are shown, and shorter text is unchanged.
                    val preview = (payload as String).take(600)
                    G.L_2.b(preview, null, AppColors.muted, 0L, 0L, 0L, 0, false, 0, 0, AppTypography.body, changed, 0, 0, 65530)
                    w.c_2.a(changed, androidx.compose.foundation.layout.b_2.b(Modifier, AppSpacing.medium))
                    // The dismiss callback is created once and kept in the composition slot, so
                    // recompositions reuse the same instance.
                    var onDismiss = changed.rememberedValue()
                    if (onDismiss == Composer.Empty) {
                        onDismiss = ClickCallbackDismiss(0)
                        changed.updateRememberedValue(onDismiss)
                    }
                    ComposeSupport.ActionButton("Dismiss", onDismiss as () -> Unit, null, ButtonStyle.Secondary, false, false, changed, 3126, 52)
                }
            }
            1 -> {
                if ((changed1 and 17) == 16 && changed.skipping) {
                    changed.skipToGroupEnd()
                } else {
                    G.L_2.b("Calendar source", null, AppColors.accent, 0L, 0L, 0L, 0, false, 0, 0, AppTypography.label, changed, 6, 0, 65530)
                    G.L_2.b(
                        "No remote ICS feed is configured; meetings lists rooms only.", null, AppColors.muted, 0L, 0L,
                        0L, 0, false, 0, 0, AppTypography.body, changed, 6, 0, 65530,
                    )
                    w.c_2.a(changed, androidx.compose.foundation.layout.b_2.b(Modifier, AppSpacing.large))
                    val onOpen = payload as (Any?) -> Unit
                    // Rebuilds the RequestUtils wrapper whenever the composer sees a different
                    // onOpen, so the button does not keep an old callback.
                    val openChanged = changed.changed(onOpen)
                    var openAction = changed.rememberedValue()
                    if (openChanged || openAction == Composer.Empty) {
                        openAction = RequestUtils(onOpen, 4)
                        changed.updateRememberedValue(openAction)
                    }
                    ComposeSupport.ActionButton("Open meeting detail", openAction as () -> Unit, null, ButtonStyle.Secondary, false, false, changed, 3078, 52)
                }
            }
            2 -> {
                if ((changed1 and 17) == 16 && changed.skipping) {
                    changed.skipToGroupEnd()
                } else {
                    // The agenda items are fixed strings, and only the join action comes from the
                    // payload.
                    G.L_2.b("Agenda", null, AppColors.accent, 0L, 0L, 0L, 0, false, 0, 0, AppTypography.heading, changed, 390, 1572864, 65530)
                    w.c_2.a(changed, androidx.compose.foundation.layout.b_2.b(Modifier, AppSpacing.small))
                    G.L_2.b("1 · Token freeze sign-off", null, AppColors.muted, 0L, 0L, 0L, 0, false, 0, 0, AppTypography.item, changed, 390, 1572864, 65530)
                    G.L_2.b("2 · RTC join path walkthrough", null, AppColors.muted, 0L, 0L, 0L, 0, false, 0, 0, AppTypography.item, changed, 390, 1572864, 65530)
                    G.L_2.b("3 · Assistant store decision", null, AppColors.muted, 0L, 0L, 0L, 0, false, 0, 0, AppTypography.item, changed, 390, 1572864, 65530)
                    w.c_2.a(changed, androidx.compose.foundation.layout.b_2.b(Modifier, AppSpacing.large))
                    // Here the payload is the join callback itself, passed straight to the button
                    // without being remembered.
                    val onJoin = payload as () -> Unit
                    val fullWidth = androidx.compose.foundation.layout.b_2.a(Modifier, 1.0F)
                    ComposeSupport.ActionButton("Join call", onJoin, fullWidth, null, false, false, changed, 390, 56)
                }
            }
            else -> {
                if ((changed1 and 17) == 16 && changed.skipping) {
                    changed.skipToGroupEnd()
                } else {
                    G.L_2.b("This device", null, AppColors.accent, 0L, 0L, 0L, 0, false, 0, 0, AppTypography.heading, changed, 390, 1572864, 65530)
                    w.c_2.a(changed, androidx.compose.foundation.layout.b_2.b(Modifier, AppSpacing.small))
                    // Reading the state's value here makes this card recompose when that value
                    // changes.
                    val text = (payload as MutableState<String?>).value
                    // Groups the text in blocks of eight characters for display
                    val split = if (text == null) "Crypto is starting…" else text.chunked(8).joinToString(" ")
                    // Example: a 20-character value shows as groups of 8, 8 and 4 characters,
                    // while null shows the starting notice.
                    G.L_2.b(split, null, AppColors.muted, 0L, 0L, 0L, 0, false, 0, 0, AppTypography.body, changed, 384, 1572864, 65530)
                }
            }
        }
    }
}
