/*
 * Encodes CrossSigningKeyExport as three optional strings for the master, self-signing and
 * user-signing keys. All three are always written in that order, even when some are null, and
 * FfiConverterOptionalString produces each field's size and bytes.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeCrossSigningKeyExport: FfiConverterRustBuffer<CrossSigningKeyExport> {
    override fun read(buf: ByteBuffer): CrossSigningKeyExport {
        // All three reads have the same type, so swapping the order here or in write would
        // silently assign keys to the wrong fields.
        return CrossSigningKeyExport(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: CrossSigningKeyExport): ULong = (
            FfiConverterOptionalString.allocationSize(value.masterKey)
            + FfiConverterOptionalString.allocationSize(value.selfSigningKey)
            + FfiConverterOptionalString.allocationSize(value.userSigningKey)
    )

    override fun write(value: CrossSigningKeyExport, buf: ByteBuffer) {
        FfiConverterOptionalString.write(value.masterKey, buf)
        FfiConverterOptionalString.write(value.selfSigningKey, buf)
        FfiConverterOptionalString.write(value.userSigningKey, buf)
    }
}
