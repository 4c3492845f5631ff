/*
 * Joins path pieces for the client's request paths.
 */
package app.util

object HashUtils {
    /** Concatenates the pieces as given: ("/rooms/", id, "/join") gives "/rooms/<id>/join". */
    fun joinPath(vararg parts: String): String = parts.joinToString("")
}
