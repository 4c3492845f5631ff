/*
 * Carries a nullable BackupKeys through the buffer by putting a presence byte before the
 * FfiConverterTypeBackupKeys encoding; read and write must agree on this order.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeBackupKeys: FfiConverterRustBuffer<BackupKeys?> {
    override fun read(buf: ByteBuffer): BackupKeys? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeBackupKeys.read(buf)
    }

    override fun allocationSize(value: BackupKeys?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeBackupKeys.allocationSize(value)
        }
    }

    override fun write(value: BackupKeys?, buf: ByteBuffer) {
        // Null writes just the 0 flag, so read stops after that one byte.
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeBackupKeys.write(value, buf)
        }
    }
}
