/*
 * Stand-in for the native crypto library's generated binding (not the real library): why a
 * decrypted event carries a shield.
 */
package uniffi.matrix_sdk_common

import java.nio.ByteBuffer
import org.gallarel.rustcomponents.sdk.crypto.FfiConverterRustBuffer

enum class ShieldStateCode { UNKNOWN_DEVICE, UNVERIFIED_DEVICE, NOT_ENCRYPTED }

/** The code's ordinal plus one, as a 4-byte Int. */
object FfiConverterTypeShieldStateCode : FfiConverterRustBuffer<ShieldStateCode> {
    override fun read(buf: ByteBuffer) = ShieldStateCode.values()[buf.getInt() - 1]
    override fun write(value: ShieldStateCode, buf: ByteBuffer) { buf.putInt(value.ordinal + 1) }
    override fun allocationSize(value: ShieldStateCode) = 4UL
}
