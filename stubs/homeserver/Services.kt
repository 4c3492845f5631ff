/*
 * The stand-in homeserver's services beside rooms (Homeserver.kt): device and one-time keys,
 * signatures, to-device messages, the room key backup, media, message search, the user directory,
 * OpenID tokens and the call service's /sfu/get (a media server url and a signed token naming the
 * user and the room).
 */
package stub.homeserver

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

private fun JSONObject?.entries(): List<Pair<String, Any>> = this?.keys()?.asSequence()?.map { it to get(it) }?.toList().orEmpty()

/** `POST /keys/upload`: stores the device keys and adds the one-time keys. */
internal fun Homeserver.keysUpload(d: Device, b: JSONObject): JSONObject {
    b.optJSONObject("device_keys")?.let { d.keys = it; keyChanges[d.userId] = next() }
    b.optJSONObject("one_time_keys").entries().forEach { (id, key) -> d.oneTimeKeys[id] = key }
    return obj("one_time_key_counts" to d.keyCounts())
}

/** `POST /keys/query {device_keys: {user: [device ids, none for all]}}`: the keys as stored. */
internal fun Homeserver.keysQuery(b: JSONObject): JSONObject {
    val out = JSONObject()
    b.optJSONObject("device_keys").entries().forEach { (user, ids) ->
        val wanted = (ids as? JSONArray)?.let { a -> List(a.length()) { a.getString(it) } }.orEmpty()
        out.put(user, JSONObject().also { mine ->
            devices.values.filter { it.userId == user && it.keys != null && (wanted.isEmpty() || it.deviceId in wanted) }.forEach {
                mine.put(it.deviceId, JSONObject(it.keys.toString()).put("unsigned", obj("device_display_name" to it.name)))
            }
        })
    }
    return obj("device_keys" to out, "failures" to JSONObject())
}

/** `POST /keys/claim {one_time_keys: {user: {device: algorithm}}}`: hands out and removes one key each. */
internal fun Homeserver.keysClaim(b: JSONObject): JSONObject {
    val out = JSONObject()
    b.optJSONObject("one_time_keys").entries().forEach { (user, byDevice) ->
        (byDevice as JSONObject).entries().forEach { (deviceId, alg) ->
            val dev = devices["$user $deviceId"] ?: return@forEach
            val id = dev.oneTimeKeys.keys.firstOrNull { it.startsWith("$alg:") } ?: return@forEach
            (out.optJSONObject(user) ?: JSONObject().also { out.put(user, it) }).put(deviceId, obj(id to dev.oneTimeKeys.remove(id)))
        }
    }
    return obj("one_time_keys" to out, "failures" to JSONObject())
}

/** `POST /keys/signatures/upload {user: {device id: signed keys}}`: merges the signatures into the stored keys. */
internal fun Homeserver.signaturesUpload(b: JSONObject): JSONObject {
    b.entries().forEach { (user, byKey) ->
        (byKey as JSONObject).entries().forEach { (keyId, signed) ->
            val keys = devices["$user $keyId"]?.keys ?: return@forEach
            val sigs = keys.optJSONObject("signatures") ?: JSONObject().also { keys.put("signatures", it) }
            (signed as JSONObject).optJSONObject("signatures").entries().forEach { (signer, s) ->
                val mine = sigs.optJSONObject(signer) ?: JSONObject().also { sigs.put(signer, it) }
                (s as JSONObject).entries().forEach { (k, v) -> mine.put(k, v) }
            }
            keyChanges[user] = next()
        }
    }
    return obj("failures" to JSONObject())
}

/** `PUT /sendToDevice/{type}/{txn} {messages: {user: {device or "*": content}}}`: queued for each device's next /sync. */
internal fun Homeserver.sendToDevice(d: Device, type: String, b: JSONObject): JSONObject {
    b.optJSONObject("messages").entries().forEach { (user, byDevice) ->
        (byDevice as JSONObject).entries().forEach { (deviceId, content) ->
            devices.values.filter { it.userId == user && (deviceId == "*" || it.deviceId == deviceId) }
                .forEach { it.inbox += obj("type" to type, "sender" to d.userId, "content" to content) }
        }
    }
    return JSONObject()
}

/** `PUT /room_keys/keys?version=V {rooms: {room: {sessions: {id: data}}}}`: the user's backup of that version. */
internal fun Homeserver.roomKeys(d: Device, version: String?, b: JSONObject): JSONObject {
    if (version.isNullOrEmpty()) throw MatrixError(400, "M_MISSING_PARAM", "version is required")
    val store = backups.getOrPut("${d.userId} $version") { HashMap() }
    (b.optJSONObject("rooms") ?: b).entries().forEach { (roomId, r) ->
        (r as? JSONObject)?.optJSONObject("sessions").entries().forEach { (sid, data) -> store["$roomId $sid"] = data }
    }
    return obj("etag" to next().toString(), "count" to store.size)
}

/** `POST /_matrix/media/v3/upload`: keeps the bytes under `mxc://localhost/<id>`. */
internal fun Homeserver.upload(r: Req): JSONObject {
    val id = newId(24)
    val name = r.query["filename"]
        ?: r.ex.requestHeaders.getFirst("Content-Disposition")?.substringAfter("filename=\"")?.substringBefore('"')
    media[id] = Media(r.bytes, r.ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream", name ?: id)
    return obj("content_uri" to "mxc://localhost/$id")
}

/** `GET /_matrix/client/v1/media/download/{server}/{id}`. */
internal fun Homeserver.download(server: String, id: String): Media =
    media[id]?.takeIf { server == "localhost" } ?: throw MatrixError(404, "M_NOT_FOUND", "Unknown media $server/$id")

/** `POST /search`: case-insensitive substring over m.room.message bodies in the user's joined rooms, newest first. */
internal fun Homeserver.search(d: Device, b: JSONObject): JSONObject {
    val rc = b.optJSONObject("search_categories")?.optJSONObject("room_events")
        ?: throw MatrixError(400, "M_BAD_JSON", "room_events is required")
    val term = rc.optString("search_term").lowercase()
    val hits = rooms.values.filter { it.membership(d.userId) == "join" }.flatMap { it.timeline }
        .filter { it.type == "m.room.message" && term in it.content.optString("body").lowercase() }.sortedByDescending { it.pos }
    val results = JSONArray(hits.take(rc.optJSONObject("filter")?.optInt("limit") ?: rc.optInt("limit", 10)).map {
        obj("rank" to 1.0, "result" to it.json)
    })
    return obj("search_categories" to obj("room_events" to obj("results" to results, "count" to hits.size)))
}

/** `POST /user_directory/search {search_term, limit}`: accounts whose user id contains the term. */
internal fun Homeserver.directory(b: JSONObject): JSONObject {
    val hits = passwords.keys.filter { b.optString("search_term").lowercase() in it.lowercase() }
    val limit = b.optInt("limit", 10)
    return obj("limited" to (hits.size > limit), "results" to JSONArray(hits.take(limit).map {
        obj("user_id" to it, "display_name" to it.drop(1).substringBefore(":"))
    }))
}

/** `POST /user/{userId}/openid/request_token`: a token the call service accepts for an hour. */
internal fun Homeserver.openId(d: Device, user: String): JSONObject {
    if (user != d.userId) throw MatrixError(403, "M_FORBIDDEN", "Cannot request a token for another user.")
    val token = newId(32)
    openIdTokens[token] = user to System.currentTimeMillis() + 3_600_000
    return obj("access_token" to token, "token_type" to "Bearer", "matrix_server_name" to "localhost", "expires_in" to 3600)
}

private val jwtKey = newId(32).toByteArray()

private fun b64(s: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(s)

/** `POST /sfu/get {openid_token, room}`: checks the OpenID token and answers `{url, jwt}` for that user and room. */
internal fun Homeserver.sfuGet(b: JSONObject): JSONObject {
    val token = b.optJSONObject("openid_token")?.optString("access_token")
    val (user, expires) = openIdTokens[token]?.takeIf { it.second > System.currentTimeMillis() }
        ?: throw MatrixError(401, "M_UNKNOWN_TOKEN", "Unknown or expired OpenID token")
    val room = b.optString("room").ifEmpty { throw MatrixError(400, "M_MISSING_PARAM", "room is required") }
    val claims = obj("iss" to "localhost", "sub" to user, "exp" to expires / 1000, "video" to obj("room" to room, "roomJoin" to true))
    val body = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(claims.toString().toByteArray())
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(jwtKey, "HmacSHA256")) }
    return obj("url" to "wss://sfu.localhost", "jwt" to body + "." + b64(mac.doFinal(body.toByteArray())))
}
