/*
 * Passes BackupKeys across the boundary as a Long handle. lower clones the object's handle, lift
 * wraps a received handle in a new BackupKeys, and read and write store that handle as a fixed
 * 8-byte value.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeBackupKeys: FfiConverter<BackupKeys, Long> {
    override fun lower(value: BackupKeys): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): BackupKeys {
        return BackupKeys(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): BackupKeys {
        // Handles are always written as 8 bytes.
        return lift(buf.getLong())
    }

    override fun allocationSize(value: BackupKeys) = 8UL

    override fun write(value: BackupKeys, buf: ByteBuffer) {
        // Handles are always written as 8 bytes.
        buf.putLong(lower(value))
    }
}
