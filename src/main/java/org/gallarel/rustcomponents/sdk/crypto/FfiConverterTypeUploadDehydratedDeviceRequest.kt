/*
 * Carries the single body string of an UploadDehydratedDeviceRequest through a byte buffer. The
 * record adds no bytes of its own, so its size and layout equal those of the string converter
 * alone.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeUploadDehydratedDeviceRequest: FfiConverterRustBuffer<UploadDehydratedDeviceRequest> {
    override fun read(buf: ByteBuffer): UploadDehydratedDeviceRequest {
        return UploadDehydratedDeviceRequest(
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: UploadDehydratedDeviceRequest): ULong = (
            FfiConverterString.allocationSize(value.`body`)
    )

    override fun write(value: UploadDehydratedDeviceRequest, buf: ByteBuffer) {
        FfiConverterString.write(value.`body`, buf)
    }
}
