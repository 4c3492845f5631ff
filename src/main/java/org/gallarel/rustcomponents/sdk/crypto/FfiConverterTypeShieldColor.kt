/*
 * Encodes a ShieldColor as a 4-byte Int equal to its ordinal plus one, so reordering the enum
 * constants changes the encoding.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterTypeShieldColor: FfiConverterRustBuffer<ShieldColor> {
    override fun read(buf: ByteBuffer) = try {
        // Tag 1 gives values()[0], while tag 0 or a tag past the last entry throws an index error
        // that is rethrown below.
        ShieldColor.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ShieldColor) = 4UL

    override fun write(value: ShieldColor, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
