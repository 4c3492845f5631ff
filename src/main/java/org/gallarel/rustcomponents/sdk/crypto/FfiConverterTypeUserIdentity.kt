/*
 * Converts the UserIdentity sealed type to and from a byte buffer as a 4-byte integer tag followed
 * by that variant's fields, with tag 1 for Own and tag 2 for Other. Own carries six fields and
 * Other carries four, leaving out trustsOurOwnDevice and userSigningKey, so only the tag tells
 * read which layout follows. Read, allocationSize and write must agree on tags and field order,
 * because read goes purely by position.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

object FfiConverterTypeUserIdentity: FfiConverterRustBuffer<UserIdentity> {
    override fun read(buf: ByteBuffer): UserIdentity {
        // Any tag other than 1 or 2 throws a RuntimeException rather than picking a variant.
        return when(buf.getInt()) {
            // These six reads pair one for one with the six writes in the Own branch of write.
            1 -> UserIdentity.Own(
                FfiConverterString.read(buf),
                FfiConverterBoolean.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterBoolean.read(buf),
            )
            2 -> UserIdentity.Other(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterBoolean.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Adds the 4-byte tag to each field's size so the total matches exactly what write emits for
     * that variant; for Other that is 4 plus three strings and a boolean.
     */
    override fun allocationSize(value: UserIdentity): ULong {
        return when(value) {
            is UserIdentity.Own -> {
                // 4 bytes for the variant tag
                 (
                    4UL
                    + FfiConverterString.allocationSize(value.`userId`)
                    + FfiConverterBoolean.allocationSize(value.`trustsOurOwnDevice`)
                    + FfiConverterString.allocationSize(value.`masterKey`)
                    + FfiConverterString.allocationSize(value.`userSigningKey`)
                    + FfiConverterString.allocationSize(value.`selfSigningKey`)
                    + FfiConverterBoolean.allocationSize(value.`hasVerificationViolation`)
                )
            }
            is UserIdentity.Other -> {
                 (
                    4UL
                    + FfiConverterString.allocationSize(value.`userId`)
                    + FfiConverterString.allocationSize(value.`masterKey`)
                    + FfiConverterString.allocationSize(value.`selfSigningKey`)
                    + FfiConverterBoolean.allocationSize(value.`hasVerificationViolation`)
                )
            }
        }
    }

    override fun write(value: UserIdentity, buf: ByteBuffer) {
        when(value) {
            is UserIdentity.Own -> {
                // This tag must stay equal to case 1 in read.
                buf.putInt(1)
                FfiConverterString.write(value.`userId`, buf)
                FfiConverterBoolean.write(value.`trustsOurOwnDevice`, buf)
                FfiConverterString.write(value.`masterKey`, buf)
                FfiConverterString.write(value.`userSigningKey`, buf)
                FfiConverterString.write(value.`selfSigningKey`, buf)
                FfiConverterBoolean.write(value.`hasVerificationViolation`, buf)
                Unit
            }
            is UserIdentity.Other -> {
                buf.putInt(2)
                FfiConverterString.write(value.`userId`, buf)
                FfiConverterString.write(value.`masterKey`, buf)
                FfiConverterString.write(value.`selfSigningKey`, buf)
                FfiConverterBoolean.write(value.`hasVerificationViolation`, buf)
                Unit
            }
        }
    }
}
