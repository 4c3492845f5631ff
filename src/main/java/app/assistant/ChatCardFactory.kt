/*
 * Holds two separate pieces. One picks a fixed chat card body by an integer kind, and each of
 * kinds 0 to 6 renders only static text. The other submits sign-in: it normalises the server
 * address and launches SignIn on the shared scope. The signingIn flag guards each sign-in
 * submission.
 */
package app.assistant

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.matrix.MatrixManager
import app.matrix.SignIn
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import kotlinx.coroutines.launch

/**
 * An unmatched kind, such as -1 or 7, matches no branch and emits an empty column body.
 */
fun chatCardContent(kind: Int): @Composable ColumnScope.() -> Unit = {
    when (kind) {
        0 -> {
            Text(
                "Citations",
                color = AppColors.textPrimary,
                style = AppTypography.heading
            )
            // Only kind 0 separates its heading with a spacer; kinds 5 and 6 put their text
            // directly under the heading.
            Spacer(Modifier.height(Spacing.Small))
            Text(
                "· Avery 09:12 — tokens frozen for V1",
                color = AppColors.textSecondary,
                style = AppTypography.bodySmall
            )
            Text(
                "· Morgan 12:04 — transcript shared in Files",
                color = AppColors.textSecondary,
                style = AppTypography.bodySmall
            )
        }
        1 -> {
            Text(
                "Extract action items with owners and due dates",
                color = AppColors.textPrimary,
                style = AppTypography.body
            )
        }
        2 -> {
            Text(
                "Draft a status update for the team",
                color = AppColors.textPrimary,
                style = AppTypography.body
            )
        }
        3 -> {
            Text(
                "Summarise the last 24 hours",
                color = AppColors.textPrimary,
                style = AppTypography.body
            )
        }
        4 -> {
            Text(
                "Extract action items with owners",
                color = AppColors.textPrimary,
                style = AppTypography.body
            )
        }
        5 -> {
            Text(
                "Authorisation request",
                color = AppColors.textPrimary,
                style = AppTypography.heading
            )
            Text(
                "The password form on the entry screen posts to the " +
                    "homeserver's MAS compatibility layer, which issues the same " +
                    "access token the OIDC flow would. This panel documents the " +
                    "browser handoff; the password path needs no browser.",
                color = AppColors.textSecondary,
                style = AppTypography.bodySmall
            )
        }
        6 -> {
            Text(
                "Registration is invite-only",
                color = AppColors.textPrimary,
                style = AppTypography.heading
            )
            Text(
                "An admin issues an invite token; the account is " +
                    "provisioned in MAS before the first sign-in. Public " +
                    "registration stays closed.",
                color = AppColors.textSecondary,
                style = AppTypography.bodySmall
            )
        }
    }
}

fun submitSignIn(server: String, user: String, pass: String) {
    val signingIn = MatrixManager.signingIn
    if (!signingIn.value) {
        // An empty server falls back to the default homeserver; a missing scheme defaults to https.
        val base = server.trim().takeIf(String::isNotEmpty)
            ?: MatrixManager.DEFAULT_SERVER
        val scheme = if (
            base.startsWith("http://")
            || base.startsWith("https://")
        ) base else "https://$base"
        // Set before the launch, so a second call returns early instead of starting another
        // sign-in while this flag stays true.
        signingIn.value = true
        // Clears any earlier error before the new attempt starts.
        MatrixManager.setError(null)
        MatrixManager.scope.launch { SignIn(scheme.trimEnd('/'), user, pass).run() }
    }
}
