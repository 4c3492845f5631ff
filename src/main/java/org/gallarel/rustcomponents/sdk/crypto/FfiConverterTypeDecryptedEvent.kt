/*
 * Serializes a DecryptedEvent as five consecutive fields: the clear event text, the sender
 * Curve25519 key, an optional claimed Ed25519 key, a list of forwarding Curve25519 keys, and a
 * ShieldState. Each field goes through its own converter, and allocationSize sums their sizes so
 * the buffer can be sized before write runs.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeDecryptedEvent : FfiConverterRustBuffer<DecryptedEvent> {
    override fun read(buf: ByteBuffer): DecryptedEvent {
        // Arguments are positional, so this read order must match both the constructor's parameter
        // order and the order used in write below.
        return DecryptedEvent(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterTypeShieldState.read(buf),
        )
    }

    override fun allocationSize(value: DecryptedEvent): ULong {
        return (
            FfiConverterString.allocationSize(value.clearEvent) +
                FfiConverterString.allocationSize(value.senderCurve25519Key) +
                FfiConverterOptionalString.allocationSize(value.claimedEd25519Key) +
                FfiConverterSequenceString.allocationSize(value.forwardingCurve25519Chain) +
                FfiConverterTypeShieldState.allocationSize(value.shieldState)
        )
    }

    override fun write(
        value: DecryptedEvent,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.clearEvent, buf)
        FfiConverterString.write(value.senderCurve25519Key, buf)
        FfiConverterOptionalString.write(value.claimedEd25519Key, buf)
        FfiConverterSequenceString.write(value.forwardingCurve25519Chain, buf)
        FfiConverterTypeShieldState.write(value.shieldState, buf)
    }
}
