/*
 * Stand-in for the native crypto library's generated binding (not the real library): the
 * converters that the binding's other converters call and src/main does not hold. A sealed value
 * is a 4-byte tag (its variant's place, from 1), then its fields in declaration order.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

private val str = FfiConverterString

/** A 4-byte entry count, then each key and its value. */
private class MapConverter<V>(private val values: FfiConverter<V, *>) : FfiConverterRustBuffer<Map<String, V>> {
    override fun read(buf: ByteBuffer) = List(buf.getInt()) { str.read(buf) to values.read(buf) }.toMap()
    override fun write(value: Map<String, V>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { (k, v) -> str.write(k, buf); values.write(v, buf) }
    }
    override fun allocationSize(value: Map<String, V>) =
        4UL + value.entries.sumOf { (k, v) -> str.allocationSize(k) + values.allocationSize(v) }
}

private val oneTimeKeyMap = MapConverter(MapConverter(str))

/** Tag and the string fields of [value]; KeysQuery's users and KeysClaim's keys follow them. */
private fun fields(value: Request): Pair<Int, List<String>> = when (value) {
    is Request.KeysUpload -> 1 to listOf(value.requestId, value.body)
    is Request.KeysQuery -> 2 to listOf(value.requestId)
    is Request.KeysClaim -> 3 to listOf(value.requestId)
    is Request.ToDevice -> 4 to listOf(value.requestId, value.eventType, value.body)
    is Request.SignatureUpload -> 5 to listOf(value.requestId, value.body)
    is Request.RoomMessage -> 6 to listOf(value.requestId, value.roomId, value.eventType, value.content)
    is Request.KeysBackup -> 7 to listOf(value.requestId, value.version, value.rooms)
}

object FfiConverterTypeRequest : FfiConverterRustBuffer<Request> {
    override fun read(buf: ByteBuffer): Request {
        val tag = buf.getInt()
        val id = str.read(buf)
        return when (tag) {
            1 -> Request.KeysUpload(id, str.read(buf))
            2 -> Request.KeysQuery(id, FfiConverterSequenceString.read(buf))
            3 -> Request.KeysClaim(id, oneTimeKeyMap.read(buf))
            4 -> Request.ToDevice(id, str.read(buf), str.read(buf))
            5 -> Request.SignatureUpload(id, str.read(buf))
            6 -> Request.RoomMessage(id, str.read(buf), str.read(buf), str.read(buf))
            7 -> Request.KeysBackup(id, str.read(buf), str.read(buf))
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun write(value: Request, buf: ByteBuffer) {
        val (tag, strings) = fields(value)
        buf.putInt(tag)
        strings.forEach { str.write(it, buf) }
        if (value is Request.KeysQuery) FfiConverterSequenceString.write(value.users, buf)
        if (value is Request.KeysClaim) oneTimeKeyMap.write(value.oneTimeKeys, buf)
    }

    override fun allocationSize(value: Request) = 4UL + fields(value).second.sumOf { str.allocationSize(it) } +
        when (value) {
            is Request.KeysQuery -> FfiConverterSequenceString.allocationSize(value.users)
            is Request.KeysClaim -> oneTimeKeyMap.allocationSize(value.oneTimeKeys)
            else -> 0UL
        }
}

object FfiConverterTypeOutgoingVerificationRequest : FfiConverterRustBuffer<OutgoingVerificationRequest> {
    private fun fields(value: OutgoingVerificationRequest) = when (value) {
        is OutgoingVerificationRequest.ToDevice -> 1 to listOf(value.requestId, value.eventType, value.body)
        is OutgoingVerificationRequest.InRoom -> 2 to listOf(value.requestId, value.roomId, value.eventType, value.content)
    }

    override fun read(buf: ByteBuffer) = when (buf.getInt()) {
        1 -> OutgoingVerificationRequest.ToDevice(str.read(buf), str.read(buf), str.read(buf))
        2 -> OutgoingVerificationRequest.InRoom(str.read(buf), str.read(buf), str.read(buf), str.read(buf))
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    override fun write(value: OutgoingVerificationRequest, buf: ByteBuffer) {
        val (tag, strings) = fields(value)
        buf.putInt(tag)
        strings.forEach { str.write(it, buf) }
    }

    override fun allocationSize(value: OutgoingVerificationRequest) = 4UL + fields(value).second.sumOf { str.allocationSize(it) }
}

object FfiConverterTypeDevice : FfiConverterRustBuffer<Device> {
    override fun read(buf: ByteBuffer) = Device(str.read(buf), str.read(buf))
    override fun write(value: Device, buf: ByteBuffer) { str.write(value.userId, buf); str.write(value.deviceId, buf) }
    override fun allocationSize(value: Device) = str.allocationSize(value.userId) + str.allocationSize(value.deviceId)
}

object FfiConverterTypePassphraseInfo : HandleConverter<PassphraseInfo>(::PassphraseInfo)
object FfiConverterTypePickledInboundGroupSession : HandleConverter<PickledInboundGroupSession>(::PickledInboundGroupSession)
object FfiConverterTypePickledSession : HandleConverter<PickledSession>(::PickledSession)
object FfiConverterTypeQrCode : HandleConverter<QrCode>(::QrCode)
object FfiConverterTypeRequestVerificationResult : HandleConverter<RequestVerificationResult>(::RequestVerificationResult)
object FfiConverterTypeRoomKeyInfo : HandleConverter<RoomKeyInfo>(::RoomKeyInfo)
object FfiConverterTypeRoomSettings : HandleConverter<RoomSettings>(::RoomSettings)
object FfiConverterTypeSas : HandleConverter<Sas>(::Sas)
