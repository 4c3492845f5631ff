/*
 * Converts SasState values to and from a byte buffer. Each value starts with a 4-byte Int tag from
 * 1 to 7 that names its variant, and only KeysExchanged and Cancelled carry fields after the tag.
 * read, allocationSize and write must use the same tag numbers and the same field order,
 * and each field is handed to its own converter.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterTypeSasState: FfiConverterRustBuffer<SasState> {
    override fun read(buf: ByteBuffer): SasState {
        
            // The tag is read first and picks the variant, and any value outside 1..7 ends in a
            // RuntimeException rather than a guessed state.
            return when(buf.getInt()) {
            1 -> SasState.Created
            2 -> SasState.Started
            3 -> SasState.Accepted
            // The fields are read in the order write puts them, with the optional emoji list
            // before the decimals list.
            4 -> SasState.KeysExchanged(
                FfiConverterOptionalSequenceInt.read(buf),
                FfiConverterSequenceInt.read(buf),
                )
            5 -> SasState.Confirmed
            6 -> SasState.Done
            7 -> SasState.Cancelled(
                FfiConverterTypeCancelInfo.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
        
    }

    /**
     * Each branch is 4 bytes for the tag plus the sizes of its fields, so a KeysExchanged with no
     * emojis costs 4, plus the size of the empty option, plus the size of the decimals list.
     */
    @Suppress("UNUSED_EXPRESSION")
    override fun allocationSize(value: SasState) = when(value) {
        is SasState.Created -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is SasState.Started -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is SasState.Accepted -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is SasState.KeysExchanged -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterOptionalSequenceInt.allocationSize(value.emojis)
                + FfiConverterSequenceInt.allocationSize(value.decimals)
            )
        }
        is SasState.Confirmed -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is SasState.Done -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is SasState.Cancelled -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeCancelInfo.allocationSize(value.cancelInfo)
            )
        }
    }

    override fun write(value: SasState, buf: ByteBuffer) {
        // The tag goes in with putInt before any field, matching the order read expects, and the
        // trailing Unit makes every branch yield Unit.
        when(value) {
            is SasState.Created -> {
                buf.putInt(1)
                Unit
            }
            is SasState.Started -> {
                buf.putInt(2)
                Unit
            }
            is SasState.Accepted -> {
                buf.putInt(3)
                Unit
            }
            is SasState.KeysExchanged -> {
                buf.putInt(4)
                // Emojis are written before decimals, and swapping these two calls would make read
                // decode the lists into the wrong fields.
                FfiConverterOptionalSequenceInt.write(value.emojis, buf)
                FfiConverterSequenceInt.write(value.decimals, buf)
                Unit
            }
            is SasState.Confirmed -> {
                buf.putInt(5)
                Unit
            }
            is SasState.Done -> {
                buf.putInt(6)
                Unit
            }
            is SasState.Cancelled -> {
                buf.putInt(7)
                FfiConverterTypeCancelInfo.write(value.cancelInfo, buf)
                Unit
            }
        }
    }
}
