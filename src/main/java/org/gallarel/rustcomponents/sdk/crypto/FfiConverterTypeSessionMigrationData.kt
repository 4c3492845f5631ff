/*
 * Serializes SessionMigrationData as seven fields back to back, with no tag or length header in
 * front. The fields are four strings (user id, device id, curve25519 key and ed25519 key), then
 * the pickled sessions, the pickled inbound group sessions and the pickle key bytes. Nothing marks
 * where a field ends beyond what each converter writes itself, so read must consume the fields in
 * exactly the order write emits them.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterTypeSessionMigrationData: FfiConverterRustBuffer<SessionMigrationData> {
    override fun read(buf: ByteBuffer): SessionMigrationData {
        // The argument positions follow the order of write. The four strings share one type, so
        // swapping two of them would still compile but would put the values in the wrong fields.
        return SessionMigrationData(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypePickledSession.read(buf),
            FfiConverterSequenceTypePickledInboundGroupSession.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: SessionMigrationData) = (
            FfiConverterString.allocationSize(value.userId)
            + FfiConverterString.allocationSize(value.deviceId)
            + FfiConverterString.allocationSize(value.curve25519Key)
            + FfiConverterString.allocationSize(value.ed25519Key)
            + FfiConverterSequenceTypePickledSession.allocationSize(value.sessions)
            + FfiConverterSequenceTypePickledInboundGroupSession.allocationSize(value.inboundGroupSessions)
            + FfiConverterByteArray.allocationSize(value.pickleKey)
    )

    override fun write(value: SessionMigrationData, buf: ByteBuffer) {
        FfiConverterString.write(value.userId, buf)
        FfiConverterString.write(value.deviceId, buf)
        FfiConverterString.write(value.curve25519Key, buf)
        FfiConverterString.write(value.ed25519Key, buf)
        FfiConverterSequenceTypePickledSession.write(value.sessions, buf)
        FfiConverterSequenceTypePickledInboundGroupSession.write(value.inboundGroupSessions, buf)
        FfiConverterByteArray.write(value.pickleKey, buf)
    }
}
