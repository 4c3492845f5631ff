/*
 * The phases of a call that CallManager moves through.
 */
package app.crypto

/** Lifecycle phase of the current call. */
enum class CallState { IDLE, CONNECTING, LIVE, FAILED }
