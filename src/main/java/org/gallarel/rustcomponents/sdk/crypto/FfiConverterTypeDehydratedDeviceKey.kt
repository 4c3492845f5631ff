/*
 * Encodes a DehydratedDeviceKey as nothing more than its inner byte array, so both the layout and
 * the size come entirely from FfiConverterByteArray.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeDehydratedDeviceKey : FfiConverterRustBuffer<DehydratedDeviceKey> {
    override fun read(buf: ByteBuffer): DehydratedDeviceKey {
        return DehydratedDeviceKey(
            FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: DehydratedDeviceKey): ULong {
        return FfiConverterByteArray.allocationSize(value.inner)
    }

    override fun write(
        value: DehydratedDeviceKey,
        buf: ByteBuffer,
    ) {
        FfiConverterByteArray.write(value.inner, buf)
    }
}
