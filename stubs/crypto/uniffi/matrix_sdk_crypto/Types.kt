/*
 * Stand-in for the native crypto library's generated binding (not the real library): the types of
 * its matrix_sdk_crypto module that the project uses.
 */
package uniffi.matrix_sdk_crypto

import java.nio.ByteBuffer
import org.gallarel.rustcomponents.sdk.crypto.FfiConverterRustBuffer

/** Which senders' events decryption accepts. */
enum class TrustRequirement { UNTRUSTED }

/** Trust the user gave a device by hand. */
enum class LocalTrust { VERIFIED, UNSET }

class DecryptionSettings(val senderDeviceTrustRequirement: TrustRequirement)

/** State of one signature. */
enum class SignatureState { MISSING, INVALID, VALID_BUT_NOT_TRUSTED, VALID_AND_TRUSTED }

/** The state's ordinal plus one, as a 4-byte Int. */
object FfiConverterTypeSignatureState : FfiConverterRustBuffer<SignatureState> {
    override fun read(buf: ByteBuffer) = SignatureState.values()[buf.getInt() - 1]
    override fun write(value: SignatureState, buf: ByteBuffer) { buf.putInt(value.ordinal + 1) }
    override fun allocationSize(value: SignatureState) = 4UL
}
