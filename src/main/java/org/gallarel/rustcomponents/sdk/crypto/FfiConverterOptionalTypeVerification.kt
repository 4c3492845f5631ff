/*
 * Encodes a nullable Verification as one flag byte, 0 for null and 1 otherwise, followed when
 * present by FfiConverterTypeVerification's encoding; read, write and allocationSize must
 * keep this same layout.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterOptionalTypeVerification : FfiConverterRustBuffer<Verification?> {
    override fun read(buf: ByteBuffer): Verification? {
        // Any nonzero flag is read as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeVerification.read(buf)
    }

    override fun allocationSize(`value`: Verification?): ULong {
        if (`value` == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeVerification.allocationSize(`value`)
        }
    }

    override fun write(`value`: Verification?, buf: ByteBuffer) {
        if (`value` == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeVerification.write(`value`, buf)
        }
    }
}
