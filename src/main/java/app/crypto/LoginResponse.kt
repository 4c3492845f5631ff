/*
 * Holds what a password login returns: the user id, the access token and the device id.
 */
package app.crypto

data class LoginResponse(val userId: String, val accessToken: String, val deviceId: String)
