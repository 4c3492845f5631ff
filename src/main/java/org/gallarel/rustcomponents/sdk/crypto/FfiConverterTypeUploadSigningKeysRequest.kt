/*
 * Encodes an UploadSigningKeysRequest as three strings written back to back: master key, then
 * self-signing key, then user-signing key. Nothing in the buffer marks which string is which.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeUploadSigningKeysRequest: FfiConverterRustBuffer<UploadSigningKeysRequest> {
    /**
     * The three reads fill the constructor purely by position, so they must follow the same order
     * that write uses.
     */
    override fun read(buf: ByteBuffer): UploadSigningKeysRequest {
        return UploadSigningKeysRequest(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: UploadSigningKeysRequest): ULong = (
            FfiConverterString.allocationSize(value.`masterKey`)
            + FfiConverterString.allocationSize(value.`selfSigningKey`)
            + FfiConverterString.allocationSize(value.`userSigningKey`)
    )

    override fun write(value: UploadSigningKeysRequest, buf: ByteBuffer) {
        FfiConverterString.write(value.`masterKey`, buf)
        FfiConverterString.write(value.`selfSigningKey`, buf)
        FfiConverterString.write(value.`userSigningKey`, buf)
    }
}
