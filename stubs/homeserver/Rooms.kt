/*
 * Rooms of the stand-in homeserver (Homeserver.kt): each room keeps its current state and a
 * timeline of events stamped with stream positions that /sync compares with its since token.
 * Creation, membership (invite, join, leave, kick), sends, state, typing, read receipts, members
 * and the /sync reply.
 */
package stub.homeserver

import org.json.JSONArray
import org.json.JSONObject

internal class Event(val pos: Long, val json: JSONObject) {
    val sender: String get() = json.getString("sender")
    val type: String get() = json.getString("type")
    val content: JSONObject get() = json.getJSONObject("content")
}

internal class Room(val id: String, private val clock: () -> Long) {
    val timeline = ArrayList<Event>()
    val state = LinkedHashMap<Pair<String, String>, Event>()
    /** User id -> until when (ms) the user is typing. */
    val typing = HashMap<String, Long>()
    /** User id -> the event the user has read up to. */
    val receipts = HashMap<String, Event>()
    var ephemeralPos = 0L

    /**
     * The event id is random here, unlike a Matrix homeserver, which derives the id of a room
     * version 10 event from the event's reference hash.
     */
    fun add(sender: String, type: String, content: JSONObject, stateKey: String? = null) = Event(clock(), JSONObject()
        .put("event_id", "$" + newId(24)).put("room_id", id).put("sender", sender).put("type", type)
        .put("content", content).put("origin_server_ts", System.currentTimeMillis())
    ).also { e ->
        timeline += e
        if (stateKey != null) state[type to stateKey] = e.also { it.json.put("state_key", stateKey) }
    }

    fun content(type: String, key: String = "") = state[type to key]?.content
    fun member(user: String) = state["m.room.member" to user]
    fun membership(user: String): String? = member(user)?.content?.optString("membership")
    fun power(user: String) = content("m.room.power_levels")?.let { it.optJSONObject("users")?.optInt(user) } ?: 0

    fun setMembership(sender: String, user: String, membership: String, extra: JSONObject = JSONObject()) =
        add(sender, "m.room.member", extra.put("membership", membership).put("displayname", user.drop(1).substringBefore(":")), user)

    /** Messages from others after the user's last read receipt (or their join). */
    fun unread(user: String): Int {
        val from = maxOf(receipts[user]?.pos ?: 0, member(user)?.pos ?: 0)
        // Every message or encrypted event from others counts here, unlike a Matrix homeserver,
        // whose notification_count follows the user's push rules.
        return timeline.count { it.pos > from && it.sender != user && it.type in setOf("m.room.message", "m.room.encrypted") }
    }

    /** Stripped state for an invitee: the room's description, the inviter's and the invite's member events. */
    fun inviteState(user: String): JSONArray {
        val invite = member(user)!!
        val described = setOf("m.room.create", "m.room.name", "m.room.topic", "m.room.encryption", "m.room.join_rules")
        val shown = state.values.filter { it.type in described } + listOfNotNull(member(invite.sender), invite)
        return JSONArray(shown.map {
            obj("type" to it.type, "state_key" to it.json.getString("state_key"), "sender" to it.sender, "content" to it.content)
        })
    }
}

internal fun Homeserver.room(id: String) = rooms[id] ?: throw MatrixError(404, "M_NOT_FOUND", "Unknown room $id")

private fun forbid(why: String): Nothing = throw MatrixError(403, "M_FORBIDDEN", why)

private fun Homeserver.requireAccount(user: String) {
    if (user !in passwords) throw MatrixError(404, "M_NOT_FOUND", "Unknown user $user")
}

/** `POST /createRoom {name, topic, invite, preset, is_direct}`. */
internal fun Homeserver.createRoom(d: Device, b: JSONObject): JSONObject {
    val invites = b.optJSONArray("invite").let { a -> (0 until (a?.length() ?: 0)).map { a!!.getString(it) } }
    invites.forEach { requireAccount(it) }
    val preset = b.optString("preset", "private_chat")
    val me = d.userId
    val room = Room("!" + newId(18) + ":localhost") { next() }.also { rooms[it.id] = it }
    // The room version is fixed at 10 here. A Matrix homeserver honours the request's
    // room_version, initial_state and power_level_content_override, which this stub ignores.
    room.add(me, "m.room.create", obj("creator" to me, "room_version" to "10"), "")
    room.setMembership(me, me, "join")
    val users = obj(me to 100)
    if (preset == "trusted_private_chat") invites.forEach { users.put(it, 100) }
    room.add(me, "m.room.power_levels", obj("users" to users, "users_default" to 0, "kick" to 50), "")
    room.add(me, "m.room.join_rules", obj("join_rule" to (if (preset == "public_chat") "public" else "invite")), "")
    for (k in listOf("name", "topic")) b.optString(k).ifEmpty { null }?.let { room.add(me, "m.room.$k", obj(k to it), "") }
    invites.forEach { room.setMembership(me, it, "invite", obj("is_direct" to b.optBoolean("is_direct"))) }
    return obj("room_id" to room.id)
}

/** Everything under `/rooms/{id}/`: send, state, join, leave, invite, kick, members, typing, receipt. */
internal fun Homeserver.roomRequest(d: Device, r: Req, room: Room, p: List<String>): JSONObject {
    val me = d.userId
    val joined = room.membership(me) == "join"
    val user = if (r.method == "POST") r.json.optString("user_id") else ""
    fun sent(e: Event) = obj("event_id" to e.json.getString("event_id"))
    if (!joined && p != listOf("join") && p != listOf("leave") && p != listOf("members")) forbid("$me is not in room ${room.id}")
    when {
        r.method == "PUT" && p.size == 3 && p[0] == "send" -> return once(r, "send", p[2]) { sent(room.add(me, p[1], r.json)) }
        // A state event is stored here without any power-level check, unlike a Matrix homeserver,
        // which refuses it from a user below the required level.
        r.method == "PUT" && p.size in 2..3 && p[0] == "state" -> return sent(room.add(me, p[1], r.json, p.getOrElse(2) { "" }))
        r.method == "GET" && p == listOf("members") -> {
            if (room.member(me) == null) forbid("You are not in this room.")
            return obj("chunk" to JSONArray(room.state.values.filter { it.type == "m.room.member" }.map { it.json }))
        }
        r.method != "POST" && !(r.method == "PUT" && p[0] == "typing") -> unrecognized()
        p == listOf("join") -> {
            val public = room.content("m.room.join_rules")?.optString("join_rule") == "public"
            if (!joined && room.membership(me) != "invite" && !public) forbid("You are not invited to this room.")
            if (!joined) room.setMembership(me, me, "join")
            return obj("room_id" to room.id)
        }
        p == listOf("leave") -> {
            if (room.membership(me) !in setOf("join", "invite")) forbid("You are not in this room.")
            room.setMembership(me, me, "leave")
        }
        p == listOf("invite") -> {
            requireAccount(user)
            if (room.membership(user) == "join") forbid("$user is already in the room.")
            room.setMembership(me, user, "invite")
        }
        p == listOf("kick") -> {
            if (room.membership(user) !in setOf("join", "invite")) forbid("$user is not in the room.")
            val level = room.content("m.room.power_levels")?.optInt("kick", 50) ?: 50
            if (room.power(me) < level || user != me && room.power(me) <= room.power(user)) forbid("You may not kick $user.")
            room.setMembership(me, user, "leave", obj("reason" to r.json.optString("reason")))
        }
        p.size == 2 && p[0] == "typing" -> {
            if (p[1] != me) forbid("Cannot set another user's typing state.")
            if (r.json.optBoolean("typing")) room.typing[me] = System.currentTimeMillis() + r.json.optLong("timeout", 30_000)
            else room.typing.remove(me)
            room.ephemeralPos = next()
        }
        p.size == 3 && p[0] == "receipt" -> {
            val e = room.timeline.find { it.json.getString("event_id") == p[2] }
                ?: throw MatrixError(404, "M_NOT_FOUND", "Unknown event ${p[2]}")
            if (e.pos > (room.receipts[me]?.pos ?: 0)) room.receipts[me] = e
            room.ephemeralPos = next()
        }
        else -> unrecognized()
    }
    return JSONObject()
}

/**
 * `GET /sync?since=&timeout=`: what changed for the device's user after `since` (everything
 * without it). With nothing new, waits up to `timeout` ms for a write request to bring something.
 */
internal fun Homeserver.sync(d: Device, q: Map<String, String>): JSONObject {
    val since = q["since"]?.let { it.removePrefix("s").toLongOrNull() ?: throw MatrixError(400, "M_INVALID_PARAM", "Bad since") } ?: 0L
    val deadline = System.currentTimeMillis() + (q["timeout"]?.toLongOrNull() ?: 0L)
    while (true) {
        val (reply, changed) = syncReply(d, since)
        val left = deadline - System.currentTimeMillis()
        if (changed || "since" !in q || left <= 0 || stopped) {
            reply.put("to_device", obj("events" to JSONArray(d.inbox)))
            d.inbox.clear()
            return reply
        }
        lock.wait(left)
    }
}

private fun Homeserver.syncReply(d: Device, since: Long): Pair<JSONObject, Boolean> {
    val me = d.userId
    val (join, invite, leave) = List(3) { JSONObject() }
    fun events(list: Collection<Event>) = obj("events" to JSONArray(list.map { it.json }))
    for (room in rooms.values) {
        val m = room.member(me)?.takeIf { it.pos > since || it.content.optString("membership") == "join" } ?: continue
        when (m.content.optString("membership")) {
            "join" -> {
                val fresh = m.pos > since
                val timeline = room.timeline.filter { fresh || it.pos > since }
                if (timeline.isEmpty() && room.ephemeralPos <= since) continue
                val now = System.currentTimeMillis()
                val typers = JSONArray(room.typing.filterValues { it > now }.keys)
                val typing = obj("type" to "m.typing", "content" to obj("user_ids" to typers))
                // The whole timeline after the since token comes back, with limited always false
                // and highlight_count always 0. A Matrix homeserver caps the timeline, sets
                // limited when events were left out and counts highlights from push rules.
                join.put(room.id, obj(
                    "timeline" to events(timeline).put("limited", false),
                    "state" to events(if (fresh) room.state.values else emptyList()),
                    "ephemeral" to obj("events" to JSONArray().put(typing)),
                    "unread_notifications" to obj("notification_count" to room.unread(me), "highlight_count" to 0),
                ))
            }
            "invite" -> invite.put(room.id, obj("invite_state" to obj("events" to room.inviteState(me))))
            "leave" -> leave.put(room.id, obj("timeline" to events(listOf(m)), "state" to events(emptyList())))
        }
    }
    val changed = keyChanges.filterValues { it > since }.keys
    val reply = obj(
        "next_batch" to "s$pos",
        "rooms" to obj("join" to join, "invite" to invite, "leave" to leave),
        "device_lists" to obj("changed" to JSONArray(changed), "left" to JSONArray()),
        "device_one_time_keys_count" to d.keyCounts(),
    )
    return reply to (join.length() + invite.length() + leave.length() + changed.size + d.inbox.size > 0)
}
