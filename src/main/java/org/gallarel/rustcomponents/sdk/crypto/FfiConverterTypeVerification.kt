package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

/**
 * Passes Verification objects as 64-bit handles rather than as serialized fields. Lower yields a
 * handle from uniffiCloneHandle, lift wraps a handle in a new Verification, and read and write
 * move that handle through the buffer as 8 bytes.
 */
public object FfiConverterTypeVerification: FfiConverter<Verification, Long> {
    override fun lift(value: Long): Verification {
        return Verification(UniffiWithHandle, value)
    }

    override fun lower(value: Verification): Long {
        return value.uniffiCloneHandle()
    }

    // Objects are passed as a 64-bit handle
    override fun allocationSize(value: Verification) = 8UL

    override fun read(buf: ByteBuffer): Verification {
        return lift(buf.getLong())
    }

    override fun write(value: Verification, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
