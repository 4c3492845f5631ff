/*
 * Reads and writes an optional StartSasResult, putting one presence byte before the StartSasResult
 * bytes so null and non-null values share one buffer format.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeStartSasResult: FfiConverterRustBuffer<StartSasResult?> {
    override fun read(buf: ByteBuffer): StartSasResult? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeStartSasResult.read(buf)
    }

    override fun allocationSize(value: StartSasResult?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeStartSasResult.allocationSize(value)
        }
    }

    override fun write(value: StartSasResult?, buf: ByteBuffer) {
        if (value == null) {
            // Null is written as the single byte 0, with nothing after it, matching the 1UL that
            // allocationSize reports.
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeStartSasResult.write(value, buf)
        }
    }
}
