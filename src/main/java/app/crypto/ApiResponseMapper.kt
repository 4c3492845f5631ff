/*
 * Acts as a function object whose behaviour is fixed at construction by an integer kind. Some
 * kinds pass input through, others unpack JSON responses, derive a recovery key or an initial
 * letter, or produce a new value regardless of input; unlisted kinds report whether input is null.
 */
package app.crypto

import app.assistant.CurrentRoomClearer
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject
import org.gallarel.rustcomponents.sdk.crypto.OlmMachine

/** Small one-argument transforms, selected by [kind]. */
internal class ApiResponseMapper(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            val machine = input as OlmMachine
            // Returns null when reading backupKeys throws or gives null; otherwise the recovery
            // key is saved with its backup version before being returned in Base58.
            runCatching { machine.backupKeys }.getOrNull()?.let { keys ->
                val recovery = keys.recoveryKey()
                machine.saveRecoveryKey(recovery, keys.backupVersion())
                recovery.toBase58()
            }
        }
        1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16 -> input
        3 -> {
            // A missing results array yields an empty list; blank display names and avatar URLs
            // become null.
            val results = (input as JSONObject).optJSONArray("results") ?: JSONArray()
            (0 until results.length()).map { i ->
                val user = results.getJSONObject(i)
                Contact(
                    userId = user.optString("user_id"),
                    displayName = user.optString("display_name").takeIf { it.isNotBlank() },
                    avatarUrl = user.optString("avatar_url").takeIf { it.isNotBlank() },
                )
            }
        }
        13 -> (input as JSONObject).optString("room_id")
        17 -> CurrentRoomClearer()
        // Throws on an empty string, since first() needs one character.
        18 -> (input as String).first().uppercaseChar().toString()
        // A random integer in 0x10000..Int.MAX_VALUE.
        19 -> Random.nextInt(0x7FFF0000) + 0x10000
        else -> input == null
    }
}
