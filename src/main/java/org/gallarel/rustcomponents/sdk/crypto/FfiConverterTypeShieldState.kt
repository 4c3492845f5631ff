/*
 * Serializes a ShieldState as its color, then an optional code, then an optional message, with no
 * leading tag.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterTypeShieldState: FfiConverterRustBuffer<ShieldState> {
    override fun read(buf: ByteBuffer): ShieldState {
        return ShieldState(
            FfiConverterTypeShieldColor.read(buf),
            FfiConverterOptionalTypeShieldStateCode.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * The size is the sum of the three parts, so the color always adds 4 bytes while the two
     * optional parts vary with whether they are present.
     */
    override fun allocationSize(value: ShieldState) = (
            FfiConverterTypeShieldColor.allocationSize(value.color)
            + FfiConverterOptionalTypeShieldStateCode.allocationSize(value.code)
            + FfiConverterOptionalString.allocationSize(value.message)
    )

    override fun write(value: ShieldState, buf: ByteBuffer) {
        FfiConverterTypeShieldColor.write(value.color, buf)
        FfiConverterOptionalTypeShieldStateCode.write(value.code, buf)
        FfiConverterOptionalString.write(value.message, buf)
    }
}
