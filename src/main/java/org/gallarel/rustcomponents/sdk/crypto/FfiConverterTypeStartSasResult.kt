/*
 * Converts a StartSasResult to and from a byte buffer by running the Sas converter and then the
 * outgoing verification request converter. Read, write and allocationSize must all handle the two
 * fields in that same order.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeStartSasResult: FfiConverterRustBuffer<StartSasResult> {
    override fun read(buf: ByteBuffer): StartSasResult {
        return StartSasResult(
            FfiConverterTypeSas.read(buf),
            FfiConverterTypeOutgoingVerificationRequest.read(buf),
        )
    }

    override fun allocationSize(value: StartSasResult): ULong = (
            FfiConverterTypeSas.allocationSize(value.`sas`)
            + FfiConverterTypeOutgoingVerificationRequest.allocationSize(value.`request`)
    )

    override fun write(value: StartSasResult, buf: ByteBuffer) {
        FfiConverterTypeSas.write(value.`sas`, buf)
        FfiConverterTypeOutgoingVerificationRequest.write(value.`request`, buf)
    }
}
