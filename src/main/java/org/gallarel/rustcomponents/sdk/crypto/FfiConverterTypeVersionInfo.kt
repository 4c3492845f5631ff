/*
 * Converts VersionInfo to and from a byte buffer as four strings in a fixed order: version,
 * vodozemacVersion, gitSha, gitDescription. There is no tag or separator of its own. Read fills
 * the constructor purely by position, and allocationSize adds up the four string sizes so the
 * buffer fits exactly what write puts in.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeVersionInfo: FfiConverterRustBuffer<VersionInfo> {
    override fun read(buf: ByteBuffer): VersionInfo {
        return VersionInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: VersionInfo): ULong = (
            FfiConverterString.allocationSize(value.`version`)
            + FfiConverterString.allocationSize(value.`vodozemacVersion`)
            + FfiConverterString.allocationSize(value.`gitSha`)
            + FfiConverterString.allocationSize(value.`gitDescription`)
    )

    override fun write(value: VersionInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.`version`, buf)
        FfiConverterString.write(value.`vodozemacVersion`, buf)
        FfiConverterString.write(value.`gitSha`, buf)
        FfiConverterString.write(value.`gitDescription`, buf)
    }
}
