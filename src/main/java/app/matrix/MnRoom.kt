/*
 * Holds an immutable room summary: last text, timestamp, unread count, members.
 */
package app.matrix

data class MnRoom(
    val id: String,
    val name: String,
    val lastText: String,
    val lastTs: Long,
    val unread: Int,
    val isDirect: Boolean,
    val members: List<String>,
)
