/*
 * Carries an optional VerificationRequest across the buffer: a single flag byte says whether one
 * follows, and FfiConverterTypeVerificationRequest handles the payload itself, so sizing and
 * writing mirror what read expects.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterOptionalTypeVerificationRequest : FfiConverterRustBuffer<VerificationRequest?> {
    override fun read(buf: ByteBuffer): VerificationRequest? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeVerificationRequest.read(buf)
    }

    override fun allocationSize(`value`: VerificationRequest?): ULong {
        if (`value` == null) {
            // Null still takes the flag byte, and a present value of n bytes needs 1 + n.
            return 1UL
        } else {
            return 1UL + FfiConverterTypeVerificationRequest.allocationSize(`value`)
        }
    }

    override fun write(`value`: VerificationRequest?, buf: ByteBuffer) {
        if (`value` == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeVerificationRequest.write(`value`, buf)
        }
    }
}
