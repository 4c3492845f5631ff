/*
 * Encodes CancelInfo as a reason string, a cancel code string and a cancelledByUs flag, in that
 * order, through the string and boolean converters. The size estimate adds their individual sizes.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeCancelInfo: FfiConverterRustBuffer<CancelInfo> {
    override fun read(buf: ByteBuffer): CancelInfo {
        // There are two string reads in a row, and only their position makes the first the reason
        // and the second the cancelCode, matching write below.
        return CancelInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: CancelInfo): ULong = (
            FfiConverterString.allocationSize(value.reason)
            + FfiConverterString.allocationSize(value.cancelCode)
            + FfiConverterBoolean.allocationSize(value.cancelledByUs)
    )

    override fun write(value: CancelInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.reason, buf)
        FfiConverterString.write(value.cancelCode, buf)
        FfiConverterBoolean.write(value.cancelledByUs, buf)
    }
}
