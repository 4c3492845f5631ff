/*
 * Converts DecryptionException to and from a tagged layout: a 4-byte integer tag from 1 to 5,
 * followed by that variant's fields. Unlike the store and decode error converters, write here
 * carries the message too, so read and write are symmetric and allocationSize depends on the
 * variant. Four variants carry a single error string, and MissingRoomKey adds an optional withheld
 * code after it.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeDecryptionError : FfiConverterRustBuffer<DecryptionException> {
    override fun read(buf: ByteBuffer): DecryptionException {
        // The tag is consumed first, so every branch reads its fields from the bytes right after
        // it; an unknown tag throws before any field is read.
        return when (buf.int) {
            1 -> DecryptionException.Serialization(
                FfiConverterString.read(buf),
            )
            2 -> DecryptionException.Identifier(
                FfiConverterString.read(buf),
            )
            3 -> DecryptionException.Megolm(
                FfiConverterString.read(buf),
            )
            // Field order here, the error and then withheldCode, must stay in step with the two
            // writes in the MissingRoomKey branch of write.
            4 -> DecryptionException.MissingRoomKey(
                FfiConverterString.read(buf),
                FfiConverterOptionalString.read(buf),
            )
            5 -> DecryptionException.Store(
                FfiConverterString.read(buf),
            )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * Each size is the 4-byte tag plus the encoded field sizes. For a Megolm error this is 4 plus
     * the string's size, and for MissingRoomKey the optional withheld code's size is added as
     * well.
     */
    override fun allocationSize(value: DecryptionException): ULong {
        return when (value) {
            is DecryptionException.Serialization -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL +
                        FfiConverterString.allocationSize(value.error)
                )
            }
            is DecryptionException.Identifier -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL +
                        FfiConverterString.allocationSize(value.error)
                )
            }
            is DecryptionException.Megolm -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL +
                        FfiConverterString.allocationSize(value.error)
                )
            }
            is DecryptionException.MissingRoomKey -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL +
                        FfiConverterString.allocationSize(value.error) +
                        FfiConverterOptionalString.allocationSize(value.withheldCode)
                )
            }
            is DecryptionException.Store -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL +
                        FfiConverterString.allocationSize(value.error)
                )
            }
        }
    }

    override fun write(
        value: DecryptionException,
        buf: ByteBuffer,
    ) {
        // Each branch writes its tag and then its fields in the exact order read expects; the
        // trailing Unit gives every branch the same result type.
        when (value) {
            is DecryptionException.Serialization -> {
                buf.putInt(1)
                FfiConverterString.write(value.error, buf)
                Unit
            }
            is DecryptionException.Identifier -> {
                buf.putInt(2)
                FfiConverterString.write(value.error, buf)
                Unit
            }
            is DecryptionException.Megolm -> {
                buf.putInt(3)
                FfiConverterString.write(value.error, buf)
                Unit
            }
            is DecryptionException.MissingRoomKey -> {
                buf.putInt(4)
                FfiConverterString.write(value.error, buf)
                FfiConverterOptionalString.write(value.withheldCode, buf)
                Unit
            }
            is DecryptionException.Store -> {
                buf.putInt(5)
                FfiConverterString.write(value.error, buf)
                Unit
            }
        }
    }
}
