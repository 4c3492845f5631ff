/*
 * The callback types the activity and search screens take: one opens a room, one is a plain click.
 */
package app.assistant

/** Opens a room, given its id and its display name. */
typealias RoomCallback = (roomId: String, name: String) -> Unit

/** A click with nothing to report. */
typealias ClickCallback = () -> Unit
