/*
 * Exposes a fixed enum array as a read-only random-access list, using each constant's ordinal as
 * its position, so lookups and membership checks run in constant time instead of scanning.
 */
@file:Suppress("SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "SEALED_INHERITOR_IN_DIFFERENT_MODULE")

package app.util

import java.io.Serializable
import java.util.RandomAccess
import kotlin.collections.AbstractList
import kotlin.enums.EnumEntries

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : EnumEntries<T>, AbstractList<T>(), RandomAccess, Serializable {

    override val size: Int get() = entries.size

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun contains(element: T): Boolean = indexOf(element) >= 0

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        // A constant whose ordinal is in range but which is not the same object stored at that
        // slot fails the identity check and yields -1.
        return if (ordinal >= 0 && ordinal < entries.size && entries[ordinal] === element) ordinal else -1
    }

    // Enum entries are unique, so the first index is also the last one.
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
