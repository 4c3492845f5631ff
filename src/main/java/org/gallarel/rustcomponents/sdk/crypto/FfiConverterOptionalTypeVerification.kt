/*
 * Encodes a nullable Verification as one flag byte, 0 for null and 1 otherwise, followed when
 * present by FfiConverterTypeVerification's encoding; read, write and allocationSize_I7RO_PI must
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

    override fun allocationSize_I7RO_PI(`value`: Verification?): Long {
        if (`value` == null) {
            return 1L
        } else {
            return 1L + FfiConverterTypeVerification.allocationSize_I7RO_PI(`value`)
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
