/*
 * One user directory hit: the user id (read as a field by SearchUsersAction.java), with the display
 * name and avatar URL left null when the server sent them blank.
 */
package app.crypto

data class Contact(
    @JvmField val userId: String,
    val displayName: String?,
    val avatarUrl: String?,
)
