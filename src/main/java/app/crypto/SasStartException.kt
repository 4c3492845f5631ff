package app.crypto

import java.io.IOException

/** Matrix client error (carries the HTTP status for plain-English error mapping). */
class SasStartException(message: String, val statusCode: Int) : IOException(message)
