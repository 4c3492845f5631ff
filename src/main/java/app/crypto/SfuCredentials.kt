/*
 * Holds the call credentials /sfu/get returns: the media server URL and the token that admits us.
 */
package app.crypto

data class SfuCredentials(val url: String, val token: String)
