/*
 * The result EntryMatcher hands to a DisposableEffect: it keeps a kind and a value for the
 * moment the effect leaves the composition. No file gives kind 4, the only kind built, any work
 * to do on dispose, so disposing it does nothing.
 */
package app.ui

import androidx.compose.runtime.DisposableEffectResult

class DisposeCallback(val kind: Int, val value: String) : DisposableEffectResult {
    override fun dispose() = Unit
}
