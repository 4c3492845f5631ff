/*
 * Bound to one Sas, it returns either its emoji indices as Ints for kind 0 or the outgoing
 * requests produced by confirming it for any other kind; a null from either becomes an empty list.
 */
package app.crypto

import org.gallarel.rustcomponents.sdk.crypto.OlmMachine
import org.gallarel.rustcomponents.sdk.crypto.OutgoingVerificationRequest
import org.gallarel.rustcomponents.sdk.crypto.Sas

/** Maps a Sas-bound consumer step onto its fixed result. */
internal class VerificationStepMapper(private val sas: Sas, private val kind: Int) :
    (OlmMachine) -> Any? {
    override fun invoke(machine: OlmMachine): Any? = when (kind) {
        0 -> sas.emojiIndices?.map { it.toInt() } ?: emptyList<Int>()
        else -> sas.confirm()?.requests ?: emptyList<OutgoingVerificationRequest>()
    }
}
