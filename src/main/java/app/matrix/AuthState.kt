/*
 * Where the app stands with the homeserver: a saved session is being restored, nobody is signed
 * in, or an account is signed in and syncing.
 */
package app.matrix

enum class AuthState { RESTORING, SIGNED_OUT, SIGNED_IN }
