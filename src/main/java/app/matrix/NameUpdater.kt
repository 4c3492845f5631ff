/*
 * Returns a renamed copy of a room whose id equals roomId and returns every other room unchanged.
 */
package app.matrix

import java.util.function.UnaryOperator

class NameUpdater(
    private val roomId: String,
    private val newName: String
) : UnaryOperator<MnRoom> {
    override fun apply(t: MnRoom) = if (t.id == roomId) t.copy(name = newName) else t
}
