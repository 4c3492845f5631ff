/*
 * Serializes ConfirmVerificationResult as a length-prefixed sequence of outgoing verification
 * requests followed by an optional signature upload request. Reading, sizing and writing all
 * follow that fixed order through the matching sequence and optional converters.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeConfirmVerificationResult: FfiConverterRustBuffer<ConfirmVerificationResult> {
    override fun read(buf: ByteBuffer): ConfirmVerificationResult {
        // The sequence reader consumes its count and all of its elements before the optional
        // reader starts, so the signature request is located only by what comes before it.
        return ConfirmVerificationResult(
            FfiConverterSequenceTypeOutgoingVerificationRequest.read(buf),
            FfiConverterOptionalTypeSignatureUploadRequest.read(buf),
        )
    }

    override fun allocationSize(value: ConfirmVerificationResult): ULong = (
            FfiConverterSequenceTypeOutgoingVerificationRequest.allocationSize(value.requests)
            + FfiConverterOptionalTypeSignatureUploadRequest.allocationSize(value.signatureRequest)
    )

    override fun write(value: ConfirmVerificationResult, buf: ByteBuffer) {
        FfiConverterSequenceTypeOutgoingVerificationRequest.write(value.requests, buf)
        FfiConverterOptionalTypeSignatureUploadRequest.write(value.signatureRequest, buf)
    }
}
