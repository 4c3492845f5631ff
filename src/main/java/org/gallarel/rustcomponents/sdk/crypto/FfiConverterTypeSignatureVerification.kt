/*
 * Serializes a SignatureVerification as four parts in a fixed order: the device signature state,
 * the user identity signature state, a map of other devices' signature states keyed by string, and
 * the trusted flag.
 */
package org.gallarel.rustcomponents.sdk.crypto

import java.nio.ByteBuffer

import uniffi.matrix_sdk_crypto.FfiConverterTypeSignatureState

public object FfiConverterTypeSignatureVerification: FfiConverterRustBuffer<SignatureVerification> {
    override fun read(buf: ByteBuffer): SignatureVerification {
        // The two leading SignatureState values share one converter, so only their position tells
        // the device signature from the user identity signature, and write must keep this order.
        return SignatureVerification(
            FfiConverterTypeSignatureState.read(buf),
            FfiConverterTypeSignatureState.read(buf),
            FfiConverterMapStringTypeSignatureState.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The total size is the plain sum of the sizes of the four parts.
     */
    override fun allocationSize(value: SignatureVerification) = (
            FfiConverterTypeSignatureState.allocationSize(value.deviceSignature)
            + FfiConverterTypeSignatureState.allocationSize(value.userIdentitySignature)
            + FfiConverterMapStringTypeSignatureState.allocationSize(value.otherDevicesSignatures)
            + FfiConverterBoolean.allocationSize(value.trusted)
    )

    override fun write(value: SignatureVerification, buf: ByteBuffer) {
        FfiConverterTypeSignatureState.write(value.deviceSignature, buf)
        FfiConverterTypeSignatureState.write(value.userIdentitySignature, buf)
        FfiConverterMapStringTypeSignatureState.write(value.otherDevicesSignatures, buf)
        FfiConverterBoolean.write(value.trusted, buf)
    }
}
