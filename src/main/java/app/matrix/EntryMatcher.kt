/*
 * A one-argument function object whose behaviour is chosen by kind: an equality test for kinds 0
 * and 1, a callback otherwise.
 */
package app.matrix

import androidx.compose.runtime.DisposableEffectScope
import app.ui.DisposeCallback

class EntryMatcher(
    private val value: String,
    private val kind: Int
) : (Any?) -> Any {
    /**
     * Kind 0 compares a pair's first element with value, and kind 1 compares a room id. Any other
     * kind builds DisposeCallback(4, value). A wrong item type throws ClassCastException.
     */
    override fun invoke(item: Any?): Any = when (kind) {
            0 -> (item as Pair<*, *>).first == this.value
            1 -> (item as MnRoom).id == this.value
            else -> {
                item as DisposableEffectScope
                DisposeCallback(4, this.value)
            }
        }
}
