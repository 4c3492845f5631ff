/*
 * Maps CryptoStoreException variants to and from a buffer, keyed by a 4-byte integer tag from 1 to
 * 7. read takes the tag and then a string message for the variant it names. write emits only the
 * tag, so allocationSize is a constant 4 bytes whatever the variant or message.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeCryptoStoreError : FfiConverterRustBuffer<CryptoStoreException> {
    override fun read(buf: ByteBuffer): CryptoStoreException {
        // buf.int consumes four bytes and advances the position, so the string read that follows
        // starts right after the tag; any tag outside 1 to 7, including 0, ends in a
        // RuntimeException.
        return when (buf.int) {
            1 -> CryptoStoreException.OpenStore(
                FfiConverterString.read(buf),
            )
            2 -> CryptoStoreException.CryptoStore(
                FfiConverterString.read(buf),
            )
            3 -> CryptoStoreException.OlmException(
                FfiConverterString.read(buf),
            )
            4 -> CryptoStoreException.Serialization(
                FfiConverterString.read(buf),
            )
            5 -> CryptoStoreException.InvalidUserId(
                FfiConverterString.read(buf),
            )
            6 -> CryptoStoreException.Identifier(
                FfiConverterString.read(buf),
            )
            7 -> CryptoStoreException.DehydrationException(
                FfiConverterString.read(buf),
            )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * The message is not counted: OpenStore("x") still sizes to 4 bytes, which matches the single
     * putInt in write.
     */
    override fun allocationSize(value: CryptoStoreException): ULong {
        return 4UL
    }

    override fun write(
        value: CryptoStoreException,
        buf: ByteBuffer,
    ) {
        when (value) {
            is CryptoStoreException.OpenStore -> {
                buf.putInt(1)
            }
            is CryptoStoreException.CryptoStore -> {
                buf.putInt(2)
            }
            is CryptoStoreException.OlmException -> {
                buf.putInt(3)
            }
            is CryptoStoreException.Serialization -> {
                buf.putInt(4)
            }
            is CryptoStoreException.InvalidUserId -> {
                buf.putInt(5)
            }
            is CryptoStoreException.Identifier -> {
                buf.putInt(6)
            }
            is CryptoStoreException.DehydrationException -> {
                buf.putInt(7)
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
