/*
 * Reads the id and the kind of an outgoing crypto request, the two things markRequestAsSent needs.
 */
package app.crypto

import org.gallarel.rustcomponents.sdk.crypto.Request
import org.gallarel.rustcomponents.sdk.crypto.RequestType

internal object RequestUtils {
    /** Pairs each request with its id and type. */
    private fun idAndType(request: Request): Pair<String, RequestType> =
        when (request) {
            is Request.KeysUpload -> request.requestId to RequestType.KEYS_UPLOAD
            is Request.KeysQuery -> request.requestId to RequestType.KEYS_QUERY
            is Request.KeysClaim -> request.requestId to RequestType.KEYS_CLAIM
            is Request.ToDevice -> request.requestId to RequestType.TO_DEVICE
            is Request.SignatureUpload -> request.requestId to RequestType.SIGNATURE_UPLOAD
            is Request.RoomMessage -> request.requestId to RequestType.ROOM_MESSAGE
            is Request.KeysBackup -> request.requestId to RequestType.KEYS_BACKUP
        }

    fun requestId(request: Request): String = idAndType(request).first

    fun requestType(request: Request): RequestType = idAndType(request).second
}
