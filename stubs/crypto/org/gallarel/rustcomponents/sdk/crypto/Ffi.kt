/*
 * Stand-in for the native crypto library's generated binding (not the real library): the converter
 * interfaces, a heap-backed RustBuffer, the primitive converters and the handle objects. A handle
 * is a key into [Handles], where this stand-in keeps the object's state instead of native memory.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType
    fun lower(value: KotlinType): FfiType
    fun read(buf: ByteBuffer): KotlinType
    fun write(value: KotlinType, buf: ByteBuffer)

    /** Bytes that [write] needs at most. */
    fun allocationSize(value: KotlinType): ULong
}

/** Converters whose values cross the boundary serialized in a [RustBuffer]. */
interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): KotlinType =
        try { read(value.asByteBuffer()!!) } finally { RustBuffer.free(value) }

    override fun lower(value: KotlinType): RustBuffer.ByValue =
        RustBuffer.alloc(allocationSize(value)).also { write(value, it.asByteBuffer()!!) }
}

/** A byte buffer owned by the (here absent) native side. */
open class RustBuffer(private val bytes: ByteArray) {
    class ByValue(bytes: ByteArray) : RustBuffer(bytes)

    val len: Long get() = bytes.size.toLong()

    fun asByteBuffer(): ByteBuffer? = ByteBuffer.wrap(bytes)

    companion object {
        fun alloc(size: ULong) = ByValue(ByteArray(size.toInt()))
        fun free(buf: ByValue) = Unit
    }
}

object UniffiWithHandle

/** Live objects by handle. */
internal object Handles {
    private val next = AtomicLong(1)
    private val objects = ConcurrentHashMap<Long, Any>()

    fun put(state: Any): Long = next.getAndIncrement().also { objects[it] = state }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(handle: Long): T = objects[handle] as T
}

/** An object the binding passes as a 64-bit handle. */
abstract class HandleObject(private val handle: Long) {
    fun uniffiCloneHandle(): Long = handle
    internal fun <T> state(): T = Handles.get(handle)
}

open class HandleConverter<T : HandleObject>(private val make: (UniffiWithHandle, Long) -> T) : FfiConverter<T, Long> {
    override fun lift(value: Long) = make(UniffiWithHandle, value)
    override fun lower(value: T) = value.uniffiCloneHandle()
    override fun read(buf: ByteBuffer) = lift(buf.getLong())
    override fun write(value: T, buf: ByteBuffer) { buf.putLong(lower(value)) }
    override fun allocationSize(value: T) = 8UL
}

object FfiConverterBoolean : FfiConverterRustBuffer<Boolean> {
    override fun read(buf: ByteBuffer) = buf.get().toInt() != 0
    override fun write(value: Boolean, buf: ByteBuffer) { buf.put(if (value) 1 else 0) }
    override fun allocationSize(value: Boolean) = 1UL
}

object FfiConverterInt : FfiConverterRustBuffer<Int> {
    override fun read(buf: ByteBuffer) = buf.getInt()
    override fun write(value: Int, buf: ByteBuffer) { buf.putInt(value) }
    override fun allocationSize(value: Int) = 4UL
}

/** A 4-byte length, then the bytes. */
object FfiConverterByteArray : FfiConverterRustBuffer<ByteArray> {
    override fun read(buf: ByteBuffer) = ByteArray(buf.getInt()).also { buf.get(it) }
    override fun write(value: ByteArray, buf: ByteBuffer) { buf.putInt(value.size); buf.put(value) }
    override fun allocationSize(value: ByteArray) = 4UL + value.size.toULong()
}
