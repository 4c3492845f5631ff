/*
 * Bundles file bytes with their key, iv and sha256 strings as one value.
 */
package app.crypto

data class SealedFile(val ciphertext: ByteArray, val key: String, val iv: String, val sha256: String)
