/*
 * Encodes a nullable list of ints as a one-byte flag, either 0 for null or 1 followed by the list
 * in FfiConverterSequenceInt's format, and decodes it the same way.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterOptionalSequenceInt: FfiConverterRustBuffer<List<Int>?> {
    override fun read(buf: ByteBuffer): List<Int>? {
        // Any flag byte other than 0 is read as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterSequenceInt.read(buf)
    }

    override fun allocationSize(value: List<Int>?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterSequenceInt.allocationSize(value)
        }
    }

    override fun write(value: List<Int>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterSequenceInt.write(value, buf)
        }
    }
}
