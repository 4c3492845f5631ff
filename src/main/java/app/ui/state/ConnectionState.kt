/*
 * The state a screen draws: its content, an empty notice, a skeleton while loading, content under
 * an offline banner, or an error with a retry. Some screens read the ordinal, so the order stays.
 */
package app.ui.state

enum class ConnectionState { CONTENT, EMPTY, LOADING, OFFLINE, ERROR }
