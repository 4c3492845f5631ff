/*
 * Converts a map from strings to SignatureState to and from a byte buffer: a 4-byte entry count,
 * then each key followed by its value, read back in the same order.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

import uniffi.matrix_sdk_crypto.FfiConverterTypeSignatureState
import uniffi.matrix_sdk_crypto.SignatureState

public object FfiConverterMapStringTypeSignatureState : FfiConverterRustBuffer<Map<String, SignatureState>> {

    override fun read(buf: ByteBuffer): Map<String, SignatureState> {
        val len = buf.getInt()
        return buildMap<String, SignatureState>(len) {
            repeat(len) {
                val k = FfiConverterString.read(buf)
                val v = FfiConverterTypeSignatureState.read(buf)
                // If the same key arrives twice, the later value replaces the earlier one, so the
                // map can hold fewer entries than len.
                this[k] = v
            }
        }
    }

    override fun allocationSize(value: Map<String, SignatureState>): ULong {
        // 4 bytes for the entry count prefix
        val spaceForMapSize = 4UL
        // For one entry whose key takes 10 bytes and whose value takes 6, the total is 4 + 16 =
        // 20.
        return value.map { (k, v) ->
            (FfiConverterString.allocationSize(k)
                    + FfiConverterTypeSignatureState.allocationSize(v))
        }
        .sum()
        .let { spaceForMapSize + it }
    }

    override fun write(value: Map<String, SignatureState>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { (k, v) ->
            FfiConverterString.write(k, buf)
            FfiConverterTypeSignatureState.write(v, buf)
        }
    }
}
