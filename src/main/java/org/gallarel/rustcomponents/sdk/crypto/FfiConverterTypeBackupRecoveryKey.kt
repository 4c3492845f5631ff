/*
 * Maps BackupRecoveryKey to a Long handle and back. write lowers it through a cloned handle and
 * puts 8 bytes, and read takes 8 bytes and lifts them into a new BackupRecoveryKey, so
 * allocationSize is a constant.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeBackupRecoveryKey: FfiConverter<BackupRecoveryKey, Long> {
    override fun lower(value: BackupRecoveryKey): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): BackupRecoveryKey {
        return BackupRecoveryKey(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): BackupRecoveryKey {
        // Handles are always written as 8 bytes.
        return lift(buf.getLong())
    }

    override fun allocationSize(value: BackupRecoveryKey) = 8UL

    override fun write(value: BackupRecoveryKey, buf: ByteBuffer) {
        // Handles are always written as 8 bytes.
        buf.putLong(lower(value))
    }
}
