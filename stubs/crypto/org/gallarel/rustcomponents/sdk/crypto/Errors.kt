/*
 * Stand-in for the native crypto library's generated binding (not the real library): its error
 * types and enums.
 */
package org.gallarel.rustcomponents.sdk.crypto

sealed class CryptoStoreException(message: String) : Exception(message) {
    class OpenStore(message: String) : CryptoStoreException(message)
    class CryptoStore(message: String) : CryptoStoreException(message)
    class OlmException(message: String) : CryptoStoreException(message)
    class Serialization(message: String) : CryptoStoreException(message)
    class InvalidUserId(message: String) : CryptoStoreException(message)
    class Identifier(message: String) : CryptoStoreException(message)
    class DehydrationException(message: String) : CryptoStoreException(message)
}

sealed class DecodeException(message: String) : Exception(message) {
    class Decode(message: String) : DecodeException(message)
    class CryptoStore(message: String) : DecodeException(message)
}

sealed class DecryptionException(val error: String) : Exception(error) {
    class Serialization(error: String) : DecryptionException(error)
    class Identifier(error: String) : DecryptionException(error)
    class Megolm(error: String) : DecryptionException(error)
    class MissingRoomKey(error: String, val withheldCode: String?) : DecryptionException(error)
    class Store(error: String) : DecryptionException(error)
}

sealed class SecretImportException(message: String) : Exception(message) {
    class CryptoStore(message: String) : SecretImportException(message)
    class Import(message: String) : SecretImportException(message)
}

sealed class SignatureException(message: String) : Exception(message) {
    class Signature(message: String) : SignatureException(message)
    class Identifier(message: String) : SignatureException(message)
    class CryptoStore(message: String) : SignatureException(message)
    class UnknownDevice(message: String) : SignatureException(message)
    class UnknownUserIdentity(message: String) : SignatureException(message)
}

/** How far the sender of a decrypted event can be trusted. */
enum class ShieldColor { RED, GREY, NONE }

enum class RequestType { KEYS_UPLOAD, KEYS_QUERY, KEYS_CLAIM, TO_DEVICE, SIGNATURE_UPLOAD, ROOM_MESSAGE, KEYS_BACKUP }
