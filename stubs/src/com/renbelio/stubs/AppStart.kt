// STAND-IN for the launcher: starts the app in its host, Robolectric, as a launcher would
// (OperatorApplication, then MainActivity), lets Splash move on by itself, then prints the text on
// screen and writes a PNG of it to target/start-screen.png. The PC gateway stand-in is up on the
// shop LAN address, so a PC connection made in Setup works. Run by `mvn test -Pstart`.
package com.renbelio.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.renbelio.operator.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        GatewayStub.shared()
        app.mainClock.advanceTimeBy(3_000)
        // Lets the screen's first loads (local store, gateway) come in, as a person would wait.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            app.waitForIdle()
            Thread.sleep(100)
        }
        println("=== On screen ===")
        println(texts(app.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/start-screen.png")
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
