/*
 * Uses the same tag scheme for DecodeException, with two variants: tag 1 is Decode and tag 2 is
 * CryptoStore, and read takes a string after either one. write puts only the tag, which is why
 * allocationSize stays at 4 bytes.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeDecodeError : FfiConverterRustBuffer<DecodeException> {
    override fun read(buf: ByteBuffer): DecodeException {
        // Any other tag value throws, so both sides must keep the 1 and 2 numbering in step.
        return when (buf.int) {
            1 -> DecodeException.Decode(
                FfiConverterString.read(buf),
            )
            2 -> DecodeException.CryptoStore(
                FfiConverterString.read(buf),
            )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: DecodeException): ULong {
        return 4UL
    }

    override fun write(
        value: DecodeException,
        buf: ByteBuffer,
    ) {
        when (value) {
            is DecodeException.Decode -> {
                buf.putInt(1)
            }
            is DecodeException.CryptoStore -> {
                buf.putInt(2)
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
