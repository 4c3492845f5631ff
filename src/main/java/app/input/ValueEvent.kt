/*
 * An input event that carries one value; StateSetter stores that value for the kinds it does not
 * handle itself.
 */
package app.input

fun interface ValueEvent {
    fun value(): Any?
}
