/*
 * The start: keeps a crash log, turns on EmojiCompat where the system offers an emoji font,
 * hands the context to MatrixManager, restores the saved session and shows navigationHost.
 */
package app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.emoji2.text.EmojiCompat
import app.matrix.CrashLogHandler
import app.matrix.MatrixManager
import app.matrix.restoreSession
import app.navigation.TabViewModel
import app.ui.widgets.findEmojiFontProvider
import app.ui.widgets.navigationHost
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous !is CrashLogHandler) Thread.setDefaultUncaughtExceptionHandler(CrashLogHandler(previous, applicationContext))
        findEmojiFontProvider()?.let { EmojiCompat.init(it) }
        MatrixManager.init(this)
        // A recreated activity (rotation) keeps the session that is already running.
        if (savedInstanceState == null) MatrixManager.scope.launch { restoreSession() }
        setContent { navigationHost(TabViewModel()) }
    }
}
