/*
 * Wraps the ShieldStateCode converter from the matrix_sdk_common package so a nullable code can be
 * written into and read from this package's buffers, using one leading presence byte.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

import uniffi.matrix_sdk_common.ShieldStateCode

public object FfiConverterOptionalTypeShieldStateCode: FfiConverterRustBuffer<ShieldStateCode?> {
    override fun read(buf: ByteBuffer): ShieldStateCode? {
        if (buf.get().toInt() == 0) {
            return null
        }
        // The fully qualified name picks that package's converter; the tag byte has already been
        // consumed here.
        return uniffi.matrix_sdk_common.FfiConverterTypeShieldStateCode.read(buf)
    }

    override fun allocationSize(value: ShieldStateCode?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + uniffi.matrix_sdk_common.FfiConverterTypeShieldStateCode.allocationSize(value)
        }
    }

    override fun write(value: ShieldStateCode?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            uniffi.matrix_sdk_common.FfiConverterTypeShieldStateCode.write(value, buf)
        }
    }
}
