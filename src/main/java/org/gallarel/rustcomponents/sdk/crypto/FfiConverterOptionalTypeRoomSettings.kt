/*
 * Converts a nullable RoomSettings to and from a byte layout of one presence byte, then the
 * RoomSettings bytes when present.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeRoomSettings: FfiConverterRustBuffer<RoomSettings?> {
    override fun read(buf: ByteBuffer): RoomSettings? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeRoomSettings.read(buf)
    }

    override fun allocationSize(value: RoomSettings?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeRoomSettings.allocationSize(value)
        }
    }

    override fun write(value: RoomSettings?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // Writing 1 before the inner data keeps read in step, because read decides presence
            // from this byte alone.
            buf.put(1)
            FfiConverterTypeRoomSettings.write(value, buf)
        }
    }
}
