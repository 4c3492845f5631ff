/*
 * Encodes and decodes a CrossSigningStatus as three booleans in a fixed order: master, then
 * self-signing, then user-signing. The buffer carries no field names, so read, write and
 * allocationSize must all keep that order, or the flags would silently swap.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeCrossSigningStatus : FfiConverterRustBuffer<CrossSigningStatus> {
    override fun read(buf: ByteBuffer): CrossSigningStatus {
        return CrossSigningStatus(
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: CrossSigningStatus): ULong {
        return (
            FfiConverterBoolean.allocationSize(value.hasMaster) +
                FfiConverterBoolean.allocationSize(value.hasSelfSigning) +
                FfiConverterBoolean.allocationSize(value.hasUserSigning)
        )
    }

    override fun write(
        value: CrossSigningStatus,
        buf: ByteBuffer,
    ) {
        FfiConverterBoolean.write(value.hasMaster, buf)
        FfiConverterBoolean.write(value.hasSelfSigning, buf)
        FfiConverterBoolean.write(value.hasUserSigning, buf)
    }
}
