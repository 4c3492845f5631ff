/*
 * Stand-in for the LiveKit Android SDK (no WebRTC, no media server): the entry point that makes a
 * room, and the connect options.
 */
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    fun create(context: Context): Room = Room(context)
}

class ConnectOptions
