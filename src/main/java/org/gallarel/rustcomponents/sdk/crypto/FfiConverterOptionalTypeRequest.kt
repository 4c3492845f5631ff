/*
 * Handles a nullable Request across the buffer: a presence byte is read or written first, and only
 * when it marks a value does the Request converter take over.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeRequest: FfiConverterRustBuffer<Request?> {
    override fun read(buf: ByteBuffer): Request? {
        // A zero byte returns null without reading any further.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeRequest.read(buf)
    }

    override fun allocationSize(value: Request?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeRequest.allocationSize(value)
        }
    }

    override fun write(value: Request?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeRequest.write(value, buf)
        }
    }
}
