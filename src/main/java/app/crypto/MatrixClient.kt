/*
 * Wraps the Matrix Client-Server HTTP API for one homeserver: login, sync, room messages and
 * state, media, receipts, typing, search, device keys and call credentials. Almost every call goes
 * through performRequest or sendRequest, which add the bearer token held in accessToken, run a
 * blocking OkHttp call and turn any non-2xx reply into a MatrixException whose message comes
 * from errorMessage. A few methods (media, SFU) build their own requests on the same httpClient.
 * login must succeed, with its token stored in accessToken by the caller, before the authenticated
 * calls can carry it; userId is filled lazily by whoami where a method needs it.
 */
package app.crypto

import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Minimal Matrix Client-Server API client over the homeserver the user chose.
 */
class MatrixClient(val serverBase: String) {
    /** The legacy matrix host is served from the chat host. */
    val baseUrl = serverBase.trimEnd('/').let { b ->
        if (b.endsWith("matrix.messenger.example")) "https://chat.messenger.example" else b
    }

    /**
     * Origin IP of the homeserver. The host name stays in TLS/SNI; the socket dials this IP.
     * The `homeserver.ip` setting (a system property) replaces the default address.
     */
    val serverIp: String = System.getProperty("homeserver.ip", "203.0.113.7")

    /**
     * Volatile so a token written on one thread is seen by requests on another; while it is null,
     * every request goes out without an Authorization header.
     */
    @Volatile
    var accessToken: String? = null
    /** `@you:server` — resolved via whoami when not yet known. */
    @Volatile
    var userId: String? = null

    /**
     * Bounded timeouts: 15s connect / 70s read / 80s per call, with connection-failure retry enabled.
     * The homeserver's hosts are pinned to [serverIp]; other hosts resolve normally.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .dns(object : Dns {
            // Any host ending in messenger.example, such as both the matrix and the chat hosts, is
            // answered locally instead of through system DNS.
            override fun lookup(hostname: String): List<InetAddress> =
                if (hostname.endsWith("messenger.example")) {
                    // getByAddress keeps the requested host name attached to the address built
                    // from serverIp's bytes, so TLS still verifies and sends that name.
                    listOf(InetAddress.getByAddress(hostname, InetAddress.getByName(serverIp).address))
                } else {
                    // Hosts outside the homeserver domain, such as an SFU url returned by
                    // getSfuCredentials, go through the platform resolver.
                    Dns.SYSTEM.lookup(hostname)
                }
        })
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(70, TimeUnit.SECONDS)
        .callTimeout(80, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Logs in with a password and returns the session; it does not store the token, so the caller
     * must copy it into accessToken.
     */
    fun login(username: String, password: String): LoginResponse {
        // The user part is reduced to the bare localpart: " @alice:example.org" becomes "alice".
        val ident = JSONObject().put("type", "m.id.user").put(
            "user", username.trim().removePrefix("@").substringBefore(":")
        )
        val body = JSONObject()
            .put("type", "m.login.password")
            .put("identifier", ident)
            .put("password", password)
            .put("initial_device_display_name", "Chat Client · Android")
            .toString()
        // absolute=true sends login to serverBase rather than the remapped baseUrl, as
        // buildRequest shows.
        val json = performRequest("/login", body, "POST", absolute = true) { it }
        val token = json.optString("access_token")
        // Status 0 marks a 2xx reply that lacked a token, as opposed to an HTTP failure.
        if (token.isBlank()) throw MatrixException("The homeserver did not return an access token.", 0)
        return LoginResponse(
            userId = json.optString("user_id"), accessToken = token, deviceId = json.optString("device_id")
        )
    }

    /**
     * Enable Matrix E2E encryption for a room — `PUT /rooms/{roomId}/state/m.room.encryption` with the Megolm v1
     * algorithm.
     */
    fun enableEncryption(roomId: String) {
        // Megolm v1 is the algorithm the room will use once this state event is set.
        val body = JSONObject().put("algorithm", "m.megolm.v1.aes-sha2").toString()
        // Room ids contain '!' and ':', so they are URL-encoded before going into the path.
        sendRequest("/rooms/${java.net.URLEncoder.encode(roomId, "UTF-8")}/state/m.room.encryption", body, "PUT")
    }

    /**
     * Long-polls for events; since is the next_batch token from the previous sync, and null
     * requests an initial sync.
     */
    fun sync(timeoutMs: Int, since: String?): JSONObject {
        val url = buildString {
            // timeoutMs is how long the server may hold the request open; a value near or above
            // the 70s read timeout would let the client give up before the server answers.
            append("/sync?timeout=$timeoutMs")
            if (since != null) append("&since=").append(java.net.URLEncoder.encode(since, "UTF-8"))
            // Inline filter: at most 30 timeline events per room, with member state lazy-loaded to
            // keep the response small.
            append("&filter=").append(java.net.URLEncoder.encode("{\"room\":{\"timeline\":{\"limit\":30},\"state\":{\"lazy_load_members\":true}}}", "UTF-8"))
        }
        return performRequest(url) { it }
    }

    /**
     * The txnId makes the PUT idempotent under the Matrix spec: resending the same id with the
     * same token is not posted twice.
     */
    fun sendTextMessage(roomId: String, txnId: String, text: String) {
        val body = JSONObject().put("msgtype", "m.text").put("body", text).toString()
        performRequest(
            "/rooms/${
                java.net.URLEncoder.encode(roomId, "UTF-8")
            }/send/m.room.message/$txnId", body, "PUT"
        ) { it }
    }

    /** Upload raw bytes to `/media/v3/upload`, return the `mxc://` content URI. */
    fun uploadMedia(contentType: String, filename: String, bytes: ByteArray): String {
        // OkHttp — post raw bytes with the content-type (MediaType); the filename goes in the query
        // and, percent-encoded, in a header, since header values must be ASCII.
        val name = java.net.URLEncoder.encode(filename, "UTF-8").replace("+", "%20")
        val request = Request.Builder()
            .url(buildUrl("/_matrix/media/v3/upload?filename=$name"))
            .post(bytes.toRequestBody(contentType.toMediaType()))
            .apply {
                // Media endpoints do not pass through buildRequest, so the bearer header is added
                // here by hand.
                accessToken?.let { header("Authorization", "Bearer $it") }
                header("Content-Disposition", "attachment; filename*=UTF-8''$name")
            }.build()
        // Unlike performRequest, a transport failure here escapes as a plain IOException.
        val resp = httpClient.newCall(request).execute()
        val result = resp.use {
            val body = resp.body?.string() ?: ""
            if (!resp.isSuccessful) throw MatrixException(errorMessage(resp.code, body), resp.code)
            // Returns an empty string if the reply has no content_uri.
            JSONObject(body).optString("content_uri")
        }
        return result
    }

    /** Download the bytes behind an `mxc://server/mediaId` URI via the authenticated media endpoint. */
    fun downloadMedia(mxc: String): ByteArray {
        val rest = mxc.removePrefix("mxc://")
        // Status 0 marks a malformed URI that was rejected before any network call.
        if (!rest.contains('/')) throw MatrixException("Not an mxc URI: $mxc", 0)
        // The split is at the first '/', so the example gives
        // ".../media/download/example.org/abc".
        val path = "/_matrix/client/v1/media/download/" + rest.substringBefore('/') + "/" + rest.substringAfter('/')
        val request = Request.Builder().url(buildUrl(path)).apply {
            accessToken?.let { header("Authorization", "Bearer $it") }
        }.build()
        val resp = httpClient.newCall(request).execute()
        return resp.use { r ->
            if (!r.isSuccessful) throw MatrixException(errorMessage(r.code, r.body?.string() ?: ""), r.code)
            // A reply with no body yields an empty array instead of null.
            r.body?.bytes() ?: ByteArray(0)
        }
    }

    /** Post an already-built `m.room.message` content (e.g. an m.file descriptor) to the room. */
    fun sendRoomMessage(roomId: String, txnId: String, content: JSONObject) {
        // Unlike sendTextMessage, this goes through sendRequest, so a transport failure is not
        // wrapped into a MatrixException.
        sendRequest(
            "/rooms/${
                java.net.URLEncoder.encode(
                    roomId, "UTF-8"
                )
            }/send/m.room.message/$txnId", content.toString(), "PUT"
        )
    }

    /** Post an already-encrypted `m.room.encrypted` content. */
    fun sendEncryptedMessage(roomId: String, txnId: String, content: JSONObject) {
        // The content must already be encrypted; this method only serialises it and sends it
        // as-is.
        sendRequest(
            "/rooms/${
                java.net.URLEncoder.encode(
                    roomId, "UTF-8"
                )
            }/send/m.room.encrypted/$txnId", content.toString(), "PUT"
        )
    }

    /** Post call signaling as a custom room event `{action, callId, video, sentTs}`. */
    fun sendCallEvent(roomId: String, action: String, callId: String, video: Boolean) {
        // sentTs lets receivers compare when the signal was sent.
        val body = JSONObject()
            .put("action", action)
            .put("callId", callId)
            .put("video", video)
            .put("sentTs", System.currentTimeMillis())
        // Each id is callId-action-millis, so repeating an action on the same call yields a new id
        // instead of being deduplicated, unless both sends fall in the same millisecond.
        val txnId = "$callId-$action-${System.currentTimeMillis()}"
        sendRequest(
            "/rooms/${java.net.URLEncoder.encode(roomId, "UTF-8")}/send/example.messenger.call/$txnId",
            body.toString(), "PUT"
        )
    }

    /** `POST /rooms/{roomId}/receipt/m.read/{eventId}`. */
    fun sendReadReceipt(roomId: String, eventId: String) {
        // The event id is encoded too, because Matrix event ids begin with '$'.
        performRequest(
            "/rooms/${java.net.URLEncoder.encode(roomId, "UTF-8")}/receipt/m.read/${
                java.net.URLEncoder.encode(
                    eventId, "UTF-8"
                )
            }", "{}", "POST"
        ) { it }
    }

    /** `PUT /rooms/{roomId}/typing/{userId}` `{typing,timeout}`. */
    fun sendTypingNotification(roomId: String, typing: Boolean) {
        // When userId is unknown, a whoami call fills it and caches the result for later calls.
        val uid = userId ?: performRequest("/account/whoami") { it.optString("user_id").also { id -> userId = id } }
        // The timeout tells the server to clear the typing state after 20 seconds unless it is
        // renewed.
        val body = JSONObject().put("typing", typing).put("timeout", 20000).toString()
        performRequest(
            "/rooms/${java.net.URLEncoder.encode(roomId, "UTF-8")}/typing/${
                java.net.URLEncoder.encode(
                    uid, "UTF-8"
                )
            }", body, "PUT"
        ) { it }
    }

    /** User discovery — `POST /user_directory/search` `{limit,search_term}`; returns each hit's (user_id, display_name). */
    fun searchUsers(term: String): List<Pair<String, String>> {
        val body = JSONObject().put("limit", 10).put("search_term", term.trim()).toString()
        // Returns at most 10 hits; a reply without "results" gives an empty list.
        return performRequest("/user_directory/search", body, "POST") { json ->
            val results = json.optJSONArray("results")
            if (results == null) emptyList() else (0 until results.length()).mapNotNull { i ->
                val user = results.optJSONObject(i) ?: return@mapNotNull null
                Pair(user.optString("user_id"), user.optString("display_name"))
            }
        }
    }

    /** `POST /createRoom` `{preset,is_direct,name?,invite?}`; returns the new room id. */
    fun createRoom(name: String? = null, invite: List<String> = emptyList<String>(), isDm: Boolean = false): String {
        // DMs use trusted_private_chat and set is_direct; other rooms use private_chat.
        val body = JSONObject().put("preset", if (isDm) "trusted_private_chat" else "private_chat").put("is_direct", isDm).apply {
            // Blank names are left out, so the room is created without a name.
            name?.takeIf { it.isNotBlank() }?.let { put("name", it) }
            // The invite key is present only when there is someone to invite.
            if (invite.isNotEmpty()) put("invite", JSONArray(invite))
        }.toString()
        // Returns an empty string if the server's reply has no room_id.
        return performRequest("/createRoom", body, "POST") { it.optString("room_id") }
    }

    /** `GET /rooms/{roomId}/members` → joined or invited members as (state_key, content.displayname). */
    fun getRoomMembers(roomId: String): List<Pair<String, String>> {
        // No body is sent, so sendRequest builds a plain GET.
        val json = JSONObject(
            sendRequest(
                "/rooms/${java.net.URLEncoder.encode(roomId, "UTF-8")}/members",
                null, "GET"
            )
        )
        // Each chunk entry is an m.room.member state event.
        val chunk = json.optJSONArray("chunk") ?: return emptyList()
        return (0 until chunk.length()).mapNotNull { i ->
            val ev = chunk.optJSONObject(i) ?: return@mapNotNull null
            // content is read back as its JSON text and parsed again; a missing content makes the
            // parse fail, so runCatching yields null and the entry is skipped.
            val membership = runCatching {
                JSONObject(ev.optString("content") ?: return@runCatching null).optString("membership")
            }.getOrNull()
            // Members who have left, were banned or only knocked are dropped.
            if (membership != "join" && membership != "invite") return@mapNotNull null
            // For member events, state_key holds the member's user id.
            val uid = ev.optString("state_key")
            if (uid.isBlank()) return@mapNotNull null
            // The display name is an empty string when the member has none set.
            Pair(uid, ev.optJSONObject("content")?.optString("displayname") ?: "")
        }
    }

    /** Exchange an OpenID token for call credentials — `POST /sfu/get`
     *  `{openid_token:{…}, room:<roomId>}` → `{url, jwt}`. */
    fun getSfuCredentials(roomId: String): SfuCredentials {
        // Same lazy whoami lookup as sendTypingNotification; the OpenID endpoint needs the user id
        // in its path.
        val uid = userId ?: performRequest("/account/whoami") { it.optString("user_id").also { id -> userId = id } }
        // Runs first: the OpenID token it returns is what the SFU endpoint accepts in place of the
        // access token.
        val openid = performRequest(
            "/user/${java.net.URLEncoder.encode(uid, "UTF-8")}/openid/request_token", "{}", "POST"
        ) { it }
        // The four OpenID fields are copied one by one; a missing one becomes "" or 0.
        val body = JSONObject()
            .put("openid_token", JSONObject()
                .put("access_token", openid.optString("access_token"))
                .put("token_type", openid.optString("token_type"))
                .put("matrix_server_name", openid.optString("matrix_server_name"))
                .put("expires_in", openid.optLong("expires_in")))
            .put("room", roomId)
            .toString()
        // Custom route outside `/_matrix/client/v3`; throws on non-2xx like sendRequest.
        val request = Request.Builder().url(buildUrl("/sfu/get")).post(body.toRequestBody(JSON_MEDIA_TYPE)).build()
        // This request carries no Authorization header; the OpenID token in the body is all the
        // endpoint receives.
        val resp = httpClient.newCall(request).execute()
        resp.use { r ->
            val text = r.body?.string() ?: ""
            if (!r.isSuccessful) throw MatrixException(errorMessage(r.code, text), r.code)
            val o = JSONObject(text)
            // url and jwt come back as empty strings if the reply lacks them.
            return SfuCredentials(o.optString("url"), o.optString("jwt"))
        }
    }

    /**
     * Execute one Matrix request and hand the parsed JSON body (empty object for a blank body) to [handler].
     * A transport failure becomes a [MatrixException] with status 0.
     */
    fun <T> performRequest(
        path: String, body: String? = null, method: String = "GET", absolute: Boolean = false, handler: (JSONObject) -> T,
    ): T {
        // A non-absolute path is appended to baseUrl + /_matrix/client/v3, so "/sync?…" becomes
        // ".../_matrix/client/v3/sync?…".
        val request = buildRequest(path, body, method, absolute)
        val resp = try {
            httpClient.newCall(request).execute()
        } catch (e: IOException) { // covers OkHttp timeouts
            // Only transport failures reach this branch; the message names the base URL and the
            // exception class, for example "SocketTimeoutException".
            throw MatrixException("Cannot reach $baseUrl (${e.javaClass.simpleName}).", 0)
        }
        val code = resp.code
        // use closes the response on every path, including the throws below.
        return resp.use { r ->
            val text = r.body?.string() ?: ""
            // HTTP errors keep their real status code, so a caller can tell 401 from 0.
            if (!r.isSuccessful) throw MatrixException(errorMessage(code, text), code)
            // A 2xx reply with an empty body, which some PUTs return, becomes an empty object
            // instead of a parse error.
            handler(if (text.isBlank()) JSONObject() else JSONObject(text))
        }
    }

    /** Execute one Matrix request and return the raw response body. */
    fun sendRequest(path: String, body: String?, method: String): String {
        // Same header and method rules as buildRequest, but the caller gets the raw text and
        // parses it.
        val request = Request.Builder().url(buildApiUrl(path)).apply {
            accessToken?.let { header("Authorization", "Bearer $it") }
            when {
                // When there is a body it is sent as JSON; a body-less non-GET still gets an empty
                // JSON body, because OkHttp requires one for POST and PUT.
                body != null -> method(method, body.toRequestBody(JSON_MEDIA_TYPE))
                // OkHttp rejects a body on GET.
                method == "GET" -> {}
                else -> method(method, "".toRequestBody(JSON_MEDIA_TYPE))
            }
        }.build()
        val resp = httpClient.newCall(request).execute()
        return resp.use { r ->
            val text = r.body?.string() ?: ""
            if (!r.isSuccessful) throw MatrixException(errorMessage(r.code, text), r.code)
            // A 2xx with no body returns "", which callers passing it to JSONObject would fail to
            // parse.
            text
        }
    }

    /**
     * Shared by performRequest; absolute picks serverBase over baseUrl.
     */
    fun buildRequest(path: String, body: String?, method: String, absolute: Boolean): Request {
        val url = if (absolute) serverBase.trimEnd('/') + "/_matrix/client/v3" + path else buildApiUrl(path)
        return Request.Builder().url(url).apply {
            accessToken?.let { header("Authorization", "Bearer $it") }
            when {
                body != null -> method(method, body.toRequestBody(JSON_MEDIA_TYPE))
                method == "GET" -> {}
                else -> method(method, "".toRequestBody(JSON_MEDIA_TYPE))
            }
        }.build()
    }

    /**
     * Server-side search of room events — `POST /search` with `room_events`; returns each hit as
     * (room_id, event_id, content.body).
     */
    fun searchMessages(q: String): List<Triple<String, String, String>> {
        // Searches room events only, returning up to 20 results.
        val body = JSONObject().put(
            "search_categories",
            JSONObject().put(
                "room_events",
                JSONObject().put("search_term", q)
                    .put("limit", 20)
            ),
        ).toString()
        val json = JSONObject(sendRequest("/search", body, "POST"))
        // Any missing level in search_categories.room_events.results yields an empty list.
        val results = json.optJSONObject("search_categories")
            ?.optJSONObject("room_events")
            ?.optJSONArray("results") ?: return emptyList()
        return (0 until results.length()).mapNotNull { i ->
            // Each hit carries its event under "result".
            val result = results.optJSONObject(i)?.optJSONObject("result") ?: return@mapNotNull null
            val roomId = result.optString("room_id")
            // Hits without a content object are skipped.
            val content = result.optJSONObject("content") ?: return@mapNotNull null
            val text = content.optString("body") ?: return@mapNotNull null
            Triple(roomId, result.optString("event_id"), text)
        }
    }

    /**
     * `POST /keys/query` `{device_keys:{ME:[]}}` → our own devices as (deviceId, display_name, Ed25519 key).
     */
    fun getDeviceKeys(): List<Triple<String, String, String>> {
        // Unlike the typing and SFU calls, this never runs whoami: with no userId known it returns
        // an empty list.
        val me = userId ?: return emptyList()
        // An empty device list asks the server for all of the user's devices.
        val body = JSONObject().put("device_keys", JSONObject().put(me, JSONArray())).toString()
        val json = JSONObject(sendRequest("/keys/query", body, "POST"))
        // An empty list is also returned when the server reports nothing for this user.
        val userDevices = json.optJSONObject("device_keys")?.optJSONObject(me) ?: return emptyList()
        return userDevices.keys().asSequence().mapNotNull { devId ->
            val dev = userDevices.optJSONObject(devId) ?: return@mapNotNull null
            // The signing key is looked up as "ed25519:<deviceId>"; an absent key becomes "".
            val key = dev.optJSONObject("keys")?.optString("ed25519:$devId").orEmpty()
            Triple(devId, dev.optString("display_name"), key)
        }.toList()
    }

    fun buildApiUrl(path: String) = baseUrl.trimEnd('/') + "/_matrix/client/v3" + path

    /** Absolute URL on our base without the client API prefix. */
    fun buildUrl(path: String) = baseUrl.trimEnd('/') + path

    companion object {
        /**
         * One JSON content type shared by every request body built here.
         */
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }

    /** Maps a failed response to one plain-English line; the code stays on [MatrixException.statusCode] for the caller. */
    fun errorMessage(code: Int, body: String): String {
        // Non-JSON bodies such as HTML error pages fail to parse and leave errcode empty, so the
        // status code decides the message.
        val errcode = runCatching { JSONObject(body).optString("errcode") }.getOrNull().orEmpty()
        // Known errcodes take priority over the status code: a 429 carrying M_LIMIT_EXCEEDED gets
        // the "Too many attempts" text.
        return when {
            errcode == "M_FORBIDDEN" -> "Wrong username or password."
            errcode == "M_USER_DEACTIVATED" -> "This account is deactivated."
            errcode == "M_LIMIT_EXCEEDED" -> "Too many attempts — wait a moment and retry."
            errcode == "M_UNKNOWN_TOKEN" -> "The session expired. Sign in again."
            // A 429 with no recognised errcode falls back to this generic rate-limit text.
            code == 429 -> "Rate limited — wait a moment and retry."
            // A 503 with a non-JSON body gives "The homeserver failed (503). Retry shortly."
            code >= 500 -> "The homeserver failed ($code). Retry shortly."
            else -> "The homeserver refused the request ($code${if (errcode.isNotEmpty()) " $errcode" else ""})."
        }
    }
}
