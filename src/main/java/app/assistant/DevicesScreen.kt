/*
 * Shows this device's key, an emoji comparison panel while one is pending, every other device with
 * a verify action, and a recovery-key action. Data is read through MatrixManager's .value holders
 * during composition, plus a key that is loaded once on entry into local state. Buttons launch
 * suspend helpers in the screen's coroutine scope.
 */
package app.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import app.matrix.MatrixManager
import app.matrix.loadRecoveryKey
import app.ui.state.ConnectionState
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Spacing
import app.ui.widgets.ListRow
import app.ui.widgets.ScreenHeader
import app.ui.widgets.SectionCard
import app.ui.widgets.SectionLabel
import kotlinx.coroutines.launch

val sasEmojiSymbols = listOf("🐶", "🐱", "🦁", "🐎", "🦄", "🐷", "🐘", "🐰", "🐼", "🐓", "🐧", "🐢", "🐟", "🐙", "🦋", "🌷", "🌳", "🌵", "🍄", "🍉", "🍌", "🍎", "🍓", "🌽")

/** Devices and keys: this device, your other signed-in devices with their
 *  verification, and key-backup (recovery) setup. */
@Composable
fun DevicesScreen(state: ConnectionState, onBack: () -> Unit) {
    // This scope is tied to the composition, so work launched from the buttons is cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Null until loadDeviceKeyCoroutine stores the loaded key, and ThisDeviceInfo receives null until
    // then.
    val ownKeyState: MutableState<String?> = remember { mutableStateOf(null) }
    val sasCheck = MatrixManager.sasEmojis.value
    // The Unit key runs this once per entry into composition; the load calls startSync afterwards,
    // so sync begins only after the key arrives.
    LaunchedEffect(Unit) { loadDeviceKeyCoroutine(ownKeyState) }
    val devices = MatrixManager.devices.value
    val verifyingDevice = MatrixManager.verifyingDeviceId.value
    val recoveryKey: MutableState<String?> = remember { mutableStateOf(null) }

    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        ScreenHeader("Security", onBack = onBack, subtitle = "Devices and verification")
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Spacing.Screen),
            verticalArrangement = Arrangement.spacedBy(Spacing.Medium),
        ) {
            Spacer(Modifier.height(Spacing.Small))
            SectionCard { ThisDeviceInfo(ownKeyState.value) }
            if (sasCheck.isNotEmpty()) {
                SectionCard(highlighted = true) { SasEmojiPanel(sasCheck, scope) }
            }
            SectionLabel("Your other devices (${devices.size})")
            if (devices.isEmpty()) {
                Text("No other device on this account.", color = AppColors.textMuted, style = AppTypography.body)
            }
            // Each device is destructured into id, name and key, so list elements must supply
            // three component functions in that order.
            devices.forEach { (id, name, key) ->
                // Unnamed devices fall back to the start of their id; keys are shown in groups of four.
                val title = if (name.isBlank()) id.take(10) else name
                // For example, a 30-character key keeps its first 24 characters as six
                // space-separated groups of four, while a 10-character key gives groups of 4, 4
                // and 2.
                val fingerprint = key.take(24).chunked(4).joinToString(" ")
                // The label reads "verifying" only when this id equals verifyingDeviceId; a
                // tap starts SAS verification with that device.
                ListRow(
                    title,
                    fingerprint,
                    if (id == verifyingDevice) "verifying" else "verify",
                    onClick = { scope.launch { MatrixManager.startSasVerification(id) } },
                )
            }
            Spacer(Modifier.height(Spacing.Large))
            SectionLabel("Key backup")
            // A tap loads the recovery key (loadRecoveryKey, off the main thread) and shows it in the row.
            ListRow(
                "Create a recovery key",
                recoveryKey.value ?: "Restores history on a new device",
                "create",
                onClick = { MatrixManager.scope.launch { recoveryKey.value = loadRecoveryKey() } },
            )
            Spacer(Modifier.height(Spacing.Small))
        }
    }
}
