/*
 * Keeps the signed-in accounts in one SharedPreferences file: each session as JSON under
 * "account:<user id>", their order under "accounts", the active one under "active_account" and
 * its sync position under "since:<user id>". The sign-in screen's "server_base" lives here too.
 */
package app.matrix

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

class AccountStore(val payload: SharedPreferences) {
    private fun accountIds(): List<String> =
        JSONArray(payload.getString("accounts", "[]")).let { a -> (0 until a.length()).map { a.getString(it) } }

    /** The session of the active account, or null when none is stored. */
    fun activeAccount(): MnSession? = payload.getString("active_account", null)?.let(::account)

    private fun account(userId: String): MnSession? = payload.getString("account:$userId", null)?.let {
        val o = JSONObject(it)
        MnSession(o.getString("userId"), o.getString("accessToken"), o.getString("deviceId"), o.getString("serverBase"))
    }

    /** Stores the session (replacing an earlier one of the same user) and makes it the active account. */
    fun saveAccount(session: MnSession) {
        val json = JSONObject().put("userId", session.userId).put("accessToken", session.accessToken)
            .put("deviceId", session.deviceId).put("serverBase", session.serverBase)
        val ids = accountIds().filter { it != session.userId } + session.userId
        payload.edit().putString("account:${session.userId}", json.toString())
            .putString("accounts", JSONArray(ids).toString())
            .putString("active_account", session.userId).apply()
    }

    /** Saves the active account's next_batch token; null forgets it, so the next sync starts afresh. */
    fun setSinceToken(token: String?) {
        val acct = payload.getString("active_account", null) ?: return
        payload.edit().apply { if (token == null) remove("since:$acct") else putString("since:$acct", token) }.apply()
    }

    /** Forgets the active account and makes the next stored one active; returns it, or null when none is left. */
    fun removeActiveAccount(): MnSession? {
        val acct = payload.getString("active_account", null)
        val ids = accountIds().filter { it != acct }
        val next = ids.firstOrNull()
        payload.edit().remove("account:$acct").remove("since:$acct").putString("accounts", JSONArray(ids).toString())
            .apply { if (next == null) remove("active_account") else putString("active_account", next) }.apply()
        return next?.let(::account)
    }
}
