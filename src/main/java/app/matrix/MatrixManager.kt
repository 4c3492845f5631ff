/*
 * The app's one link to the homeserver. It holds the signed-in session (client, crypto handler,
 * account store), the sync loop, and every piece of state the screens read: auth state, rooms and
 * timelines, invitations, search results, devices and verification, and calls. Screen state is
 * Compose snapshot state, so writes from the IO threads that run the network work show up in the
 * UI. Java callers read the @JvmField / @JvmStatic members.
 */
package app.matrix

import android.app.NotificationManager
import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.crypto.CallManager
import app.crypto.Contact
import app.crypto.CryptoRequestHandler
import app.crypto.MatrixClient
import app.crypto.MatrixException
import app.crypto.SasAction
import app.crypto.VerificationStepMapper
import app.crypto.decryptEventCoroutine
import app.crypto.runWithMachineCoroutine
import app.crypto.sendOutgoingRequestsCoroutine
import app.crypto.updateTrackedUsersCoroutine
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.gallarel.rustcomponents.sdk.crypto.OutgoingVerificationRequest
import org.gallarel.rustcomponents.sdk.crypto.Request
import org.gallarel.rustcomponents.sdk.crypto.Sas
import org.gallarel.rustcomponents.sdk.crypto.StartSasResult
import org.json.JSONArray
import org.json.JSONObject

object MatrixManager {
    /** Where network work runs: IO threads, and one failed job never cancels the others. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    lateinit var store: AccountStore
    var appContext: Context? = null

    /** Replacing the client (sign-out, a 401) stops the sync loop that belonged to the old one. */
    @Volatile
    var client: MatrixClient? = null
        set(value) {
            if (value == null) syncJob?.cancel()
            field = value
        }

    @JvmField
    @Volatile
    var cryptoMachine: CryptoRequestHandler? = null
    var typingJob: Job? = null
    private var syncJob: Job? = null
    private var session: MnSession? = null
    private var sas: Sas? = null

    private val authStateValue = mutableStateOf(AuthState.RESTORING)
    val authState: AuthState get() = authStateValue.value
    private val homeserverUrlValue = mutableStateOf(DEFAULT_SERVER)
    val homeserverUrl: String get() = homeserverUrlValue.value

    @JvmField
    val userId = mutableStateOf("")
    /** True while a sign-in is under way. */
    val signingIn = mutableStateOf(false)
    val error = mutableStateOf<String?>(null)
    val syncing = mutableStateOf(false)
    val cryptoReady = mutableStateOf(false)
    val cryptoError = mutableStateOf<String?>(null)

    val conversations = mutableStateListOf<MnRoom>()
    val roomTimelines = mutableStateMapOf<String, List<MnMessage>>()
    val encryptedRooms = mutableStateMapOf<String, Boolean>()
    /** (room id, inviter) of each invitation not yet answered. */
    val pendingInvites = mutableStateListOf<Pair<String, String>>()
    val reactionCounts = mutableStateMapOf<String, Int>()
    /** Event id of an encrypted file → its (key, iv). */
    val attachmentKeys = java.util.concurrent.ConcurrentHashMap<String, Pair<String, String>>()
    val roomMembers = mutableStateOf<List<Pair<String, String>>>(emptyList())

    /** Message search hits as (room id, event id, text). */
    @JvmField
    val messageSearchHits = mutableStateOf<List<Any?>>(emptyList())
    /** True while a message search runs. */
    @JvmField
    val messageSearchRunning = mutableStateOf(false)
    @JvmField
    val searchResults = mutableStateListOf<Contact>()
    @JvmField
    val searchError = mutableStateOf<String?>(null)
    @JvmField
    @Volatile
    var searchGeneration = 0
    val searching = mutableStateOf(false)

    /** The user's other devices as (device id, name, ed25519 key). */
    val devices = mutableStateOf<List<Triple<String, String, String>>>(emptyList())
    val sasEmojis = mutableStateOf<List<Int>>(emptyList())
    /** The device a SAS verification is running with. */
    val verifyingDeviceId = mutableStateOf<String?>(null)

    internal val callManager = mutableStateOf<CallManager?>(null)
    val incomingCallRoom = mutableStateOf<String?>(null)
    @JvmField
    val ongoingCallRoom = mutableStateOf<String?>(null)
    @JvmField
    val incomingCallVideo = mutableStateOf(false)

    const val DEFAULT_SERVER = "https://matrix.example"

    /** Called once at start: the account store, the app context and the call manager. */
    fun init(context: Context) {
        appContext = context.applicationContext
        store = AccountStore(context.getSharedPreferences("accounts", Context.MODE_PRIVATE))
        setHomeserverUrl(store.payload.getString("server_base", null) ?: DEFAULT_SERVER)
        // A recreated activity keeps the call that is running.
        if (callManager.value == null) callManager.value = CallManager(context.applicationContext)
    }

    fun setAuthState(state: AuthState) { authStateValue.value = state }
    fun setHomeserverUrl(url: String) { homeserverUrlValue.value = url }
    fun setError(message: String?) { error.value = message }
    fun setSyncing(on: Boolean) { syncing.value = on }
    fun setCryptoReady(ready: Boolean) { cryptoReady.value = ready }

    @JvmStatic
    fun setSearching(on: Boolean) { searching.value = on }

    @JvmStatic
    fun getUserId(): String = userId.value

    fun getOngoingCallRoom(): String? = ongoingCallRoom.value

    fun parseStringList(array: JSONArray?): List<String> =
        if (array == null) emptyList() else (0 until array.length()).map { array.optString(it) }

    // SESSION -----------------------------------------------------------------------------------

    /** Signs in the active stored account, or shows sign-in when there is none. */
    suspend fun restoreSession() {
        setAuthState(AuthState.RESTORING)
        val saved = store.activeAccount()
        if (saved == null) {
            setAuthState(AuthState.SIGNED_OUT)
            return
        }
        setHomeserverUrl(saved.serverBase)
        activateSession(saved)
        setAuthState(AuthState.SIGNED_IN)
        startSync()
    }

    fun retry() {
        scope.launch { app.matrix.restoreSession() }
    }

    /**
     * Builds the client for [session] and starts its crypto. Rooms are held in memory only, so a
     * session activated in this process syncs from the start instead of from a stored token.
     */
    suspend fun activateSession(session: MnSession) {
        syncJob?.cancel()
        cryptoMachine?.close()
        cryptoMachine = null
        setCryptoReady(false)
        client = MatrixClient(session.serverBase).apply {
            accessToken = session.accessToken
            userId = session.userId
        }
        this.session = session
        userId.value = session.userId
        store.setSinceToken(null)
        appContext?.let { initCrypto(it, session) }
    }

    /** Starts the sync loop unless one is running. */
    fun startSync() {
        if (syncJob?.isActive == true) return
        syncJob = scope.launch { SyncTask(this).run() }
    }

    /** One full sync pass now. */
    suspend fun sync() = withContext(Dispatchers.IO) {
        val c = client ?: return@withContext
        runCatching { processSync(c.sync(0, null)) }.onFailure { setError(it.message) }
    }

    suspend fun refresh() = sync()

    // SYNC --------------------------------------------------------------------------------------

    suspend fun processSync(json: JSONObject) {
        // A sync loop stopped at sign-out may still deliver its last reply: it is not applied.
        if (!currentCoroutineContext().isActive) return
        val rooms = json.optJSONObject("rooms") ?: return
        rooms.optJSONObject("join")?.let { join -> join.keys().forEach { processRoom(it, join.getJSONObject(it)) } }
        rooms.optJSONObject("invite")?.let { invite ->
            invite.keys().forEach { roomId ->
                val events = events(invite.getJSONObject(roomId).optJSONObject("invite_state"))
                val inviter = events.lastOrNull {
                    it.optString("type") == "m.room.member" && it.optString("state_key") == userId.value
                }?.optString("sender") ?: ""
                if (pendingInvites.none { it.first == roomId }) pendingInvites.add(roomId to inviter)
            }
        }
        rooms.optJSONObject("leave")?.keys()?.forEach { roomId ->
            conversations.removeAll { it.id == roomId }
            pendingInvites.removeAll { it.first == roomId }
        }
    }

    private fun events(section: JSONObject?): List<JSONObject> =
        section?.optJSONArray("events")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } } ?: emptyList()

    private suspend fun processRoom(roomId: String, room: JSONObject) {
        pendingInvites.removeAll { it.first == roomId }
        val old = conversations.firstOrNull { it.id == roomId }
        var name = old?.name?.takeIf { it != roomId }
        var named = false
        var isDirect = old?.isDirect ?: false
        val members = LinkedHashSet(old?.members.orEmpty())
        val timeline = roomTimelines[roomId].orEmpty().toMutableList()
        for (ev in events(room.optJSONObject("state")) + events(room.optJSONObject("timeline"))) {
            val content = ev.optJSONObject("content") ?: JSONObject()
            when (ev.optString("type")) {
                "m.room.name" -> content.optString("name").takeIf { it.isNotBlank() }?.let { name = it; named = true }
                "m.room.encryption" -> encryptedRooms[roomId] = true
                "m.room.member" -> {
                    if (content.optBoolean("is_direct")) isDirect = true
                    val who = ev.optString("state_key")
                    if (content.optString("membership") in setOf("join", "invite")) members.add(who) else members.remove(who)
                }
                "example.messenger.call" -> onCallEvent(roomId, ev, content)
                "m.room.message", "m.room.encrypted" -> toMessage(roomId, ev)?.let { msg ->
                    if (timeline.none { it.id == msg.id }) timeline.add(msg)
                }
            }
        }
        roomTimelines[roomId] = timeline
        // Unnamed rooms take the name of the other member.
        if (!named && (old == null || old.name == roomId || old.name == otherMember(old.members))) {
            name = otherMember(members)
        }
        val last = timeline.lastOrNull()
        val unread = room.optJSONObject("unread_notifications")?.optInt("notification_count") ?: old?.unread ?: 0
        val updated = MnRoom(
            roomId, name ?: roomId, last?.text ?: old?.lastText ?: "", last?.ts ?: old?.lastTs ?: 0L,
            unread, isDirect, members.toList(),
        )
        val index = conversations.indexOfFirst { it.id == roomId }
        if (index >= 0) conversations[index] = updated else conversations.add(updated)
    }

    private fun otherMember(members: Collection<String>): String? = members.firstOrNull { it != userId.value }

    private suspend fun toMessage(roomId: String, ev: JSONObject): MnMessage? {
        var content = ev.optJSONObject("content") ?: return null
        val encrypted = ev.optString("type") == "m.room.encrypted"
        if (encrypted) {
            val machine = cryptoMachine ?: return null
            content = decryptEventCoroutine(machine, ev, roomId)?.optJSONObject("content") ?: return null
        }
        val id = ev.optString("event_id")
        val file = content.optJSONObject("file")
        if (encrypted && file != null) attachmentKeys[id] = file.optString("key") to file.optString("iv")
        val sender = ev.optString("sender")
        return MnMessage(
            id, sender, content.optString("body"), ev.optLong("origin_server_ts"), sender == userId.value,
            (file ?: content).optString("url").takeIf { it.isNotEmpty() },
            content.optJSONObject("info")?.optString("mimetype")?.takeIf { it.isNotEmpty() },
            encrypted, content.optString("filename").takeIf { it.isNotEmpty() },
        )
    }

    /** Call signalling from MatrixClient.sendCallEvent: another member's invite rings here. */
    private fun onCallEvent(roomId: String, ev: JSONObject, content: JSONObject) {
        val ctx = appContext ?: return
        val notifications = NotificationManagerCompat.from(ctx)
        when (content.optString("action")) {
            "invite" -> if (ev.optString("sender") != userId.value) {
                incomingCallRoom.value = roomId
                incomingCallVideo.value = content.optBoolean("video")
                notifications.createNotificationChannel(
                    NotificationChannelCompat.Builder("calls", NotificationManager.IMPORTANCE_HIGH).setName("Calls").build()
                )
                val room = conversations.firstOrNull { it.id == roomId }?.name ?: roomId
                runCatching {
                    notifications.notify(
                        roomId.hashCode(),
                        NotificationCompat.Builder(ctx, "calls").setSmallIcon(android.R.drawable.sym_call_incoming)
                            .setContentTitle("Incoming call").setContentText(room).build(),
                    )
                }
            }
            "hangup", "decline" -> if (incomingCallRoom.value == roomId) {
                incomingCallRoom.value = null
                notifications.cancel(roomId.hashCode())
            }
        }
    }

    // ROOMS -------------------------------------------------------------------------------------

    private fun path(roomId: String, rest: String) = "/rooms/${URLEncoder.encode(roomId, "UTF-8")}/$rest"

    private fun signedIn(): MatrixClient = client ?: throw MatrixException("Not signed in.")

    fun joinRoom(roomId: String) {
        scope.launch { app.assistant.RoomJoinTask(roomId).run() }
    }

    suspend fun leaveRoom(roomId: String) = withContext(Dispatchers.IO) {
        signedIn().performRequest(path(roomId, "leave"), "{}", "POST") { it }
        conversations.removeAll { it.id == roomId }
    }

    suspend fun inviteUser(roomId: String, userId: String) = withContext(Dispatchers.IO) {
        signedIn().performRequest(path(roomId, "invite"), JSONObject().put("user_id", userId).toString(), "POST") { it }
    }

    suspend fun renameRoom(roomId: String, name: String) = withContext(Dispatchers.IO) {
        signedIn().performRequest(path(roomId, "state/m.room.name"), JSONObject().put("name", name).toString(), "PUT") { it }
        conversations.replaceAll(NameUpdater(roomId, name))
    }

    suspend fun setRoomTopic(roomId: String, topic: String) = withContext(Dispatchers.IO) {
        signedIn().performRequest(path(roomId, "state/m.room.topic"), JSONObject().put("topic", topic).toString(), "PUT") { it }
    }

    suspend fun refreshRoomMembers(roomId: String) = withContext(Dispatchers.IO) {
        runCatching { roomMembers.value = signedIn().getRoomMembers(roomId) }.onFailure { setError(it.message) }
    }

    /** Creates a room with [members]; [encrypted] turns on encryption once it exists. */
    suspend fun createRoom(name: String, members: List<Any?>, encrypted: Boolean): String = withContext(Dispatchers.IO) {
        val c = signedIn()
        val roomId = c.createRoom(name, members.map { it.toString().trim() }.filter { it.isNotEmpty() })
        if (encrypted) c.enableEncryption(roomId)
        roomId
    }

    /** The direct room shared with [userId], created when there is none yet. */
    suspend fun getOrCreateDirectRoom(userId: String, encrypted: Boolean = false): String? {
        conversations.firstOrNull { it.isDirect && userId in it.members }?.let { return it.id }
        val c = client ?: return null
        return withContext(Dispatchers.IO) {
            c.createRoom(null, listOf(userId), isDm = true).also { if (encrypted) c.enableEncryption(it) }
        }
    }

    suspend fun startDirectChat(userId: String, onReady: (String) -> Unit) {
        runCatching { getOrCreateDirectRoom(userId) }.onFailure { setError(it.message) }.getOrNull()?.let(onReady)
    }

    /** Before an encrypted send: track the room's members and send the keys the machine queued. */
    suspend fun shareRoomKeys(roomId: String) = withContext(Dispatchers.IO) {
        val machine = cryptoMachine ?: return@withContext
        runCatching {
            updateTrackedUsersCoroutine(machine, ArrayList(signedIn().getRoomMembers(roomId).map { it.first }))
            sendOutgoingRequestsCoroutine(machine)
        }
    }

    // SEARCH ------------------------------------------------------------------------------------

    fun searchMessages(query: String) {
        val c = client ?: return
        messageSearchRunning.value = true
        scope.launchAction(SearchMessagesAction(c, query, null))
    }

    /** People search; each call is a new generation, and only the newest one's results are kept. */
    fun searchDirectory(query: String) {
        val c = client ?: return
        val generation = ++searchGeneration
        searchError.value = null
        setSearching(true)
        scope.launchAction(SearchUsersAction(c, query, generation, null))
    }

    // DEVICES AND KEYS --------------------------------------------------------------------------

    /** This device's ed25519 key; also refreshes [devices] with the user's other devices. */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadDeviceKey(): String? = withContext(Dispatchers.IO) {
        cryptoMachine?.let { runCatching { updateTrackedUsersCoroutine(it, arrayListOf(userId.value)) } }
        client?.let { c ->
            devices.value = runCatching { c.getDeviceKeys() }.getOrDefault(emptyList()).filter { it.first != session?.deviceId }
        }
        (IdentityKeyLookupAction(2, null) as suspend CoroutineScope.() -> String?).invoke(this)
    }

    /** Starts SAS with one of the user's devices and shows its emojis. */
    @Suppress("UNCHECKED_CAST")
    suspend fun startSasVerification(deviceId: String) = withContext(Dispatchers.IO) {
        val machine = cryptoMachine ?: return@withContext
        try {
            updateTrackedUsersCoroutine(machine, arrayListOf(userId.value))
            val start = runWithMachineCoroutine(machine, SasAction(0, userId.value, deviceId)) as StartSasResult
            send(machine, start.request)
            sas = start.sas
            sasEmojis.value = runWithMachineCoroutine(machine, VerificationStepMapper(start.sas, 0)) as List<Int>
            verifyingDeviceId.value = deviceId
        } catch (e: Exception) {
            setError(e.message ?: "Verification did not start.")
        }
    }

    /** The emojis match: confirm, send what confirming queued, and trust the device. */
    @Suppress("UNCHECKED_CAST")
    suspend fun confirmVerification() = withContext(Dispatchers.IO) {
        val machine = cryptoMachine ?: return@withContext
        val current = sas ?: return@withContext
        val deviceId = verifyingDeviceId.value ?: return@withContext
        try {
            (runWithMachineCoroutine(machine, VerificationStepMapper(current, 1)) as List<OutgoingVerificationRequest>)
                .forEach { send(machine, it) }
            runWithMachineCoroutine(machine, SasAction(1, userId.value, deviceId))
        } catch (e: Exception) {
            setError(e.message ?: "Verification failed.")
        }
        sas = null
        sasEmojis.value = emptyList()
        verifyingDeviceId.value = null
    }

    private fun send(machine: CryptoRequestHandler, request: OutgoingVerificationRequest) {
        machine.dispatchRequest(
            when (request) {
                is OutgoingVerificationRequest.ToDevice -> Request.ToDevice(request.requestId, request.eventType, request.body)
                is OutgoingVerificationRequest.InRoom ->
                    Request.RoomMessage(request.requestId, request.roomId, request.eventType, request.content)
            }
        )
    }

    /** Drops an assistant scope grant kept in the store. */
    fun revokeScope(scope: String) {
        store.payload.edit().remove("scope:$scope").apply()
    }
}
