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
    override fun allocationSize_I7RO_PI(value: ShieldState) = (
            FfiConverterTypeShieldColor.allocationSize_I7RO_PI(value.color)
            + FfiConverterOptionalTypeShieldStateCode.allocationSize_I7RO_PI(value.code)
            + FfiConverterOptionalString.allocationSize_I7RO_PI(value.message)
    )

    override fun write(value: ShieldState, buf: ByteBuffer) {
        FfiConverterTypeShieldColor.write(value.color, buf)
        FfiConverterOptionalTypeShieldStateCode.write(value.code, buf)
        FfiConverterOptionalString.write(value.message, buf)
    }
}
