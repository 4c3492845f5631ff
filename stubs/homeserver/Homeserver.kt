/*
 * Stand-in for a Matrix homeserver (none can be had here): in memory, listening on 127.0.0.1
 * only, answering only the Client-Server endpoints this app calls. This file: accounts given at
 * start (localpart -> password; user ids @name:localhost), login, logout, whoami and routing;
 * Rooms.kt: rooms and /sync; Services.kt: keys, to-device, media, search, directory, OpenID and
 * the call service's /sfu/get. Tests start it in-process with `Homeserver(accounts).start()`.
 */
package stub.homeserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

/** Answers a request with the Matrix error body `{errcode, error}` and [status]. */
class MatrixError(val status: Int, val errcode: String, message: String) : Exception(message)

/** One signed-in device: owner, id, name, uploaded keys and to-device inbox. */
internal class Device(val userId: String, val deviceId: String, val name: String) {
    var keys: JSONObject? = null
    val oneTimeKeys = LinkedHashMap<String, Any>()
    val inbox = ArrayList<JSONObject>()
    fun keyCounts() = JSONObject().also { c ->
        oneTimeKeys.keys.groupingBy { it.substringBefore(':') }.eachCount().forEach { c.put(it.key, it.value) }
    }
}

/** One request: method, URL-decoded path segments, query and the body, read before taking the lock. */
internal class Req(val ex: HttpExchange) {
    val method: String = ex.requestMethod
    val path = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
    val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }
    val bytes: ByteArray = ex.requestBody.readBytes()
    val json: JSONObject by lazy {
        runCatching { JSONObject(String(bytes).ifBlank { "{}" }) }
            .getOrElse { throw MatrixError(400, "M_NOT_JSON", "Body is not JSON") }
    }
}

internal class Media(val bytes: ByteArray, val type: String, val name: String)

internal fun newId(n: Int) = UUID.randomUUID().toString().replace("-", "").take(n)

internal fun obj(vararg kv: Pair<String, Any?>) = JSONObject().apply { kv.forEach { put(it.first, it.second) } }

class Homeserver(accounts: Map<String, String>) {
    /** Guards all state; a long-polling /sync waits on it and every write request wakes it. */
    internal val lock = Object()
    internal val passwords = accounts.mapKeys { "@${it.key}:localhost" }
    internal val sessions = HashMap<String, Device>()
    /** "userId deviceId" -> device. */
    internal val devices = LinkedHashMap<String, Device>()
    internal val rooms = LinkedHashMap<String, Room>()
    /** "token kind txnId" -> the first reply, so a repeated send is not posted twice. */
    private val txns = HashMap<String, JSONObject>()
    /** User id -> stream position of that user's last device key change. */
    internal val keyChanges = HashMap<String, Long>()
    internal val media = HashMap<String, Media>()
    internal val openIdTokens = HashMap<String, Pair<String, Long>>()
    internal val backups = HashMap<String, HashMap<String, Any>>()
    private val failedLogins = HashMap<String, ArrayList<Long>>()
    /** The stream position; /sync tokens are "s" + a position. */
    internal var pos = 0L
    @Volatile internal var stopped = false
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port}"

    internal fun next() = ++pos

    /** Binds 127.0.0.1 on [port] (0 picks a free one) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        pool = Executors.newCachedThreadPool { Thread(it, "homeserver").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        stopped = true
        synchronized(lock) { lock.notifyAll() }
        server?.stop(0)
        pool?.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        var type = "application/json"
        val out = try {
            val r = Req(ex)
            when (val res = synchronized(lock) { route(r).also { if (r.method != "GET") lock.notifyAll() } }) {
                is Media -> res.bytes.also {
                    type = res.type
                    ex.responseHeaders.add("Content-Disposition", "inline; filename=\"${res.name}\"")
                }
                else -> res.toString().toByteArray()
            }
        } catch (e: Exception) {
            val err = e as? MatrixError ?: MatrixError(500, "M_UNKNOWN", e.toString())
            status = err.status
            obj("errcode" to err.errcode, "error" to err.message).toString().toByteArray()
        }
        runCatching {
            ex.responseHeaders.add("Content-Type", type)
            ex.sendResponseHeaders(status, if (out.isEmpty()) -1 else out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        ex.close()
    }

    private fun route(r: Req): Any {
        val p = r.path
        val m = r.method
        return when {
            p.take(3) == listOf("_matrix", "client", "v3") -> client(r, p.drop(3))
            m == "POST" && p == listOf("_matrix", "media", "v3", "upload") -> upload(r.also { auth(it) })
            m == "GET" && p.size >= 7 && p.take(5) == listOf("_matrix", "client", "v1", "media", "download") ->
                auth(r).let { download(p[5], p[6]) }
            m == "POST" && p == listOf("sfu", "get") -> sfuGet(r.json)
            else -> unrecognized()
        }
    }

    private fun client(r: Req, p: List<String>): JSONObject {
        if (r.method == "POST" && p == listOf("login")) return login(r.json)
        val d = auth(r)
        return when ("${r.method} ${p.joinToString("/")}") {
            "POST logout" -> JSONObject().also { logout(token(r)) }
            "GET account/whoami" -> obj("user_id" to d.userId, "device_id" to d.deviceId)
            "GET sync" -> sync(d, r.query)
            "POST createRoom" -> createRoom(d, r.json)
            "POST search" -> search(d, r.json)
            "POST user_directory/search" -> directory(r.json)
            "POST keys/upload" -> keysUpload(d, r.json)
            "POST keys/query" -> keysQuery(r.json)
            "POST keys/claim" -> keysClaim(r.json)
            "POST keys/signatures/upload" -> signaturesUpload(r.json)
            "PUT room_keys/keys" -> roomKeys(d, r.query["version"], r.json)
            else -> when {
                p.size >= 3 && p[0] == "rooms" -> roomRequest(d, r, room(p[1]), p.drop(2))
                r.method == "PUT" && p.size == 3 && p[0] == "sendToDevice" -> once(r, "td", p[2]) { sendToDevice(d, p[1], r.json) }
                r.method == "POST" && p.size == 4 && p[0] == "user" && p.drop(2) == listOf("openid", "request_token") -> openId(d, p[1])
                else -> unrecognized()
            }
        }
    }

    internal fun unrecognized(): Nothing = throw MatrixError(404, "M_UNRECOGNIZED", "Unrecognized request")

    /** Runs [work] once per (access token, [kind], [txn]); a repeat gets the first reply back. */
    internal fun once(r: Req, kind: String, txn: String, work: () -> JSONObject) = txns.getOrPut("${token(r)} $kind $txn", work)

    private fun token(r: Req): String? =
        r.ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: r.query["access_token"]

    private fun auth(r: Req): Device {
        val t = token(r) ?: throw MatrixError(401, "M_MISSING_TOKEN", "Missing access token")
        return sessions[t] ?: throw MatrixError(401, "M_UNKNOWN_TOKEN", "Unknown access token")
    }

    /** m.login.password; five failures for a user within a minute lock that user out for the rest of it. */
    private fun login(b: JSONObject): JSONObject {
        if (b.optString("type") != "m.login.password") throw MatrixError(400, "M_UNKNOWN", "Unsupported login type")
        val name = (b.optJSONObject("identifier")?.optString("user") ?: b.optString("user")).trim().removePrefix("@").substringBefore(":")
        val userId = "@$name:localhost"
        val now = System.currentTimeMillis()
        val failures = failedLogins.getOrPut(userId) { ArrayList() }.apply { removeAll { now - it > 60_000 } }
        if (failures.size >= 5) throw MatrixError(429, "M_LIMIT_EXCEEDED", "Too many failed logins; retry in a minute")
        if (passwords[userId] != b.optString("password")) {
            failures += now
            throw MatrixError(403, "M_FORBIDDEN", "Invalid username or password")
        }
        val d = Device(userId, (1..10).map { ('A'..'Z').random() }.joinToString(""), b.optString("initial_device_display_name"))
        val token = "syt_" + newId(32)
        sessions[token] = d
        devices["$userId ${d.deviceId}"] = d
        return obj("user_id" to userId, "access_token" to token, "device_id" to d.deviceId, "home_server" to "localhost")
    }

    /** Revokes the token and drops its device with the device's keys. */
    private fun logout(token: String?) {
        val d = sessions.remove(token) ?: return
        devices.remove("${d.userId} ${d.deviceId}")
        if (d.keys != null) keyChanges[d.userId] = next()
    }
}

/** `--port N` (default 8008), `--user name:password` (repeatable); prints the base URL and runs until killed. */
fun main(args: Array<String>) {
    var port = 8008
    val users = LinkedHashMap<String, String>()
    var i = 0
    while (i < args.size) {
        when (args[i++]) {
            "--port" -> port = args[i++].toInt()
            "--user" -> args[i++].let { users[it.substringBefore(':')] = it.substringAfter(':', "") }
            else -> error("Unknown argument ${args[i - 1]}; use --port N and --user name:password")
        }
    }
    val hs = Homeserver(users)
    hs.start(port)
    Runtime.getRuntime().addShutdownHook(Thread { hs.stop() })
    println(hs.baseUrl)
    CountDownLatch(1).await()
}
