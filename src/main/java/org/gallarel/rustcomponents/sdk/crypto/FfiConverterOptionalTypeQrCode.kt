/*
 * Reads and writes a nullable QrCode with a single presence byte ahead of the QrCode encoding, so
 * a null costs exactly one byte.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeQrCode: FfiConverterRustBuffer<QrCode?> {
    override fun read(buf: ByteBuffer): QrCode? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeQrCode.read(buf)
    }

    override fun allocationSize(value: QrCode?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeQrCode.allocationSize(value)
        }
    }

    override fun write(value: QrCode?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag must go first, since read consumes it before handing the rest to the QrCode
            // reader.
            buf.put(1)
            FfiConverterTypeQrCode.write(value, buf)
        }
    }
}
