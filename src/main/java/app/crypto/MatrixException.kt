package app.crypto

import java.io.IOException

/** Matrix client error (carries the HTTP status for plain-English error mapping). */
class MatrixException(message: String, val statusCode: Int = 0) : IOException(message)

/** The same error under the name the crypto code uses. */
typealias CryptoException = MatrixException
