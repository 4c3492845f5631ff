/*
 * Converts a SyncChangesResult to and from a byte buffer as two sequences in a row: the to-device
 * event strings first, then the room key infos. Read relies on write having used exactly this
 * order.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeSyncChangesResult: FfiConverterRustBuffer<SyncChangesResult> {
    override fun read(buf: ByteBuffer): SyncChangesResult {
        return SyncChangesResult(
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceTypeRoomKeyInfo.read(buf),
        )
    }

    override fun allocationSize(value: SyncChangesResult): ULong = (
            FfiConverterSequenceString.allocationSize(value.`toDeviceEvents`)
            + FfiConverterSequenceTypeRoomKeyInfo.allocationSize(value.`roomKeyInfos`)
    )

    /**
     * Keep this order in step with read and allocationSize, or the two sequences will be decoded
     * into the wrong fields.
     */
    override fun write(value: SyncChangesResult, buf: ByteBuffer) {
        FfiConverterSequenceString.write(value.`toDeviceEvents`, buf)
        FfiConverterSequenceTypeRoomKeyInfo.write(value.`roomKeyInfos`, buf)
    }
}
