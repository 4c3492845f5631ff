/*
 * The screens shown while nobody is signed in (sign-in, the homeserver picker, registration), the
 * one shown while a saved session is restored, and the bottom tab bar of the signed-in app.
 */
package app.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.matrix.AuthState
import app.matrix.MatrixManager
import app.navigation.Destination
import app.navigation.TabItem
import app.navigation.TabViewModel
import app.ui.state.ConnectionState
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.ActionButton
import app.ui.widgets.ButtonStyle
import app.ui.widgets.LabeledTextField
import app.ui.widgets.ScreenHeader
import app.ui.widgets.SectionCard
import app.ui.widgets.tabRow

/** Server, user and password; [submit] gets all three. */
@Composable
fun SignInScreen(
    state: ConnectionState,
    authState: AuthState,
    homeserverUrl: String,
    syncing: Boolean,
    error: String?,
    submit: (String, String, String) -> Unit,
    onOpenHomeserver: () -> Unit,
    onOpenRegistration: () -> Unit,
) {
    // remember(homeserverUrl) makes a new state whenever the server URL changes, so edits typed
    // here are replaced by the new value; the user and password fields keep their text across
    // recompositions.
    val server = remember(homeserverUrl) { mutableStateOf(homeserverUrl) }
    val user = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().background(AppColors.background).padding(Spacing.Screen),
        verticalArrangement = Arrangement.spacedBy(Spacing.Medium),
    ) {
        ScreenHeader("Sign in", subtitle = "Matrix homeserver")
        LabeledTextField("SERVER", server.value, { server.value = it }, "https://matrix.example")
        LabeledTextField("USER", user.value, { user.value = it }, "@you:server")
        LabeledTextField("PASSWORD", password.value, { password.value = it }, "Password", secret = true)
        // Only a non-null error is drawn; an empty string still adds an empty line.
        error?.let { Text(it, color = AppColors.accent, style = AppTypography.body) }
        // The label follows MatrixManager.signingIn, not the syncing or authState parameters.
        ActionButton(
            if (MatrixManager.signingIn.value) "Signing in…" else "Sign in",
            { submit(server.value, user.value, password.value) },
        )
        SectionCard(content = chatCardContent(5))
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.Small)) {
            ActionButton("Homeserver", onOpenHomeserver, style = ButtonStyle.Secondary)
            ActionButton("Registration", onOpenRegistration, style = ButtonStyle.Secondary)
        }
    }
}

/** Edits the server the next sign-in uses; [onConfirm] keeps it. */
@Composable
fun HomeserverScreen(
    state: ConnectionState,
    homeserverUrl: String,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
    onRetry: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().background(AppColors.background).padding(Spacing.Screen),
        verticalArrangement = Arrangement.spacedBy(Spacing.Medium),
    ) {
        ScreenHeader("Homeserver", subtitle = "Where your account lives", onBack = onBack)
        // Each keystroke goes straight to MatrixManager.setHomeserverUrl, which changes the shared
        // URL and so resets SignInScreen's server field; that setter does not write it to the
        // store, and onConfirm gets no value.
        LabeledTextField("SERVER", homeserverUrl, MatrixManager::setHomeserverUrl, "https://matrix.example")
        ActionButton("Use this server", onConfirm)
    }
}

@Composable
fun RegistrationScreen(state: ConnectionState, onBack: () -> Unit, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(AppColors.background).padding(Spacing.Screen),
        verticalArrangement = Arrangement.spacedBy(Spacing.Medium),
    ) {
        ScreenHeader("Registration", onBack = onBack)
        SectionCard(content = chatCardContent(6))
    }
}

/** Shown while the saved session comes back; [onRetry] starts the restore again. */
@Composable
fun RestoringScreen(homeserverUrl: String, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(AppColors.background).padding(Spacing.Screen),
        verticalArrangement = Arrangement.spacedBy(Spacing.Medium),
    ) {
        ScreenHeader("Restoring your session", subtitle = homeserverUrl)
        // The error comes from MatrixManager directly, so a failed restore shows its message here.
        MatrixManager.error.value?.let { Text(it, color = AppColors.accent, style = AppTypography.body) }
        ActionButton("Retry", onRetry, style = ButtonStyle.Secondary)
    }
}

@Composable
fun MainBottomBar(destination: Destination?, nav: TabViewModel) {
    // Tapping a tab calls nav.selectTab, and the highlighted tab follows nav.currentTab.
    tabRow(TabItem.entries, nav.currentTab, nav::selectTab)
}
