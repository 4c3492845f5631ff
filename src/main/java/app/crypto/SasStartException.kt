package app.crypto

import java.io.IOException

/** Matrix client error (carries the HTTP status for plain-English error mapping). */
class SasStartException(message: String, val statusCode: Int = 0) : IOException(message)

/** The same error under the names its callers use. */
typealias MatrixException = SasStartException
typealias CryptoException = SasStartException
