/*
 * Stand-in for the native crypto library's generated binding (not the real library): its records,
 * sealed types and handle objects, with the fields in the order their converters read them. Types
 * whose fields no file reads are handle objects here.
 */
package org.gallarel.rustcomponents.sdk.crypto

import uniffi.matrix_sdk_common.ShieldStateCode
import uniffi.matrix_sdk_crypto.SignatureState

data class BootstrapCrossSigningResult(val uploadKeysRequest: Request?, val uploadSigningKeysRequest: UploadSigningKeysRequest, val uploadSignatureRequest: SignatureUploadRequest)
data class CancelInfo(val reason: String, val cancelCode: String, val cancelledByUs: Boolean)
data class ConfirmVerificationResult(val requests: List<OutgoingVerificationRequest>, val signatureRequest: SignatureUploadRequest?)
data class CrossSigningKeyExport(val masterKey: String?, val selfSigningKey: String?, val userSigningKey: String?)
data class CrossSigningStatus(val hasMaster: Boolean, val hasSelfSigning: Boolean, val hasUserSigning: Boolean)
data class DecryptedEvent(val clearEvent: String, val senderCurve25519Key: String, val claimedEd25519Key: String?, val forwardingCurve25519Chain: List<String>, val shieldState: ShieldState)
class DehydratedDeviceKey(val inner: ByteArray)
data class ScanResult(val qr: QrCode, val request: OutgoingVerificationRequest)
class SessionMigrationData(val userId: String, val deviceId: String, val curve25519Key: String, val ed25519Key: String, val sessions: List<PickledSession>, val inboundGroupSessions: List<PickledInboundGroupSession>, val pickleKey: ByteArray)
data class ShieldState(val color: ShieldColor, val code: ShieldStateCode?, val message: String?)
data class SignatureUploadRequest(val body: String)
data class UploadDehydratedDeviceRequest(val body: String)
data class SignatureVerification(val deviceSignature: SignatureState, val userIdentitySignature: SignatureState, val otherDevicesSignatures: Map<String, SignatureState>, val trusted: Boolean)
data class StartSasResult(val sas: Sas, val request: OutgoingVerificationRequest)
data class SyncChangesResult(val toDeviceEvents: List<String>, val roomKeyInfos: List<RoomKeyInfo>)
data class UploadSigningKeysRequest(val masterKey: String, val selfSigningKey: String, val userSigningKey: String)
data class VersionInfo(val version: String, val vodozemacVersion: String, val gitSha: String, val gitDescription: String)
data class DeviceLists(val changed: List<String>, val left: List<String>)

/** A device of a user, as a keys query reported it. */
data class Device(val userId: String, val deviceId: String)

sealed class SasState {
    object Created : SasState()
    object Started : SasState()
    object Accepted : SasState()
    data class KeysExchanged(val emojis: List<Int>?, val decimals: List<Int>) : SasState()
    object Confirmed : SasState()
    object Done : SasState()
    data class Cancelled(val cancelInfo: CancelInfo) : SasState()
}

sealed class UserIdentity {
    data class Own(val userId: String, val trustsOurOwnDevice: Boolean, val masterKey: String, val userSigningKey: String, val selfSigningKey: String, val hasVerificationViolation: Boolean) : UserIdentity()
    data class Other(val userId: String, val masterKey: String, val selfSigningKey: String, val hasVerificationViolation: Boolean) : UserIdentity()
}

sealed class VerificationRequestState {
    object Requested : VerificationRequestState()
    data class Ready(val theirMethods: List<String>, val ourMethods: List<String>) : VerificationRequestState()
    object Done : VerificationRequestState()
    data class Cancelled(val cancelInfo: CancelInfo) : VerificationRequestState()
}

/** A request the machine wants sent to the homeserver, then marked sent with its response. */
sealed class Request {
    data class KeysUpload(val requestId: String, val body: String) : Request()
    data class KeysQuery(val requestId: String, val users: List<String>) : Request()
    data class KeysClaim(val requestId: String, val oneTimeKeys: Map<String, Map<String, String>>) : Request()
    data class ToDevice(val requestId: String, val eventType: String, val body: String) : Request()
    data class SignatureUpload(val requestId: String, val body: String) : Request()
    data class RoomMessage(val requestId: String, val roomId: String, val eventType: String, val content: String) : Request()
    data class KeysBackup(val requestId: String, val version: String, val rooms: String) : Request()
}

/**
 * A verification message for the app to send: [ToDevice] as `PUT /sendToDevice/{eventType}/{requestId}`
 * with [ToDevice.body] (`{"messages":{user:{device:content}}}`), [InRoom] as
 * `PUT /rooms/{roomId}/send/{eventType}/{requestId}` with [InRoom.content].
 */
sealed class OutgoingVerificationRequest {
    data class ToDevice(val requestId: String, val eventType: String, val body: String) : OutgoingVerificationRequest()
    data class InRoom(val requestId: String, val roomId: String, val eventType: String, val content: String) : OutgoingVerificationRequest()
}

class DehydratedDevice(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
class DehydratedDevices(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
class Verification(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
class VerificationRequest(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
class PassphraseInfo(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
class PickledInboundGroupSession(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
class PickledSession(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
class QrCode(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
class RequestVerificationResult(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
class RoomKeyInfo(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
class RoomSettings(u: UniffiWithHandle, handle: Long) : HandleObject(handle)
