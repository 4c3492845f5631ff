/*
 * Runs a loop that keeps syncing until the scope is cancelled, the client or a sync result is
 * null, or the server answers 401. Each pass reads the active account's since token from
 * preferences and requests a sync. The device-list, key-count and to-device data goes to the
 * crypto machine on the IO dispatcher, and then the whole response goes to processSync. nextBatch
 * and retries persist across passes.
 */
package app.matrix

import app.crypto.MatrixException
import app.crypto.receiveSyncChangesCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Long-poll sync loop: repeatedly requests a sync with the stored `since`
 * token, hands the results to the crypto machine, processes them, and
 * retries after failures.
 */
class SyncTask(private val scope: CoroutineScope) {
    private var nextBatch: String? = null
    private var retries = 0

    suspend fun run() {
        while (scope.isActive) {
            try {
                // The return leaves run entirely, not just this pass.
                val api = MatrixManager.client ?: return
                val store = MatrixManager.store
                val p = store.payload
                val acct = p.getString("active_account", null)
                // Without an active account or stored token, since is null and the sync is
                // requested without one.
                val since = acct?.let { p.getString("since:$it", null) }
                val sync = api.sync(30_000, since) ?: return

                // A missing or empty next_batch becomes null, so no token is saved and the next
                // pass reuses the old since.
                nextBatch = sync.optString("next_batch").takeIf { it.isNotEmpty() }

                // Crypto machine consumes raw to-device/device_lists data.
                MatrixManager.cryptoMachine?.let { olm ->
                    val dl = sync.optJSONObject("device_lists")
                    val otkc = sync.optJSONObject("device_one_time_keys_count")
                    // A missing count object yields an empty map.
                    val otkMap = otkc?.let { o ->
                        val m = mutableMapOf<String, Int>()
                        o.keys().forEach { k -> m[k] = o.optInt(k) }
                        m
                    } ?: emptyMap()
                    val td = sync.optJSONObject("to_device")
                    val changed = MatrixManager.parseStringList(dl?.optJSONArray("changed"))
                    val left = MatrixManager.parseStringList(dl?.optJSONArray("left"))
                    val fallback = MatrixManager.parseStringList(
                        sync.optJSONArray("device_unused_fallback_key_types")
                    )
                    val batch = nextBatch
                    // A crypto failure only records its message and does not stop processSync
                    // below.
                    runCatching {
                        withContext(Dispatchers.IO) {
                            receiveSyncChangesCoroutine(olm, td, changed, left, otkMap, fallback, batch)
                        }
                    }.exceptionOrNull()?.let { MatrixManager.error.value = it.message }
                }

                MatrixManager.processSync(sync)

                // The token is saved only after processSync returns, so a throw there makes the
                // next pass fetch the same batch again.
                nextBatch?.let { store.setSinceToken(it) }
                MatrixManager.setSyncing(true)
                MatrixManager.setError(null)
                retries = 0
            } catch (e: MatrixException) {
                // A loop stopped by sign-out may still see its token rejected: it is not this session's.
                if (!scope.isActive) return
                MatrixManager.setSyncing(false)
                if (e.statusCode == 401) {
                    // Token rejected: drop the stored session but keep the server base.
                    runCatching {
                        val p = MatrixManager.store.payload
                        val hs = p.getString("server_base", null)
                        // The clear and the re-put are separate edits, so only server_base
                        // survives.
                        p.edit().clear().apply()
                        if (hs != null) p.edit().putString("server_base", hs).apply()
                    }
                    MatrixManager.client = null
                    MatrixManager.setAuthState(AuthState.SIGNED_OUT)
                    MatrixManager.setError("The session expired. Sign in again.")
                    return
                }
                MatrixManager.setError(e.message)
                // Repeated failures while a since token is stored: clear it after 5 attempts.
                val store = MatrixManager.store
                val p = store.payload
                val acct = p.getString("active_account", null)
                val since = acct?.let { p.getString("since:$it", null) }
                // Failures count only while a token is stored. For example, five consecutive
                // failures push retries from 1 to 5, and the fifth clears the token and resets the
                // count, so the next request omits since.
                if (acct != null && since != null) {
                    retries++
                    if (retries >= 5) { store.setSinceToken(null); retries = 0 }
                }
                delay(5000)
            } catch (e: Exception) {
                MatrixManager.setSyncing(false)
                MatrixManager.setError(e.message ?: "Sync failed.")
                delay(5000)
            }
        }
    }
}
