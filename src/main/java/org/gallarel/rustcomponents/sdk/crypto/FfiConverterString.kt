/*
 * Converts Kotlin strings to and from UTF-8 bytes for the native side in two forms. lift and lower
 * move a whole RustBuffer whose own length field holds the byte count. read and write instead
 * embed a 4-byte length prefix followed by the bytes inside a larger buffer. Both outgoing paths
 * encode through toUtf8.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction

/**
 * @suppress
 */
public object FfiConverterString: FfiConverter<String, RustBuffer.ByValue> {
    // Note: we don't inherit from FfiConverterRustBuffer, because we use a
    // special encoding when lowering/lifting.  We can use `RustBuffer.len` to
    // store our length and avoid writing it out to the buffer.
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            // The bytes are copied out before the finally block frees the native buffer, so the
            // returned string does not depend on the freed memory.
            val byteArr = ByteArray(value.len.toInt())
            value.asByteBuffer()!!.get(byteArr)
            return byteArr.toString(Charsets.UTF_8)
        } finally {
            RustBuffer.free(value)
        }
    }

    override fun read(buf: ByteBuffer): String {
        val len = buf.getInt()
        val byteArr = ByteArray(len)
        buf.get(byteArr)
        return byteArr.toString(Charsets.UTF_8)
    }

    fun toUtf8(value: String): ByteBuffer {
        // Make sure we don't have invalid UTF-16, check for lone surrogates.
        return Charsets.UTF_8.newEncoder().run {
            // With REPORT set, encode throws a CharacterCodingException instead of substituting
            // bytes, so lone surrogates fail here.
            onMalformedInput(CodingErrorAction.REPORT)
            encode(CharBuffer.wrap(value))
        }
    }

    override fun lower(value: String): RustBuffer.ByValue {
        val byteBuf = toUtf8(value)
        val rbuf = RustBuffer.alloc(byteBuf.limit().toULong())
        rbuf.asByteBuffer()!!.put(byteBuf)
        return rbuf
    }

    // We aren't sure exactly how many bytes our string will be once encoded as UTF-8,
    // so we allocate 3 bytes / char, which is an upper bound on the maximum allocation size.
    override fun allocationSize(value: String): ULong {
        val sizeForLength = 4UL
        // The estimate is 3 bytes per UTF-16 unit. For example, "ab" reserves 4 + 2*3 = 10 bytes,
        // while write uses only 6 of them.
        val sizeForString = value.length.toULong() * 3UL
        return sizeForLength + sizeForString
    }

    override fun write(value: String, buf: ByteBuffer) {
        val byteBuf = toUtf8(value)
        buf.putInt(byteBuf.limit())
        buf.put(byteBuf)
    }
}
