/*
 * The start command (README), not a test: launches MainActivity under Robolectric, the app's
 * host here, with the homeserver given by -Dserver as the server the user picked, prints the
 * texts the first screen shows and saves a screenshot (-Dshot, default start.png). Surefire leaves
 * it out of the test run; `-Dtest=StartApp` runs it.
 */
package app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.matrix.AuthState
import app.matrix.MatrixManager
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        System.getProperty("server")?.let {
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("accounts", Context.MODE_PRIVATE)
                .edit().putString("server_base", it).commit()
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        while (MatrixManager.authState == AuthState.RESTORING && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        fun texts(node: SemanticsNode): List<String> =
            (node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText))).map { it.text } +
                node.children.flatMap(::texts)
        fun compose(v: View): RootForTest? = v as? RootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { compose(g.getChildAt(it)) } }
        compose(root)?.let { println(texts(it.semanticsOwner.unmergedRootSemanticsNode).filter(String::isNotBlank).joinToString("\n")) }
        val shot = File(System.getProperty("shot", "start.png"))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${shot.absolutePath}")
    }
}
