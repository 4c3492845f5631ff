/*
 * Tests that binding values written by the converters read back equal and use up what was written.
 */
package app.crypto

import java.nio.ByteBuffer
import org.gallarel.rustcomponents.sdk.crypto.FfiConverter
import org.gallarel.rustcomponents.sdk.crypto.FfiConverterSequenceTypeRequest
import org.gallarel.rustcomponents.sdk.crypto.FfiConverterTypeSasState
import org.gallarel.rustcomponents.sdk.crypto.FfiConverterTypeUserIdentity
import org.gallarel.rustcomponents.sdk.crypto.Request
import org.gallarel.rustcomponents.sdk.crypto.SasState
import org.gallarel.rustcomponents.sdk.crypto.UserIdentity
import org.junit.Assert.assertEquals
import org.junit.Test

class BindingConverterTest {
    private fun <T> assertRoundTrip(converter: FfiConverter<T, *>, value: T) {
        val buf = ByteBuffer.allocate(converter.allocationSize(value).toInt())
        converter.write(value, buf)
        buf.flip()
        assertEquals(value, converter.read(buf))
        assertEquals(0, buf.remaining())
    }

    @Test
    fun bindingValuesSurviveTheBuffer() {
        assertRoundTrip(FfiConverterTypeSasState, SasState.KeysExchanged(listOf(3, 14, 15), listOf(1234, 5678, 9012)))
        assertRoundTrip(FfiConverterTypeUserIdentity, UserIdentity.Own("@ann:localhost", true, "mk", "usk", "ssk", false))
        assertRoundTrip(
            FfiConverterSequenceTypeRequest,
            listOf(
                Request.KeysClaim("r1", mapOf("@bob:localhost" to mapOf("BOBDEVICE" to "signed_curve25519"))),
                Request.ToDevice("r2", "m.key.verification.start", "{\"messages\":{}}"),
            ),
        )
    }
}
