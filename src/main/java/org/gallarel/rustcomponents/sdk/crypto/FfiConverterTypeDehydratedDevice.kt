/*
 * Passes a DehydratedDevice across the boundary as a 64-bit handle, not as fields. lower sends the
 * handle from uniffiCloneHandle, lift wraps a received handle through the UniffiWithHandle
 * constructor, and buffers frame it as an 8-byte Long.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeDehydratedDevice : FfiConverter<DehydratedDevice, Long> {
    override fun lower(value: DehydratedDevice): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): DehydratedDevice {
        return DehydratedDevice(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): DehydratedDevice {
        // The Long value represents the handle
        return lift(buf.getLong())
    }

    override fun allocationSize(value: DehydratedDevice) = 8UL

    override fun write(
        value: DehydratedDevice,
        buf: ByteBuffer,
    ) {
        // The Long value represents the handle
        buf.putLong(lower(value))
    }
}
