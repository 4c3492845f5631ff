package app.crypto

/** One remote participant shown as a labelled tile in the call grid. */
internal data class CallPeer(
    val identity: String,
    val name: String,
    val mic: Boolean,
    val camera: Boolean,
)
