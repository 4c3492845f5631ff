/*
 * Maps SignatureException to and from a byte buffer through a 4-byte tag: 1 is Signature, 2 is
 * Identifier, 3 is CryptoStore, 4 is UnknownDevice and 5 is UnknownUserIdentity.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeSignatureError : FfiConverterRustBuffer<SignatureException> {
    override fun read(buf: ByteBuffer): SignatureException {
        

        // After the tag, read takes one string for any of the five variants, so tag 3 yields a
        // CryptoStore built from the next string. Any other tag throws a RuntimeException.
        return when(buf.getInt()) {
            1 -> SignatureException.Signature(
                FfiConverterString.read(buf)
                )
            2 -> SignatureException.Identifier(
                FfiConverterString.read(buf)
                )
            3 -> SignatureException.CryptoStore(
                FfiConverterString.read(buf)
                )
            4 -> SignatureException.UnknownDevice(
                FfiConverterString.read(buf)
                )
            5 -> SignatureException.UnknownUserIdentity(
                FfiConverterString.read(buf)
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * Returns 4 for every variant, because write puts only the tag into the buffer.
     */
    override fun allocationSize(value: SignatureException): ULong {
        return 4UL
    }

    override fun write(value: SignatureException, buf: ByteBuffer) {
        // The tag numbers here must stay equal to those in read, or a written error would come
        // back as a different variant.
        when(value) {
            is SignatureException.Signature -> {
                buf.putInt(1)
                Unit
            }
            is SignatureException.Identifier -> {
                buf.putInt(2)
                Unit
            }
            is SignatureException.CryptoStore -> {
                buf.putInt(3)
                Unit
            }
            is SignatureException.UnknownDevice -> {
                buf.putInt(4)
                Unit
            }
            is SignatureException.UnknownUserIdentity -> {
                buf.putInt(5)
                Unit
            }
        }
    }

}
