/*
 * Encodes VerificationRequestState as a 4-byte tag followed by that variant's payload, if it has
 * one: 1 is Requested, 2 is Ready, 3 is Done and 4 is Cancelled. Requested and Done carry nothing,
 * Ready carries two string sequences (their methods, then our methods) and Cancelled carries one
 * CancelInfo. Read, allocationSize and write must agree on these tags and on field order.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeVerificationRequestState: FfiConverterRustBuffer<VerificationRequestState> {
    override fun read(buf: ByteBuffer): VerificationRequestState {
        // Any tag outside 1 to 4 throws a RuntimeException instead of returning a default state.
        return when(buf.getInt()) {
            1 -> VerificationRequestState.Requested
            2 -> VerificationRequestState.Ready(
                FfiConverterSequenceString.read(buf),
                FfiConverterSequenceString.read(buf),
            )
            3 -> VerificationRequestState.Done
            4 -> VerificationRequestState.Cancelled(
                FfiConverterTypeCancelInfo.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: VerificationRequestState): ULong {
        return when(value) {
            is VerificationRequestState.Requested -> {
                 // Variants with no payload take only the tag's 4 bytes; for example, Done writes
                 // nothing but the integer 3.
                 4UL
            }
            is VerificationRequestState.Ready -> {
                 (
                    4UL
                    + FfiConverterSequenceString.allocationSize(value.`theirMethods`)
                    + FfiConverterSequenceString.allocationSize(value.`ourMethods`)
                )
            }
            is VerificationRequestState.Done -> {
                 4UL
            }
            is VerificationRequestState.Cancelled -> {
                 (
                    4UL
                    + FfiConverterTypeCancelInfo.allocationSize(value.`cancelInfo`)
                )
            }
        }
    }

    override fun write(value: VerificationRequestState, buf: ByteBuffer) {
        when(value) {
            is VerificationRequestState.Requested -> {
                buf.putInt(1)
                Unit
            }
            is VerificationRequestState.Ready -> {
                buf.putInt(2)
                // theirMethods comes before ourMethods, and read passes the two sequences to Ready
                // in that same positional order, so changing the order on one side alone would
                // swap the lists.
                FfiConverterSequenceString.write(value.`theirMethods`, buf)
                FfiConverterSequenceString.write(value.`ourMethods`, buf)
                Unit
            }
            is VerificationRequestState.Done -> {
                buf.putInt(3)
                Unit
            }
            is VerificationRequestState.Cancelled -> {
                buf.putInt(4)
                FfiConverterTypeCancelInfo.write(value.`cancelInfo`, buf)
                Unit
            }
        }
    }
}
