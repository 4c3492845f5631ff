/*
 * Serializes a SignatureUploadRequest as its single body string, so read, write and the size all
 * hand the work straight to FfiConverterString.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

public object FfiConverterTypeSignatureUploadRequest: FfiConverterRustBuffer<SignatureUploadRequest> {
    override fun read(buf: ByteBuffer): SignatureUploadRequest {
        return SignatureUploadRequest(
            FfiConverterString.read(buf),
        )
    }

    /**
     * The size is just the encoded size of the body string, with no tag added.
     */
    override fun allocationSize(value: SignatureUploadRequest) = (
            FfiConverterString.allocationSize(value.body)
    )

    override fun write(value: SignatureUploadRequest, buf: ByteBuffer) {
        FfiConverterString.write(value.body, buf)
    }
}
