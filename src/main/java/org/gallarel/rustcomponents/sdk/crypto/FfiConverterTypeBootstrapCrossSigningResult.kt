/*
 * Serializes a BootstrapCrossSigningResult as three consecutive fields: an optional upload-keys
 * request, the signing-keys upload request, then the signature upload request. read, write and
 * allocationSize visit them in the same order. The fields carry no tags, so reordering them in one
 * method alone would misalign every later field.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeBootstrapCrossSigningResult: FfiConverterRustBuffer<BootstrapCrossSigningResult> {
    override fun read(buf: ByteBuffer): BootstrapCrossSigningResult {
        // Arguments are evaluated left to right, and each reader advances the shared buffer, so
        // their order must match write.
        return BootstrapCrossSigningResult(
            FfiConverterOptionalTypeRequest.read(buf),
            FfiConverterTypeUploadSigningKeysRequest.read(buf),
            FfiConverterTypeSignatureUploadRequest.read(buf),
        )
    }

    /**
     * The total is the sum of the three field sizes, each computed by the converter that writes
     * that field.
     */
    override fun allocationSize(value: BootstrapCrossSigningResult): ULong = (
            FfiConverterOptionalTypeRequest.allocationSize(value.uploadKeysRequest)
            + FfiConverterTypeUploadSigningKeysRequest.allocationSize(value.uploadSigningKeysRequest)
            + FfiConverterTypeSignatureUploadRequest.allocationSize(value.uploadSignatureRequest)
    )

    override fun write(value: BootstrapCrossSigningResult, buf: ByteBuffer) {
        FfiConverterOptionalTypeRequest.write(value.uploadKeysRequest, buf)
        FfiConverterTypeUploadSigningKeysRequest.write(value.uploadSigningKeysRequest, buf)
        FfiConverterTypeSignatureUploadRequest.write(value.uploadSignatureRequest, buf)
    }
}
