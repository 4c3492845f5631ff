package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

/**
 * Moves VerificationRequest objects as a single Long handle. Write stores the handle from
 * uniffiCloneHandle with putLong, and read takes a Long with getLong and wraps it in a new
 * VerificationRequest via lift, so each value takes exactly 8 bytes.
 */
public object FfiConverterTypeVerificationRequest: FfiConverter<VerificationRequest, Long> {
    override fun lift(value: Long): VerificationRequest {
        return VerificationRequest(UniffiWithHandle, value)
    }

    override fun lower(value: VerificationRequest): Long {
        return value.uniffiCloneHandle()
    }

    // Objects are passed as a 64-bit handle
    override fun allocationSize(value: VerificationRequest) = 8UL

    override fun read(buf: ByteBuffer): VerificationRequest {
        return lift(buf.getLong())
    }

    override fun write(value: VerificationRequest, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
