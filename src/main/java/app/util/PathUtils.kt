/*
 * Joins path pieces for the client's request paths.
 */
package app.util

object PathUtils {
    /** Concatenates the pieces as given: ("/rooms/", id, "/join") gives "/rooms/<id>/join". */
    fun joinPath(vararg parts: String): String = parts.joinToString("")
}
