/*
 * Maps SecretImportException to and from a byte buffer through a 4-byte variant tag, where 1 is
 * CryptoStore and 2 is Import.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeSecretImportError : FfiConverterRustBuffer<SecretImportException> {
    override fun read(buf: ByteBuffer): SecretImportException {
        

        // read takes the tag and then one string for the chosen variant, and an unknown tag throws
        // a RuntimeException.
        return when(buf.getInt()) {
            1 -> SecretImportException.CryptoStore(
                FfiConverterString.read(buf)
                )
            2 -> SecretImportException.Import(
                FfiConverterString.read(buf)
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * The size is always 4 and covers only the tag, which is the one thing write emits.
     */
    override fun allocationSize(value: SecretImportException): ULong {
        return 4UL
    }

    override fun write(value: SecretImportException, buf: ByteBuffer) {
        when(value) {
            is SecretImportException.CryptoStore -> {
                buf.putInt(1)
                Unit
            }
            is SecretImportException.Import -> {
                buf.putInt(2)
                Unit
            }
        }
    }

}
