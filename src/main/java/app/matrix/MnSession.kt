/*
 * Holds a signed-in account's user, token, device and server as an immutable record.
 */
package app.matrix

data class MnSession(
    val userId: String,
    val accessToken: String,
    val deviceId: String,
    val serverBase: String,
)
