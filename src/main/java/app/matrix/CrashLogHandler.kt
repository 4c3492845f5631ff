/*
 * Wraps an earlier uncaught-exception handler so a crash report lands in the app's internal files
 * directory before that handler runs.
 */
package app.matrix

import android.content.Context
import java.io.File

/** Writes the crashing thread's name and stack trace to crash.log, then passes the crash on. */
class CrashLogHandler(
    private val defaultHandler: Thread.UncaughtExceptionHandler?,
    private val context: Context,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val file = File(context.filesDir, "crash.log")
            val data = "thread=${thread.name}\n" + throwable.stackTraceToString()

            // writeText replaces the file, so only the most recent crash is kept.
            file
                .writeText(data)
        } catch (e: Throwable) {
            // a failure while writing the log is ignored
        }
        // Reached even when writing failed; with no wrapped handler, handling stops here.
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
