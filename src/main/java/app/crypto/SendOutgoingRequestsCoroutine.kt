/*
 * Drains the OlmMachine's outgoing requests under the client lock, dispatching each and marking it
 * sent, for at most eight passes.
 */
package app.crypto

import kotlinx.coroutines.sync.withLock

suspend fun sendOutgoingRequestsCoroutine(client: CryptoRequestHandler) {
    client.lock.withLock {
        repeat(8) {
            // A failed read or an empty list returns from the whole function.
            val requests = runCatching { client.olmMachine.outgoingRequests() }.getOrNull() ?: return
            if (requests.isEmpty()) return
            var sent = false
            requests.forEach { request ->
                val response = runCatching { client.dispatchRequest(request) }.getOrNull() ?: return@forEach
                runCatching {
                    client.olmMachine.markRequestAsSent(
                        RequestUtils.requestId(request),
                        RequestUtils.requestType(request),
                        response,
                    )
                }
                // Set even if marking fails, so that pass still counts as progress.
                sent = true
            }
            // Stop once a pass sends nothing.
            if (!sent) return
        }
    }
}
