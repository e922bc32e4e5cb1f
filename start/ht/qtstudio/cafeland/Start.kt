package ht.qtstudio.cafeland

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import sites.SitesServer

/**
 * The app's start here, where Robolectric is its host (see README): it starts the web sites'
 * replacement in stubs/, points the app at it, creates MainActivity, lets the first screen settle,
 * prints the texts that screen shows and writes its screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Start {

    @Test
    fun start() {
        Host.sites
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.settle { (activity.findViewById<RecyclerView>(R.id.project_list)?.adapter?.itemCount ?: 0) > 0 }
        val screen = activity.window.decorView
        Host.texts(screen).forEach(::println)
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** The host's part, for the start and the tests. */
object Host {
    private val server by lazy { SitesServer().start() }

    /** The web sites' replacement, started once, with the app's setting pointed at it. */
    val sites: SitesServer
        get() = server.also { System.setProperty("cafeland.sites", it.sites) }

    /**
     * Runs the main looper, its clock 50 ms on each turn, while work on other threads goes on, until
     * the condition holds; false after 10 s.
     */
    fun settle(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** The texts that the view and those below it show, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
