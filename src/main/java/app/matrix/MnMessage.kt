/*
 * Holds one message as an immutable record, where url, mime and name may be null.
 */
package app.matrix

data class MnMessage(
    val id: String,
    val sender: String,
    val text: String,
    val ts: Long,
    val outgoing: Boolean,
    val url: String?,
    val mime: String?,
    val encrypted: Boolean,
    val name: String?,
)
