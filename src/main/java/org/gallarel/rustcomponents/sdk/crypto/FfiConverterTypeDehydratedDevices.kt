/*
 * Handles DehydratedDevices the same handle-based way: the object crosses as a Long, lower takes
 * it from uniffiCloneHandle, lift builds a new object around a received one, and buffers hold it
 * as a fixed 8 bytes.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeDehydratedDevices : FfiConverter<DehydratedDevices, Long> {
    override fun lower(value: DehydratedDevices): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): DehydratedDevices {
        return DehydratedDevices(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): DehydratedDevices {
        // The Long value represents the handle
        return lift(buf.getLong())
    }

    override fun allocationSize(value: DehydratedDevices) = 8UL

    override fun write(
        value: DehydratedDevices,
        buf: ByteBuffer,
    ) {
        // The Long value represents the handle
        buf.putLong(lower(value))
    }
}
